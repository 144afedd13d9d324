package com.ralvivio.xzyd.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.entity.User;
import com.ralvivio.xzyd.listener.NetListener;
import com.ralvivio.xzyd.service.UploadPicAsyncTask;
import com.ralvivio.xzyd.utils.DataEncryptDecrypt;
import com.ralvivio.xzyd.utils.ShowToastUtils;
import com.ralvivio.xzyd.utils.StartChatToClient;
import com.ralvivio.xzyd.utils.UserInfo;
import com.ralvivio.xzyd.utils.UserPhotoUpload;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Map;

/**
 * 账户设置
 * */
public class AccountSetActivity extends BaseActivity{
	private ImageView client;
	private ImageView back;
	private TextView title;
	private TextView update_phone;
	private TextView set_photo;
	private TextView update_psd;
	private TextView true_name; 
	private TextView mobile;
	private Button exit;
	private AlertDialog dlg; 
	private Map<String, String> map;
	private UserPhotoUpload upu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_set);
		initView();
	}

	private void initView() {
		PushAgent.getInstance(this).onAppStart();
		map=UserInfo.getUserInfo(this);
		upu=new UserPhotoUpload(this);
		client=(ImageView) findViewById(R.id.client);
		back=(ImageView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		title=(TextView) findViewById(R.id.title);
		title.setText("账户设置");
		update_phone=(TextView) findViewById(R.id.update_phone);
		set_photo=(TextView) findViewById(R.id.set_photo);
		update_psd=(TextView) findViewById(R.id.update_psd);
		mobile=(TextView) findViewById(R.id.mobile);
		true_name=(TextView) findViewById(R.id.true_name);
		
		// Stored trueName and mobile are encrypted and are decrypted only for display.
		true_name.setText(DataEncryptDecrypt.decryptDoNet(map.get("trueName")));
		mobile.setText(DataEncryptDecrypt.decryptDoNet(map.get("mobile")));
		exit=(Button) findViewById(R.id.exit);
		
		back.setOnClickListener(this);
		update_phone.setOnClickListener(this);
		set_photo.setOnClickListener(this);
		update_psd.setOnClickListener(this);
		exit.setOnClickListener(this);
		client.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_photo: //设置头像
			upu.uploadPhoto();
			break;
		case R.id.update_psd: //修改密码
			startActivity(new Intent(this,ForgetPsdActivity.class));
			break;
		case R.id.update_phone: //修改手机号码
			startActivity(new Intent(this,UpdateTelephoneActivity.class));
			break;
		case R.id.exit: //退出登录
			exit();
			break;
		case R.id.back:
			finish();
			break;
		case R.id.client: //客服
			StartChatToClient.startChat(this);
			break;
		case R.id.cancel:
			dlg.dismiss();
			break;
		case R.id.confirm:
			//清除用户偏好设置并关闭页面
			User user=new User();
			// Logout overwrites the stored user with empty strings in every field.
			user.setId("");
			user.setIdentification("");
			user.setMobile("");
			user.setTrueName("");
			user.setAvatar("");
			UserInfo.saveUserInfo(this, user);
			dlg.dismiss();
			finish();
			break;
		}
	}
	
	//退出登录
	private void exit(){
        dlg=new AlertDialog.Builder(this).create(); 
        // show() must come first. An AlertDialog installs its own layout when shown, which would
        // replace a content view set earlier.
        dlg.show();
        Window window=dlg.getWindow();
        window.setContentView(R.layout.exit_tip);
        // cancel and confirm live in the exit_tip dialog layout but share this activity's onClick.
        TextView cancel=(TextView) window.findViewById(R.id.cancel);
        cancel.setOnClickListener(this); 
        TextView confirm=(TextView) window.findViewById(R.id.confirm);
        confirm.setOnClickListener(this); 
	}
	
	@SuppressLint("SimpleDateFormat") @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 1 and 2 are handled identically; other codes and cancelled results are
		// ignored.
		if(resultCode!=RESULT_CANCELED){
			switch (requestCode) {
			case 1:
				upu.doPhoto(1,requestCode, data, back);
				// updatePhoto reads upu.path, which is filled by doPhoto, so it must run after it.
				updatePhoto();
				break;
			case 2:
				upu.doPhoto(1,requestCode, data, back);
				updatePhoto();
				break;
			}
		}
	}
	
	//更新头像
	private void updatePhoto() {
		// Empty path means no image was produced, so nothing is uploaded.
		if(TextUtils.isEmpty(upu.path)){
			return;
		}
		if(NetListener.isNetworkConnected(this)){
			// The map is passed so the task can rebuild the saved user with the new avatar.
			UploadPicAsyncTask task=new UploadPicAsyncTask(this, map,upu.path);
			task.execute();
		}else{
			ShowToastUtils.showShortMsg(this, "你的网络出现故障了");
		}
	}
}
