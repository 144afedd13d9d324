/*
 * Shows the result of a face liveness check for an identity card and lets the user go on or try
 * again. The static startActivity puts a result string resource ID and an IDCardBean into the
 * intent, init reads them back, and initData picks the success or failure look. On success the
 * next button runs saveFacePlusPlusResult, whose worker thread posts a message with what 1 to the
 * handler; the handler then broadcasts a profile update and calls checkUserSfzIsValid, which posts
 * what 2 and leads to MyInfoActivity. A server reply whose success flag is false sends the user
 * back to IDCardActivity through sfzVerifyFail.
 */
package com.ralvivio.xzyd.faceplusplus;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.faceplusplus.bean.IDCardBean;
import com.ralvivio.xzyd.listener.NetListener;
import com.ralvivio.xzyd.service.AppService;
import com.ralvivio.xzyd.service.GrantApplyPicAsyncTask;
import com.ralvivio.xzyd.ui.BaseActivity;
import com.ralvivio.xzyd.ui.MyInfoActivity;
import com.ralvivio.xzyd.utils.DataEncryptDecrypt;
import com.ralvivio.xzyd.utils.DialogUtil;
import com.ralvivio.xzyd.utils.ShowToastUtils;
import com.ralvivio.xzyd.utils.StartChatToClient;
import com.ralvivio.xzyd.utils.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LivenessResultActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView image, back, client;
	private TextView text;
	private Button next;

	private static final String KEY_RESID = "key_resid";

	private IDCardBean mIDCard;

	private int mResID;
	
	private Map<String, String> map;
	private Dialog progressDialog;
	/**
	 * Runs on the main thread and receives the replies from both worker threads, telling them
	 * apart by msg.what.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				DialogUtil.closeRoundProcessDialog(progressDialog);
			}
			String json = (String) msg.obj;
			try {
				// The reply string is decrypted before parsing. A reply that cannot be parsed, or
				// that has no success key, throws JSONException and is shown as a network failure
				// toast.
				JSONObject jsonObject = new JSONObject(DataEncryptDecrypt.decryptDoNet(json));
				if (jsonObject.getBoolean("success")) {
					switch (msg.what) {
					case 1:
						Intent intent = new Intent(
								"com.ralvivio.xzyd.update.mydata");
						intent.putExtra("completeInfo", "已完善0%");
						sendBroadcast(intent);
						// The second request starts only after the first one reports success, so
						// the name and ID number are saved only once the face check has been
						// recorded.
						checkUserSfzIsValid();
						break;
					case 2:
						Intent intent2 = new Intent(LivenessResultActivity.this,
								MyInfoActivity.class);
						// The card data is passed on to the next screen, which gets the name, ID
						// number and best image path from this bean.
						intent2.putExtra("isTaobao", mIDCard.isTaobao);
						intent2.putExtra("name", mIDCard.name);
						intent2.putExtra("idCardNumber", mIDCard.id_card_number);
						intent2.putExtra("bestImgpath", mIDCard.bestImgpath);
						startActivity(intent2);
						finish();
						break;
					}
				} else {
					sfzVerifyFail(jsonObject.getString("reason"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ShowToastUtils.showShortMsg(LivenessResultActivity.this, "你的网络出现故障了");
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.livenessresult_layout);

		init();
		initData();

	}

	private void init() {
		map = UserInfo.getUserInfo(this);
		mIDCard = (IDCardBean) getIntent().getSerializableExtra("key_idcard");
		// Falls back to -1 when the extra is missing. -1 does not match verify_success, so
		// initData then shows the failure state.
		mResID = getIntent().getIntExtra(KEY_RESID, -1);
		image = (ImageView) findViewById(R.id.image);
		text = (TextView) findViewById(R.id.text);
		((TextView) findViewById(R.id.title)).setText("活体检测");
		next = (Button) findViewById(R.id.next);
		next.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		
		client = (ImageView) findViewById(R.id.client);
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
	
	private void uploadPictureToMyselfServer(String userPicPath) {
		// 开始异步上传头像到自己的服务器
		if (mIDCard.canModify == 0 || mIDCard.appIsOkFace) {
			return;
		}
		if (NetListener.isNetworkConnected(this)) {
			// The user id and identification come from the map that init loaded.
			GrantApplyPicAsyncTask asyncTask = new GrantApplyPicAsyncTask(this,
					map.get("id"), map.get("identification"), "0", userPicPath);
			asyncTask.execute();
		} else {
			ShowToastUtils.showShortMsg(this, "你的网络出现故障了");
		}
	}
	
	private void checkUserSfzIsValid() {
		new Thread() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				// A blocking call on the worker thread. The name and ID number are encrypted
				// before they are sent, and the raw reply string is handed to the handler to
				// decrypt.
				msg.obj = AppService.saveNameIdNo(map.get("id"),
						map.get("identification"), DataEncryptDecrypt.encryptAsDoNet(mIDCard.name),
						DataEncryptDecrypt.encryptAsDoNet(mIDCard.id_card_number));
				handler.sendMessage(msg);
			}

		}.start();
	}

	/**
	 * Shows the given reason, reopens IDCardActivity with isfaceid set and the same bean, then
	 * closes this screen.
	 */
	private void sfzVerifyFail(String content) {
			ShowToastUtils.showShortMsg(this, content);

			Intent intent = new Intent(this, IDCardActivity.class);
			intent.putExtra("isfaceid", true);
			intent.putExtra("idCardBean", mIDCard);
			startActivity(intent);
			finish();
	}

	private void initData() {
		// Checked before any view is filled in. For example, a confidence of 63.9 is rejected,
		// while 64 goes on.
		if (mIDCard.confidence < 64) {
			sfzVerifyFail("请使用自己的身份证");
			return;
		}
		((CylinderView) findViewById(R.id.cylinder)).setSize(mIDCard.hundredThreshold, mIDCard.tenThreshold, mIDCard.threshold, mIDCard.confidence);
		// Only the verify_success resource ID counts as success. Any other ID, including the -1
		// default, shows the failure look.
		switch (mResID) {
		case R.string.verify_success:
			// The photo upload starts as soon as the success result is shown, not when the button
			// is clicked.
			uploadPictureToMyselfServer(mIDCard.bestImgpath);
			text.setText(R.string.verify_success);
			text.setTextColor(getResources().getColor(R.color.verify_success));
			image.setImageResource(R.drawable.verify_success);
			next.setText("下一步");
			next.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.verify_success_btn_bg));
			next.setTextColor(getResources().getColor(R.color.verify_success));
			break;

		default:
			text.setText(R.string.liveness_detection_failed);
			text.setTextColor(getResources().getColor(R.color.verify_fail));
			image.setImageResource(R.drawable.verify_fail);
			next.setText("重新验证");
			next.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.verify_fail_btn_bg));
			next.setTextColor(getResources().getColor(R.color.verify_fail_color));
			break;
		}
	}
	
	private void saveFacePlusPlusResult() {
		if (NetListener.isNetworkConnected(this)) {
			// The dialog is kept in a field so that the handler can close it when the reply
			// arrives.
			progressDialog = DialogUtil.showRoundProcessDialog(this);
			new Thread() {
				public void run() {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = AppService
							.commonMethod(
									"https://app-backend.example/Api/Users/Users.ashx?action=updateappfacecheck",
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
		case R.id.next:
			jumpMyInfo();
			break;
		case R.id.client:
			StartChatToClient.startChat(this);
			break;
		}
	}

	private void jumpMyInfo() {
		// The button label set in initData acts as the state here. If a label in initData changes,
		// the matching string in this method must change with it, or a click will do nothing.
		if ("下一步".equals(next.getText().toString().trim())) {
			saveFacePlusPlusResult();
		} else if ("重新验证".equals(next.getText().toString().trim())) {
			// Clears the failure flag before the detection screen is started again with the same
			// bean.
			mIDCard.isDetectionFail = false;
			MainActivity2.startMainActivity(this, mIDCard);
			finish();
		}
	}

	/**
	 * 开始结果页面
	 * 
	 * @param context
	 * @param resID
	 */
	public static void startActivity(Context context, int resID,
			IDCardBean idcard) {
		Intent intent = new Intent(context, LivenessResultActivity.class);
		intent.putExtra(KEY_RESID, resID);
		intent.putExtra("key_idcard", idcard);
		context.startActivity(intent);
	}

}
