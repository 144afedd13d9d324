/*
 * Entry screen that takes a merchant's XML order, shows a loading view and fetches the payment
 * channel to use. onCreate reads the xml and ActivityName extras, parses them with OrderXmlParser,
 * checks them with OrderValidator and a connectivity test, then runs WelsaliaChannelRequestTask on
 * a single background thread. handleChannelResponse inspects the PaymentResponse in response,
 * verifies its signature, and either launches the UnionPay payment control or forwards to
 * OrderMessageActivity. The payment control's result returns through onActivityResult and is
 * passed back to the merchant as a trade status via finishWithResult.
 */
package com.welsalia.plugin.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsalia.plugin.model.OrderMessage;
import com.welsalia.plugin.model.PaymentResponse;
import com.welsalia.plugin.constants.Constants.DrawableIds;
import com.welsalia.plugin.constants.Constants.DialogText;
import com.welsalia.plugin.constants.Constants;
import com.welsalia.plugin.constants.DrawableLoader;
import com.welsalia.plugin.constants.OrderValidator;
import com.welsalia.plugin.constants.OrderXmlParser;
import com.welsalia.plugin.widget.MessageDialog;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.ByteArrayInputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WelsaliaChannelActivity extends WelsaliaBaseActivity {
	/**
	 * Parsed merchant order, set in onCreate; buildOrderJson reads it, so it must run only after a
	 * successful parse.
	 */
	public OrderMessage order;
	/**
	 * Raw merchant XML, forwarded unchanged to OrderMessageActivity.
	 */
	String xmlRequest;
	/**
	 * handleChannelResponse does nothing while this is null.
	 */
	PaymentResponse response;
	private Context context;
	private MessageDialog loadingDialog;
	/**
	 * Static, so every instance shares the name from the latest ActivityName extra, and
	 * WelsaliaBaseActivity.finishWithResult reads it too.
	 */
	public static String activityName;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Created while the activity is constructed on the main thread, so messages it handles run on
	 * the UI thread.
	 */
	Handler handler = new WelsaliaChannelHandler(this);

	/**
	 * 校验支付渠道响应，并根据网关类型进入对应的支付流程
	 */
	static void handleChannelResponse(WelsaliaChannelActivity activity) {
		// Dispatch order: a success flag other than T means an error reply; otherwise the gateway
		// id is checked against the two rejected gateways, then matched to UnionPay or order-form
		// handling.
		if (activity.response != null) {
			String isSuccess = activity.response.getIsSuccess();
			String sign = activity.response.getSign();
			if (!"T".equals(isSuccess)) {
				// Each branch verifies its own concatenation; e.g. an error reply with flag F and
				// error code E01 is checked against the text FE01.
				if (!activity.verifySignature(isSuccess + activity.response.getErrorCode(), sign)) {
					activity.showMessage("数据非法");
				} else {
					String errorCode = activity.response.getErrorCode();
					// An unknown code maps to null and falls back to a generic message.
					String errorMessage = (String) Constants.errorMessages.get(errorCode);
					activity.showMessage(errorMessage == null ? "系统错误,稍后再试" : errorMessage);
				}
			} else if (!Constants.UNSUPPORTED_GATEWAY.equals(activity.response.getGatewayId())
					&& !Constants.UNAVAILABLE_GATEWAY.equals(activity.response.getGatewayId())) {
				if (Constants.UNIONPAY_GATEWAY.equals(activity.response.getGatewayId())) {
					// The signed text here is flag + gatewayId + tn, while the order-form branch
					// signs flag + token + gatewayId + orderKey; each order must match the
					// signer's.
					if (!activity.verifySignature(isSuccess + activity.response.getGatewayId() + activity.response.getTn(), sign)) {
						activity.showMessage("数据非法");
					} else {
						// 调起银联支付控件
						UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null,
								activity.rsaDecrypt(activity.response.getTn()), "00");
					}
				} else if (Constants.ORDER_FORM_GATEWAY.equals(activity.response.getGatewayId())) {
					if (!activity.verifySignature(isSuccess + activity.response.getToken() + activity.response.getGatewayId()
							+ activity.response.getOrderKey(), sign)) {
						activity.showMessage("数据非法");
					} else {
						// Passes the raw XML, the caller name and the reply's gateway, order key,
						// token and merchant name, then finishes so that back does not return to
						// this loading screen.
						Intent intent = new Intent(activity, OrderMessageActivity.class);
						intent.putExtra("xml", activity.xmlRequest);
						intent.putExtra("ActivityName", activityName);
						intent.putExtra("gateway_id", activity.response.getGatewayId());
						intent.putExtra("orderkey", activity.response.getOrderKey());
						intent.putExtra("token", activity.response.getToken());
						intent.putExtra("merchantname", activity.response.getMerchantName());
						activity.startActivity(intent);
						activity.finish();
					}
				} else {
					activity.showMessage("无对应的支付类型");
				}
			} else {
				activity.showMessage("业务配置有误，请联系业务人员");
			}
		}
	}

	/**
	 * 将订单信息拼接为请求报文
	 */
	static String buildOrderJson(WelsaliaChannelActivity activity) {
		// Produces JSON-like text with unquoted keys and quoted values inserted as they are; e.g.
		// order number A1 becomes order_no:"A1", and a null getter value appends the word null.
		StringBuilder builder = new StringBuilder();
		builder.append("{").append("merchant_code:\"").append(activity.order.getMerchantCode()).append("\",")
				.append("interface_version:\"").append(activity.order.getInterfaceVersion()).append("\",").append("sign_type:\"")
				.append(activity.order.getSignType()).append("\",").append("sign:\"").append(activity.order.getSign()).append("\",")
				.append("order_no:\"").append(activity.order.getOrderNo()).append("\",").append("order_amount:\"")
				.append(activity.order.getOrderAmount()).append("\",").append("product_name:\"").append(activity.order.getProductName()).append("\"")
				.append("}");
		return builder.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result without an Intent is ignored, leaving this screen open.
		if (data != null) {
			if (data == null) {
			} else {
				// An unrecognised pay_result matches no branch, and nothing else happens.
				String mResult = data.getExtras().getString("pay_result");
				// 支付成功
				if (mResult.equalsIgnoreCase("success")) {
					// Compared case-insensitively: success, fail and cancel map to SUCCESS, FAILED
					// and UNPAY.
					this.finishWithResult("SUCCESS", activityName);
				}
				// 支付失败
				else if (mResult.equalsIgnoreCase("fail")) {
					this.finishWithResult("FAILED", activityName);
				}
				// 支付取消
				else if (mResult.equalsIgnoreCase("cancel")) {
					this.finishWithResult("UNPAY", activityName);
				}

			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loading UI is built entirely in code: a full-screen RelativeLayout with a background
		// from DrawableLoader, centring a vertical LinearLayout that holds a spinner and a grey
		// caption.
		RelativeLayout containerLayout = new RelativeLayout(this);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
		containerLayout.setLayoutParams(layoutParams);

		getResources();
		Drawable bg = DrawableLoader.loadDrawable(getResources(), WelsaliaBaseActivity.class, DrawableIds.welsaliaBgPath);
		containerLayout.setBackgroundDrawable(bg);
		
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout linearLayout = new LinearLayout(this);
		layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
		linearLayout.setLayoutParams(layoutParams2);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		containerLayout.addView(linearLayout);

		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		ProgressBar progressBar = new ProgressBar(this);
		linearLayoutParams.gravity = Gravity.CENTER;
		progressBar.setLayoutParams(linearLayoutParams);
		linearLayout.addView(progressBar);

		LinearLayout.LayoutParams linearLayoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView view = new TextView(this);
		linearLayoutParams1.gravity = Gravity.CENTER;
		// This margin is in raw pixels, not dp.
		linearLayoutParams1.topMargin = 8;
		view.setGravity(Gravity.CENTER);
		view.setLayoutParams(linearLayoutParams1);
		view.setTextColor(Color.parseColor("#999999")); 
		// setTextSize without a unit uses sp.
		view.setTextSize(22F);
		view.setText(DialogText.loadingText);
		linearLayout.addView(view);
		this.setContentView(containerLayout);
		
		context = this;
		// Registered before any early return, so the activity is tracked even when validation
		// fails.
		ExitApplication.getInstance().addActivity(this);
		
		// 获取商家发送的报文
		Intent intent = getIntent();
		if(intent != null){
			xmlRequest = intent.getStringExtra("xml");
			activityName = intent.getStringExtra("ActivityName");
		}
		
		
		//校验报文
		if (xmlRequest == null) {
			// From here on, each error shows a dialog and stops; the request task starts only if
			// parsing, validation and the network check all pass.
			showMessage("商家请求报文不能为空");
			return;
		}
		// Converted with the default charset before the parser reads it.
		ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlRequest.getBytes());
		
		try {
			order = OrderXmlParser.parseOrder(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
			showMessage("商家请求报文格式有误");
			return;
		}

		if (!OrderValidator.isValid(order)) {
			// Reads the static OrderValidator.errorCode after isValid and looks it up in the same
			// errorMessages table used for server errors.
			showMessage((String) Constants.errorMessages.get(OrderValidator.errorCode));
		} else {
			boolean res = isNetworkAvailable();
			if (!res) {
				showMessage("无法连接网络,请检查网络配置");
				return;
			}

			// 发送支付请求，获取可用的支付渠道
			ExecutorService executorService = Executors.newSingleThreadExecutor();
			executorService.execute(new WelsaliaChannelRequestTask(this));
			// shutdown lets the submitted task finish and then ends the thread; the executor
			// accepts no new tasks.
			executorService.shutdown();
		}
	}


	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any loading dialog so it does not outlive the activity.
		if (loadingDialog != null) {
			loadingDialog.cancel();
			loadingDialog = null;
		}
		
	}

}
