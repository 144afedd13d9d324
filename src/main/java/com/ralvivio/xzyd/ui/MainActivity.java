package com.ralvivio.xzyd.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.fragment.WelfareFragment;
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
 * 首页：借款、学子公益、我的 三个标签
 * */
public class MainActivity extends FragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Posted with only the user identity; the reply fills userData.
	 */
	private static final String USER_INFO_URL = "https://www.api.example/Api/Users/Users.ashx?action=userinfo";
	private TextView title, loan_money, loan_term, loan_purpose, loan_method, user_summary;
	private View loan_page, welfare_container, mine_page, logged_out, logged_in;
	private WelfareFragment welfareFragment;
	private Map<String, String> map;
	/**
	 * Starts empty, so the opt lookups in onClick fall back to their defaults until the first
	 * successful load.
	 */
	private JSONObject userData = new JSONObject(); // 用户概况：余额、资料完善度、是否首次借款
	/**
	 * All stay null until picked. money keeps the raw picked text and is parsed only when
	 * applying.
	 */
	private String money, term, purpose, method; // 借款申请的选择
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		initView();
	}

	private void initView() {
		PushAgent.getInstance(this).onAppStart();
		title = (TextView) findViewById(R.id.title);
		loan_money = (TextView) findViewById(R.id.loan_money);
		loan_term = (TextView) findViewById(R.id.loan_term);
		loan_purpose = (TextView) findViewById(R.id.loan_purpose);
		loan_method = (TextView) findViewById(R.id.loan_method);
		user_summary = (TextView) findViewById(R.id.user_summary);
		loan_page = findViewById(R.id.loan_page);
		welfare_container = findViewById(R.id.welfare_container);
		mine_page = findViewById(R.id.mine_page);
		logged_out = findViewById(R.id.logged_out);
		logged_in = findViewById(R.id.logged_in);
		int[] clickable = { R.id.client, R.id.loan_money, R.id.loan_term, R.id.loan_purpose, R.id.loan_method,
				R.id.btn_apply, R.id.login, R.id.register, R.id.my_data, R.id.my_bank_card, R.id.bill_refund,
				R.id.withdraw_charge, R.id.account_set, R.id.register_gift, R.id.about_us, R.id.scholarship, R.id.stipend };
		for (int id : clickable) {
			findViewById(id).setOnClickListener(this);
		}
		((RadioGroup) findViewById(R.id.tabs)).setOnCheckedChangeListener(this);
		title.setText("借款");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every resume, so coming back from login, registration or other pages refreshes
		// the view.
		loadUserInfo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		loan_page.setVisibility(checkedId == R.id.tab_loan ? View.VISIBLE : View.GONE);
		welfare_container.setVisibility(checkedId == R.id.tab_welfare ? View.VISIBLE : View.GONE);
		mine_page.setVisibility(checkedId == R.id.tab_mine ? View.VISIBLE : View.GONE);
		if (checkedId == R.id.tab_loan) {
			title.setText("借款");
		} else if (checkedId == R.id.tab_mine) {
			title.setText("我的");
		} else if (welfareFragment == null) {
			welfareFragment = new WelfareFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.welfare_container, welfareFragment).commit();
		} else {
			title.setText("学子公益");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.client:
			StartChatToClient.startChat(this);
			break;
		case R.id.loan_money:
			startActivityForResult(new Intent(this, MyCreditCommonActivity.class).putExtra("state", 1)
					.putExtra("isFirstApply", userData.optBoolean("IsFirstApply", true)), 1);
			break;
		case R.id.loan_term:
			// Terms are offered for a given amount, so the amount must be picked first.
			if (money == null) {
				ShowToastUtils.showShortMsg(this, "请先选择借款金额");
			} else {
				startActivityForResult(new Intent(this, MyCreditCommonActivity.class).putExtra("state", 2).putExtra("money", money), 2);
			}
			break;
		case R.id.loan_purpose:
			startActivityForResult(new Intent(this, MyCreditCommonActivity.class).putExtra("state", 3), 3);
			break;
		case R.id.loan_method:
			startActivityForResult(new Intent(this, MyCreditCommonActivity.class).putExtra("state", 4), 4);
			break;
		case R.id.btn_apply:
			applyLoan();
			break;
		case R.id.login:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.my_data:
			// -1 and false are the defaults while user info has not loaded.
			startActivity(new Intent(this, MyDataActivity.class).putExtra("canModify", userData.optInt("CanModify", -1))
					.putExtra("jxlIsOkCheck", userData.optBoolean("JxlIsOkCheck"))
					.putExtra("appIsOkFace", userData.optBoolean("AppIsOkFace"))
					.putExtra("completeInfo", userData.optString("CompleteInfo")));
			break;
		case R.id.my_bank_card:
			startActivity(new Intent(this, MyBankCardActivity.class));
			break;
		case R.id.bill_refund:
			startActivity(new Intent(this, BillRefundActivity.class));
			break;
		case R.id.withdraw_charge:
			startActivity(new Intent(this, WithdrawChargeActivity.class).putExtra("amount", userData.optString("Amount", "0")));
			break;
		case R.id.account_set:
			startActivity(new Intent(this, AccountSetActivity.class));
			break;
		case R.id.register_gift:
			startActivity(new Intent(this, RegisterGiftActivity.class));
			break;
		case R.id.about_us:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.scholarship:
			startActivity(new Intent(this, ScholarStipendActivity.class).putExtra("state", 3));
			break;
		case R.id.stipend:
			startActivity(new Intent(this, ScholarStipendActivity.class).putExtra("state", 2));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Pressing back without a result gives null data, and nothing changes.
		if (data == null) {
			return;
		}
		String picked = data.getStringExtra("my_data");
		switch (requestCode) {
		case 1:
			// A new amount clears the term, because the term was chosen for the old amount.
			money = picked;
			term = null;
			// Shows the text after the first tab, so "x\t1000元" shows "1000元". With no tab,
			// indexOf gives -1 and the whole text is shown.
			loan_money.setText("借款金额：" + picked.substring(picked.indexOf("\t") + 1));
			loan_term.setText("借款期限：请选择");
			break;
		case 2:
			term = picked;
			loan_term.setText("借款期限：" + picked);
			break;
		case 3:
			purpose = picked;
			loan_purpose.setText("借款用途：" + picked);
			break;
		case 4:
			// Stores the list position as text, not the label; it defaults to 0.
			method = String.valueOf(data.getIntExtra("position", 0));
			loan_method.setText("还款方式：" + picked);
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both replies pass through here: what 1 is user info and what 2 is the loan
			// application.
			DialogUtil.closeRoundProcessDialog(progressDialog);
			try {
				JSONObject json = new JSONObject(DataEncryptDecrypt.decryptDoNet((String) msg.obj));
				if (msg.what == 1) {
					// A failed user-info reply is ignored, and the old summary stays.
					if (json.getBoolean("success")) {
						userData = json.getJSONObject("data");
						user_summary.setText("余额：" + userData.getString("Amount") + "元    资料" + userData.getString("CompleteInfo"));
					}
				} else if (json.getBoolean("success")) {
					ShowToastUtils.showShortMsg(MainActivity.this, json.getString("info"));
					// After a successful application the summary is reloaded.
					loadUserInfo();
				} else {
					ShowToastUtils.showShortMsg(MainActivity.this, json.getString("reason"));
				}
			} catch (Exception e) {
				// Errors are only logged here; no message is shown.
				e.printStackTrace();
			}
		}
	};

	/** 登录后取用户概况，未登录只显示登录和注册 */
	private void loadUserInfo() {
		map = UserInfo.getUserInfo(this);
		// Logged in means the stored mobile is not empty.
		boolean loggedIn = !TextUtils.isEmpty(map.get("mobile"));
		logged_out.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
		logged_in.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
		// When offline, the page still switches to the logged-in view but keeps the previous
		// summary.
		if (loggedIn && NetListener.isNetworkConnected(this)) {
			request(1, null);
		}
	}

	private void applyLoan() {
		// map is reloaded in onResume, so it reflects the latest login state.
		if (TextUtils.isEmpty(map.get("mobile"))) {
			startActivity(new Intent(this, LoginActivity.class));
		} else if (money == null || term == null || purpose == null || method == null) {
			ShowToastUtils.showShortMsg(this, "请填写完整信息");
		} else if (NetListener.isNetworkConnected(this)) {
			progressDialog = DialogUtil.showRoundProcessDialog(this);
			// The amount is the text between the tab and 元, and the term drops 个月. For example,
			// "x\t1000元" sends 1000 and "6个月" sends 6.
			request(2, new String[] { money.substring(money.indexOf("\t") + 1, money.indexOf("元")),
					term.replace("个月", ""), purpose, method });
		} else {
			ShowToastUtils.showShortMsg(this, "你的网络出现故障了");
		}
	}

	/**
	 * what 1 loads user info and ignores loan. what 2 applies with amount, term, purpose and
	 * method, in that order.
	 */
	private void request(final int what, final String[] loan) {
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = what;
				if (what == 1) {
					msg.obj = AppService.commonMethod(USER_INFO_URL, map.get("id"), map.get("identification"));
				} else {
					// Only the loan fields are encrypted here; id and identification are sent as
					// stored.
					msg.obj = AppService.applyLoan(map.get("id"), map.get("identification"),
							DataEncryptDecrypt.encryptAsDoNet(loan[0]), DataEncryptDecrypt.encryptAsDoNet(loan[1]),
							DataEncryptDecrypt.encryptAsDoNet(loan[2]), DataEncryptDecrypt.encryptAsDoNet(loan[3]));
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
