/*
 * Lets the user file one of five benefit applications, chosen by the integer "state" extra, and
 * attach three photos: front, back and proof. onCreate binds the views, starts a background fetch
 * of earlier submitted data, sets the title and sample image for the state, then derives applyType
 * from the title text. Both background requests post to one Handler keyed by msg.what (1 for the
 * apply call, 2 for the fetch); it closes the shared progressDialog and updates the views. Photo
 * picks come back through onActivityResult, which fills the chosen slot, shows its close icon and
 * starts an upload. The apply check treats a non-GONE close icon as proof that its slot holds a
 * picture.
 */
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
import com.ralvivio.xzyd.service.GrantApplyPicAsyncTask;
import com.ralvivio.xzyd.utils.DataEncryptDecrypt;
import com.ralvivio.xzyd.utils.DialogUtil;
import com.ralvivio.xzyd.utils.HideSoftInputView;
import com.ralvivio.xzyd.utils.MyOnFocuseChangedListener;
import com.ralvivio.xzyd.utils.ShowToastUtils;
import com.ralvivio.xzyd.utils.StartChatToClient;
import com.ralvivio.xzyd.utils.UserInfo;
import com.ralvivio.xzyd.utils.UserPhotoUpload;
import com.ralvivio.xzyd.widget.ClearEditText;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Map;

import org.json.JSONObject;

public class ThreeCommonActivity extends BaseActivity {

	private ClearEditText school_name;
	private TextView mobile;
	private ClearEditText bank_card_no;
	/**
	 * Read from the intent extra; only 1 to 5 pick a layout, and any other value leaves the
	 * layout's default texts.
	 */
	private int state;
	/**
	 * Slot for the next picked photo: 0 front, 1 back, 3 proof. It is set before uploadPhoto so
	 * onActivityResult knows which ImageView and upload type to use.
	 */
	private int picShowToWhitchImageView;
	private UserPhotoUpload upu;
	private ClearEditText true_name;
	/**
	 * Set by jundgeTypeIndex to "0" through "4" from the title; it stays "" when the title matches
	 * none. It is sent with the apply request and with every photo upload.
	 */
	private String applyType = "";
	/**
	 * 上传照片的资料类型：0 为正面照片，1 为反面照片，证明材料按申请类型为 6、4 或 2
	 */
	private String type = "";
	/**
	 * User info read for the keys trueName, mobile, id and identification; trueName and mobile are
	 * decrypted before display.
	 */
	private Map<String, String> map;
	/**
	 * Shared by both requests; the handler closes whatever dialog this field holds when a message
	 * arrives.
	 */
	private Dialog progressDialog;
	private ImageView client;
	private ImageView back;
	private TextView prove;
	private TextView title;
	private TextView self_info;
	private ImageView pic;
	private Button btn_apply;
	private ImageView iv_prove;
	/**
	 * The visibility of close1, close2 and close3 doubles as the "photo present" flag for the
	 * front, back and proof slots.
	 */
	private ImageView close1,close2,close3;
	private ImageView iv_front,iv_back;
	private ClearEditText association_name;
	private RelativeLayout rl_body;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.three_common);
		initView();
		// The fetch result is handled on the main thread, so it cannot be processed until onCreate
		// returns, by which time the title is already set.
		getBenefitSuserInfo();
		showWhichPage();
		// Must follow showWhichPage, because it reads the title text that showWhichPage sets.
		jundgeTypeIndex();
	}	
	

	private void initView() {
		PushAgent.getInstance(ThreeCommonActivity.this).onAppStart();
		upu = new UserPhotoUpload(this);
		map = UserInfo.getUserInfo(ThreeCommonActivity.this);
		client = (ImageView) findViewById(R.id.client);
		back = (ImageView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);
		prove = (TextView) findViewById(R.id.prove);
		title = (TextView) findViewById(R.id.title);
		self_info = (TextView) findViewById(R.id.self_info);
		pic = (ImageView) findViewById(R.id.pic);
		btn_apply = (Button) findViewById(R.id.btn_apply);
		iv_prove = (ImageView) findViewById(R.id.iv_prove);
		close1 = (ImageView) findViewById(R.id.close1);
		iv_front = (ImageView) findViewById(R.id.iv_front);
		close2 = (ImageView) findViewById(R.id.close2);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		close3 = (ImageView) findViewById(R.id.close3);
		rl_body = (RelativeLayout) findViewById(R.id.rl_body);
		true_name = (ClearEditText) findViewById(R.id.true_name);
		if(!TextUtils.isEmpty(map.get("trueName"))){
			true_name.setText(DataEncryptDecrypt.decryptDoNet(map.get("trueName")));
			// Puts the cursor after the trimmed prefilled name; for a three-character name the
			// cursor goes to index 3.
			true_name.setSelection(true_name.getText().toString().trim().length());
		}
		school_name = (ClearEditText) findViewById(R.id.school_name);
		mobile = (TextView) findViewById(R.id.mobile);	
		mobile.setText(DataEncryptDecrypt.decryptDoNet(map.get("mobile")));
		bank_card_no = (ClearEditText) findViewById(R.id.bank_card_no);	
		bank_card_no.setOnFocusChangeListener(new MyOnFocuseChangedListener(this,bank_card_no, "请输入正确的银行卡号"));
		association_name = (ClearEditText) findViewById(R.id.association_name);	
		
		
		back.setOnClickListener(this);
		btn_apply.setOnClickListener(this);
		iv_prove.setOnClickListener(this);
		close1.setOnClickListener(this);
		iv_front.setOnClickListener(this);
		close2.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		close3.setOnClickListener(this);
		client.setOnClickListener(this);
		
	}	
	
	//友盟统计
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(ThreeCommonActivity.this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(ThreeCommonActivity.this);
	}

	private void showWhichPage() {
		
		// Defaults to 0 when the extra is absent, so no branch below matches.
		state = getIntent().getIntExtra("state", 0);
		
		// States 1 and 5 relabel the button because a successful apply opens a second screen for
		// them (see setShowResult).
		if (state == 1) {
			setInfo(R.drawable.cometrue_pic,"学生证内容页", "圆梦金申请");
			btn_apply.setText("下一步");
		}else if(state == 2) {
			
			setInfo(R.drawable.stipend_pic,"贫困证明", "助梦金申请");

		} else if (state == 3) {
			
			setInfo(R.drawable.scholarship_pic,"奖励证明", "奖梦金申请");

		}else if (state == 4) {
			
			setInfo(R.drawable.agency_pic,"学生证内容页", "校园大使申请");
			// States 4 and 5 show an extra instruction line; state 5 also reveals rl_body.
			self_info.setVisibility(View.VISIBLE);
			self_info.setText("请把个人简历发到apply@campus-fund.example.");

		}else if (state == 5) {
	
			setInfo(R.drawable.supprot_pic,"学生证内容页", "社团赞助申请");
			self_info.setVisibility(View.VISIBLE);
			rl_body.setVisibility(View.VISIBLE);
			self_info.setText("请把社团活动计划书发到apply@campus-fund.example.");
			btn_apply.setText("下一步");
		}

	}

	private void setInfo(int pic_id, String prove_str, String title_str) {
		pic.setImageResource(pic_id);
		prove.setText(prove_str);
		title.setText(title_str);
	}


	@Override
	public void onClick(View v) {
		// Each photo slot hides the keyboard and records its slot before opening the picker. Each
		// close icon resets its slot.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.client:
			StartChatToClient.startChat(ThreeCommonActivity.this);
			break;
		case R.id.btn_apply:
			applyWithProve();
			break;
		case R.id.iv_front:
			HideSoftInputView.hideSoftInputView(ThreeCommonActivity.this);
			picShowToWhitchImageView=0;
			upu.uploadPhoto();
			break;
		case R.id.close1:
			setImageViewIsViewClose(iv_front, close1);
			break;
		case R.id.iv_back:
			HideSoftInputView.hideSoftInputView(ThreeCommonActivity.this);
			picShowToWhitchImageView=1;
			upu.uploadPhoto();
			break;
		case R.id.close2:
			setImageViewIsViewClose(iv_back, close2);
			break;
		case R.id.iv_prove:
			HideSoftInputView.hideSoftInputView(ThreeCommonActivity.this);
			picShowToWhitchImageView=3;
			upu.uploadPhoto();
			break;
		case R.id.close3:
			setImageViewIsViewClose(iv_prove, close3);
			break;
			
		default:
			break;
		}
	}
	/**
	 * The order differs from the state numbers: state 2 gives "0", state 3 "1", state 1 "2", state
	 * 4 "3", state 5 "4".
	 */
	private void jundgeTypeIndex() {
		if (title.getText().toString().trim()
				.equals("助梦金申请")) {
			applyType = "0";
		}else if (title.getText().toString().trim()
				.equals("奖梦金申请")) {
			applyType = "1";
		}else if (title.getText().toString().trim()
				.equals("圆梦金申请")) {
			applyType = "2";
		}else if (title.getText().toString().trim()
				.equals("校园大使申请")) {
			applyType = "3";
		}else if (title.getText().toString().trim()
				.equals("社团赞助申请")) {
			applyType = "4";
		}

	}
	/**
	 * Uses GONE rather than INVISIBLE, so applyWithProve rejects the form until a new photo is
	 * picked.
	 */
	private void setImageViewIsViewClose(ImageView iv,ImageView iv2) {
		iv.setImageBitmap(null);
		iv.setImageResource(R.drawable.add_pic);
		iv2.setVisibility(View.GONE);
	}
	/**
	 * 申请带证明
	 */
	private void applyWithProve() {
	
		// Checks run in this order, each with its own toast: all three text fields non-empty, then
		// all three photos, then card length, then network.
		if(!TextUtils.isEmpty(true_name.getText().toString().trim())&&
				!TextUtils.isEmpty(school_name.getText().toString().trim())&&
				!TextUtils.isEmpty(bank_card_no.getText().toString().trim())){
			// INVISIBLE icons, used when the server locks a photo, still count as present.
			if((close1.getVisibility()!=View.GONE)&&(close2.getVisibility()!=View.GONE)&&(close3.getVisibility()!=View.GONE)){
				// Trimmed length must be 15 to 25; a 14-digit card gets the card-number toast.
				if(bank_card_no.getText().toString().trim().length()>=15&&bank_card_no.getText().toString().trim().length()<=25){
					if(NetListener.isNetworkConnected(ThreeCommonActivity.this)){
						progressDialog = DialogUtil.showRoundProcessDialog(ThreeCommonActivity.this);
						// The network call runs off the main thread and returns its raw string
						// through the handler with what 1.
						new Thread(){
							public void run() {
								Message msg = handler.obtainMessage();
								msg.what=1;
								String association = "";
								
								// The association name is sent only for the sponsorship title;
								// other titles send an encrypted empty string.
								if (title.getText().toString().trim().equals("社团赞助申请")) {
									association = association_name.getText().toString().trim();
								}
								// id and identification go as stored; the other six values are
								// encrypted first.
								msg.obj=AppService.grantApply(map.get("id"), map.get("identification"), 
										DataEncryptDecrypt.encryptAsDoNet(applyType),
										DataEncryptDecrypt.encryptAsDoNet(true_name.getText().toString().trim()),
										DataEncryptDecrypt.encryptAsDoNet(school_name.getText().toString().trim()),
										DataEncryptDecrypt.encryptAsDoNet(association)
										
										,DataEncryptDecrypt.encryptAsDoNet(mobile.getText().toString().trim()),
										DataEncryptDecrypt.encryptAsDoNet(bank_card_no.getText().toString().trim()));
								
								handler.sendMessage(msg);
							};
							
						}.start();
					}else{
						ShowToastUtils.showShortMsg(ThreeCommonActivity.this, "你的网络出现故障了");
					}
				}else{
					ShowToastUtils.showShortMsg(ThreeCommonActivity.this, "请输入正确的银行卡号");
				}
			}else{
				ShowToastUtils.showShortMsg(ThreeCommonActivity.this, "3张照片缺一不可");
			}
				
		}else{
			ShowToastUtils.showShortMsg(ThreeCommonActivity.this, "请填写完整信息");
		}

	}

	/**
	 * 获取已提交的申请资料
	 */
	private void getBenefitSuserInfo() {	
		// Offline, only a toast appears and no dialog is opened.
		if (NetListener.isNetworkConnected(ThreeCommonActivity.this)) {
			progressDialog = DialogUtil.showRoundProcessDialog(ThreeCommonActivity.this);
			new Thread() {
				public void run() {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.obj = AppService
							.commonMethod(
									"https://www.campus-fund.example/Api/Users/BenefitsFund.ashx?action=getbenefitsuserinfo",
									map.get("id"), map.get("identification"));
					handler.sendMessage(msg);
				};
			}.start();
		} else {
			ShowToastUtils.showShortMsg(ThreeCommonActivity.this, "你的网络出现故障了");
		}

	}

	
	/**
	 * 处理请求结果
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog closes first, whatever the outcome.
			DialogUtil.closeRoundProcessDialog(progressDialog);
			try {
				String result = (String) msg.obj;
				// The reply is decrypted, then parsed; a null result, bad JSON or a missing key
				// all fall through to the catch block.
				JSONObject json = new JSONObject(
						DataEncryptDecrypt.decryptDoNet(result));
				boolean success = json.getBoolean("success");
				if (success) {
					switch (msg.what) {
					case 1:
						setShowResult(1, success, json);
						break;

					case 2:
						JSONObject obj = json.getJSONObject("data");
	                   
						// Earlier photos are restored only when ImageType1 is non-empty.
						if(!TextUtils.isEmpty(obj.getString("ImageType1"))){
		
							// CanModify "0" locks the front and back slots: icons INVISIBLE so
							// validation still passes, taps disabled. "1" shows the icons and
							// enables the slots; any other value leaves them as they are.
							if("0".equals(obj.getString("CanModify"))){
								
								close1.setVisibility(View.INVISIBLE);
								close2.setVisibility(View.INVISIBLE);
								iv_front.setEnabled(false);
								iv_back.setEnabled(false);
							
								
								
							}else if("1".equals(obj.getString("CanModify"))){
								
								close1.setVisibility(View.VISIBLE);
								close2.setVisibility(View.VISIBLE);
								iv_front.setEnabled(true);
								iv_back.setEnabled(true);
							
							}
							
							System.out.println("http://www.campus-fund.example"+obj.getString("ImageType1")+" ++++ "+"http://www.campus-fund.example"+obj.getString("ImageType17"));
							// Each server path is prefixed with the site host and loaded with the
							// inherited imageLoader and options.
							imageLoader.displayImage("http://www.campus-fund.example"+obj.getString("ImageType1"), iv_front,options);
							imageLoader.displayImage("http://www.campus-fund.example"+obj.getString("ImageType17"), iv_back,options);
						
							// The proof slot is restored only for these three titles; others hide
							// close3 and keep iv_prove tappable.
							if(title.getText().toString().trim().equals("圆梦金申请")||title.getText().toString().trim().equals("校园大使申请")||title.getText().toString().trim().equals("社团赞助申请")){
								if(!TextUtils.isEmpty(obj.getString("ImageType3"))){	
									imageLoader.displayImage("http://www.campus-fund.example"+obj.getString("ImageType3"), iv_prove,options);
			                 		if("0".equals(obj.getString("CanModify"))){
		                 				
										close3.setVisibility(View.INVISIBLE);
										iv_prove.setEnabled(false);
										
									}else if("1".equals(obj.getString("CanModify"))){
		
										close3.setVisibility(View.VISIBLE);
										iv_prove.setEnabled(true);
		
									}
									
			                 		
								}else{
									// No proof on the server means the icon is GONE, so the user
									// must add one before applying.
									close3.setVisibility(View.GONE);
								}
								
							}else{
								close3.setVisibility(View.GONE);
								iv_prove.setEnabled(true);
							}
				
						}
						
						

						break;
					default:
						break;
					}
				} else {
					// A failed reply shows info and reason joined together.
					ShowToastUtils.showShortMsg(ThreeCommonActivity.this, json.getString("info")+json.getString("reason"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Only a failed apply shows a toast; a failed fetch is silent apart from the stack
				// trace.
				if (msg.what == 1)
					ShowToastUtils.showShortMsg(ThreeCommonActivity.this, "你的网络出现故障了");
			}
		}
	};

	/**
	 * The state parameter is the message code and shadows the field. The only caller passes
	 * success as true, so the else branch runs only if another caller passes false.
	 */
	private void setShowResult(int state,boolean success, JSONObject json) {
		try {
			if (success) {
				ShowToastUtils.showShortMsg(ThreeCommonActivity.this, json.getString("info"));
				// After the toast, the first-state and fifth-state titles open the next screen
				// with state 1 or 5; every other title finishes.
				if (state == 1) {
					if(title.getText().toString().trim()
							.equals("圆梦金申请")){
						startActivityWithState(1);
					}else if(title.getText().toString().trim()
							.equals("社团赞助申请")){
						startActivityWithState(5);
					}else{
						finish();
					}
					
				}
			} else {
				ShowToastUtils.showShortMsg(ThreeCommonActivity.this, json.getString("reason"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startActivityWithState(int state) {
		Intent intent = new Intent(ThreeCommonActivity.this, ComeTrueSecondActivity.class);
		intent.putExtra("state", state);
		// Request code 3 routes the next screen's answer to the close check in onActivityResult.
		startActivityForResult(intent, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled results are ignored; request codes 1 and 2 are handled identically.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 1:
				// Proof upload type depends on the title: "6" for state 2, "4" for state 3, "2"
				// for states 1, 4 and 5. Front uses "0" and back "1".
				if (picShowToWhitchImageView == 3) {
					if(title.getText().toString().trim().equals("助梦金申请"))
						type = "6";
					else if(title.getText().toString().trim().equals("奖梦金申请"))
						type = "4";
					else if(title.getText().toString().trim().equals("圆梦金申请")||title.getText().toString().trim().equals("校园大使申请")||title.getText().toString().trim().equals("社团赞助申请"))
						type = "2";
					
					upu.doPhoto(2, requestCode, data, iv_prove);
					// The close icon appears only if doPhoto left a drawable in the slot.
					if(iv_prove.getDrawable()!=null){
						close3.setVisibility(View.VISIBLE);
					}
					
				} else if (picShowToWhitchImageView == 0) {
					type = "0";
					upu.doPhoto(2, requestCode, data,iv_front);
					if(iv_front.getDrawable()!=null){
						close1.setVisibility(View.VISIBLE);
					}
				} else if (picShowToWhitchImageView == 1) {
					type = "1";
					upu.doPhoto(2, requestCode, data, iv_back);
					if(iv_back.getDrawable()!=null){
						close2.setVisibility(View.VISIBLE);
					}
				}
				// Runs after any non-cancelled photo result, even when no slot branch matched.
				grantPicSave();
				break;
			case 2:
				if (picShowToWhitchImageView == 3) {
					if(title.getText().toString().trim().equals("助梦金申请"))
						type = "6";
					else if(title.getText().toString().trim().equals("奖梦金申请"))
						type = "4";
					else if(title.getText().toString().trim().equals("圆梦金申请")||title.getText().toString().trim().equals("校园大使申请")||title.getText().toString().trim().equals("社团赞助申请"))
						type = "2";
					
					upu.doPhoto(2, requestCode, data, iv_prove);
					if(iv_prove.getDrawable()!=null){
						close3.setVisibility(View.VISIBLE);
					}
				} else if (picShowToWhitchImageView == 0) {
					type = "0";
					upu.doPhoto(2, requestCode, data,iv_front);
					if(iv_front.getDrawable()!=null){
						close1.setVisibility(View.VISIBLE);
					}
				} else if (picShowToWhitchImageView == 1) {
					type = "1";
					upu.doPhoto(2, requestCode, data, iv_back);
					if(iv_back.getDrawable()!=null){
						close2.setVisibility(View.VISIBLE);
					}
				}
				grantPicSave();
				break;
			case 3:
				//下一步页面要求关闭时，本页面一并关闭
				if(data!=null){
					if(!TextUtils.isEmpty(data.getStringExtra("close"))){
						finish();
					}	
				}
				break;
				default:
					break;
			}
		}
	}

	private void grantPicSave() {
		if(NetListener.isNetworkConnected(ThreeCommonActivity.this)){
			// Nothing is uploaded when the upload helper holds no file path; otherwise the task
			// gets the user id, identification, path, applyType and the slot's type.
			if(!TextUtils.isEmpty(upu.path)){
				GrantApplyPicAsyncTask task = new GrantApplyPicAsyncTask(ThreeCommonActivity.this, map.get("id"), map.get("identification"), upu.path, applyType, type);
				task.execute();
			}	
		}else{
			ShowToastUtils.showShortMsg(ThreeCommonActivity.this, "你的网络出现故障了");
		}

	}

}
