package com.welsalia.plugin.activity;

import static com.ralvivio.xzyd.Screens.await;
import static com.ralvivio.xzyd.Screens.dialogTexts;
import static com.ralvivio.xzyd.Screens.tap;
import static com.ralvivio.xzyd.Screens.texts;
import static com.ralvivio.xzyd.Screens.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivio.xzyd.R;
import com.sun.net.httpserver.HttpServer;
import com.unionpay.uppay.PayActivity;
import com.welsalia.plugin.constants.Constants;
import com.welsalia.plugin.model.BankCard;

import gateway.PaymentGateway;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The plugin's jobs, from the merchant demo to the merchant's result page, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
	/**
	 * The number bound to cards and used to look up the SMS codes the gateway sent.
	 */
	static final String MOBILE = "13800138000";
	PaymentGateway gateway;
	String base;

	@Before
	public void startGateway() throws Exception {
		// A fresh gateway per test. The plugin's URLs are static, so they are pointed at it again
		// each time; rewriting() later redirects mobilePayUrl.
		gateway = new PaymentGateway();
		base = gateway.start();
		Constants.mobilePayUrl = base + "/MobilePay";
		Constants.expressAgreementUrl = base + "/express_agreement.html";
	}

	@After
	public void stopGateway() {
		gateway.stop();
		// Only tests that call rewriting() create the proxy.
		if (proxy != null) {
			proxy.stop(0);
		}
	}

	/**
	 * The plugin starts screens after background requests, so this waits for the start. It then
	 * checks the class and builds that screen from the same intent.
	 */
	static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		Intent intent = await(() -> shadowOf(from).getNextStartedActivity());
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The merchant demo's order, signed with its key, through the channel request. */
	WelsaliaChannelActivity channel(String merchantCode) throws Exception {
		// The merchant demo with its merchant code and an amount of 25.00.
		TestActivity demo = Robolectric.setupActivity(TestActivity.class);
		((TextView) demo.findViewById(R.id.merchantCodeEdit)).setText(merchantCode);
		((TextView) demo.findViewById(R.id.orderAmountEdit)).setText("25.00");
		demo.findViewById(R.id.submitButton).performClick();
		return next(demo, WelsaliaChannelActivity.class);
	}

	BindMobileActivity bindMobile() throws Exception {
		OrderMessageActivity summary = next(channel("MERCHANT_CODE"), OrderMessageActivity.class);
		tap(viewWithText(summary.getWindow().getDecorView(), "立即支付"));
		return next(summary, BindMobileActivity.class);
	}

	WelsaliaPayActivity payScreen() throws Exception {
		BindMobileActivity bind = bindMobile();
		bind.mobileInput.setText(MOBILE);
		tap(bind.nextButton);
		WelsaliaPayActivity pay = next(bind, WelsaliaPayActivity.class);
		// Waits for the bound-card query to be answered, so callers see its outcome.
		await(() -> pay.queryResult);
		return pay;
	}

	/** 支持银行列表 → BankCardListActivity → the bank at row on the tab given → back in the form. */
	static void pickBank(WelsaliaPayActivity pay, String tab, int row) throws Exception {
		pay.findViewById(300001).performClick();
		BankCardListActivity banks = next(pay, BankCardListActivity.class);
		viewWithText(banks.getWindow().getDecorView(), tab).performClick();
		ListView list = banks.listView;
		// The row is passed both as position and as id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// Hands the list's result code and intent back to the pay screen, as if the list had
		// returned.
		shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent, shadowOf(banks).getResultCode(),
				shadowOf(banks).getResultIntent());
	}

	/**
	 * Fixed card details. The debit-card tests fill them too.
	 */
	static void fillCreditCard(WelsaliaPayActivity pay) {
		pay.cardNumberEdit.setText("6225880112345678");
		pay.expiryEdit.setText("1230");
		pay.cvv2Edit.setText("123");
		pay.nameEdit.setText("张三");
		pay.idCardEdit.setText("11010119900307123X");
	}

	@Test
	public void orderFormAnswerOpensTheOrderSummary() throws Exception {
		OrderMessageActivity summary = next(channel("MERCHANT_CODE"), OrderMessageActivity.class);
		String shown = texts(summary);
		assertTrue(shown, shown.contains("示例商户") && shown.contains("25.00"));
		// Both the order number and the order time from the order must be on screen.
		assertTrue(shown.contains(summary.orderMessage.getOrderNo()) && shown.contains(summary.orderMessage.getOrderTime()));
	}

	@Test
	public void unionPayAnswerReturnsUnpayThroughTheUnionPayStandIn() throws Exception {
		// A merchant whose order the gateway answers so that the channel starts UnionPay's
		// PayActivity.
		gateway.merchants.put("UNION_SHOP", new PaymentGateway.Merchant("YOUR_MERCHANT_KEY", "银联商户", "020"));
		WelsaliaChannelActivity channel = channel("UNION_SHOP");
		// Keeps polling until a for-result start targets PayActivity; any other start returns null
		// and is skipped.
		Intent upPay = await(() -> {
			ShadowActivity.IntentForResult started = shadowOf(channel).getNextStartedActivityForResult();
			return started == null || !PayActivity.class.getName().equals(started.intent.getComponent().getClassName())
					? null : started.intent;
		});
		// Robolectric also lists a for-result start among plain starts. Popping it here lets
		// next() find the merchant page.
		shadowOf(channel).getNextStartedActivity();
		assertTrue(upPay.getStringExtra("tn").startsWith("TN"));
		PayActivity control = Robolectric.buildActivity(PayActivity.class, upPay).setup().get();
		shadowOf(channel).receiveResult(upPay, shadowOf(control).getResultCode(), shadowOf(control).getResultIntent());
		Activity merchant = next(channel, TestMerchantPayResultActivity.class);
		assertEquals("支付结果：UNPAY\n", texts(merchant));
	}

	@Test
	public void orderSummaryPaysOnOrAbandonsWithUnpay() throws Exception {
		OrderMessageActivity summary = next(channel("MERCHANT_CODE"), OrderMessageActivity.class);
		// Back is sent as a down and up pair, as a real key press would be.
		summary.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		summary.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要放弃本次交易吗？", shadowOf(ask).getMessage().toString());
		// Declining the dialog keeps the summary open.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(summary.isFinishing());

		summary.findViewById(200001).performClick();
		// Confirming the abandon returns UNPAY to the merchant and finishes the summary.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity merchant = next(summary, TestMerchantPayResultActivity.class);
		assertEquals("支付结果：UNPAY\n", texts(merchant));
		assertTrue(summary.isFinishing());
	}

	@Test
	public void phoneNumberIsCheckedBeforeTheCardForm() throws Exception {
		BindMobileActivity bind = bindMobile();
		tap(bind.nextButton);
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		// Ten digits are refused as a bad format.
		bind.mobileInput.setText("1380013800");
		tap(bind.nextButton);
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		bind.mobileInput.setText(MOBILE);
		tap(bind.nextButton);
		assertEquals(MOBILE, next(bind, WelsaliaPayActivity.class).mobileNumber);
	}

	@Test
	public void newerMobilePrefixesReachTheCardForm() throws Exception {
		BindMobileActivity bind = bindMobile();
		// Numbers with the prefixes 170, 184 and 199 must all pass the check.
		for (String mobile : new String[] { "17012345678", "18412345678", "19912345678" }) {
			bind.mobileInput.setText(mobile);
			tap(bind.nextButton);
			assertEquals(mobile, next(bind, WelsaliaPayActivity.class).mobileNumber);
		}
	}

	@Test
	public void newCardPaysWithTheSmsCodeAndReturnsSuccessToTheMerchant() throws Exception {
		List<String> notices = new ArrayList<String>();
		// A merchant server on a free local port that records each notify body. The finally stops
		// it.
		HttpServer merchantServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		merchantServer.createContext("/notify", exchange -> {
			InputStream in = exchange.getRequestBody();
			notices.add(new String(in.readAllBytes(), "utf-8"));
			// -1 means the response has no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		merchantServer.start();
		BindMobileActivity bind;
		try {
			TestActivity demo = Robolectric.setupActivity(TestActivity.class);
			((TextView) demo.findViewById(R.id.notifyUrlEdit)).setText("http://127.0.0.1:" + merchantServer.getAddress().getPort() + "/notify");
			demo.findViewById(R.id.submitButton).performClick();
			OrderMessageActivity summary = next(next(demo, WelsaliaChannelActivity.class), OrderMessageActivity.class);
			tap(viewWithText(summary.getWindow().getDecorView(), "立即支付"));
			bind = next(summary, BindMobileActivity.class);
			bind.mobileInput.setText(MOBILE);
			tap(bind.nextButton);
			WelsaliaPayActivity pay = next(bind, WelsaliaPayActivity.class);
			await(() -> pay.queryResult);
			// The card number row stays hidden until a bank is picked.
			assertEquals(View.GONE, pay.cardNumberRow.getVisibility());

			// Row 2 on the 信用卡 tab must be 招商银行信用卡.
			pickBank(pay, "信用卡", 2);
			assertEquals("招商银行信用卡", pay.bankTypeValue.getText().toString());
			assertEquals(View.VISIBLE, pay.cardNumberRow.getVisibility());
			fillCreditCard(pay);
			pay.findViewById(100003).performClick();
			await(() -> pay.smsResult);
			assertTrue(((TextView) pay.findViewById(100003)).getText().toString().endsWith("秒后重发"));

			pay.smsCodeEdit.setText(gateway.codeSentTo(MOBILE));
			tap(pay.payButton);
			PayResultActivity result = next(pay, PayResultActivity.class);
			assertTrue(texts(result).contains("支付成功"));
			tap(viewWithText(result.getWindow().getDecorView(), "返回商戶"));
			Activity merchant = next(result, TestMerchantPayResultActivity.class);
			assertEquals("支付结果：SUCCESS\n", texts(merchant));
		} finally {
			merchantServer.stop(0);
		}
		// Checked after the server stops: exactly one notice, with SUCCESS and order_amount=0.1.
		assertEquals(1, notices.size());
		assertTrue(notices.get(0), notices.get(0).contains("trade_status=SUCCESS") && notices.get(0).contains("order_amount=0.1"));
		// Paying with a new card leaves that card bound to the number.
		assertEquals("[6225880112345678]", gateway.cardsBoundTo(MOBILE).toString());
	}

	@Test
	public void askingAgainResendsTheSmsCode() throws Exception {
		WelsaliaPayActivity pay = payScreen();
		pickBank(pay, "储蓄卡", 0);
		assertEquals("储蓄卡", pay.selectedCardType);
		fillCreditCard(pay);
		pay.findViewById(100003).performClick();
		await(() -> pay.smsResult);
		String first = gateway.codeSentTo(MOBILE);
		String orderId = pay.smsResult.getOrderId();
		pay.findViewById(100003).performClick();
		await(() -> pay.resendResult);
		assertEquals("T", pay.resendResult.getStatus());
		assertEquals(orderId, pay.smsResult.getOrderId());
		// A resend keeps the order id but must bring a new code.
		assertNotEquals(first, gateway.codeSentTo(MOBILE));
	}

	@Test
	public void bankListWithoutCreditCardsShowsTheDebitTab() throws Exception {
		Map<String, String> abc = new HashMap<String, String>();
		abc.put("bank_code", "ABC");
		abc.put("bank_name", "农业银行");
		// card_type "0" must put the bank on the 储蓄卡 tab.
		abc.put("card_type", "0");
		ArrayList<BankCard> banks = new ArrayList<BankCard>();
		banks.add(new BankCard(abc));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BankCardListActivity.class).putExtra("bankNameList", banks);
		BankCardListActivity list = Robolectric.buildActivity(BankCardListActivity.class, intent).setup().get();
		viewWithText(list.getWindow().getDecorView(), "储蓄卡").performClick();
		assertEquals("农业银行", list.listView.getAdapter().getItem(0));
	}

	@Test
	public void boundCardsAreShownPickedInThePopupOrReplacedByANewCard() throws Exception {
		// Two bound cards. The CCB credit card must be the one shown first, masked to its first
		// and last four digits.
		gateway.bindCard(MOBILE, "ICBC", "6222020200112233", "0");
		gateway.bindCard(MOBILE, "CCB", "4367420011223344", "1");
		WelsaliaPayActivity pay = payScreen();
		assertTrue(pay.hasBankCard);
		assertEquals("建设银行信用卡", pay.bankTypeLabel.getText().toString());
		assertEquals("4367 **** **** 3344", pay.bankTypeValue.getText().toString());

		pay.findViewById(300001).performClick();
		assertTrue(pay.bankPopup.isShowing());
		// Position 0 in the popup is the ICBC debit card.
		pay.popupListView.performItemClick(null, 0, 0);
		assertFalse(pay.bankPopup.isShowing());
		assertEquals("工商银行借记卡", pay.bankTypeLabel.getText().toString());

		pay.findViewById(100003).performClick();
		await(() -> pay.smsResult);
		pay.smsCodeEdit.setText(gateway.codeSentTo(MOBILE));
		tap(pay.payButton);
		assertEquals("支付成功", next(pay, PayResultActivity.class).payStatus);

		WelsaliaPayActivity again = payScreen();
		again.findViewById(300001).performClick();
		// View 4000 in the popup drops the bound card and starts the bank list.
		again.bankPopup.getContentView().findViewById(4000).performClick();
		assertFalse(again.hasBankCard);
		next(again, BankCardListActivity.class);
	}

	@Test
	public void agreementLinkOpensTheGatewaysPage() throws Exception {
		WelsaliaPayActivity pay = payScreen();
		pay.findViewById(100004).performClick();
		AgreeMentActivity agreement = next(pay, AgreeMentActivity.class);
		WebView web = (WebView) findWebView(agreement.getWindow().getDecorView());
		assertEquals(base + "/express_agreement.html", shadowOf(web).getLastLoadedUrl());
		// Fetching the URL for real shows the gateway serves the agreement page.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		assertTrue(new String(page.getInputStream().readAllBytes(), "utf-8").contains("示例快捷支付协议"));
	}

	/**
	 * Depth-first search that returns the first WebView found, or null when there is none.
	 */
	static View findWebView(View view) {
		if (view instanceof WebView) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void payingNeedsABankAndTheRightSmsCode() throws Exception {
		WelsaliaPayActivity pay = payScreen();
		pay.smsCodeEdit.setText("123456");
		tap(pay.payButton);
		Thread.sleep(300);
		assertEquals("请选择支付银行", await(() -> viewWithText(pay.dialog.getWindow().getDecorView(), "请选择支付银行")).getText());
		// Without a bank no payment request is made.
		assertNull(pay.payResult);

		pickBank(pay, "信用卡", 0);
		fillCreditCard(pay);
		pay.findViewById(100003).performClick();
		await(() -> pay.smsResult);
		// Whichever of the two codes differs from the one sent, so the check must fail.
		pay.smsCodeEdit.setText("000000".equals(gateway.codeSentTo(MOBILE)) ? "111111" : "000000");
		tap(pay.payButton);
		await(() -> pay.payResult);
		assertEquals("验证码不正确,请确认后重新填写", ShadowToast.getTextOfLatestToast());
		// A wrong code must not open the result page.
		assertNull(shadowOf(pay).getNextStartedActivity());
	}

	HttpServer proxy;

	/** A proxy to the gateway, stopped after the test, that rewrites its answers to one service_type, regex to replacement; mobilePayUrl points at it. */
	void rewriting(String service, String regex, String replacement) throws Exception {
		proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/MobilePay", exchange -> {
			byte[] request = exchange.getRequestBody().readAllBytes();
			HttpURLConnection conn = (HttpURLConnection) new URL(base + "/MobilePay").openConnection();
			conn.setDoOutput(true);
			conn.getOutputStream().write(request);
			String answer = new String(conn.getInputStream().readAllBytes(), "utf-8");
			if (("&" + new String(request, "utf-8") + "&").contains("&service_type=" + service + "&")) {
				answer = answer.replaceAll(regex, replacement);
			}
			byte[] bytes = answer.getBytes("utf-8");
			// Content-Length comes from the UTF-8 byte count, not the string length.
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		});
		proxy.start();
		Constants.mobilePayUrl = "http://127.0.0.1:" + proxy.getAddress().getPort() + "/MobilePay";
	}

	@Test
	public void tamperedAnswerShowsIllegalData() throws Exception {
		// A forged order_key must be shown as 数据非法 and must stop the order summary.
		rewriting("mobile_pay", "<order_key>\\w+</order_key>", "<order_key>forged</order_key>");
		WelsaliaChannelActivity channel = channel("MERCHANT_CODE");
		await(() -> dialogTexts().contains("数据非法"));
		assertNull(shadowOf(channel).getNextStartedActivity());
	}

	@Test
	public void boundCardAnswerWithAWrongSignShowsIllegalData() throws Exception {
		gateway.bindCard(MOBILE, "CCB", "4367420011223344", "1");
		// With a forged token the bound card is dropped, and Constants.token must never take the
		// forged value.
		rewriting("mobile_pay_getSign", "<token>\\w+</token>", "<token>0123456789abcdef</token>");
		WelsaliaPayActivity pay = payScreen();
		await(() -> dialogTexts().contains("数据非法"));
		assertFalse(pay.hasBankCard);
		assertNotEquals("0123456789abcdef", Constants.token);
	}

	@Test
	public void smsAnswerWithAWrongSignIsNotTakenAsSent() throws Exception {
		gateway.bindCard(MOBILE, "CCB", "4367420011223344", "1");
		// A forged sms answer must leave smsSent false and start no countdown.
		rewriting("mobile_pay_plus", "<order_id>\\w+</order_id>", "<order_id>O1</order_id>");
		WelsaliaPayActivity pay = payScreen();
		pay.findViewById(100003).performClick();
		await(() -> dialogTexts().contains("数据非法"));
		assertFalse(pay.smsSent);
		assertFalse(((TextView) pay.findViewById(100003)).getText().toString().endsWith("秒后重发"));
	}

	@Test
	public void resentSmsAnswerWithAWrongSignKeepsTheToken() throws Exception {
		// A forged resend answer must leave the token from the first sms answer in place.
		rewriting("mobile_pay_getcode", "<token>\\w+</token>", "<token>forged</token>");
		WelsaliaPayActivity pay = payScreen();
		pickBank(pay, "储蓄卡", 0);
		fillCreditCard(pay);
		pay.findViewById(100003).performClick();
		await(() -> pay.smsResult);
		pay.findViewById(100003).performClick();
		await(() -> dialogTexts().contains("数据非法"));
		assertEquals(pay.smsResult.getToken(), Constants.token);
	}

	@Test
	public void badOrderSignIsRefusedByTheGateway() throws Exception {
		// The gateway now expects another key, so the demo's signature is refused with 签名不正确.
		gateway.merchants.put("MERCHANT_CODE", new PaymentGateway.Merchant("ANOTHER_KEY", "示例商户", "010"));
		WelsaliaChannelActivity channel = channel("MERCHANT_CODE");
		await(() -> dialogTexts().contains("签名不正确"));
		assertNull(shadowOf(channel).getNextStartedActivity());
	}

	@Test
	public void noNetworkIsToldBeforeAnyRequest() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// With no active network the channel must show this text.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		channel("MERCHANT_CODE");
		assertTrue(dialogTexts().contains("无法连接网络,请检查网络配置"));
	}
}
