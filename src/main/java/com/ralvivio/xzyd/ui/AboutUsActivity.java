/*
 * Shows an about screen made of four stacked panels: the about menu, a feedback form, a
 * three-section culture or company-introduction page, and a list of questions or notices. Every
 * setViewVisiable call here makes one panel visible and hides the other three. Menu taps fill a
 * panel from string resources and reveal it; back or the title arrow returns to the menu, and a
 * second back closes the activity. Feedback text is checked and sent from a worker thread through
 * AppService.opinion. The reply goes to the handler on the main thread, which decrypts it, toasts
 * the outcome and returns to the menu.
 */
package com.ralvivio.xzyd.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.adapter.ProblemLastestAdapter;
import com.ralvivio.xzyd.entity.Problem;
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

import org.json.JSONObject;

/**
 * 关于我们
 * */
public class AboutUsActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ImageView client;
	private ImageView back;
	private TextView title;
	private TextView opinion;
	private TextView introduction;
	private TextView culture;
	private TextView problem;
	private TextView lastast;

	private TextView one_content;
	private TextView two_content;
	private TextView three_content;
	private Button btn_add_card;

	private LinearLayout ll_about;
	private LinearLayout ll_opinion;
	private LinearLayout ll_culture_introduce;
	private LinearLayout ll_problem;
	private Map<String, String> map;
	private EditText et_opinion;
	private Dialog progressDialog;
	
	private TextView tv_culture_introduce;
	private TextView tv_problem;
	private TextView one;
	private TextView two;
	private TextView three;
	private TextView can_input_char;
	private ListView lv_problem_datas;
	/**
	 * Index of the last tapped row, set in onItemClick and -1 until the first tap. It is not reset
	 * when the list is refilled, so the index survives a switch between questions and notices.
	 */
	public int currentPosition=-1;
	private ProblemLastestAdapter adapter;
	private List<Problem> problems=new ArrayList<Problem>();
	private int maxLen=400;
	private TextWatcher watcher=new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// Shows maxLen minus the current length, so 15 typed characters display 385. It
			// updates on every edit, including deletions.
			can_input_char.setText(String.valueOf(maxLen-s.length()));
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {} 
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String info=(String) msg.obj;
			// An empty or null reply skips parsing and is treated as a network fault.
			if(!TextUtils.isEmpty(info)){
				try {
					JSONObject json=new JSONObject(DataEncryptDecrypt.decryptDoNet(info));
					boolean success=json.getBoolean("success");
					if(success){ //提交成功
						ShowToastUtils.showShortMsg(AboutUsActivity.this, "反馈成功，感谢您的反馈");
					}else{ //提交失败
						ShowToastUtils.showShortMsg(AboutUsActivity.this, json.getString("reason"));
					}
					// Runs for both success and a server-side failure, clearing the draft and
					// going back to the about menu. A parse error skips it and keeps the text.
					et_opinion.setText("");
					showAbout();
				} catch (Exception e) {
					e.printStackTrace();
					ShowToastUtils.showShortMsg(AboutUsActivity.this, "你的网络出现故障了");
				} finally{
					// The finally block closes the dialog after every parse outcome, including an
					// exception thrown by decryptDoNet or getBoolean.
					if(progressDialog!=null){
						DialogUtil.closeRoundProcessDialog(progressDialog);
					}
				}
			}else{
				// progressDialog is non-null here because sendOpinion assigns it before starting
				// the thread that posts this message.
				DialogUtil.closeRoundProcessDialog(progressDialog);
				ShowToastUtils.showShortMsg(AboutUsActivity.this, "你的网络出现故障了");
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		initView();
		setClickListener();
	}
	
	private void initView() {
		// Registers this launch with the Umeng push agent. map then holds the saved user's id and
		// identification, which sendOpinion uses.
		PushAgent.getInstance(this).onAppStart();
		map=UserInfo.getUserInfo(this);
		client=(ImageView) findViewById(R.id.client);
		back=(ImageView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		title=(TextView) findViewById(R.id.title);
		title.setText("关于我们");
		
		opinion=(TextView) findViewById(R.id.opinion);
		introduction=(TextView) findViewById(R.id.introduction);
		culture=(TextView) findViewById(R.id.culture);
		problem=(TextView) findViewById(R.id.problem);
		lastast=(TextView) findViewById(R.id.lastast);
		
		one=(TextView) findViewById(R.id.one);
		one_content=(TextView) findViewById(R.id.one_content);
		two=(TextView) findViewById(R.id.two);
		two_content=(TextView) findViewById(R.id.two_content);
		three=(TextView) findViewById(R.id.three);
		three_content=(TextView) findViewById(R.id.three_content);
		
		tv_culture_introduce=(TextView) findViewById(R.id.tv_culture_introduce);
		tv_problem=(TextView) findViewById(R.id.tv_problem);
		can_input_char=(TextView) findViewById(R.id.can_input_char);
		et_opinion=(EditText) findViewById(R.id.et_opinion);
		btn_add_card=(Button) findViewById(R.id.btn_add_card);
		btn_add_card.setText("反\t馈");
		
		ll_about=(LinearLayout) findViewById(R.id.ll_about);
		ll_opinion=(LinearLayout) findViewById(R.id.ll_opinion);
		ll_culture_introduce=(LinearLayout) findViewById(R.id.ll_culture_introduce);
		ll_problem=(LinearLayout) findViewById(R.id.ll_problem);
		lv_problem_datas=(ListView) findViewById(R.id.lv_problem_datas);
		lv_problem_datas.setOnItemClickListener(this);
		et_opinion.addTextChangedListener(watcher);
		btn_add_card.setOnClickListener(this);
	}
	
	/**问题**/
	private void setProblemData() {
		// The shared list is cleared first, so switching between questions and notices never
		// appends to the previous entries. contents must have at least as many items as titles, or
		// the loop throws ArrayIndexOutOfBoundsException.
		problems.clear();
		String[] titles=getResources().getStringArray(R.array.problem_title);
		String[] contents=getResources().getStringArray(R.array.problem_content);
		for(int i=0;i<titles.length;i++){
			Problem p=new Problem();
			p.setTitle(titles[i]);
			p.setContent(contents[i]);
			problems.add(p);
		}
		// Each call installs a new adapter in mode 1 rather than notifying the old one.
		adapter=new ProblemLastestAdapter(this, problems, 1);
		lv_problem_datas.setAdapter(adapter);
	}

	/**最新**/
	private void setLastestData() {
		problems.clear();
		String[] titles=getResources().getStringArray(R.array.lastest_title);
		String[] contents=getResources().getStringArray(R.array.lastest_content);
		// publish_time must be at least as long as lastest_title, since all three arrays are read
		// by the same index.
		String[] publishTimes=getResources().getStringArray(R.array.publish_time);
		for(int i=0;i<titles.length;i++){
			Problem p=new Problem();
			p.setTitle(titles[i]);
			p.setContent(contents[i]);
			p.setPublishTime(publishTimes[i]);
			problems.add(p);
		}
		// Same list and adapter class as setProblemData, but built with mode 2 instead of 1.
		adapter=new ProblemLastestAdapter(this, problems, 2);
		lv_problem_datas.setAdapter(adapter);
	}

	private void setClickListener() {
		back.setOnClickListener(this);
		opinion.setOnClickListener(this);
		introduction.setOnClickListener(this);
		culture.setOnClickListener(this);
		problem.setOnClickListener(this);
		lastast.setOnClickListener(this);
		tv_culture_introduce.setOnClickListener(this);
		tv_problem.setOnClickListener(this);
		client.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each menu entry picks a panel, and the two panel headers lead back to the about menu.
		// Back calls showAbout, so the arrow and the system back button behave the same.
		switch (v.getId()) {
		case R.id.opinion:
			setViewVisiable(View.GONE,View.VISIBLE,View.GONE,View.GONE);
			break;
		case R.id.introduction: //公司介绍
			showCultureOrIntroduce(2);
			break;
		case R.id.culture: //企业文化
			showCultureOrIntroduce(1);
			break;
		case R.id.problem: //相关问题 
			showProblemOrLastest(1);
			break;
		case R.id.lastast: //最新
			showProblemOrLastest(2);
			break;
		case R.id.back:
			showAbout();
			break;
		case R.id.client:
			StartChatToClient.startChat(this);
			break;
		case R.id.btn_add_card: //提交反馈意见
			sendOpinion();
			break;

		case R.id.tv_culture_introduce: //企业文化介绍按钮
			setViewVisiable(View.VISIBLE,View.GONE,View.GONE,View.GONE);
			break;
			
		case R.id.tv_problem: //问题按钮
			setViewVisiable(View.VISIBLE,View.GONE,View.GONE,View.GONE);
			break;
		}
	}

	//提交反馈意见
	private void sendOpinion() {
		// A blank or whitespace-only draft is refused before any network check.
		if(TextUtils.isEmpty(et_opinion.getText().toString().trim())){
			ShowToastUtils.showShortMsg(this, "还是提点意见吧");
			return;
		}
		if(NetListener.isNetworkConnected(this)){
			progressDialog=DialogUtil.showRoundProcessDialog(AboutUsActivity.this);
			new Thread(){
				@Override
				public void run() {
					Message msg=handler.obtainMessage();
					// This runs off the main thread. The trimmed text is encrypted with
					// encryptAsDoNet, while id and identification from the saved user are sent as
					// stored.
					String info=AppService.opinion(map.get("id"),map.get("identification"), DataEncryptDecrypt.encryptAsDoNet(et_opinion.getText().toString().trim()));
					msg.obj=info;
					// Hands the reply, which may be null or empty, to handler for main-thread
					// processing.
					handler.sendMessage(msg);
				}
			}.start();
		}else{
			ShowToastUtils.showShortMsg(AboutUsActivity.this, "你的网络出现故障了");
		}
	}

	private void showAbout() {
		// From any other panel, the first back returns to the menu; only when the menu is already
		// showing does back finish the activity.
		if(ll_about.getVisibility()==View.GONE){
			setViewVisiable(View.VISIBLE,View.GONE,View.GONE,View.GONE);
		}else if(ll_about.getVisibility()==View.VISIBLE){
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		showAbout();
	}

	/**
	 * state 1 loads the culture strings (cone to cthree) and 2 loads the introduction strings
	 * (ione to ithree) into the same three title/content pairs. Any other value shows the panel
	 * with its previous text.
	 */
	private void showCultureOrIntroduce(int state) {
		setViewVisiable(View.GONE,View.GONE,View.VISIBLE,View.GONE);
		if(state==1){
			tv_culture_introduce.setText("企业文化");
			
			//传值
			setCultureIntroduceCommon(getString(R.string.cone),getString(R.string.cone_content),getString(R.string.ctwo),getString(R.string.ctwo_content),getString(R.string.cthree),getString(R.string.cthree_content));
			
		}else if(state==2){
			tv_culture_introduce.setText("公司介绍");
			//传值
			setCultureIntroduceCommon(getString(R.string.ione),getString(R.string.ione_content),getString(R.string.itwo),getString(R.string.itwo_content),getString(R.string.ithree),getString(R.string.ithree_content));
		}
	}
	
	//给企业文化和公司介绍设置值
	private void setCultureIntroduceCommon(String oStr,String ocStr,String tStr,String tcStr,String thStr,String thcStr) {
		one.setText(oStr);
		one_content.setText(ocStr);
		two.setText(tStr);
		two_content.setText(tcStr);
		three.setText(thStr);
		three_content.setText(thcStr);
	}

	private void showProblemOrLastest(int state) {
		setViewVisiable(View.GONE,View.GONE,View.GONE,View.VISIBLE);
		if(state==1){
			tv_problem.setText("相关问题");
			//传值
			setProblemData();
		}else if(state==2){
			tv_problem.setText("最新公告");
			//传值
			setLastestData();
		}
	}

	
	//utils layout`s visiable
	private void setViewVisiable(int aboutVisi,int opinionVisi,int cultureIntroduceVisi,int problemVisi) {
		// Arguments are View visibility constants in a fixed order: about, feedback,
		// culture/introduction, list.
		ll_about.setVisibility(aboutVisi);
		ll_opinion.setVisibility(opinionVisi);
		ll_culture_introduce.setVisibility(cultureIntroduceVisi);
		ll_problem.setVisibility(problemVisi);
	}

	/**
	 * listview点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Stores the tapped row and asks the adapter to redraw all rows; nothing else changes
		// here.
		currentPosition=position;
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume, keeping the Umeng analytics session in
		// step with this activity's lifecycle.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
