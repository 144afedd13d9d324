/*
 * Sends a new avatar image through AppService.updateAvatar in the background behind a waiting
 * dialog, then decrypts and parses the JSON reply. On success it rebuilds the stored user record
 * from the caller's map plus the returned avatar. The map must therefore carry id, identification,
 * trueName and mobile.
 */
package com.ralvivio.xzyd.service;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ralvivio.xzyd.entity.User;
import com.ralvivio.xzyd.utils.DataEncryptDecrypt;
import com.ralvivio.xzyd.utils.DialogUtil;
import com.ralvivio.xzyd.utils.ShowToastUtils;
import com.ralvivio.xzyd.utils.UserInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传用户头像
 * */
public class UploadPicAsyncTask extends AsyncTask<Void, Void, String>{
	private Context context;
	private Map<String, String>map;
	private String path;
	private Dialog progressDialog;

	public UploadPicAsyncTask(Context context,Map<String, String>map,String path) {
		super();
		this.context=context;
		this.map=map;
		this.path=path;
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog=DialogUtil.showRoundProcessDialog(context);
	}
	
	@Override
	protected String doInBackground(Void... params) {
		return AppService.updateAvatar(path, map.get("id"), map.get("identification")) ;
	}
	
	@Override
	protected void onPostExecute(String result) {
		DialogUtil.closeRoundProcessDialog(progressDialog);
		cancel(true);
		try {
			JSONObject json=new JSONObject(DataEncryptDecrypt.decryptDoNet(result));
			boolean success=json.getBoolean("success");
			if(success){ //修改头像成功
				ShowToastUtils.showShortMsg(context, json.getString("info"));
				// This is read after the success toast, so a reply without Avatar throws
				// JSONException. The network-fault toast then follows and nothing is saved.
				String Avatar=json.getString("Avatar");
				// A fresh User gets only these five fields before saveUserInfo stores it, and the
				// avatar from the reply is re-encrypted with encryptAsDoNet first.
				User user=new User();
				user.setId(map.get("id"));
				user.setIdentification(map.get("identification"));
				user.setTrueName(map.get("trueName"));
				user.setMobile(map.get("mobile"));
				user.setAvatar(DataEncryptDecrypt.encryptAsDoNet(Avatar));
				UserInfo.saveUserInfo(context, user);
			}else{ //修改头像失败
				ShowToastUtils.showShortMsg(context, json.getString("reason"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ShowToastUtils.showShortMsg(context, "你的网络出现故障了");
		}
	}
}
