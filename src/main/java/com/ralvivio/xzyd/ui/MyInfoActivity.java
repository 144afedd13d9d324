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
import android.widget.TextView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.listener.NetListener;
import com.ralvivio.xzyd.service.AppService;
import com.ralvivio.xzyd.utils.DataEncryptDecrypt;
import com.ralvivio.xzyd.utils.DialogUtil;
import com.ralvivio.xzyd.utils.ShowToastUtils;
import com.ralvivio.xzyd.utils.StartChatToClient;
import com.ralvivio.xzyd.utils.UserInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Map;

import org.json.JSONObject;

/**
 * 我的资料：实名信息，选择学历、年级后保存，再进入运营商授权
 */
public class MyInfoActivity extends BaseActivity {
	private ImageView back, client;
	private TextView title, true_name, id_card_no, education, grade;
	private Button btn_save;
	private Map<String, String> map;
	private boolean isTaobao;
	private String selectEducation, selectGrade;
	private Dialog progressDialog;

	/**
	 * The handler is created with the activity, so it runs on the main thread. Every reply first
	 * closes the progress dialog, then is decrypted and parsed. what is 1 for the name and ID
	 * lookup, 2 for the save result and 3 for the Taobao flag. Any parse error, including a
	 * missing key, is only printed and shows no toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			DialogUtil.closeRoundProcessDialog(progressDialog);
			try {
				JSONObject json = new JSONObject(DataEncryptDecrypt.decryptDoNet((String) msg.obj));
				if (json.getBoolean("success")) {
					switch (msg.what) {
					case 1:
						JSONObject data = json.getJSONObject("data");
						showNameIdNo(data.getString("TrueName"), data.getString("IdCardNo"));
						break;
					case 2:
						ShowToastUtils.showShortMsg(MyInfoActivity.this, json.getString("info"));
						Intent intent = new Intent(MyInfoActivity.this, TelephoneVerifyActivity.class);
						// getString throws when a key is missing; the catch then skips starting
						// the next screen.
						intent.putExtra("token", json.getString("token"));
						intent.putExtra("website", json.getString("website"));
						intent.putExtra("resetpwd", json.getString("resetpwd"));
						// This is the flag from the intent or from reply 3, whichever was set
						// last.
						intent.putExtra("isTaobao", isTaobao);
						startActivity(intent);
						// Finishing here means Back from the verification screen does not return
						// to this form.
						finish();
						break;
					case 3:
						// This only updates the flag. It takes effect when a later save reply
						// starts TelephoneVerifyActivity.
						isTaobao = json.getBoolean("JXL_Taobao");
						break;
					}
				} else {
					ShowToastUtils.showShortMsg(MyInfoActivity.this, json.getString("reason"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_info);
		initView();
	}

	private void initView() {
		PushAgent.getInstance(this).onAppStart();
		map = UserInfo.getUserInfo(this);
		client = (ImageView) findViewById(R.id.client);
		back = (ImageView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("我的资料");
		true_name = (TextView) findViewById(R.id.true_name);
		id_card_no = (TextView) findViewById(R.id.id_card_no);
		education = (TextView) findViewById(R.id.education);
		grade = (TextView) findViewById(R.id.grade);
		btn_save = (Button) findViewById(R.id.btn_save);
		// The default is false. getNameIdNo asks the server only when the extra is absent, not
		// when it is false.
		isTaobao = getIntent().getBooleanExtra("isTaobao", false);
		// 刚完成实名认证时由上一页传入，否则向服务端查询
		if (!TextUtils.isEmpty(getIntent().getStringExtra("name"))) {
			showNameIdNo(getIntent().getStringExtra("name"), getIntent().getStringExtra("idCardNumber"));
		} else {
			getNameIdNo();
		}
		back.setOnClickListener(this);
		client.setOnClickListener(this);
		education.setOnClickListener(this);
		grade.setOnClickListener(this);
		btn_save.setOnClickListener(this);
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

	private void showNameIdNo(String name, String idCardNumber) {
		true_name.setText("姓名：" + name);
		id_card_no.setText("身份证号：" + idCardNumber);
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
		case R.id.education:
			// The request codes 5 and 6 double as the list "state"; onActivityResult tells the two
			// apart by requestCode.
			startActivityForResult(new Intent(this, MyCreditCommonActivity.class).putExtra("state", 5), 5);
			break;
		case R.id.grade:
			startActivityForResult(new Intent(this, MyCreditCommonActivity.class).putExtra("state", 6), 6);
			break;
		case R.id.btn_save:
			saveMyInfo();
			break;
		}
	}

	// MyCreditCommonActivity 以 resultCode 0 返回所选的 my_data
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked. A missing my_data leaves the field null, and saveMyInfo then
		// refuses to save.
		if (data != null) {
			if (requestCode == 5) {
				selectEducation = data.getStringExtra("my_data");
				education.setText("学历：" + selectEducation);
			} else if (requestCode == 6) {
				selectGrade = data.getStringExtra("my_data");
				grade.setText("年级：" + selectGrade);
			}
		}
	}

	// 查询实名信息
	private void getNameIdNo() {
		// With no network only a toast is shown and no dialog is opened.
		if (NetListener.isNetworkConnected(this)) {
			progressDialog = DialogUtil.showRoundProcessDialog(this);
			new Thread() {
				public void run() {
					// 重新采集时未传入 isTaobao，向服务端查询是否需要淘宝授权
					if (!getIntent().hasExtra("isTaobao")) {
						// This is sent on the same handler before message 1, so its reply is
						// handled first.
						Message taobao = handler.obtainMessage(3);
						taobao.obj = AppService.initTaobaoOrLoadCount("https://www.lender.example/Api/Users/Users.ashx?action=checkinfosave0");
						handler.sendMessage(taobao);
					}
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = AppService.commonMethod("https://www.api.example/Api/Users/Users.ashx?action=userinfo",
							map.get("id"), map.get("identification"));
					handler.sendMessage(msg);
				};
			}.start();
		} else {
			ShowToastUtils.showShortMsg(this, "你的网络出现故障了");
		}
	}

	/**
	 * Both choices are required; an empty or null one shows the incomplete-info toast and sends
	 * nothing. Both values are encrypted before sending.
	 */
	private void saveMyInfo() {
		if (TextUtils.isEmpty(selectEducation) || TextUtils.isEmpty(selectGrade)) {
			ShowToastUtils.showShortMsg(this, "请填写完整信息");
		} else if (NetListener.isNetworkConnected(this)) {
			progressDialog = DialogUtil.showRoundProcessDialog(this);
			new Thread() {
				public void run() {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.obj = AppService.saveMyInfo(map.get("id"), map.get("identification"),
							DataEncryptDecrypt.encryptAsDoNet(selectEducation),
							DataEncryptDecrypt.encryptAsDoNet(selectGrade));
					handler.sendMessage(msg);
				};
			}.start();
		} else {
			ShowToastUtils.showShortMsg(this, "你的网络出现故障了");
		}
	}
}
