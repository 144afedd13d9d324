/*
 * Shows a loan contract without any network request. The caller puts the encrypted reply under the
 * "result" extra. showProtocol decrypts it and shows "info" in the text view, or shows the
 * server's "reason" as a toast.
 */
package com.ralvivio.xzyd.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.utils.DataEncryptDecrypt;
import com.ralvivio.xzyd.utils.ShowToastUtils;
import com.ralvivio.xzyd.utils.StartChatToClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

/**
 * 借款合同：上一界面传来的(加密的)合同查询结果
 */
public class ProtocolActivity extends BaseActivity {
	private ImageView back, client;
	private TextView title, protocol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol);
		initView();
		// Must follow initView, which assigns protocol.
		showProtocol();
	}

	private void initView() {
		PushAgent.getInstance(this).onAppStart();
		client = (ImageView) findViewById(R.id.client);
		back = (ImageView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("借款合同");
		protocol = (TextView) findViewById(R.id.protocol);
		back.setOnClickListener(this);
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

	private void showProtocol() {
		try {
			String result = getIntent().getStringExtra("result");
			// A missing extra gives null, which decryptDoNet passes through. That, an
			// undecryptable string (which decrypts to "") or a missing key throws into the catch,
			// leaving the text view empty with no toast.
			JSONObject json = new JSONObject(DataEncryptDecrypt.decryptDoNet(result));
			if (json.getBoolean("success")) {
				protocol.setText(json.getString("info"));
			} else {
				ShowToastUtils.showShortMsg(this, json.getString("reason"));
			}
		} catch (Exception e) {
			e.printStackTrace();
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
		}
	}
}
