/*
 * Runs one image-upload request off the main thread and reports the server's answer as a toast.
 * Whether applyType is non-empty decides the path. If it is, the task calls grantImgSave behind a
 * waiting dialog that opens in onPreExecute and closes in onPostExecute. If it is not, it calls
 * uploadMyInfoPic with no dialog. In both cases the reply is decrypted with decryptDoNet and
 * parsed as JSON, and its success flag picks between the info and reason messages.
 */
package com.ralvivio.xzyd.service;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralvivio.xzyd.utils.DataEncryptDecrypt;
import com.ralvivio.xzyd.utils.DialogUtil;
import com.ralvivio.xzyd.utils.ShowToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传申请图片
 * 传了applyType时调用grantImgSave并显示等待提示框，否则调用uploadMyInfoPic
 * */
public class GrantApplyPicAsyncTask extends AsyncTask<Void, Void, String>{
	private Context context;
	private String type;
	private String applyType;
	private String id;
	private String identification;
	private String path;
	private Dialog progressDialog;
	
	/**
	 * This constructor leaves applyType null, so the instance always takes the uploadMyInfoPic
	 * path with no dialog. Here path comes last, while the other constructor puts it before
	 * applyType and type. All of them are Strings, so a swapped argument still compiles.
	 */
	public GrantApplyPicAsyncTask(Context context,String id,String identification,String type,String path) {
		super();
		this.context=context;
		this.id=id;
		this.identification=identification;
		this.type=type;
		this.path=path;
	}
	
	public GrantApplyPicAsyncTask(Context context,String id,String identification,String path,String applyType,String type) {
		super();
		this.context=context;
		this.id=id;
		this.identification=identification;
		this.path=path;
		this.applyType=applyType;
		this.type=type;
	}

	@Override
	protected void onPreExecute() { //传了applyType才显示等待提示框
		if(!TextUtils.isEmpty(applyType)){
			progressDialog=DialogUtil.showRoundProcessDialog(context);
		}
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String result;
		if(!TextUtils.isEmpty(applyType)){
			// Only applyType and type are encrypted with encryptAsDoNet; path, id and
			// identification are passed unchanged.
			result=AppService.grantImgSave(path, id, identification, DataEncryptDecrypt.encryptAsDoNet(applyType), DataEncryptDecrypt.encryptAsDoNet(type));
		}else{
			result=AppService.uploadMyInfoPic(id, identification, DataEncryptDecrypt.encryptAsDoNet(type), path);
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) { //传了applyType时关闭等待提示框
		if(!TextUtils.isEmpty(applyType)){
			DialogUtil.closeRoundProcessDialog(progressDialog);
		}
		cancel(true);
		try {
			JSONObject json=new JSONObject(DataEncryptDecrypt.decryptDoNet(result));
			boolean success=json.getBoolean("success");
			if(success){ //图片上传成功
				ShowToastUtils.showShortMsg(context, json.getString("info"));
			}else{ //图片上传失败
				ShowToastUtils.showShortMsg(context, json.getString("reason"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ShowToastUtils.showShortMsg(context, "你的网络出现故障了");
		}
	}
}
