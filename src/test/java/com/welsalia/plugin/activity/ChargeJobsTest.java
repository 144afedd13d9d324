package com.welsalia.plugin.activity;

import static com.ralvivio.xzyd.Screens.await;
import static com.ralvivio.xzyd.Screens.tap;
import static com.ralvivio.xzyd.Screens.texts;
import static com.ralvivio.xzyd.Screens.viewWithText;
import static com.ralvivio.xzyd.StandIns.gateway;
import static com.welsalia.plugin.activity.PaymentJobsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.StandIns;
import com.ralvivio.xzyd.ui.WithdrawChargeActivity;

import backend.AppBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's recharge: ChargeFragment's order from the backend stand-in, paid in the plugin at the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChargeJobsTest {
	/**
	 * The same number is used for the backend login and for the gateway's bound card.
	 */
	static final String MOBILE = "13900000021";

	@Before
	public void start() throws Exception {
		StandIns.start();
	}

	@After
	public void stop() {
		StandIns.stop();
	}

	/** 充值 of money: the backend's signed order opened by the plugin. */
	static OrderMessageActivity order(String money) throws Exception {
		WithdrawChargeActivity host = Robolectric.setupActivity(WithdrawChargeActivity.class);
		((TextView) host.findViewById(R.id.charge_money)).setText(money);
		host.findViewById(R.id.btn_charge).performClick();
		// The charge goes through the plugin's channel screen before the order summary opens.
		return next(next(host, WelsaliaChannelActivity.class), OrderMessageActivity.class);
	}

	@Test
	public void paidRechargeCreditsTheBalanceAndIsMarkedPaid() throws Exception {
		AppBackend.User user = StandIns.login(MOBILE, "secret");
		// A card bound in advance, so the pay screen offers it and no bank needs picking.
		gateway.bindCard(MOBILE, "ICBC", "6222020200112233", "0");
		OrderMessageActivity summary = order("50");
		assertTrue(texts(summary), texts(summary).contains("学子易贷") && texts(summary).contains("50.00"));
		tap(viewWithText(summary.getWindow().getDecorView(), "立即支付"));
		BindMobileActivity bind = next(summary, BindMobileActivity.class);
		bind.mobileInput.setText(MOBILE);
		tap(bind.nextButton);
		WelsaliaPayActivity pay = next(bind, WelsaliaPayActivity.class);
		await(() -> pay.queryResult);
		pay.findViewById(100003).performClick();
		await(() -> pay.smsResult);
		pay.smsCodeEdit.setText(gateway.codeSentTo(MOBILE));
		tap(pay.payButton);
		PayResultActivity result = next(pay, PayResultActivity.class);
		// Paying 50 must credit exactly 50 to the balance.
		assertEquals(50, user.balance, 0);

		// Cleared so the toast checked next comes from returning to the host.
		ShadowToast.reset();
		tap(viewWithText(result.getWindow().getDecorView(), "返回商戶"));
		WithdrawChargeActivity woken = next(result, WithdrawChargeActivity.class);
		assertEquals("支付结果：支付成功", ShadowToast.getTextOfLatestToast());
		// The balance must be loaded before the withdraw tab is opened; otherwise the amount shown
		// would not be the credited one.
		await(() -> woken.getUserAmount() != null);
		woken.findViewById(R.id.rb_withdraw).performClick();
		// Runs pending main-looper work so the withdraw tab's views are filled in.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("￥50.00元", ((TextView) woken.findViewById(R.id.amount)).getText().toString());
		((TextView) woken.findViewById(R.id.withdraw_money)).setText("60");
		assertEquals("最多提现：50.00元", ShadowToast.getTextOfLatestToast());
		woken.findViewById(R.id.rb_record).performClick();
		ListView charges = await(() -> (ListView) woken.findViewById(R.id.lv_charge));
		// The record list must reach two rows; row 1 must be this 50.00 recharge, paid and
		// completed.
		await(() -> charges.getAdapter().getCount() == 2);
		assertEquals("50.00", texts(charges.getAdapter().getView(1, null, charges)).split("\n")[0]);
		assertTrue(texts(charges.getAdapter().getView(1, null, charges)).endsWith("已支付\n已完成\n"));
	}

	@Test
	public void abandonedRechargeIsUnpaidAndCreditsNothing() throws Exception {
		AppBackend.User user = StandIns.login(MOBILE, "secret");
		OrderMessageActivity summary = order("20");
		summary.findViewById(200001).performClick();
		ShadowToast.reset();
		// Confirms abandoning the order.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(summary, WithdrawChargeActivity.class);
		// The host is told 未支付, and the balance stays 0.
		assertEquals("支付结果：未支付", ShadowToast.getTextOfLatestToast());
		assertEquals(0, user.balance, 0);
	}
}
