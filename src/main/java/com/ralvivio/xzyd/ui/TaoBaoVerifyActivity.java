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
import com.ralvivio.xzyd.utils.ShowToastUtils;
import com.ralvivio.xzyd.utils.StartChatToClient;
import com.ralvivio.xzyd.utils.UserInfo;
import com.ralvivio.xzyd.widget.ClearEditText;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Map;

import org.json.JSONObject;

/**
 * 淘宝认证流程：
 * 第一步:输入淘宝账号密码（必传参数）
 * 第二步:（直接确认），再次发送验证码，重新填写验证码（还是该页面的ui,淘宝账号密码不能为空）
 * 第三步:传账号、密码、验证码
 */
public class TaoBaoVerifyActivity  extends BaseActivity{
	private ImageView back,client;
	private TextView title,tip;
	private Button btn_confirm,btn_confirm2,btn_send_code;
	private TextView tv_phone,tv_tip,tv,tv_psd;
	private TextView forget_server_psd;
	private ClearEditText phone,et_psd,verify_code;//淘宝账号，密码，验证码
	private RelativeLayout rl_code;//验证码整行的布局
	
	private Dialog  progressDialog;
	private Map<String,String> map;
	private String token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authority);
		initView();
	}
	private void initView(){
		PushAgent.getInstance(this).onAppStart();
		// Only "id" and "identification" are read from this map. They are sent unencrypted, unlike
		// the token and the fields typed on this page.
		map = UserInfo.getUserInfo(this);
		client = (ImageView) findViewById(R.id.client);
		back = (ImageView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("淘宝授权");
		tip = (TextView) findViewById(R.id.tip);
		tip.setText("该步加载时间较慢，请耐心等待");
		tip.setVisibility(View.VISIBLE);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setText("确认提交");
		btn_confirm2 = (Button) findViewById(R.id.btn_confirm2);
		btn_confirm2.setText("确认提交");
		// Step one shows only account and password. This button and the code row appear only after
		// the server answers with type 2.
		btn_confirm2.setVisibility(View.GONE);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_phone.setText("淘宝账户:");
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		tv_tip.setText("不能使用淘宝邮箱账号登录");
		tv = (TextView) findViewById(R.id.tv);
		tv.setText("验证码:");
		tv_psd = (TextView) findViewById(R.id.tv_psd);
		tv_psd.setText("账号密码:");
		forget_server_psd = (TextView) findViewById(R.id.forget_server_psd);
		forget_server_psd.setVisibility(View.GONE);
		btn_send_code = (Button) findViewById(R.id.btn_send_code);
		btn_send_code.setText("重发动态密码");
		phone = (ClearEditText) findViewById(R.id.phone);
		et_psd = (ClearEditText) findViewById(R.id.et_psd);
		verify_code = (ClearEditText) findViewById(R.id.verify_code);
		rl_code = (RelativeLayout) findViewById(R.id.rl_code);
		rl_code.setVisibility(View.GONE);
		
		// The token is read once here, and every request below sends it encrypted alongside the
		// account fields.
		token = getIntent().getStringExtra("token");
		
		back.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		btn_confirm2.setOnClickListener(this);
		btn_send_code.setOnClickListener(this);
		client.setOnClickListener(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Umeng session stats need onPause and onResume to be paired in every activity.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
                case R.id.back:
                    finish();
                break;
                case R.id.client:
                    StartChatToClient.startChat(this);
	         break;
                case R.id.btn_send_code:
                    repeatVerifyCode();
                break;
                case R.id.btn_confirm:
                     taobaoVerifyNoCode();
                break;
                case R.id.btn_confirm2:
                  withCodeVerify();
	         break;
                    default:
	        }
		
	}
	/**
	 * 第一步:输入淘宝账号密码（必传参数）
	 */
	private void taobaoVerifyNoCode(){
		// Both account and password are required. Whitespace-only input passes this check, because
		// isEmpty does not trim.
		if(!TextUtils.isEmpty(phone.getText().toString())&&!TextUtils.isEmpty(et_psd.getText().toString())){
			if(NetListener.isNetworkConnected(this)){
				progressDialog = DialogUtil.showRoundProcessDialog(TaoBaoVerifyActivity.this);
				new Thread(){
					public void run() {
						// The what value tags the request so the handler can tell steps apart: 1
						// is the first submit, 2 is the submit with code, 3 is the resend. Keep
						// these values in line with the switch in the handler.
						Message msg =handler.obtainMessage();
						msg.what=1;
						msg.obj = AppService.taobaoVerifyNoCode(map.get("id"),map.get("identification"), 
								                                                  DataEncryptDecrypt.encryptAsDoNet(token), 
								                                                  DataEncryptDecrypt.encryptAsDoNet(phone.getText().toString()), 
								                                                  DataEncryptDecrypt.encryptAsDoNet(et_psd.getText().toString()));
						// The network call runs off the main thread. The result comes back through
						// the handler, which was created on the main thread and so may touch
						// views.
						handler.sendMessage(msg);
					};
				}.start();
			}else{
				ShowToastUtils.showShortMsg(TaoBaoVerifyActivity.this, "你的网络出现故障了");
			}
		}else{
			ShowToastUtils.showShortMsg(TaoBaoVerifyActivity.this, "账号或密码不能为空");
		}
	}
	/**
	 * An empty or null reply, a reply that fails to decrypt or parse, or one without "success" all
	 * end the same way: the dialog is closed and a network-fault toast is shown.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj; 
			if(!TextUtils.isEmpty(result)){
				try {
					JSONObject json = new JSONObject(DataEncryptDecrypt.decryptDoNet(result));
					boolean success = json.getBoolean("success");
					switch(msg.what){
					case 1:
						setShowResult(1,success,json);
					break;
					case 2:
						setShowResult(2,success,json);
					break;
					case 3:
						setShowResult(3,success,json);
               break;	
						default:
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtil.closeRoundProcessDialog(progressDialog);
					ShowToastUtils.showShortMsg(TaoBaoVerifyActivity.this, "你的网络出现故障了");
				}
			}else{
				DialogUtil.closeRoundProcessDialog(progressDialog);
				ShowToastUtils.showShortMsg(TaoBaoVerifyActivity.this, "你的网络出现故障了");
			}
		}
	};
	/**
	 * 根据success判断是否成功
	 * @param state 每个方法下的不同处理
	 * @param success
	 * @param json
	 */
	private void setShowResult(int state,boolean success,JSONObject json){
		try {
			// The dialog is closed before any field is read, so a reply missing "type", "info" or
			// "reason" still clears it. The exception is only logged.
			if(progressDialog!=null){
				DialogUtil.closeRoundProcessDialog(progressDialog);
			}
			if(success){
				int type = json.getInt("type");
				// States 1 and 2 share the same handling. Any other state with success only closes
				// the dialog.
				if(state==1||state==2){
					setCommonResult(type,json.getString("info"));
				}else
				if(state==3){
					ShowToastUtils.showShortMsg(TaoBaoVerifyActivity.this, "验证码发送成功");
					setCommonResult(type,json.getString("info"));
				}
			}else{
				ShowToastUtils.showShortMsg(TaoBaoVerifyActivity.this, json.getString("reason"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 各步骤结果的公共处理部分
	 * @param type
	 * @param msg
	 */
	private void setCommonResult(int type,String msg){
		// A type other than -1, 1 or 2 leaves the page as it is, with only the dialog closed.
		if(type==-1){//(认证失败)转到个人资料页
			ShowToastUtils.showShortMsg(TaoBaoVerifyActivity.this, msg);
			startActivity(new Intent(TaoBaoVerifyActivity.this, MyInfoActivity.class));
			finish();
		}else
		if(type==1){//认证成功
			// The completion text travels in the extra "completeInfo". The action string must
			// match what listeners register for.
			Intent intent = new Intent("com.ralvivio.xzyd.update.mydata");
			intent.putExtra("completeInfo", "已完善100%");
			sendBroadcast(intent);
			ShowToastUtils.showShortMsg(TaoBaoVerifyActivity.this, msg);
			finish();
		}else
		if(type==2){//显示验证码输入行
			rl_code.setVisibility(View.VISIBLE);
			// This swap is one-way. From here on, submitting goes through withCodeVerify and
			// always sends the code.
			btn_confirm.setVisibility(View.GONE);
			btn_confirm2.setVisibility(View.VISIBLE);
			ShowToastUtils.showShortMsg(TaoBaoVerifyActivity.this, "短信验证码已发送，请查看");
		}
	}
	/**
	 * 第二步：输入验证码部分
	 */
	private void withCodeVerify(){
		// All three fields must be filled, because the account and password are sent again
		// together with the code.
		if(!TextUtils.isEmpty(phone.getText().toString())&&!TextUtils.isEmpty(et_psd.getText().toString())&&
				!TextUtils.isEmpty(verify_code.getText().toString())){
			if(NetListener.isNetworkConnected(this)){
				progressDialog = DialogUtil.showRoundProcessDialog(TaoBaoVerifyActivity.this);
				new Thread(){
					public void run() {
						Message msg =handler.obtainMessage();
						msg.what=2;
						msg.obj = AppService.taobaoVerifyYesCode(map.get("id"),map.get("identification"), 
								                                                  DataEncryptDecrypt.encryptAsDoNet(token), 
								                                                  DataEncryptDecrypt.encryptAsDoNet(phone.getText().toString()), 
								                                                  DataEncryptDecrypt.encryptAsDoNet(et_psd.getText().toString()),
								                                                  DataEncryptDecrypt.encryptAsDoNet(verify_code.getText().toString()));
						handler.sendMessage(msg);
					};
				}.start();
			}else{
				ShowToastUtils.showShortMsg(TaoBaoVerifyActivity.this, "你的网络出现故障了");
			}
		}else{
			ShowToastUtils.showShortMsg(TaoBaoVerifyActivity.this, "填写完整信息");
		}
	}
	/**
	 * 重发验证码
	 */
	private void repeatVerifyCode(){
		// Resending also needs the account and password, because the server call takes them along
		// with the token.
		if(TextUtils.isEmpty(phone.getText().toString())||TextUtils.isEmpty(et_psd.getText().toString())){
			ShowToastUtils.showShortMsg(TaoBaoVerifyActivity.this, "账号或密码不能为空");
			return;
		}
		if(NetListener.isNetworkConnected(this)){
			progressDialog = DialogUtil.showRoundProcessDialog(TaoBaoVerifyActivity.this);
			new Thread(){
				public void run() {
					Message msg =handler.obtainMessage();
					msg.what=3;
					//buyerId,buyerIdentification,token,loginName,password
					msg.obj = AppService.taobaoVerifyYesCodeRepeat(map.get("id"),map.get("identification"), 
							                                                  DataEncryptDecrypt.encryptAsDoNet(token), 
							                                                  DataEncryptDecrypt.encryptAsDoNet(phone.getText().toString()), 
							                                                  DataEncryptDecrypt.encryptAsDoNet(et_psd.getText().toString()));
					handler.sendMessage(msg);
				};
			}.start();
		}else{
			ShowToastUtils.showShortMsg(TaoBaoVerifyActivity.this, "你的网络出现故障了");
		}
	}
}
