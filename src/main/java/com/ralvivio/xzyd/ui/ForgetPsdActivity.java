package com.ralvivio.xzyd.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.listener.NetListener;
import com.ralvivio.xzyd.service.AppService;
import com.ralvivio.xzyd.utils.DataEncryptDecrypt;
import com.ralvivio.xzyd.utils.DialogUtil;
import com.ralvivio.xzyd.utils.ShowToastUtils;
import com.ralvivio.xzyd.utils.StartChatToClient;
import com.ralvivio.xzyd.utils.VerifyCodeBg;
import com.ralvivio.xzyd.widget.ClearEditText;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

/**
 * 忘记密码/修改密码：手机号、短信验证码、新密码
 * */
public class ForgetPsdActivity extends BaseActivity {
	private ImageView back, client;
	private ClearEditText phone, verify_code, et_psd;
	private Button btn_send_code;
	private VerifyCodeBg code;
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_psd);
		initView();
	}

	private void initView() {
		PushAgent.getInstance(this).onAppStart();
		back = (ImageView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		client = (ImageView) findViewById(R.id.client);
		((TextView) findViewById(R.id.title)).setText("修改密码");
		phone = (ClearEditText) findViewById(R.id.phone);
		verify_code = (ClearEditText) findViewById(R.id.verify_code);
		et_psd = (ClearEditText) findViewById(R.id.et_psd);
		btn_send_code = (Button) findViewById(R.id.btn_send_code);
		back.setOnClickListener(this);
		client.setOnClickListener(this);
		btn_send_code.setOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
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
	protected void onDestroy() {
		super.onDestroy();
		// code stays null until the server has accepted a code request. It is cancelled here so it
		// no longer runs after the page is gone.
		if (code != null) {
			code.cancel();
		}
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
		case R.id.btn_send_code:
			sendCode();
			break;
		case R.id.btn_confirm:
			confirm();
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closed first, so the dialog goes away on every reply, failures included.
			DialogUtil.closeRoundProcessDialog(progressDialog);
			try {
				JSONObject json = new JSONObject(DataEncryptDecrypt.decryptDoNet((String) msg.obj));
				// A failure reason is shown for both requests, what 1 and what 2.
				if (!json.getBoolean("success")) {
					ShowToastUtils.showShortMsg(ForgetPsdActivity.this, json.getString("reason"));
				} else if (msg.what == 1) {
					code = new VerifyCodeBg(60000, 1000, ForgetPsdActivity.this, btn_send_code);
					code.start();
					ShowToastUtils.showShortMsg(ForgetPsdActivity.this, json.getString("info"));
				} else {
					ShowToastUtils.showShortMsg(ForgetPsdActivity.this, "密码修改成功");
					finish();
				}
			} catch (Exception e) {
				// Any exception while decrypting or parsing ends here with a generic message.
				ShowToastUtils.showShortMsg(ForgetPsdActivity.this, "操作失败，请稍后再试");
			}
		}
	};

	private void sendCode() {
		final String mobile = phone.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			ShowToastUtils.showShortMsg(this, "请输入手机号");
			return;
		}
		// Only the mobile is needed. code and password stay null and are never read when what is
		// 1.
		request(1, mobile, null, null);
	}

	private void confirm() {
		String mobile = phone.getText().toString().trim();
		String verifyCode = verify_code.getText().toString().trim();
		String password = et_psd.getText().toString().trim();
		// Fields are trimmed first, so whitespace alone counts as empty.
		if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(verifyCode) || TextUtils.isEmpty(password)) {
			ShowToastUtils.showShortMsg(this, "请填写完整信息");
			return;
		}
		request(2, mobile, verifyCode, password);
	}

	/**
	 * what picks the call: 1 sends a code, and any other value resets the password.
	 */
	private void request(final int what, final String mobile, final String verifyCode, final String password) {
		if (NetListener.isNetworkConnected(this)) {
			progressDialog = DialogUtil.showRoundProcessDialog(this);
			new Thread() {
				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					msg.what = what;
					if (what == 1) {
						// Only the mobile is encrypted; the action address is passed in full.
						msg.obj = AppService.getVerifyCode(DataEncryptDecrypt.encryptAsDoNet(mobile),
								"http://www.api.example/Api/Users/Users.ashx?action=getcode");
					} else {
						msg.obj = AppService.forgetPassword(DataEncryptDecrypt.encryptAsDoNet(mobile),
								DataEncryptDecrypt.encryptAsDoNet(verifyCode), DataEncryptDecrypt.encryptAsDoNet(password));
					}
					handler.sendMessage(msg);
				}
			}.start();
		} else {
			ShowToastUtils.showShortMsg(this, "你的网络出现故障了");
		}
	}
}
