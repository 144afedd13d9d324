/*
 * Signs the user in with mobile number and password. login checks both fields and the network,
 * shows a progress dialog and calls AppService.login on a background thread with both values
 * encrypted. The reply is posted to handler, which closes the dialog and decrypts it. On success
 * it copies the data object into a User, saves it through UserInfo and finishes; otherwise it
 * shows the server's reason, or a generic message when the reply cannot be read.
 */
package com.ralvivio.xzyd.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.entity.User;
import com.ralvivio.xzyd.listener.NetListener;
import com.ralvivio.xzyd.service.AppService;
import com.ralvivio.xzyd.utils.DataEncryptDecrypt;
import com.ralvivio.xzyd.utils.DialogUtil;
import com.ralvivio.xzyd.utils.ShowToastUtils;
import com.ralvivio.xzyd.utils.StartChatToClient;
import com.ralvivio.xzyd.utils.UserInfo;
import com.ralvivio.xzyd.widget.ClearEditText;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

/**
 * 登录：手机号和密码，成功后保存用户信息
 * */
public class LoginActivity extends BaseActivity {
	private ImageView back, client;
	private ClearEditText telephone, psd;
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initView();
	}

	private void initView() {
		// Push agent startup is called here, as in the other screens' initView.
		PushAgent.getInstance(this).onAppStart();
		back = (ImageView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		client = (ImageView) findViewById(R.id.client);
		((TextView) findViewById(R.id.title)).setText("登录");
		telephone = (ClearEditText) findViewById(R.id.telephone);
		psd = (ClearEditText) findViewById(R.id.psd);
		back.setOnClickListener(this);
		client.setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.forget_psd).setOnClickListener(this);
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
		case R.id.back:
			finish();
			break;
		case R.id.client:
			StartChatToClient.startChat(this);
			break;
		case R.id.register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.forget_psd:
			startActivity(new Intent(this, ForgetPsdActivity.class));
			break;
		case R.id.btn_login:
			login();
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.closeRoundProcessDialog(progressDialog);
			try {
				// decryptDoNet gives "" for an undecryptable reply and null for a null one; either
				// makes the JSONObject constructor throw, leading to the generic failure toast
				// below.
				JSONObject json = new JSONObject(DataEncryptDecrypt.decryptDoNet((String) msg.obj));
				if (json.getBoolean("success")) {
					// All five keys are required: getString throws on a missing one, so a partial
					// data object counts as a failed login and nothing is saved.
					JSONObject data = json.getJSONObject("data");
					User user = new User();
					user.setId(data.getString("Id"));
					user.setIdentification(data.getString("Identification"));
					user.setMobile(data.getString("Mobile"));
					user.setTrueName(data.getString("TrueName"));
					user.setAvatar(data.getString("Avatar"));
					UserInfo.saveUserInfo(LoginActivity.this, user);
					ShowToastUtils.showShortMsg(LoginActivity.this, "登录成功");
					// Returns to whichever screen opened login; no result code is set.
					finish();
				} else {
					ShowToastUtils.showShortMsg(LoginActivity.this, json.getString("reason"));
				}
			} catch (Exception e) {
				ShowToastUtils.showShortMsg(LoginActivity.this, "登录失败，请稍后再试");
			}
		}
	};

	private void login() {
		final String mobile = telephone.getText().toString().trim();
		final String password = psd.getText().toString().trim();
		// Values are trimmed first, so a password of only spaces counts as empty and surrounding
		// spaces are never sent.
		if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password)) {
			ShowToastUtils.showShortMsg(this, "请填写完整信息");
			return;
		}
		if (NetListener.isNetworkConnected(this)) {
			progressDialog = DialogUtil.showRoundProcessDialog(this);
			new Thread() {
				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					// Each value is encrypted separately into its own Base64 string.
					msg.obj = AppService.login(DataEncryptDecrypt.encryptAsDoNet(mobile),
							DataEncryptDecrypt.encryptAsDoNet(password));
					handler.sendMessage(msg);
				}
			}.start();
		} else {
			ShowToastUtils.showShortMsg(this, "你的网络出现故障了");
		}
	}
}
