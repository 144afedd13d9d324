package com.welsalia.plugin.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsalia.plugin.constants.Constants;
import com.welsalia.plugin.constants.DrawableLoader;
import com.welsalia.plugin.constants.Constants.DrawableIds;

/**
 * Shows the payment agreement page in a WebView below a title bar. The whole layout is built in
 * code.
 */
public class AgreeMentActivity extends WelsaliaBaseActivity {
	private WebView	webView;
	private View.OnClickListener backListener = new BackClickListener(this);

	@SuppressLint("SetJavaScriptEnabled")
@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout.LayoutParams linearParams;
		linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		LinearLayout ll = new LinearLayout(this);
		ll.setLayoutParams(linearParams);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(Color.parseColor("#f2f2f2"));
		
		RelativeLayout rl;
		rl = new RelativeLayout(this);
		rl.setBackgroundDrawable(DrawableLoader.loadDrawable(this.getResources(), AgreeMentActivity.class, DrawableIds.titleBarBackground));
		ViewGroup.LayoutParams rlParams;
		// The 40dp title bar height is converted to pixels and rounded. For example, density 1.5
		// gives 60.5, which truncates to 60 px.
		int scale = (int) (this.getResources().getDisplayMetrics().density * 40 + 0.5f);
		rlParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, scale);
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
		imgbackView.setOnClickListener(backListener);
		
		RelativeLayout.LayoutParams txtZhiFuParams;
		txtZhiFuParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		txtZhiFuParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView txtZhiFuBaoView = new TextView(this);
		txtZhiFuBaoView.setText("支付协议");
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
		
		// The back image goes into rl before addWord, which receives both rl and that image.
		rl.addView(imgbackView, backParams); // 加入控件
		DrawableLoader.addWord(rl, imgbackView, "返回");
		rl.addView(txtZhiFuBaoView, txtZhiFuParams); // 加入控件
		rl.addView(imgLogoView, logoNewParams); // 加入控件
		
		ll.addView(rl); // 加入控件
		
		webView = new WebView(this);
		// This reuses linearParams, so the WebView is full width and wraps its content in height.
		ll.addView(webView, linearParams);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		// Wide viewport off plus SINGLE_COLUMN lays the page out at screen width rather than at a
		// desktop width.
		webSettings.setUseWideViewPort(false);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// An empty HTML page is loaded first, and the agreement URL then replaces it.
		webView.loadData("", "text/html", null);
        webView.loadUrl(Constants.expressAgreementUrl);

		this.setContentView(ll);
		// Registers with the shared ExitApplication instance after the content is set, as the
		// other activities here do.
		ExitApplication.getInstance().addActivity(this);
	}
}
