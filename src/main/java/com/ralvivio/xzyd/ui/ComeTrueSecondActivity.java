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
import android.widget.EditText;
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
 * 圆梦金(state 1)、社团赞助(state 5)申请的第二步：填写计划
 */
public class ComeTrueSecondActivity extends BaseActivity {
	private ImageView back, client;
	private TextView title, tip;
	private EditText plan;
	private Button btn_apply;
	private Map<String, String> map;
	private String applyType;
	private Dialog progressDialog;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs on the main thread. The dialog closes before parsing, so it also closes when
			// the reply fails.
			DialogUtil.closeRoundProcessDialog(progressDialog);
			try {
				// Any exception while decrypting or parsing, including bad JSON, shows the network
				// error toast.
				JSONObject json = new JSONObject(DataEncryptDecrypt.decryptDoNet((String) msg.obj));
				if (json.getBoolean("success")) {
					ShowToastUtils.showShortMsg(ComeTrueSecondActivity.this, json.getString("info"));
					// 申请完成，上一页一并关闭
					Intent intent = new Intent();
					intent.putExtra("close", "close");
					setResult(1, intent);
					finish();
				} else {
					ShowToastUtils.showShortMsg(ComeTrueSecondActivity.this, json.getString("reason"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				ShowToastUtils.showShortMsg(ComeTrueSecondActivity.this, "你的网络出现故障了");
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.come_true_second);
		initView();
	}

	private void initView() {
		PushAgent.getInstance(this).onAppStart();
		// The map is read once at creation, so a login change while this page is open is not seen.
		map = UserInfo.getUserInfo(this);
		client = (ImageView) findViewById(R.id.client);
		back = (ImageView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		tip = (TextView) findViewById(R.id.tip);
		plan = (EditText) findViewById(R.id.plan);
		btn_apply = (Button) findViewById(R.id.btn_apply);
		// Any state other than 5, including a missing extra (default 0), is treated as the dream
		// fund with applyType 2; state 5 sends applyType 4.
		if (getIntent().getIntExtra("state", 0) == 5) {
			title.setText("社团赞助申请");
			tip.setText("请填写社团活动计划");
			applyType = "4";
		} else {
			title.setText("圆梦金申请");
			tip.setText("请填写您的圆梦计划");
			applyType = "2";
		}
		back.setOnClickListener(this);
		client.setOnClickListener(this);
		btn_apply.setOnClickListener(this);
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
		case R.id.btn_apply:
			apply();
			break;
		}
	}

	private void apply() {
		// A plan made only of whitespace counts as empty.
		if (TextUtils.isEmpty(plan.getText().toString().trim())) {
			ShowToastUtils.showShortMsg(this, "请填写计划内容");
		} else if (NetListener.isNetworkConnected(this)) {
			progressDialog = DialogUtil.showRoundProcessDialog(this);
			new Thread() {
				public void run() {
					// The request runs off the main thread, and the result comes back through the
					// handler.
					Message msg = handler.obtainMessage();
					// id and identification are sent as stored; only applyType and plan are
					// encrypted here.
					msg.obj = AppService.grantApplyPlan(map.get("id"), map.get("identification"),
							DataEncryptDecrypt.encryptAsDoNet(applyType),
							DataEncryptDecrypt.encryptAsDoNet(plan.getText().toString().trim()));
					handler.sendMessage(msg);
				};
			}.start();
		} else {
			ShowToastUtils.showShortMsg(this, "你的网络出现故障了");
		}
	}
}
