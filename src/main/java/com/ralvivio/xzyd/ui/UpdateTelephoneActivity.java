/*
 * Lets a signed-in user change the bound mobile number in two steps: request a verification code
 * for the new number, then submit the number, the code and a password. Each step checks the inputs
 * and the network on the UI thread, shows a progress dialog, and calls AppService on a new
 * background thread with each field encrypted by DataEncryptDecrypt. The raw reply comes back
 * through the handler, tagged 1 for the code request or 2 for the change. The handler closes the
 * dialog, decrypts and parses the reply, and passes it to setShowResult, which starts the resend
 * countdown or finishes the screen.
 */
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
import com.ralvivio.xzyd.utils.UserInfo;
import com.ralvivio.xzyd.utils.VerifyCodeBg;
import com.ralvivio.xzyd.widget.ClearEditText;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Map;

import org.json.JSONObject;

public class UpdateTelephoneActivity extends BaseActivity {
	private TextView title;
	private ImageView back,client;
	private ClearEditText phone,verify_code,et_psd;
	private Button btn_confirm,btn_send_code;
	private VerifyCodeBg code;
	/**
	 * User data read once in initView; both requests send its id and identification entries, so
	 * initView must run before any button can send.
	 */
	private Map<String, String> map;
	/**
	 * Set by whichever request started last and closed by the handler when a reply arrives.
	 */
	private Dialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_telephone);
		initView();
	}

	private void initView() {
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		
		map = UserInfo.getUserInfo(this);
		client=(ImageView) this.findViewById(R.id.client);
		back=(ImageView) this.findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		title=(TextView) this.findViewById(R.id.title);
		title.setText("更改手机号");
		btn_confirm=(Button) this.findViewById(R.id.btn_confirm);
		btn_send_code=(Button) this.findViewById(R.id.btn_send_code);
		phone=(ClearEditText) this.findViewById(R.id.phone);
		verify_code=(ClearEditText) this.findViewById(R.id.verify_code);
		et_psd=(ClearEditText) this.findViewById(R.id.et_psd);
		
		back.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		client.setOnClickListener(this);
		btn_send_code.setOnClickListener(this);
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
		// code exists only after a successful code request, so it may be null here; cancelling
		// keeps the countdown from running on after the screen is gone.
		if(code!=null){
			code.cancel();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:finish();
		   break;
		case R.id.client:StartChatToClient.startChat(this);
		   break;
		case R.id.btn_send_code:update();
		   break;
		case R.id.btn_confirm:confirmUpdate();
		   break;
		}
	}
	
	/**
	 * Created during field initialisation on the main thread, so it is bound to the main looper
	 * and handleMessage runs where views and toasts may be touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			//表示关闭进度对话框
			DialogUtil.closeRoundProcessDialog(progressDialog);
			JSONObject json=null;
			String result=(String) msg.obj;
			boolean success=false;
			// If decryption or parsing throws, success stays false and json may remain null, so
			// setShowResult takes its failure branch.
			try {
				json = new JSONObject(DataEncryptDecrypt.decryptDoNet(result));
				success = json.getBoolean("success");
			} catch (Exception e) {
				e.printStackTrace();
				ShowToastUtils.showShortMsg(UpdateTelephoneActivity.this, "你的网络出现故障了");
			}
			switch(msg.what){
			case 1:setShowResult(1,success,json);
				break;
			case 2:setShowResult(2,success,json);
				break;
			}
		}
	};
	
	//设置显示结果数据
	private void setShowResult(int state, boolean success, JSONObject json) {
		try {
			if (success) {
				if(state==1){
				    //显示60秒
					code = new VerifyCodeBg(60000, 1000,this,btn_send_code);
					code.start();
				    ShowToastUtils.showShortMsg(this, json.getString("info"));
				}else if(state==2){
				    ShowToastUtils.showShortMsg(this, "手机号更改成功");
				    finish();
				}
		    } else {
			    ShowToastUtils.showShortMsg(this, json.getString("reason"));
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

//	获取验证码接口;
	private void update() {
		// Only the phone number is required for this step; it is trimmed both for this check and
		// for the value sent.
		if(!TextUtils.isEmpty(phone.getText().toString().trim())) {
			//判断网络是否可用;
			if(NetListener.isNetworkConnected(this)){
				//显示进度对话框
				progressDialog= DialogUtil.showRoundProcessDialog(this);
				new Thread(){
					@Override
					public void run() {
						Message msg=handler.obtainMessage();
					    msg.what = 1;
						msg.obj=AppService.updateMobileCode(map.get("id"), map.get("identification"), 
								DataEncryptDecrypt.encryptAsDoNet(phone.getText().toString().trim()));
						handler.sendMessage(msg);
					}
				}.start();
			}else{
				ShowToastUtils.showShortMsg(this, "你的网络出现故障了");
			}
		}else{
			ShowToastUtils.showShortMsg(this, "请输入新手机号");
		}
	}
	
//	点击确定接口;
	private void confirmUpdate(){
		// Emptiness is checked on untrimmed text here, so a field holding only spaces passes this
		// check but is sent as an empty string after trim.
		if(!TextUtils.isEmpty(phone.getText().toString())&&!TextUtils.isEmpty(verify_code.getText().toString())&&
				!TextUtils.isEmpty(et_psd.getText().toString())){
			//判断网络是否可用;
			if(NetListener.isNetworkConnected(this)){
				//显示进度对话框
				progressDialog= DialogUtil.showRoundProcessDialog(this);
				new Thread(){
					@Override
					public void run() {
						Message msg=handler.obtainMessage();
					    msg.what = 2;
						// The three inputs are encrypted separately before sending, and the reply
						// string becomes msg.obj for the handler's case 2.
						msg.obj=AppService.updateMobile(map.get("id"), map.get("identification"), 
								DataEncryptDecrypt.encryptAsDoNet(phone.getText().toString().trim()), 
								DataEncryptDecrypt.encryptAsDoNet(verify_code.getText().toString().trim()), 
								DataEncryptDecrypt.encryptAsDoNet(et_psd.getText().toString().trim()));
						handler.sendMessage(msg);
					}
				}.start();
			}else{
				ShowToastUtils.showShortMsg(this, "你的网络出现故障了");
			}
		}else{
			ShowToastUtils.showShortMsg(this, "请填写完整信息");
		}
	}
}
