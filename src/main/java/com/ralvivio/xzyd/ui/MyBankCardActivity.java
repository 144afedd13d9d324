/*
 * Lists the user's bank cards and adds new ones. onCreate sets up the list view over cards, then
 * getBankCards fetches the list on a background thread with the stored id and identification.
 * handler decrypts the reply, appends one Card per item and refreshes the adapter. Cards added in
 * AddBankCardActivity come back through onActivityResult and are appended to the same list without
 * a new fetch.
 */
package com.ralvivio.xzyd.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.adapter.MyBankCardAdapter;
import com.ralvivio.xzyd.entity.Card;
import com.ralvivio.xzyd.listener.NetListener;
import com.ralvivio.xzyd.service.AppService;
import com.ralvivio.xzyd.utils.DataEncryptDecrypt;
import com.ralvivio.xzyd.utils.DialogUtil;
import com.ralvivio.xzyd.utils.ShowToastUtils;
import com.ralvivio.xzyd.utils.StartChatToClient;
import com.ralvivio.xzyd.utils.UserInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyBankCardActivity extends BaseActivity {
	private ImageView back, client;
	private TextView title;
	private ListView lv_datas;
	private Button btn_add_card;
	private Map<String, String> map;
	/**
	 * Passed to the adapter when it is created; rows are appended here and notifyDataSetChanged is
	 * called afterwards.
	 */
	private List<Card> cards = new ArrayList<Card>();
	private MyBankCardAdapter adapter;
	private Dialog progressDialog;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			DialogUtil.closeRoundProcessDialog(progressDialog);
			try {
				String result = (String) msg.obj;
				JSONObject json = new JSONObject(DataEncryptDecrypt.decryptDoNet(result));
				// Items are appended to whatever is already listed; getBankCards runs once, from
				// onCreate.
				if (json.getBoolean("success")) {
					JSONArray jsonArray = json.getJSONArray("items");
					for (int i = 0; i < jsonArray.length(); i++) {
						// A non-object entry or a missing key throws and ends the loop in the
						// catch; cards already added stay in the list, but the adapter is not
						// notified.
						JSONObject obj = (JSONObject) jsonArray.opt(i);
						Card card = new Card();
						card.setId(obj.getString("Id"));
						card.setBelongBank(obj.getString("BankName"));
						card.setCardNo(obj.getString("BankCardNo"));
						cards.add(card);
					}
					adapter.notifyDataSetChanged();
				} else {
					ShowToastUtils.showShortMsg(MyBankCardActivity.this, json.getString("reason"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_bank_card);
		initView();
		// Runs after initView, because the thread reads map and handler refreshes adapter, and
		// initView sets both.
		getBankCards();
	}

	private void initView() {
		PushAgent.getInstance(this).onAppStart();
		map = UserInfo.getUserInfo(this);
		client = (ImageView) findViewById(R.id.client);
		back = (ImageView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("我的银行卡");
		lv_datas = (ListView) findViewById(R.id.lv_datas);
		adapter = new MyBankCardAdapter(this, cards);
		lv_datas.setAdapter(adapter);
		btn_add_card = (Button) findViewById(R.id.btn_add_card);
		back.setOnClickListener(this);
		client.setOnClickListener(this);
		btn_add_card.setOnClickListener(this);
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

	// 获取银行卡列表
	private void getBankCards() {
		if (NetListener.isNetworkConnected(this)) {
			progressDialog = DialogUtil.showRoundProcessDialog(this);
			new Thread() {
				public void run() {
					Message msg = handler.obtainMessage();
					// The list endpoint's full URL is passed in; the returned string is decrypted
					// by handler.
					msg.obj = AppService.commonMethod("https://www.app-server.example/Api/Users/Users.ashx?action=banklist",
							map.get("id"), map.get("identification"));
					handler.sendMessage(msg);
				};
			}.start();
		} else {
			ShowToastUtils.showShortMsg(this, "你的网络出现故障了");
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
		case R.id.btn_add_card:
			// Request code 1 is matched in onActivityResult, which also expects result code 1 and
			// the extras "bankNo" and "selectBank".
			startActivityForResult(new Intent(this, AddBankCardActivity.class), 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 新添加的卡显示在列表中
		if (requestCode == 1 && resultCode == 1) {
			// A locally added card has no id, since it is built only from the returned extras.
			Card card = new Card();
			card.setCardNo(data.getStringExtra("bankNo"));
			card.setBelongBank(data.getStringExtra("selectBank"));
			cards.add(card);
			adapter.notifyDataSetChanged();
		}
	}
}
