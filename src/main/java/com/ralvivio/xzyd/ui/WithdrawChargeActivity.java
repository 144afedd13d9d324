/*
 * Hosts three tabs (charge, withdraw and record) over one fragment container and keeps the user's
 * cards, balance and entered amount available through public getters. onCreate first reports any
 * payment result passed in the intent, then fetches the bank card list and, if the intent carries
 * no amount, the user's balance, each on a background thread. Both replies reach one handler and
 * are told apart by msg.what: 0 for cards, 1 for the balance. The balance is written into the
 * activity's own intent as the amount extra, so getUserAmount reads the same place whether the
 * value came from the launching intent or from the server.
 */
package com.ralvivio.xzyd.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.entity.Card;
import com.ralvivio.xzyd.fragment.ChargeFragment;
import com.ralvivio.xzyd.fragment.WithdrawChargeRecordFragment;
import com.ralvivio.xzyd.fragment.WithdrawFragment;
import com.ralvivio.xzyd.listener.NetListener;
import com.ralvivio.xzyd.service.AppService;
import com.ralvivio.xzyd.utils.DataEncryptDecrypt;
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

public class WithdrawChargeActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener,View.OnClickListener {

	private ImageView back,client;
	private TextView title;
	private RadioGroup rg_withdraw_charge;
	private Map<String,String> map;
	private View first_bottom_line,second_bottom_line,third_bottom_line;
	private WithdrawFragment withdrawFragment;
	private ChargeFragment chargeFragment;
	private WithdrawChargeRecordFragment withdrawChargeRecordFragment;
	/**
	 * Appended to by the handler when the card reply arrives; getMyBankCards returns this same
	 * list, so it may still be empty before then.
	 */
	private List<Card> cards=new ArrayList<Card>();
	/**
	 * Only written by setMoney and read by getMoney; nothing else in this class assigns it.
	 */
	private String money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_charge);
		initView();
		showChargeResult();//显示充值结果
		initBankCards();//初始化银行卡
		if (getUserAmount() == null) {//支付插件唤醒本页时未传入金额
			initUserAmount();
		}
	}

	private void initView() {
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		
		map = UserInfo.getUserInfo(this);
		client=(ImageView) this.findViewById(R.id.client);
		back=(ImageView) this.findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		findViewById(R.id.back_text).setVisibility(View.VISIBLE);
		title=(TextView) this.findViewById(R.id.title);
		title.setText("充值及提现");
		
		first_bottom_line=findViewById(R.id.first_bottom_line);
		second_bottom_line=findViewById(R.id.second_bottom_line);
		third_bottom_line=findViewById(R.id.third_bottom_line);
		rg_withdraw_charge=(RadioGroup) findViewById(R.id.rg_withdraw_charge);
		
		// All three fragments are created once and reused, so switching tabs swaps the same
		// instances in and out of the container.
		withdrawFragment = new WithdrawFragment();
		chargeFragment=new ChargeFragment();
		withdrawChargeRecordFragment=new WithdrawChargeRecordFragment();
		// Charge is the tab shown first; later tab changes swap the container's content with
		// replace.
		this.getSupportFragmentManager().beginTransaction()
			.add(R.id.fragment_container,chargeFragment).show(chargeFragment).commit();
		
		
		back.setOnClickListener(this);
		rg_withdraw_charge.setOnCheckedChangeListener(this);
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
	
	//发起网络请求获取银行卡列表;
	private void initBankCards() {
		if(NetListener.isNetworkConnected(this)){
			new Thread(){
				@Override
				public void run() {
				    // msg.what keeps its default of 0 here, which the handler treats as the
				    // card-list reply.
				    Message msg=handler.obtainMessage();
					msg.obj=AppService.commonMethod("https://www.app-server.example/Api/Users/Users.ashx?action=banklist",map.get("id"), 
							map.get("identification"));
    				handler.sendMessage(msg);
				}
			}.start();
		}else{
			ShowToastUtils.showShortMsg(this, "你的网络出现故障了");
		}
	}
	//发起网络请求获取用户的金额;
	private void initUserAmount() {
		// Unlike initBankCards, nothing is shown when offline; the balance is simply not fetched.
		if(NetListener.isNetworkConnected(this)){
			new Thread(){
				@Override
				public void run() {
				    Message msg=handler.obtainMessage();
				    msg.what=1;
					msg.obj=AppService.commonMethod("https://www.api.example/Api/Users/Users.ashx?action=userinfo",map.get("id"), 
							map.get("identification"));
    				handler.sendMessage(msg);
				}
			}.start();
		}
	}
	//通过handler处理数据在UI线程进行数据的显示处理;
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				String result=(String) msg.obj;
				//解析返回的结果
				JSONObject json =new JSONObject(DataEncryptDecrypt.decryptDoNet(result));
				boolean success = json.getBoolean("success");
				if (!success) {
					ShowToastUtils.showShortMsg(WithdrawChargeActivity.this, json.getString("reason"));
					return;
				}
				if (msg.what == 1) {
					// Storing the value in getIntent() is what lets getUserAmount return the
					// fetched balance, taken from data.Amount in the reply.
					getIntent().putExtra("amount", json.getJSONObject("data").getString("Amount"));
					return;
				}
				// Any successful reply whose what is not 1 is read as a card list, and each entry
				// of items becomes a Card built from its Id, BankName and BankCardNo.
				JSONArray jsonArray = json.getJSONArray("items");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = (JSONObject) jsonArray.opt(i);
    				if (success) {
						Card card = new Card();
						card.setId(obj.getString("Id"));
						card.setBelongBank(obj.getString("BankName"));
						card.setCardNo(obj.getString("BankCardNo"));
						cards.add(card);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ShowToastUtils.showShortMsg(WithdrawChargeActivity.this, "操作失败，请稍后再试");
			}
		};
	};
	
	//获取用户的金额
	public String getUserAmount() {
		return getIntent().getStringExtra("amount");
	}
	
	//获取输入的金额
	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
	
	//获取用户的银行卡
	public List<Card> getMyBankCards() {
		return cards;
	}

	//获取用户信息
	public Map<String, String> getMap() {
		return map;
	}

	//显示充值结果
	private void showChargeResult() {
		// The xml extra holds a payment reply, and only the text between the first <trade_status>
		// and </trade_status> is used. For example, with <trade_status>SUCCESS</trade_status>,
		// index is 0, the start is 0 + 14 = 14, and the substring is SUCCESS.
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
		    String xml=bundle.getString("xml");
		    try {
    			String trade_status="<trade_status>";
    			int index = xml.indexOf(trade_status);
    			int last = xml.indexOf("</trade_status>");
    			String valuesStr = xml.substring(index+trade_status.length(), last);
    			if("SUCCESS".equals(valuesStr)){//支付成功
    				ShowToastUtils.showShortMsg(this, "支付结果：支付成功");
    			}else if("UNPAY".equals(valuesStr)){//未支付
    				ShowToastUtils.showShortMsg(this, "支付结果：未支付");
    			}else{//支付失败
    				ShowToastUtils.showShortMsg(this, "支付结果：支付失败");
    			}
		    } catch (Exception e) {
			    e.printStackTrace();
		    }
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each case colours the matching underline blue and the other two white, then replaces the
		// container's fragment; an unknown id changes nothing.
		switch(checkedId){
		case R.id.rb_charge:
			first_bottom_line.setBackgroundColor(getResources().getColor(R.color.blue));
			second_bottom_line.setBackgroundColor(getResources().getColor(R.color.white));
			third_bottom_line.setBackgroundColor(getResources().getColor(R.color.white));
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container,chargeFragment).commit();
			break;
		case R.id.rb_withdraw:
			first_bottom_line.setBackgroundColor(getResources().getColor(R.color.white));
			second_bottom_line.setBackgroundColor(getResources().getColor(R.color.blue));
			third_bottom_line.setBackgroundColor(getResources().getColor(R.color.white));
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, withdrawFragment).commit();
			break;
		case R.id.rb_record:
			first_bottom_line.setBackgroundColor(getResources().getColor(R.color.white));
			second_bottom_line.setBackgroundColor(getResources().getColor(R.color.white));
			third_bottom_line.setBackgroundColor(getResources().getColor(R.color.blue));
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, withdrawChargeRecordFragment).commit();
			break;
		}	
	}

	@Override
	public void onClick(View v) {
		// Only the back and customer-service icons register this listener, so no other ids reach
		// this switch.
		switch(v.getId()){
		case R.id.back:finish();
			break;
		case R.id.client:StartChatToClient.startChat(this);
			break;
		}
	}

}
