package com.ralvivio.xzyd.ui;

import static com.ralvivio.xzyd.Screens.await;
import static com.ralvivio.xzyd.Screens.texts;
import static com.ralvivio.xzyd.StandIns.backend;
import static com.ralvivio.xzyd.ui.AccountJobsTest.toastAfter;
import static com.ralvivio.xzyd.ui.AccountJobsTest.type;
import static com.ralvivio.xzyd.utils.DataEncryptDecrypt.encryptAsDoNet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.StandIns;
import com.ralvivio.xzyd.service.AppService;
import com.ralvivio.xzyd.utils.UserInfo;

import backend.AppBackend;
import backend.MoneyActions;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Bank cards, withdrawals and the records of 充值及提现 against the backend stand-in (the recharge: ChargeJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {

	@Before
	public void start() throws Exception {
		StandIns.start();
	}

	@After
	public void stop() {
		StandIns.stop();
	}

	/**
	 * Takes the intent the last step started, so it fails if nothing was started or the class
	 * differs. The activity is built from that same intent, so its extras arrive.
	 */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Idling the main looper runs the tab switch and anything it posted before the test reads the
	 * screen.
	 */
	static void tab(WithdrawChargeActivity host, int id) {
		host.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * This is always the newest popup window, so call it only after the click that opens the
	 * popup.
	 */
	static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Drags a wheel by whole items: up (steps > 0) to the next ones, down to the previous ones. */
	static void roll(View wheel, int steps) {
		// One wheel item is taken as 32 sp. At scaledDensity 1.5 that is 48 px, so steps 3 moves
		// the finger from y 300 to y 156.
		float item = 32 * wheel.getResources().getDisplayMetrics().scaledDensity;
		long now = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 300 - steps * item, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 300 - steps * item, 0));
	}

	/** A card added for the signed-in user through AppService, as AddBankCardActivity sends it. */
	static void addCard(String bank, String number) {
		Map<String, String> map = UserInfo.getUserInfo(RuntimeEnvironment.getApplication());
		// The card is bound straight through the service, each field encrypted as the screen sends
		// it. The id and identification come from the stored user info, so call this only after
		// StandIns.login.
		AppService.addBankCard(map.get("id"), map.get("identification"), encryptAsDoNet(number), encryptAsDoNet(bank),
				encryptAsDoNet("北京市"), encryptAsDoNet("东城区"));
	}

	/** 我的 → 充值及提现, with the balance of the start's summary, once the cards are loaded. */
	static WithdrawChargeActivity withdrawCharge(String balance, int cards) throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.tab_mine).performClick();
		// The screen takes its balance from what MainActivity passes on, so the click waits until
		// the summary has shown it.
		await(() -> texts(main).contains("余额：" + balance + "元"));
		main.findViewById(R.id.withdraw_charge).performClick();
		WithdrawChargeActivity host = next(main, WithdrawChargeActivity.class);
		// Waiting for the bound cards keeps the withdraw tab from reading an empty card list.
		await(() -> host.getMyBankCards().size() == cards);
		return host;
	}

	@Test
	public void addedCardIsTheUsersAndListed() throws Exception {
		StandIns.login("13900000011", "secret");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.tab_mine).performClick();
		main.findViewById(R.id.my_bank_card).performClick();
		MyBankCardActivity cards = next(main, MyBankCardActivity.class);
		cards.findViewById(R.id.btn_add_card).performClick();
		Intent adding = shadowOf(cards).getNextStartedActivityForResult().intent;
		AddBankCardActivity add = Robolectric.buildActivity(AddBankCardActivity.class, adding).setup().get();
		type(add, R.id.username, "张三");
		type(add, R.id.bank_no, "62220202001122");
		View addButton = add.findViewById(R.id.btn_add_card);
		// Name and number alone are not enough; bank and region are also required.
		assertEquals("请填写完整信息", toastAfter(addButton::performClick));

		add.findViewById(R.id.belong_bank).performClick();
		// Three items on from the first bank is the one asserted below.
		roll(popup().findViewById(R.id.select_item), 3);
		popup().findViewById(R.id.confirm_bank).performClick();
		assertEquals("所属银行：中国建设银行", text(add, R.id.belong_bank));
		add.findViewById(R.id.belong_address).performClick();
		View wheels = popup();
		// The city wheel is rolled while the next province shows, then the province is rolled
		// back. The asserted region is what this sequence yields, so keep the order.
		roll(wheels.findViewById(R.id.province), 1);
		roll(wheels.findViewById(R.id.city), 2);
		roll(wheels.findViewById(R.id.province), -1);
		wheels.findViewById(R.id.confirm_address).performClick();
		assertEquals("开户地区：安徽省合肥市", text(add, R.id.belong_address));
		// The 14-digit number is refused once every field is filled; the 16-digit number is
		// accepted.
		assertEquals("请输入正确的银行卡号", toastAfter(addButton::performClick));
		type(add, R.id.bank_no, "6222020200112233");
		assertEquals("添加成功", toastAfter(addButton::performClick));
		assertTrue(add.isFinishing());

		// Robolectric does not pass results between activities built apart, so the result is
		// handed to the list by hand.
		shadowOf(cards).receiveResult(adding, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		await(() -> texts(cards).contains("银行卡号：**** **** **** 2233\n所属银行：中国建设银行"));
		// A freshly built list shows the card too, so it is stored for the user, not only added to
		// the open screen.
		MyBankCardActivity again = Robolectric.setupActivity(MyBankCardActivity.class);
		await(() -> texts(again).contains("银行卡号：**** **** **** 2233\n所属银行：中国建设银行"));
	}

	@Test
	public void withdrawChecksTheLimitsAndLowersTheBalance() throws Exception {
		AppBackend.User user = StandIns.login("13900000012", "secret");
		user.balance = 65.05;
		addCard("中国工商银行", "6222020200111111");
		addCard("中国银行", "6013820800222222");
		WithdrawChargeActivity host = withdrawCharge("65.05", 2);
		tab(host, R.id.rb_withdraw);
		assertEquals("￥65.05元", text(host, R.id.amount));
		assertEquals("中国工商银行(尾号1111)", text(host, R.id.tv_withdraw));
		View withdraw = host.findViewById(R.id.btn_withdraw);
		assertEquals("请输入提现金额", toastAfter(withdraw::performClick));
		type(host, R.id.withdraw_money, "5");
		// 10 is the least accepted amount.
		assertEquals("最少提现10元", toastAfter(withdraw::performClick));
		// Typing more than the balance raises the toast and clamps the field to the balance.
		assertEquals("最多提现：65.05元", toastAfter(() -> type(host, R.id.withdraw_money, "150")));
		assertEquals("65.05", text(host, R.id.withdraw_money));
		type(host, R.id.withdraw_money, "10.03");
		// 65.05 − 10.03 leaves 55.02, shown on screen and held by the backend user.
		assertEquals("操作成功，等待审核", toastAfter(withdraw::performClick));
		assertEquals("￥55.02元", text(host, R.id.amount));
		assertEquals(55.02, user.balance, 0);
		// The upper limit follows the lowered balance, not the amount the screen was opened with.
		assertEquals("最多提现：55.02元", toastAfter(() -> type(host, R.id.withdraw_money, "80")));

		// Leaving the tab and coming back must not restore the starting balance.
		tab(host, R.id.rb_record);
		tab(host, R.id.rb_withdraw);
		assertEquals("￥55.02元", text(host, R.id.amount));
		assertEquals("最多提现：55.02元", toastAfter(() -> type(host, R.id.withdraw_money, "80")));
		host.findViewById(R.id.tv_withdraw).performClick();
		roll(popup().findViewById(R.id.select_item), 2);
		popup().findViewById(R.id.confirm_bank).performClick();
		assertEquals("中国银行(尾号2222)", text(host, R.id.tv_withdraw));
		host.findViewById(R.id.tv_withdraw).performClick();
		popup().findViewById(R.id.update_bank).performClick();
		assertEquals(AddBankCardActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLonePointOrAnUnknownBalanceDoesNotCrashTheAmountCheck() throws Exception {
		AppBackend.User user = StandIns.login("13900000015", "secret");
		user.balance = 65.05;
		WithdrawChargeActivity host = withdrawCharge("65.05", 0);
		tab(host, R.id.rb_withdraw);
		// A lone "." counts as no amount rather than a number that fails to parse.
		type(host, R.id.withdraw_money, ".");
		assertEquals("请输入提现金额", toastAfter(host.findViewById(R.id.btn_withdraw)::performClick));

		// An identification the backend refuses makes the balance request fail.
		user.identification = "expired"; // woken by the payment plugin (no amount), and the balance is refused
		WithdrawChargeActivity woken = Robolectric.buildActivity(WithdrawChargeActivity.class).setup().get();
		tab(woken, R.id.rb_withdraw);
		// With no amount passed in and the balance refused, the screen shows 0.0 and the button
		// stays disabled.
		assertEquals("￥0.0元", text(woken, R.id.amount));
		assertFalse(woken.findViewById(R.id.btn_withdraw).isEnabled());
	}

	@Test
	public void withoutACardTheWheelAddsOneAndAFailedCardListIsTold() throws Exception {
		AppBackend.User user = StandIns.login("13900000013", "secret");
		String signedIn = user.identification;
		user.identification = "expired";
		Intent open = new Intent(RuntimeEnvironment.getApplication(), WithdrawChargeActivity.class).putExtra("amount", "0.00");
		// Opening with a refused identification asks the user to sign in again.
		assertEquals("请重新登录", toastAfter(() -> Robolectric.buildActivity(WithdrawChargeActivity.class, open).setup()));

		user.identification = signedIn;
		WithdrawChargeActivity host = withdrawCharge("0.00", 0);
		tab(host, R.id.rb_withdraw);
		// With no bound card, the label becomes a prompt, and tapping it opens AddBankCardActivity
		// and closes this screen.
		assertEquals("请先绑定银行卡", text(host, R.id.tv_withdraw));
		host.findViewById(R.id.tv_withdraw).performClick();
		assertEquals(AddBankCardActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		assertTrue(host.isFinishing());
	}

	/** Each row of a record list (header first), its cells joined by spaces, the dates left out, sorted. */
	static String rows(ListView list) {
		// getView with no recycled view builds every row, including rows not laid out on screen.
		String[] rows = new String[list.getAdapter().getCount()];
		for (int i = 0; i < rows.length; i++) {
			// Timestamps in yyyy-MM-dd HH:mm:ss form are removed so the expected text does not
			// depend on the clock.
			rows[i] = texts(list.getAdapter().getView(i, null, list)).replace('\n', ' ').replaceAll("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d ", "");
		}
		// Sorting makes the row order irrelevant. Digits sort before Chinese characters, so amount
		// rows come first and the header last.
		Arrays.sort(rows);
		return String.join("\n", rows);
	}

	@Test
	public void recordsListChargesAndWithdrawalsPageByPage() throws Exception {
		AppBackend.User user = StandIns.login("13900000014", "secret");
		user.balance = 100;
		addCard("中国工商银行", "6222020200111111");
		WithdrawChargeActivity host = withdrawCharge("100.00", 1);
		type(host, R.id.charge_money, "20");
		host.findViewById(R.id.btn_charge).performClick();
		// The charge opens the payment step once its order is made. This leaves one unpaid charge
		// in the records.
		await(() -> shadowOf(host).getNextStartedActivity());
		tab(host, R.id.rb_withdraw);
		// Six withdrawals of 11 to 16 take 81 of the 100.
		for (int money = 11; money <= 16; money++) {
			type(host, R.id.withdraw_money, String.valueOf(money));
			assertEquals("操作成功，等待审核", toastAfter(host.findViewById(R.id.btn_withdraw)::performClick));
		}
		MoneyActions office = MoneyActions.of(backend);
		// The first pending withdrawal, 11, is the one shown as 提款成功 below.
		office.approveWithdrawal(office.pendingWithdrawals().get(0));

		tab(host, R.id.rb_record);
		ListView charges = (ListView) host.findViewById(R.id.lv_charge);
		ListView withdrawals = (ListView) host.findViewById(R.id.lv_withdraw);
		// One charge plus the header.
		await(() -> charges.getAdapter().getCount() == 2);
		assertEquals("20.00 未支付 未完成 \n充值金额 支付日期 状态 操作 ", rows(charges));
		// 5 a page: the second page comes when the list is scrolled to its end
		await(() -> {
			// Selecting the end is repeated because the first page may not have arrived yet. 7 is
			// the header plus six withdrawals.
			withdrawals.setSelection(withdrawals.getCount() - 1);
			return withdrawals.getAdapter().getCount() == 7;
		});
		assertEquals("11.00 中国工商银行 提款成功 \n12.00 中国工商银行 审核中 \n13.00 中国工商银行 审核中 \n14.00 中国工商银行 审核中 \n"
				+ "15.00 中国工商银行 审核中 \n16.00 中国工商银行 审核中 \n提现金额 银行 提现日期 状态 ", rows(withdrawals));
	}

	@Test
	public void recordsAskForTheNextPageOnlyOnceTheFirstIsShown() throws Exception {
		StandIns.login("13900000017", "secret").balance = 100;
		addCard("中国工商银行", "6222020200111111");
		WithdrawChargeActivity host = withdrawCharge("100.00", 1);
		Map<String, String> map = host.getMap();
		// Made through the service, bypassing the screen's checks, so the records exist before the
		// tab opens.
		for (int money = 11; money <= 16; money++) {
			AppService.withdraw(map.get("id"), map.get("identification"), encryptAsDoNet(host.getMyBankCards().get(0).getId()),
					encryptAsDoNet(String.valueOf(money)));
		}
		synchronized (backend) { // the first page is still on its way when the list, its header alone, is laid out
			tab(host, R.id.rb_record);
		}
		ListView withdrawals = (ListView) host.findViewById(R.id.lv_withdraw);
		// The header plus a first page of 5.
		await(() -> withdrawals.getAdapter().getCount() == 6);
		Thread.sleep(300); // time for a second page, had one been asked for
		shadowOf(Looper.getMainLooper()).idle();
		// Still 6: the sixth withdrawal was never fetched, because the header alone had reached
		// the list's end before the first page came.
		assertEquals(6, withdrawals.getAdapter().getCount());
	}
}
