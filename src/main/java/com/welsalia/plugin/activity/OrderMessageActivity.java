/*
 * Shows the merchant's order for confirmation before payment. onCreate first builds the whole
 * screen in code: a title bar, four label/value rows, a divider and a pay button. It then reads
 * the launching Intent, parses the "xml" extra through OrderXmlParser into an OrderMessage, and
 * copies the amount, order number and time into the value views. The merchant name comes from its
 * own Intent extra, not from the parsed XML. The token and the caller's activity name are also
 * published statically through Constants.token and activityName. The back icon is handed
 * CancelDialogClickListener, and the hardware back key opens an abandon-transaction dialog instead
 * of closing the screen.
 */
package com.welsalia.plugin.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsalia.plugin.model.OrderMessage;
import com.welsalia.plugin.constants.Constants.DrawableIds;
import com.welsalia.plugin.constants.Constants;
import com.welsalia.plugin.constants.DrawableLoader;
import com.welsalia.plugin.constants.OrderXmlParser;

import java.io.ByteArrayInputStream;

/**
 * 订单信息页面<OrderMessageActivity>
 */
public class OrderMessageActivity extends WelsaliaBaseActivity{
	/**
	 * Raw order XML from the "xml" extra. It stays null when the Intent is missing or lacks that
	 * extra, and null selects the error-message path in onCreate.
	 */
	String xml;
	String gatewayId;
	String orderKey;
	String merchantName;
	/**
	 * Static, so the caller's activity name from the "ActivityName" extra can be read without a
	 * reference to this instance. It is overwritten each time onCreate runs with an Intent.
	 */
	public static String activityName;
	/**
	 * Parsed form of xml. It is null until parsing succeeds, and stays null when xml is missing or
	 * the parser throws.
	 */
	public OrderMessage orderMessage;
	private String orderTime;
	private String orderNo;
	private String amount;

	private TextView merchantNameView;
	private TextView orderNoView;
	private TextView orderTimeView;
	private TextView amountView;
	/**
	 * Built when the activity object is constructed, so it is ready before onCreate attaches it to
	 * the back icon.
	 */
	private View.OnClickListener backClickListener = new CancelDialogClickListener(this);

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Each size below is converted from dp to pixels as dp * density + 0.5, truncated to int,
		// which rounds to the nearest pixel. With density 1.5, 30 dp gives 45.5, so 45 px, and 240
		// dp gives 360.5, so 360 px.
		final float scale = getResources().getDisplayMetrics().density;
		int top_parent_margin = (int) (30 * scale + 0.5f);
		int width = (int) (240 * scale + 0.5f);// 显示大小
		int hight = (int) (120 * scale + 0.5f);

		// The root fills the window vertically, and every section is appended to play in turn, so
		// the order of the addView calls is the top-to-bottom order on screen.
		LinearLayout.LayoutParams rlayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		rlayoutParams.gravity = Gravity.CENTER;
		LinearLayout play = new LinearLayout(this);
		play.setLayoutParams(rlayoutParams);
		play.setOrientation(LinearLayout.VERTICAL);
		play.setBackgroundColor(Color.parseColor("#f2f2f2"));

		//标题栏
		RelativeLayout titleRl = new RelativeLayout(this);
		titleRl.setBackgroundDrawable(DrawableLoader.loadDrawable(getResources(),
				OrderMessageActivity.class,DrawableIds.titleBackground));
		// The title bar is 40 dp high; at density 2.0 that is 80.5, so 80 px.
		titleRl.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, (int) (40 * scale + 0.5f)));

		RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(
				 LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
		paramsTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT); 
		paramsTitle.addRule(RelativeLayout.CENTER_VERTICAL);
		// Margins and paddings written as plain numbers here are raw pixels, not scaled by density
		// like the sizes derived from scale.
		paramsTitle.leftMargin = 10;

		ImageView backImg = new ImageView(this);
		backImg.setScaleType(ScaleType.CENTER);
		backImg.setAdjustViewBounds(true);
		backImg.setPadding(15, 10, 0, 10);
		backImg.setId(200001);
		backImg.setBackgroundDrawable(DrawableLoader.loadDrawable(getResources(),OrderMessageActivity.class,
				DrawableIds.backIcon));


		backImg.setOnClickListener(backClickListener);
		

		RelativeLayout.LayoutParams tparams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout.LayoutParams bparams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		bparams.addRule(RelativeLayout.CENTER_VERTICAL);
		bparams.rightMargin = 10;
		TextView titleView = new TextView(this);
		titleView.setText("订单信息");
		titleView.setTextSize(18);
		titleView.setTextColor(Color.parseColor("#FFFFFF"));
		titleView.setId(1000002);
		titleView.setGravity(Gravity.CENTER);
		ImageView helpImg = new ImageView(this);
		helpImg.setScaleType(ScaleType.CENTER);
		helpImg.setAdjustViewBounds(true);
		helpImg.setId(100001);
		helpImg.setBackgroundDrawable(DrawableLoader.loadDrawable(getResources(),OrderMessageActivity.class,
				DrawableIds.helpIcon));
		
		// The back icon is added to the bar first. DrawableLoader.addWord then receives the same
		// bar and icon together with the "返回" label.
		titleRl.addView(backImg, paramsTitle);
		DrawableLoader.addWord(titleRl, backImg, "返回");
		titleRl.addView(titleView, tparams);
		titleRl.addView(helpImg, bparams);
		play.addView(titleRl);

      //订单信息
		LinearLayout.LayoutParams dlayoutParams = new LinearLayout.LayoutParams(
				width, hight);
		dlayoutParams.topMargin = top_parent_margin;
		dlayoutParams.bottomMargin = top_parent_margin;
		dlayoutParams.leftMargin = top_parent_margin;
		dlayoutParams.rightMargin = top_parent_margin;
		dlayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		
//        商家名称
		LinearLayout merchantNameLinrl = new LinearLayout(this);
		merchantNameLinrl.setBackgroundColor(Color.parseColor("#FFFFFF"));
		merchantNameLinrl.setOrientation(LinearLayout.HORIZONTAL);
		merchantNameLinrl.setPadding(0, 10, 0, 0);

		// One LayoutParams object is shared by the row's label and value, so both wrap their text
		// and get the same 10 px left and top margins.
		LinearLayout.LayoutParams merchantNameLinrLp=  new LinearLayout.LayoutParams(
                 LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
		merchantNameLinrLp.gravity = Gravity.LEFT;
		merchantNameLinrLp.setMargins(10, 10, 0, 0);

		TextView merchantNameText = new TextView(this);
		merchantNameText.setGravity(Gravity.LEFT);
		merchantNameText.setTextSize(18);
		merchantNameText.setText("商家名称：");
		merchantNameText.setTextColor(Color.parseColor("#ff50494a"));

		// The value starts empty and is filled only after parsing yields an order. If xml is
		// missing or malformed, it stays blank.
		merchantNameView=new TextView(this);
		merchantNameView.setGravity(Gravity.LEFT);
		merchantNameView.setTextSize(18);
		merchantNameView.setText("");
		merchantNameView.setTextColor(Color.parseColor("#ff50494a"));

		merchantNameLinrl.addView(merchantNameText, merchantNameLinrLp);
		merchantNameLinrl.addView(merchantNameView, merchantNameLinrLp);
		play.addView(merchantNameLinrl);
		
//	    商家单号
		LinearLayout orderNoLinrl = new LinearLayout(this);
		orderNoLinrl.setBackgroundColor(Color.parseColor("#FFFFFF"));
		orderNoLinrl.setOrientation(LinearLayout.HORIZONTAL);
		orderNoLinrl.setPadding(0, 10, 0, 0);

		LinearLayout.LayoutParams orderNoLinrLp=  new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
		orderNoLinrLp.gravity = Gravity.LEFT;
		orderNoLinrLp.setMargins(10, 10, 0, 0);

		TextView orderNoText = new TextView(this);
		orderNoText.setGravity(Gravity.LEFT);
		orderNoText.setTextSize(18);
		orderNoText.setText("商家单号：");
		orderNoText.setTextColor(Color.parseColor("#ff50494a"));

		orderNoView=new TextView(this);
		orderNoView.setGravity(Gravity.LEFT);
		orderNoView.setTextSize(18);
		orderNoView.setText("");
		orderNoView.setTextColor(Color.parseColor("#ff50494a"));
		
		orderNoLinrl.addView(orderNoText, orderNoLinrLp);
		orderNoLinrl.addView(orderNoView, orderNoLinrLp);
		play.addView(orderNoLinrl);
		
//      下单时间
		LinearLayout orderTimeLinrl = new LinearLayout(this);
		orderTimeLinrl.setBackgroundColor(Color.parseColor("#FFFFFF"));
		orderTimeLinrl.setOrientation(LinearLayout.HORIZONTAL);
		orderTimeLinrl.setPadding(0, 10, 0, 0);

		LinearLayout.LayoutParams orderTimeLinrLp=  new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
		orderTimeLinrLp.gravity = Gravity.LEFT;
		orderTimeLinrLp.setMargins(10, 10, 0, 0);

		TextView orderTimeText = new TextView(this);
		orderTimeText.setGravity(Gravity.LEFT);
		orderTimeText.setTextSize(18);
		orderTimeText.setText("下单时间：");
		orderTimeText.setTextColor(Color.parseColor("#ff50494a"));

		orderTimeView=new TextView(this);
		orderTimeView.setGravity(Gravity.LEFT);
		orderTimeView.setTextSize(18);
		orderTimeView.setText("");
		orderTimeView.setTextColor(Color.parseColor("#ff50494a"));
		
		
		orderTimeLinrl.addView(orderTimeText, orderTimeLinrLp);
		orderTimeLinrl.addView(orderTimeView, orderTimeLinrLp);
		play.addView(orderTimeLinrl);
//		订单金额
		LinearLayout amountLinrl = new LinearLayout(this);
		amountLinrl.setBackgroundColor(Color.parseColor("#FFFFFF"));
		amountLinrl.setOrientation(LinearLayout.HORIZONTAL);
		amountLinrl.setPadding(0, 10, 0, 0);

		LinearLayout.LayoutParams amountLayoutParams_t9=  new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
		amountLayoutParams_t9.gravity = Gravity.LEFT;
		amountLayoutParams_t9.setMargins(10, 10, 0, 0);

		TextView amountTextView_t9 = new TextView(this);
		amountTextView_t9.setGravity(Gravity.LEFT);
		amountTextView_t9.setTextSize(18);
		amountTextView_t9.setTextColor(Color.parseColor("#ff50494a"));
		amountTextView_t9.setText("订单金额：");

		amountView = new TextView(this);
		amountView.setTextSize(18);
		amountView.setText("");
		amountView.setId(100002);
		amountView.setTextColor(Color.parseColor("#ff50494a"));
		amountLinrl.addView(amountTextView_t9, amountLayoutParams_t9);
		amountLinrl.addView(amountView, amountLayoutParams_t9);
		play.addView(amountLinrl);

//         分割线
		LinearLayout line = new LinearLayout(this);
		line.setOrientation(LinearLayout.HORIZONTAL);
		// A full-width strip 1 px tall; the ImageView's background colour is the visible divider
		// line.
		LinearLayout.LayoutParams Layout = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, 1);
		ImageView jiange_img = new ImageView(this);
		jiange_img.setBackgroundColor(Color.parseColor("#ffc8c8cb"));
		line.addView(jiange_img, Layout);
		play.addView(line);

//     立即支付
		LinearLayout buttonline = new LinearLayout(this);
		buttonline.setOrientation(LinearLayout.HORIZONTAL);
		buttonline.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams dLayout_10 = new LinearLayout.LayoutParams(
				 LayoutParams.FILL_PARENT, (int) (45 * scale + 0.5f));
		dLayout_10.gravity = Gravity.CENTER;
		dLayout_10.setMargins(10, 30, 10, 10);
		Button viewButton = new Button(this);
		viewButton.setBackgroundColor(Color.parseColor("#258EE5"));
		viewButton.setTextColor(Color.parseColor("#FFFFFF"));
		viewButton.setTextSize(18);
		viewButton.setText("立即支付");
		// The pay action is wired as a touch listener, so BindMobileTouchListener receives the raw
		// touch events of the button rather than a click callback.
		viewButton.setOnTouchListener(new BindMobileTouchListener(this));
		buttonline.addView(viewButton, dLayout_10);
		play.addView(buttonline);

		// The content view is set before the Intent is read, so the screen appears even when the
		// input is missing or malformed. The value views are then updated in place.
		setContentView(play);

		
        //接收传过来的参数
		Intent intent = this.getIntent();
		// Each extra is null if absent. Constants.token is overwritten with whatever the Intent
		// carries, including null, on every creation with an Intent.
		if (intent != null) {
			xml = intent.getStringExtra("xml");
			gatewayId = intent.getStringExtra("gateway_id");
			orderKey=intent.getStringExtra("orderkey");
			merchantName=intent.getStringExtra("merchantname");
			Constants.token = intent.getStringExtra("token");
			activityName = intent.getStringExtra("ActivityName");
		}
		// 将xml解析成对象
		if (xml == null) {
			showMessage("商家请求报文不能为空");
		} else {
			// getBytes() with no argument encodes with the platform default charset, and the
			// parser reads those bytes back.
			ByteArrayInputStream xmlIs = new ByteArrayInputStream(xml
					.getBytes());
			try {

				orderMessage = OrderXmlParser.parseOrder(xmlIs); // 将xml解析成对象
			} catch (Exception e) {
				e.printStackTrace();
				showMessage("商家请求报文格式有误");
				// On a parse failure, the activity is still registered with ExitApplication before
				// the early return. The value views keep their empty text.
				ExitApplication.getInstance().addActivity(OrderMessageActivity.this);
				return;
			}

           // If the parser returns null without throwing, all four value views stay empty. The
           // merchant name is shown only when an order was produced, even though it comes from the
           // Intent.
           if (orderMessage != null){
			amount = orderMessage.getOrderAmount();
			amountView.setText(amount);
			orderNo = orderMessage.getOrderNo();
			orderNoView.setText(orderNo);
			orderTime=orderMessage.getOrderTime();
			orderTimeView.setText(orderTime);
			merchantNameView.setText(merchantName);
           }
		}

		// Also reached when xml is null, after the message is shown, so every path through
		// onCreate registers the activity.
		ExitApplication.getInstance().addActivity(OrderMessageActivity.this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for the back key consumes it, so the default back handling does not run.
		// The choice is left to the dialog's AbandonPayListener and CancelAbandonListener. Every
		// other key goes to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			new AlertDialog.Builder(this).setTitle("系统提示")
					.setMessage("确定要放弃本次交易吗？")
					.setPositiveButton("放弃", new AbandonPayListener(this))
					.setNegativeButton("取消", new CancelAbandonListener(this)).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
}
