package com.welsalia.plugin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsalia.plugin.constants.DrawableLoader;
import com.welsalia.plugin.constants.OrderXmlParser;
import com.welsalia.plugin.model.OrderMessage;
import com.welsalia.plugin.constants.Constants.DrawableIds;
import com.welsalia.plugin.widget.CleanEditText;

import java.io.ByteArrayInputStream;

/**
 * Asks for the mobile number bound to the bank card and parses the merchant order XML passed in
 * the intent into reportData. The layout is built in code.
 */
public class BindMobileActivity extends WelsaliaBaseActivity {

	Button		nextButton;
	CleanEditText	mobileInput;

	String		mobileNumber;
	String		xmlReport;
	public String		orderKey;
	public String		gatewayId;
	public String		merchantName;
	public String		activityName;
	public OrderMessage		reportData;

	private View.OnClickListener backClickListener = new BindMobileBackListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Pixel sizes from dp, rounded to nearest. For example, at density 1.5, 30dp gives 45 px
		// and 240dp gives 360 px.
		int scale = (int) (this.getResources().getDisplayMetrics().density * 30 + 0.5f);
		int scale1 = (int) (this.getResources().getDisplayMetrics().density * 240 + 0.5f);
		int scale2 = (int) (this.getResources().getDisplayMetrics().density * 120 + 0.5f);
		LinearLayout.LayoutParams linearParams;
		linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		linearParams.gravity = Gravity.CENTER;
		LinearLayout ll = new LinearLayout(this);
		ll.setLayoutParams(linearParams);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(Color.parseColor("#f2f2f2"));

		
		RelativeLayout rl;
		rl = new RelativeLayout(this);
		rl.setBackgroundDrawable(DrawableLoader.loadDrawable(this.getResources(), BindMobileActivity.class, DrawableIds.titleBarBackground));
		LinearLayout.LayoutParams rlParams;
		// A 40dp title bar, the same height as in the other activities here.
		int scale3 = (int) (this.getResources().getDisplayMetrics().density * 40 + 0.5f);
		rlParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, scale3);
		rl.setLayoutParams(rlParams);
		
		RelativeLayout.LayoutParams backParams;
		backParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backParams.leftMargin = 10;
		ImageView imgbackView = new ImageView(this);
		imgbackView.setScaleType(ImageView.ScaleType.CENTER);
		imgbackView.setAdjustViewBounds(true);
		imgbackView.setPadding(15, 10, 0, 10);
		imgbackView.setId(200001);
		imgbackView.setBackgroundDrawable(DrawableLoader.loadDrawable(this.getResources(), BindMobileActivity.class, DrawableIds.backIcon));
		imgbackView.setOnClickListener(backClickListener);
		
		RelativeLayout.LayoutParams txtZhiFuParams;
		txtZhiFuParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		txtZhiFuParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView txtZhiFuBaoView = new TextView(this);
		txtZhiFuBaoView.setText("订单支付");
		txtZhiFuBaoView.setTextSize(18);
		txtZhiFuBaoView.setTextColor(Color.parseColor("#FFFFFF"));
		txtZhiFuBaoView.setId(1000002);
		txtZhiFuBaoView.setGravity(Gravity.CENTER);
		
		RelativeLayout.LayoutParams logoNewParams;
		logoNewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		logoNewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		logoNewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		logoNewParams.rightMargin = 10;
		ImageView imgLogoView = new ImageView(this);
		imgLogoView.setScaleType(ImageView.ScaleType.CENTER);
		imgLogoView.setAdjustViewBounds(true);
		imgLogoView.setId(100001);
		imgLogoView.setBackgroundDrawable(DrawableLoader.loadDrawable(this.getResources(), BindMobileActivity.class,DrawableIds.logoIcon));

		rl.addView(imgbackView, backParams); // 加入控件
		DrawableLoader.addWord(rl, imgbackView, "返回");
		rl.addView(txtZhiFuBaoView, txtZhiFuParams); // 加入控件
		rl.addView(imgLogoView, logoNewParams); // 加入控件
		ll.addView(rl);

		LinearLayout.LayoutParams linearParamsRowRadio;
		linearParamsRowRadio = new LinearLayout.LayoutParams(scale1, scale2);
		linearParamsRowRadio.topMargin = scale;
		linearParamsRowRadio.bottomMargin = scale;
		linearParamsRowRadio.leftMargin = scale;
		linearParamsRowRadio.rightMargin = scale;
		linearParamsRowRadio.gravity = Gravity.CENTER_HORIZONTAL;
		
		LinearLayout llI;
		llI = new LinearLayout(this);
		llI.setOrientation(LinearLayout.HORIZONTAL);
		llI.setPadding(0, 10, 0, 10);
		

		LinearLayout.LayoutParams linearParamHintText;
		linearParamHintText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		linearParamHintText.gravity = Gravity.CENTER;
		linearParamHintText.setMargins(10, 10, 0, 10);

		TextView hintText;
		hintText = new TextView(this);
		hintText.setGravity(Gravity.CENTER);
		hintText.setTextSize(18);
		hintText.setTextColor(Color.parseColor("#ff50494a"));
		hintText.setText("输入银行卡绑定的手机号码");

		llI.addView(hintText, linearParamHintText);
		ll.addView(llI);

		LinearLayout llL = new LinearLayout(this);
		llL.setOrientation(LinearLayout.HORIZONTAL); //水平布局
		LinearLayout.LayoutParams linearParamA;
		linearParamA = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1);
		ImageView imgLineactivity = new ImageView(this);
		imgLineactivity.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
		llL.addView(imgLineactivity, linearParamA); // 加入控件
		ll.addView(llL);


		LinearLayout llPhone;
		llPhone = new LinearLayout(this);
		llPhone.setOrientation(LinearLayout.HORIZONTAL);
		llPhone.setBackgroundColor(Color.parseColor("#FFFFFF"));
		
		LinearLayout.LayoutParams linearParamsPhone;
		linearParamsPhone = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		linearParamsPhone.gravity = Gravity.CENTER;
		linearParamsPhone.setMargins(10, 0, 10, 0);
		
		mobileInput = new CleanEditText(this);
		mobileInput.showType = false;
		mobileInput.showMobileType = false;
		mobileInput.setGravity(Gravity.CENTER);
		mobileInput.setBackgroundColor(Color.parseColor("#FFFFFF"));
		mobileInput.setTextSize(18);
		mobileInput.setTextColor(Color.parseColor("#ff50494a"));
		mobileInput.setSingleLine();

		// Caps the entry at 11 characters and opens the phone keypad.
		mobileInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });//设置输入长度限制
		mobileInput.setInputType(InputType.TYPE_CLASS_PHONE);//输入类型为电话号码

		llPhone.addView(mobileInput, linearParamsPhone);
		ll.addView(llPhone);


		LinearLayout llLine;
		llLine = new LinearLayout(this);
		llLine.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams linearParamB;
		linearParamB = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1);

		ImageView imgLineact = new ImageView(this);
		imgLineact.setBackgroundColor(Color.parseColor("#ffc8c8cb"));

		llLine.addView(imgLineact, linearParamB); // 加入控件
		ll.addView(llLine);

		LinearLayout llTN;
		llTN = new LinearLayout(this);
		llTN.setOrientation(LinearLayout.HORIZONTAL);
		llTN.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams linearParamsTN;
		
		// The button is 45dp high, for example 135 px at density 3 (135.5 truncated).
		linearParamsTN = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) (this.getResources().getDisplayMetrics().density * 45 + 0.5f));
		linearParamsTN.gravity = Gravity.CENTER;
		linearParamsTN.setMargins(10, 30, 10, 10);
		nextButton = new Button(this);

		nextButton.setBackgroundColor(Color.parseColor("#258EE5"));
		nextButton.setTextColor(Color.parseColor("#FFFFFF"));
		nextButton.setTextSize(18);
		nextButton.setText("下一步");
		nextButton.setOnTouchListener(new NextTouchListener(this));

		llTN.addView(nextButton, linearParamsTN);
		ll.addView(llTN);


		
		
		// Content is set and the activity registered before the intent is read, so the layout
		// exists before any error message below is shown.
		this.setContentView(ll);
		ExitApplication.getInstance().addActivity(this);

		Intent intent = getIntent();
		// Any missing extra leaves its field null; only a missing "xml" is reported to the user.
		if (intent != null) {
			xmlReport = intent.getStringExtra("xml");
			gatewayId = intent.getStringExtra("gateway_id");
			orderKey = intent.getStringExtra("orderkey");
			merchantName = intent.getStringExtra("merchantname");
			activityName = intent.getStringExtra("ActivityName");
		}

		// With no XML, reportData stays null and only a message is shown.
		if (xmlReport == null) {
			showMessage("商家请求报文不能为空");
		} else {
			// getBytes() uses the platform default charset, which is UTF-8 on Android.
			ByteArrayInputStream in = new ByteArrayInputStream(xmlReport.getBytes());

			// Any parse exception is caught: the trace is printed, reportData stays null and the
			// format error message is shown.
			try {
				reportData = OrderXmlParser.parseOrder(in);
			} catch (Exception e) {
				e.printStackTrace();
				showMessage("商家请求报文格式有误");
			}
		}
	}
}
