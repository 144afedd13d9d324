/*
 * Shows the user's profile progress screen and decides where the "my info" button leads. On
 * creation it draws progress images from the "completeInfo" extra. It also starts a background
 * request whose decrypted JSON reply, handled on the handler, sets statusLoaded, isTaobao or a
 * reason message. Button presses branch on statusLoaded, appIsOkFace and jxlIsOkCheck. The result
 * is a toast, the ID-card step, or the info editor. A broadcast receiver, registered in initView
 * and unregistered in onDestroy, lets other screens push a new completion level that updates both
 * the flags and the images.
 */
package com.ralvivio.xzyd.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.faceplusplus.IDCardActivity;
import com.ralvivio.xzyd.faceplusplus.bean.IDCardBean;
import com.ralvivio.xzyd.listener.NetListener;
import com.ralvivio.xzyd.service.AppService;
import com.ralvivio.xzyd.utils.DataEncryptDecrypt;
import com.ralvivio.xzyd.utils.DialogUtil;
import com.ralvivio.xzyd.utils.ShowToastUtils;
import com.ralvivio.xzyd.utils.StartChatToClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

public class MyDataActivity extends BaseActivity {

	private ImageView back;
	private TextView title;
	private Button btn_my_info;
	private ImageView client;
	/**
	 * Stays false until a reply reports success; writeMyInfo refuses to navigate while it is
	 * false.
	 */
	private boolean statusLoaded;
	/**
	 * Message shown if the button is pressed before status loads; replaced by the server's reason
	 * or the network-failure text.
	 */
	private String reason = "网络有点慢，稍等片刻";
	private IDCardBean idCardBean;
	private ImageView iv1_pic;
	private ImageView iv2_pic;
	private TextView sfz_verify;
	private ImageView sfz_verify_arrow;
	private ImageView mobile_verify_arrow;
	private TextView mobile_verify;
	private TextView taobao_verify;
	private Dialog progressDialog;
	private String completeInfo = "";
	private MyBroadcastReceiver receiver;
	/**
	 * True locks further edits once the face check has also passed; set from the launch extra and
	 * later by broadcasts.
	 */
	private boolean jxlIsOkCheck;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 淘宝
			DialogUtil.closeRoundProcessDialog(progressDialog);
			String result = (String) msg.obj;
			// A null or empty reply leaves statusLoaded and reason as they were.
			if (!TextUtils.isEmpty(result)) {
				try {
					// The reply is decrypted before parsing, and result is reassigned to the plain
					// text.
					JSONObject json = new JSONObject(result = DataEncryptDecrypt
							.decryptDoNet(result));
					statusLoaded = json.getBoolean("success");
					if (statusLoaded) {
						idCardBean.isTaobao = json.getBoolean("JXL_Taobao");
					} else {
						// 验证身份信息
						if (3 == msg.what) {
							ShowToastUtils.showShortMsg(MyDataActivity.this,
									json.getString("reason"));
						} else {
							reason = json.getString("reason");
						}
					}
				} catch (Exception e) {
					// Decryption or missing-key failures land here. If "success" was read before
					// the failure, statusLoaded keeps that value.
					e.printStackTrace();
					reason = "你的网络出现故障了";
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_data);
		initView();
		initTaobao();
	}

	private void initView() {
		PushAgent.getInstance(this).onAppStart();
		
		idCardBean = new IDCardBean();
		client = (ImageView) this.findViewById(R.id.client);
		back = (ImageView) this.findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		title = (TextView) this.findViewById(R.id.title);
		title.setText("我的资料");
		btn_my_info = (Button) this.findViewById(R.id.btn_my_info);
		// 最上面的图片
		iv1_pic = (ImageView) findViewById(R.id.iv1_pic);
		iv2_pic = (ImageView) findViewById(R.id.iv2_pic);
		// 身份验证
		sfz_verify = (TextView) findViewById(R.id.sfz_verify);
		sfz_verify_arrow = (ImageView) findViewById(R.id.sfz_verify_arrow);
		// 手机验证
		mobile_verify = (TextView) findViewById(R.id.mobile_verify);
		mobile_verify_arrow = (ImageView) findViewById(R.id.mobile_verify_arrow);

		// 淘宝验证
		taobao_verify = (TextView) findViewById(R.id.taobao_verify);
		// -1 when the extra is absent.
		idCardBean.canModify = getIntent().getIntExtra("canModify", -1);
		jxlIsOkCheck = getIntent().getBooleanExtra("jxlIsOkCheck", false);
		idCardBean.appIsOkFace = getIntent()
				.getBooleanExtra("appIsOkFace", false);
		completeInfo = getIntent().getStringExtra("completeInfo");

		// Unrecognised strings, including null, leave the layout's default images.
		setCompleteInfoProgress(completeInfo);
		
		back.setOnClickListener(this);
		btn_my_info.setOnClickListener(this);
		client.setOnClickListener(this);

		// 注册广播
		IntentFilter filter = new IntentFilter(
				"com.ralvivio.xzyd.update.mydata");
		receiver = new MyBroadcastReceiver();
		// Must stay paired with the unregisterReceiver call in onDestroy, or the receiver outlives
		// the activity.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 反注册广播
		unregisterReceiver(receiver);
	}
	
	// 设置进度
	private void setCompleteInfoProgress(String completeInfo) {
		// 初始化状态: 第一步没有完成
		// 已完善0%
		if ("已完善0%".equals(completeInfo)) {
			setCommonPart(R.drawable.zero, // 已完善0%
					R.drawable.hundred_zero,
					R.drawable.gray_pic,
					R.color.gray,
					R.drawable.gray_arrows,
					R.drawable.gray_pic,
					R.color.gray,
					R.drawable.gray_arrows,
					R.drawable.gray_pic,
					R.color.gray);
		}
		// 二: 第一步身份信息完成 可以去更改资料 邮箱联系方式信息
		// 淘宝认证
		// 已完善25%
		else if ("已完善25%".equals(completeInfo)) {
			setCommonPart(R.drawable.twenty_five, // 25%
					R.drawable.twenty_five_digital,
					R.drawable.my_info,
					R.color.my_data_btn,
					R.drawable.yellow_arrows,
					R.drawable.gray_pic, 
					R.color.gray,
					R.drawable.gray_arrows, 
					R.drawable.gray_pic,
					R.color.gray);
		} 
		// 三: 所有信息完成 无法查看也无法更改
		// 已完善100%
		else if ("已完善100%".equals(completeInfo)) {
			setCommonPart(R.drawable.hundred, // 100%
					R.drawable.hundred_digital,
					R.drawable.my_info,
					R.color.my_data_btn, 
					R.drawable.yellow_arrows, 
					R.drawable.telephone_verify, 
					R.color.my_data_phone,
					R.drawable.red_arrows, 
					R.drawable.taobao_verify, 
					R.color.my_data_taobao);
		}
	}

	/**
	 * Takes ten resource ids in a fixed order. First come the two header images. Then the identity
	 * row gets background, text colour and arrow, and the phone row gets the same. The Taobao row
	 * gets only background and text colour.
	 */
	private void setCommonPart(int iv1, int iv2, int sfzId, int sfzColor,
			int sfzArrow, int mobileVerify, int moblieColor, int mobileArrow, int taobao, int taobaoColor) {
		iv1_pic.setImageResource(iv1);
		iv2_pic.setImageResource(iv2);
		sfz_verify.setBackgroundResource(sfzId);
		sfz_verify.setTextColor(getResources().getColor(sfzColor));
		sfz_verify_arrow.setImageResource(sfzArrow);
		mobile_verify.setBackgroundResource(mobileVerify);
		mobile_verify.setTextColor(getResources().getColor(moblieColor));
		mobile_verify_arrow.setImageResource(mobileArrow);
		taobao_verify.setBackgroundResource(taobao); 
		taobao_verify.setTextColor(getResources().getColor(taobaoColor));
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
		case R.id.btn_my_info:
			writeMyInfo();
			break;
		default:
			break;
		}
	}

	// 点击我的资料按钮
	private void writeMyInfo() {
		Intent intent = null;
		if (statusLoaded) {
			if (idCardBean.appIsOkFace) {
				//获取了各种ID
				//jxlIsOkCheck 所有资料获取  
				if (idCardBean.appIsOkFace && jxlIsOkCheck) {
					ShowToastUtils.showShortMsg(this, "资料更新已锁定");
				} else {
					intent = new Intent(this, MyInfoActivity.class);
					intent.putExtra("isTaobao", idCardBean.isTaobao);
					startActivity(intent);
				}

			} else {
				// 调第一步
				intent = new Intent(this, IDCardActivity.class);
				// Passes the whole bean, including canModify, into the identity step.
				intent.putExtra("isfaceid", true);
				intent.putExtra("idCardBean", idCardBean);
				startActivity(intent);
			}

		} else {
			ShowToastUtils.showShortMsg(MyDataActivity.this, reason);
		}
	}

	/**
	 * 查询淘宝认证状态
	 */
	private void initTaobao() {
		// The request runs off the main thread, and its reply is posted back through the handler.
		if (NetListener.isNetworkConnected(this)) {
			new Thread() {
				public void run() {
					Message msg = handler.obtainMessage();
					msg.obj = AppService
							.initTaobaoOrLoadCount("https://www.lender.example/Api/Users/Users.ashx?action=checkinfosave0");
					handler.sendMessage(msg);
				};
			}.start();
		} else {
			ShowToastUtils.showShortMsg(MyDataActivity.this, "你的网络出现故障了");
			// statusLoaded stays false, so a later button press shows this text.
			reason = "你的网络出现故障了"; 
		}
	}

	// 基本流程: 第一步 验证身份信息 验证完以后, 完成第一步以后要传递状态回来 否则不会走第二步  从第二步开始的步骤才能决定是否返回到第一步验证身份信息
	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 判断是否是我要发的广播 而不是乱发的广播
			if (intent.getAction().equals("com.ralvivio.xzyd.update.mydata")) {
				String completeInfo = intent.getStringExtra("completeInfo");
				// 0% and 25% both mark the face step done and keep editing unlocked, while 100%
				// locks it. Any other value leaves the flags unchanged. Only the screen is
				// redrawn; the completeInfo field is not updated.
				if ("已完善0%".equals(completeInfo) || "已完善25%".equals(completeInfo)) {
					idCardBean.appIsOkFace = true;
					jxlIsOkCheck = false;
				} else if ("已完善100%".equals(completeInfo)) {
					idCardBean.appIsOkFace = true;
					jxlIsOkCheck = true;
				}
				setCompleteInfoProgress(completeInfo);
			}
		}
	}
}
