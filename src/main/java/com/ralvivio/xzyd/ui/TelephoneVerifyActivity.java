/*
 * Activity that verifies the user's mobile carrier account with a service password and, when the
 * server asks for one, an SMS code. Each action shows a progress dialog and starts a worker thread
 * that calls an AppService method with encrypted arguments. The thread posts the raw reply to
 * handler, tagged with a code: 1 confirm without code, 2 confirm with code, 3 resend code, 4 reset
 * service password. The handler decrypts and parses the reply, and setShowResult and
 * setCommonResult then choose the toast, the next screen or a layout change from the reply's
 * "type". The token, website and stored user map are shared by every request.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.listener.NetListener;
import com.ralvivio.xzyd.service.AppService;
import com.ralvivio.xzyd.utils.DataEncryptDecrypt;
import com.ralvivio.xzyd.utils.DialogUtil;
import com.ralvivio.xzyd.utils.SetEditTextDrawable;
import com.ralvivio.xzyd.utils.ShowToastUtils;
import com.ralvivio.xzyd.utils.StartChatToClient;
import com.ralvivio.xzyd.utils.UserInfo;
import com.ralvivio.xzyd.widget.ClearEditText;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Map;

import org.json.JSONObject;

public class TelephoneVerifyActivity extends BaseActivity {

	private ImageView client;
	private ImageView back;
	private TextView title;
	private Button btn_send_code;
	private Button btn_confirm;
	private Button btn_confirm2;
	private TextView forget_server_psd;
	private TextView tip;
	private ClearEditText phone;
	private ClearEditText et_psd;
	private ClearEditText verify_code;
	private RelativeLayout rl_code;
	private String token;
	/**
	 * Raw "resetpwd" intent extra. It decides whether the forgot-password link shows and is passed
	 * on unchanged to ResetServerPsdActivity.
	 */
	private String resetpwd;
	private String website;
	/**
	 * Stored user info; every request reads its "id" and "identification" entries, and "mobile"
	 * fills the phone field.
	 */
	private Map<String, String> map;
	/**
	 * When true, a type 3 reply chains to TaoBaoVerifyActivity before this screen finishes.
	 */
	private boolean isTaobao;
	/**
	 * Holds the dialog from the most recent request, so the handler closes whichever dialog was
	 * opened last.
	 */
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authority);
		initView();
	}

	private void initView() {
		PushAgent.getInstance(this).onAppStart();
		map = UserInfo.getUserInfo(this);
		client = (ImageView) findViewById(R.id.client);
		back = (ImageView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("运营商授权");
		btn_send_code = (Button) findViewById(R.id.btn_send_code);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setVisibility(View.VISIBLE);
		btn_confirm2 = (Button) findViewById(R.id.btn_confirm2);
		btn_confirm2.setVisibility(View.GONE);
		forget_server_psd = (TextView) findViewById(R.id.forget_server_psd);
		tip = (TextView) findViewById(R.id.tip);
		tip.setVisibility(View.VISIBLE);
		rl_code = (RelativeLayout) findViewById(R.id.rl_code);
		rl_code.setVisibility(View.GONE);
		phone = (ClearEditText) findViewById(R.id.phone);
		// The number cannot be edited here; it is shown from the decrypted "mobile" entry of the
		// stored user info.
		phone.setFocusable(false);
		phone.setEnabled(false);
		phone.setText(DataEncryptDecrypt.decryptDoNet(map.get("mobile")));
		SetEditTextDrawable.setEditTextDrawableRight(this, phone);
		et_psd = (ClearEditText) findViewById(R.id.et_psd);
		verify_code = (ClearEditText) findViewById(R.id.verify_code);
		token = getIntent().getStringExtra("token");
		resetpwd = getIntent().getStringExtra("resetpwd");
		website = getIntent().getStringExtra("website");
		isTaobao = getIntent().getBooleanExtra("isTaobao", false);
		// Only the exact string "0" hides the link; any other value, including a missing extra
		// (null), shows it.
		if ("0".equals(resetpwd)) {
			forget_server_psd.setVisibility(View.GONE);
		} else {
			forget_server_psd.setVisibility(View.VISIBLE);
		}
		// Every click is routed to this activity's onClick, which dispatches on the view id.
		back.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		btn_confirm2.setOnClickListener(this);
		btn_send_code.setOnClickListener(this);
		forget_server_psd.setOnClickListener(this);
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
		case R.id.back:
			finish();
			break;
		case R.id.client:
			StartChatToClient.startChat(this);
			break;
		case R.id.btn_send_code:// 重发验证码
			repeatVerifyCode();
			break;
		case R.id.forget_server_psd:// 重置服务密码
			resetServerPsd();
			break;
		case R.id.btn_confirm:
			withoutCodeConfirm();
			break;
		case R.id.btn_confirm2:
			withCodeVerify();
			break;
		default:
			break;
		}
	}

	private void resetServerPsd() {
		if (NetListener.isNetworkConnected(this)) {
			progressDialog = DialogUtil.showRoundProcessDialog(this);
			new Thread() {
				@Override
				public void run() {
					// Obtaining and sending the message from the worker thread hands the blocking
					// call's result back to the handler, which does all the view work.
					Message msg = handler.obtainMessage();
					msg.what = 4;
					msg.obj = AppService.resetServerPsd("https://api.example/Api/Users/Users.ashx?action=checkinfosave5",
							map.get("id"), map.get("identification"), DataEncryptDecrypt.encryptAsDoNet(token), DataEncryptDecrypt.encryptAsDoNet(website));
					handler.sendMessage(msg);
				}
			}.start();
		} else {
			ShowToastUtils.showShortMsg(this, "你的网络出现故障了");
		}

	}

	private void repeatVerifyCode() {
		if (NetListener.isNetworkConnected(this)) {
			progressDialog = DialogUtil.showRoundProcessDialog(this);
			new Thread() {

				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					msg.what = 3;
					msg.obj = AppService.mobileVerifyYesCodeRepeat(map.get("id"),
							map.get("identification"), DataEncryptDecrypt.encryptAsDoNet(token), DataEncryptDecrypt.encryptAsDoNet(website),
							DataEncryptDecrypt.encryptAsDoNet(et_psd.getText().toString()));
					handler.sendMessage(msg);
				}

			}.start();
		} else {
			ShowToastUtils.showShortMsg(this, "你的网络出现故障了");
		}
	}

	private void withoutCodeConfirm() {
		// An empty password is rejected before any dialog or thread starts.
		if (TextUtils.isEmpty(et_psd.getText().toString())) {
			ShowToastUtils.showShortMsg(this, "服务密码不能为空");
		} else {
			if (NetListener.isNetworkConnected(this)) {
				progressDialog = DialogUtil.showRoundProcessDialog(this);
				new Thread() {

					@Override
					public void run() {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = AppService.mobileVerifyNoCode(map.get("id"),
								map.get("identification"), DataEncryptDecrypt.encryptAsDoNet(token), DataEncryptDecrypt.encryptAsDoNet(website),
								DataEncryptDecrypt.encryptAsDoNet(et_psd.getText().toString()));
						handler.sendMessage(msg);
					}

				}.start();
			} else {
				ShowToastUtils.showShortMsg(this, "你的网络出现故障了");
			}
		}
	}

	/**
	 * Built during construction on the main thread, so handleMessage runs there and may safely
	 * change views and show toasts.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			JSONObject json;
			// A null or empty reply is treated as a network failure: the dialog closes and a
			// generic toast shows.
			if (!TextUtils.isEmpty(result)) {
				try {
					// The reply is decrypted before parsing. A bad payload or a missing "success"
					// key throws and ends in the catch, which gives the same network-failure
					// handling.
					json = new JSONObject(DataEncryptDecrypt.decryptDoNet(result));
					boolean success = json.getBoolean("success");
					// The message code is passed on unchanged as setShowResult's state.
					switch (msg.what) {
					case 1:
						setShowResult(1, success, json);
						break;
					case 2:
						setShowResult(2, success, json);
						break;
					case 3:
						setShowResult(3, success, json);
						break;
					case 4:
						setShowResult(4, success, json);
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtil.closeRoundProcessDialog(progressDialog);
					ShowToastUtils.showShortMsg(TelephoneVerifyActivity.this, "你的网络出现故障了");
				}
			} else {
				DialogUtil.closeRoundProcessDialog(progressDialog);
				ShowToastUtils.showShortMsg(TelephoneVerifyActivity.this, "你的网络出现故障了");
			}
		}

	};

	/**
	 * On success it reads "type" and "info" and delegates; on failure it shows the server's
	 * "reason". The dialog is closed afterwards in both cases, and also in the catch if a key is
	 * missing.
	 */
	private void setShowResult(int state, boolean success, JSONObject json) {
		try {
			if (success) {
				int type = json.getInt("type");
				if (state == 1 || state == 2) {
					setCommonResult(type, state, json.getString("info"));
				} else if (state == 3) {
					// Only the resend path adds this confirmation toast before the shared type
					// handling.
					ShowToastUtils.showShortMsg(this, "验证码发送成功");
					setCommonResult(type, state, json.getString("info"));
				} else if (state == 4) {
					setCommonResult(type, state, json.getString("info"));
				}
			} else {
				ShowToastUtils.showShortMsg(this, json.getString("reason"));
			}
			if (progressDialog != null) {
				DialogUtil.closeRoundProcessDialog(progressDialog);
			}
		} catch (Exception e) {
			e.printStackTrace();
			DialogUtil.closeRoundProcessDialog(progressDialog);
			ShowToastUtils.showShortMsg(this, "你的网络出现故障了");
		}
	}

	/**
	 * Maps the server type to an outcome. -1 shows msg, opens MyInfoActivity and finishes. 1
	 * finishes after a toast. 2 either opens the reset screen (state 4) or reveals the code field.
	 * 3 may chain to TaoBaoVerifyActivity and then finishes. Any other type does nothing, and msg
	 * is shown only for -1.
	 */
	private void setCommonResult(int type, int state, String msg) {

		if (type == -1) {
			ShowToastUtils.showShortMsg(this, msg);
			startActivity(new Intent(this, MyInfoActivity.class));
			finish();
		} else if (type == 1) {
			ShowToastUtils.showShortMsg(this, "数据采集完毕，等待审核");
			finish();
		} else if (type == 2) {
			if (state == 4) {
				// State 4 with type 2 hands token, website and resetpwd to the reset screen under
				// request code 1.
				Intent reset = new Intent(this, ResetServerPsdActivity.class);
				reset.putExtra("token", token);
				reset.putExtra("website", website);
				reset.putExtra("resetpwd", resetpwd);
				startActivityForResult(reset, 1);
			} else {
				// For example, a state 1 reply with type 2 shows the code row and swaps
				// btn_confirm for btn_confirm2. The next confirm tap then goes through
				// withCodeVerify.
				rl_code.setVisibility(View.VISIBLE);
				btn_confirm.setVisibility(View.GONE);
				btn_confirm2.setVisibility(View.VISIBLE);
			}
			ShowToastUtils.showShortMsg(this, "短信验证码已发送，请查看");
		} else if (type == 3) {
			if (isTaobao) {
				Intent taobao = new Intent(this, TaoBaoVerifyActivity.class);
				taobao.putExtra("token", token);
				taobao.putExtra("website", website);
				startActivityForResult(taobao, 1);
			}
			finish();
		}
	}

	private void withCodeVerify() {
		// Both the service password and the SMS code must be filled in before this request is
		// sent.
		if (TextUtils.isEmpty(et_psd.getText().toString())
				|| TextUtils.isEmpty(verify_code.getText().toString())) {
			ShowToastUtils.showShortMsg(this, "填写完整信息");
		} else {
			if (NetListener.isNetworkConnected(this)) {
				progressDialog = DialogUtil.showRoundProcessDialog(this);
				new Thread() {

					@Override
					public void run() {
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.obj = AppService.mobileVerifyYesCode(map.get("id"),
								map.get("identification"), DataEncryptDecrypt.encryptAsDoNet(token), DataEncryptDecrypt.encryptAsDoNet(website),
								DataEncryptDecrypt.encryptAsDoNet(et_psd.getText().toString()), DataEncryptDecrypt.encryptAsDoNet(verify_code
										.getText().toString()));
						handler.sendMessage(msg);
					}

				}.start();
			} else {
				ShowToastUtils.showShortMsg(this, "你的网络出现故障了");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatch uses the result code, not the request code. A launched screen that returns
		// result 1 closes this one too, so the flow ends together.
		switch (resultCode) {
		case 1:
			finish();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
