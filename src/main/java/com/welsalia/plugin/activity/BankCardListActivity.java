package com.welsalia.plugin.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsalia.plugin.adapter.BankNameAdapter;
import com.welsalia.plugin.constants.DrawableLoader;
import com.welsalia.plugin.model.BankCard;
import com.welsalia.plugin.model.BankInfo;
import com.welsalia.plugin.constants.Constants.DrawableIds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the names of the bank cards handed in through the "bankNameList" extra, under a title bar
 * and credit/savings tabs. Rows respond to clicks only when the "isSelect" value in the "bankList"
 * preferences is "0".
 */
public class BankCardListActivity extends WelsaliaBaseActivity implements
		Serializable {
	ListView			listView		= null;
	BankNameAdapter		adapter			= null;

	List<BankCard> bankCards = null;
	List bankNames;
	BankCard bankCard	= null;

	private BankInfo bankInfo = null;
	private View.OnClickListener tabClickListener = new BankCardListClickListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
	// 信用卡、储蓄卡指示灯
	LinearLayout		creditIndicator;
	LinearLayout		savingsIndicator;
	// 信用卡、储蓄卡切换
	TextView			creditTab;
	TextView			savingsTab;
	private boolean	isCreditTab	= true;
	private boolean   isSavingsTab = true;
	private String selectFlag;

	/**
	 * Needs listView to exist already, since it ends by setting the adapter on it. A missing
	 * intent or extra yields an empty list rather than an error. Only cards with card type "1" are
	 * listed, in input order, with duplicates kept.
	 */
	@SuppressWarnings("unchecked")
	private void loadBankCards() {
		if (this.getIntent() != null) {
			// 从Intent获得当前Bundle
			bankCards = (List) getIntent().getSerializableExtra(
					"bankNameList");
			// This value is kept in selectFlag only; the click decision in onCreate reads the
			// shared preference instead.
			selectFlag = getIntent().getStringExtra("isSelect");
		}

		bankNames = new ArrayList();
		if (bankCards != null) {
			for (int i = 0; i < bankCards.size(); i++) {
				// equals is called on the card type, so a card with a null type throws here.
				if (((BankCard) bankCards.get(i)).getCardType().equals("1")) { // 信用卡
					bankNames.add(((BankCard) bankCards.get(i)).getBankName());
				}
			}
		}
		if (adapter != null) {
			adapter = null;
		}
		// A new adapter is built on every call, so running this again rebinds the list to a fresh
		// name list.
		adapter = new BankNameAdapter(bankNames, this);
		listView.setAdapter(adapter);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Pixel sizes from dp, rounded: a 30dp margin and a 240 by 120 dp box. At density 2 these
		// are 60, 480 and 240 px.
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
		rl.setBackgroundDrawable(DrawableLoader.loadDrawable(this.getResources(), BankCardListActivity.class,DrawableIds.titleBarBackground));
		
		LinearLayout.LayoutParams rlParams;
		// The title bar is 40dp high, for example 120 px at density 3.
		int scale3 = (int) (this.getResources().getDisplayMetrics().density * 40 + 0.5f);//设置比例。
		rlParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,scale3);//设置宽高。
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
		imgbackView.setBackgroundDrawable(DrawableLoader.loadDrawable(this.getResources(), BankCardListActivity.class, DrawableIds.backIcon));
		// Clicks on the back image go to tabClickListener, the same listener the two tabs use.
		imgbackView.setOnClickListener(tabClickListener);
		
		RelativeLayout.LayoutParams txtZhiFuParams;
		txtZhiFuParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		txtZhiFuParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView txtZhiFuBaoView = new TextView(this);
		txtZhiFuBaoView.setText("支持银行列表");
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
		imgLogoView.setBackgroundDrawable(DrawableLoader.loadDrawable(this.getResources(), BankCardListActivity.class,DrawableIds.logoIcon));
		
		rl.addView(imgbackView, backParams); // 加入控件
		DrawableLoader.addWord(rl, imgbackView, "返回");
		rl.addView(txtZhiFuBaoView, txtZhiFuParams); // 加入控件
		rl.addView(imgLogoView, logoNewParams); // 加入控件
		
		ll.addView(rl);

		// 信用卡/储蓄卡Tabs
		LinearLayout.LayoutParams linearParamsRowRadio;
		linearParamsRowRadio = new LinearLayout.LayoutParams(scale1, scale2);
		linearParamsRowRadio.topMargin = scale;
		linearParamsRowRadio.bottomMargin = scale;
		linearParamsRowRadio.leftMargin = scale;
		linearParamsRowRadio.rightMargin = scale;
		linearParamsRowRadio.gravity = Gravity.CENTER_HORIZONTAL;
		
		LinearLayout llTab;
		llTab = new LinearLayout(this);
		llTab.setOrientation(LinearLayout.HORIZONTAL);
		llTab.setPadding(0, 10, 0, 10);
		
		LinearLayout.LayoutParams llPCreditTabParam;
		llPCreditTabParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		llPCreditTabParam.gravity = Gravity.CENTER;
		llPCreditTabParam.setMargins(10, 10, 0, 10);
		llPCreditTabParam.weight = 1;

		LinearLayout.LayoutParams llPSavingsTabParam;
		llPSavingsTabParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		llPSavingsTabParam.gravity = Gravity.CENTER;
		llPSavingsTabParam.setMargins(10, 10, 0, 10);
		llPSavingsTabParam.weight = 1;
		
		creditTab = new TextView(this);
		creditTab.setGravity(Gravity.CENTER);
		creditTab.setTextSize(18);
		// The credit tab starts in the accent colour and the savings tab in grey, matching the
		// credit-card list loaded at start.
		creditTab.setTextColor(Color.parseColor("#4EC7F3"));
		creditTab.setText("信用卡");
		creditTab.setId(100002);
		creditTab.setOnClickListener(tabClickListener);

		savingsTab = new TextView(this);
		savingsTab.setGravity(Gravity.CENTER);
		savingsTab.setTextSize(18);
		savingsTab.setTextColor(Color.parseColor("#ff50494a"));
		savingsTab.setText("储蓄卡");
		savingsTab.setId(100003);
		savingsTab.setOnClickListener(tabClickListener);

		llTab.addView(creditTab, llPCreditTabParam);
		llTab.addView(savingsTab, llPSavingsTabParam);
		ll.addView(llTab);

		LinearLayout.LayoutParams linearParams3;
		linearParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		LinearLayout llBottom = new LinearLayout(this);

		llBottom.setOrientation(LinearLayout.HORIZONTAL); // 水平布局
		creditIndicator = new LinearLayout(this);
		creditIndicator.setOrientation(LinearLayout.HORIZONTAL);
		creditIndicator.setLayoutParams(linearParams3);
		creditIndicator.setBackgroundColor(Color.parseColor("#4EC7F3"));

		savingsIndicator = new LinearLayout(this);
		savingsIndicator.setOrientation(LinearLayout.HORIZONTAL);
		savingsIndicator.setLayoutParams(linearParams3);
		savingsIndicator.setBackgroundColor(Color.parseColor("#4EC7F3"));
		// Only the credit indicator is visible at first. INVISIBLE keeps the savings bar's space,
		// so the two halves do not shift when toggled.
		savingsIndicator.setVisibility(View.INVISIBLE);

		LinearLayout.LayoutParams linearParams9;
		// Both indicator bars have the same base width and weight 1, so they split the row
		// equally. The 1 px height makes them thin underlines.
		linearParams9 = new LinearLayout.LayoutParams(50, 1);
		linearParams9.weight=1;
		
		LinearLayout.LayoutParams linearParams10;
		linearParams10 = new LinearLayout.LayoutParams(50, 1);
		linearParams10.weight=1;
		
		llBottom.addView(creditIndicator, linearParams9);
		llBottom.addView(savingsIndicator, linearParams10);

		ll.addView(llBottom);

		
		LinearLayout.LayoutParams linearParamsA;
		// A 1 px full-width grey divider under the tabs.
		linearParamsA = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1);
		LinearLayout llL = new LinearLayout(this);
		llL.setOrientation(LinearLayout.HORIZONTAL); //水平布局
		llL.setId(20001);
		
		ImageView imgLineView = new ImageView(this);
		imgLineView.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
		llL.addView(imgLineView, linearParamsA); // 加入控件
		ll.addView(llL);


		
		LinearLayout.LayoutParams linearParams2;
		linearParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		LinearLayout llT = new LinearLayout(this);
		llT.setLayoutParams(linearParams2);
		llT.setOrientation(LinearLayout.HORIZONTAL);
		llT.setBackgroundDrawable(DrawableLoader.loadDrawable(this.getResources(), WelsaliaPayActivity.class,DrawableIds.listBackground));

		
		listView = new ListView(this);
		listView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		listView.setPadding(5, 0, 5, 0);
		listView.setCacheColorHint(Color.parseColor("#00000000")); // 设置背景为透明，滑动时不会有黑色的背景条
		SharedPreferences ised = this.getSharedPreferences("bankList", MODE_PRIVATE);
		String select = ised.getString("isSelect", "");
		// A missing preference reads as "", so without a stored "0" the list is display only.
		if (select.equals("0") && select != null) {
			listView.setOnItemClickListener(itemClickListener);
		}
		ll.addView(listView);


		this.setContentView(ll);
		// Called after listView exists and the content is set, because loadBankCards assigns the
		// adapter to listView.
		loadBankCards();
		ExitApplication.getInstance().addActivity(this);
	}
}
