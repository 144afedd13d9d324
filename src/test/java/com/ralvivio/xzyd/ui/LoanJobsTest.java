package com.ralvivio.xzyd.ui;

import static com.ralvivio.xzyd.Screens.await;
import static com.ralvivio.xzyd.Screens.dialogTexts;
import static com.ralvivio.xzyd.Screens.texts;
import static com.ralvivio.xzyd.Screens.viewWithText;
import static com.ralvivio.xzyd.StandIns.backend;
import static com.ralvivio.xzyd.ui.AccountJobsTest.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.StandIns;
import com.ralvivio.xzyd.adapter.RefundNoAdapter;

import java.util.ArrayList;
import java.util.List;

import backend.AppBackend.User;
import backend.LoanActions;
import backend.LoanActions.Instalment;
import backend.LoanActions.Loan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The loan application, the bills, the contract, the instalments and their repayment against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoanJobsTest {
	LoanActions loans;

	@Before
	public void start() throws Exception {
		StandIns.start();
		// Read after StandIns.start(), so it works on the backend this test started.
		loans = LoanActions.of(backend);
	}

	@After
	public void stop() {
		StandIns.stop();
	}

	/** Taps the start's field, picks the row in MyCreditCommonActivity and hands the result back; answers the offered list. */
	static String pick(MainActivity main, int field, int row) {
		main.findViewById(field).performClick();
		IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		MyCreditCommonActivity picker = Robolectric.buildActivity(MyCreditCommonActivity.class, asked.intent).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.lv_datas);
		String offered = texts(list);
		// getChildAt counts only the rows on screen. The picker opens unscrolled, so row must be
		// visible without scrolling.
		list.getChildAt(row).performClick();
		// Robolectric does not hand results back by itself, so the picker's result is passed to
		// the start by hand.
		shadowOf(main).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return offered;
	}

	static List<Double> due(Loan loan) {
		List<Double> money = new ArrayList<Double>();
		for (Instalment one : loan.instalments) {
			money.add(one.money);
		}
		return money;
	}

	static MainActivity opened() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// An empty user_summary means the start has not yet loaded the user. Picks made before
		// that could be reset.
		await(() -> ((TextView) main.findViewById(R.id.user_summary)).length() > 0);
		return main;
	}

	/** Scrolls the list to its row at position, as a finger would, and lets the screen lay it out. */
	static ListView scrolled(ListView list, int position) {
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/** Taps the list's row at position, scrolled into view; answers the row as it is then shown. */
	static View tapRow(ListView list, int position) {
		// A ListView holds views only for its visible rows, so the child index is the position
		// minus the first visible position.
		scrolled(list, position).performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The loan's instalments, opened as 查看详情 opens them, once the backend has said whether a voucher is at hand. */
	static ActivityController<RefundDetailActivity> detail(Loan loan, boolean voucher) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RefundDetailActivity.class).putExtra("loadId", loan.id);
		ActivityController<RefundDetailActivity> screen = Robolectric.buildActivity(RefundDetailActivity.class, intent).setup();
		ListView list = (ListView) screen.get().findViewById(R.id.lv_datas);
		// The rows can arrive before the voucher answer, so both must be awaited before a test
		// relies on either.
		await(() -> list.getCount() > 0 && ((RefundNoAdapter) list.getAdapter()).isCash() == voucher);
		return screen;
	}

	@Test
	public void applicationIsRecordedUnderReviewWithItsInstalments() throws Exception {
		User user = StandIns.login("13900000021", "secret");
		MainActivity main = opened();
		assertEquals("请填写完整信息", toastAfter(main.findViewById(R.id.btn_apply)::performClick));
		assertEquals("首次借款\t1000元\n首次借款\t1500元\n首次借款\t2000元\n首次借款\t2500元\n首次借款\t3000元\n", pick(main, R.id.loan_money, 2));
		assertEquals("1个月\n2个月\n3个月\n4个月\n", pick(main, R.id.loan_term, 3));
		pick(main, R.id.loan_purpose, 0);
		pick(main, R.id.loan_method, 1);
		assertTrue(texts(main).contains("借款金额：2000元\n借款期限：4个月\n借款用途：学费\n还款方式：等额本金"));
		assertEquals("借款申请已提交，请等待审核", toastAfter(main.findViewById(R.id.btn_apply)::performClick));
		Loan first = loans.loans.get(user.id).get(0);
		assertEquals("0", first.status);
		// 500 of principal each month, plus 20, 15, 10 and 5. These are 1% of the 2000, 1500, 1000
		// and 500 still owed.
		assertEquals("[520.0, 515.0, 510.0, 505.0]", due(first).toString());

		MainActivity again = opened();
		// After a first loan, the amounts are labelled 借款金额 instead of 首次借款 and run further. Row 6
		// needs at least seven rows on screen.
		assertTrue(pick(again, R.id.loan_money, 6).startsWith("借款金额\t1000元\n"));
		assertEquals("3个月\n6个月\n9个月\n12个月\n", pick(again, R.id.loan_term, 0));
		pick(again, R.id.loan_purpose, 1);
		pick(again, R.id.loan_method, 0);
		assertEquals("借款申请已提交，请等待审核", toastAfter(again.findViewById(R.id.btn_apply)::performClick));
		Loan second = loans.loans.get(user.id).get(1);
		assertEquals("生活费", second.purpose);
		// Method row 0 pays the principal last: 55 of interest each month, with the 5500 principal
		// added to the third.
		assertEquals("[55.0, 55.0, 5555.0]", due(second).toString());
	}

	@Test
	public void billsPageByTenAndOpenTheContractAndTheDetail() throws Exception {
		User user = StandIns.login("13900000022", "secret");
		user.trueName = "张三";
		user.idCardNo = "110101199901011234";
		Loan lent = loans.add(user, 3000, 4, "学费", "0");
		loans.approve(lent.id);
		loans.reject(loans.add(user, 1000, 2, "其他", "1").id);
		for (int i = 0; i < 9; i++) {
			loans.add(user, 1500, 3, "生活费", "1");
		}
		BillRefundActivity bills = Robolectric.setupActivity(BillRefundActivity.class);
		ListView list = (ListView) bills.findViewById(R.id.lv_datas);
		// Bills load ten at a time. Scrolling to the eleventh row fetches the rest.
		await(() -> list.getCount() == 10);
		// The newest loan comes first. The approved one, added first, lands at position 10, and
		// the rejected one at position 9.
		assertTrue(texts(list.getChildAt(0)).endsWith("审核中\n"));
		assertTrue(texts(scrolled(list, 9)).endsWith("借款失败\n"));
		await(() -> scrolled(list, 10).getCount() == 11);

		View tapped = tapRow(list, 10);
		String row = texts(tapped);
		assertTrue(row, row.contains("还款中\n") && row.contains("0/4\n本金最后还\n") && row.contains("借款合同\n查看详情"));
		tapped.findViewById(R.id.rv_contract).performClick();
		// The contract opens only after its data arrives, so the started activity is awaited.
		Intent contract = await(() -> shadowOf(bills).getNextStartedActivity());
		ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class, contract).setup().get();
		String text = texts(protocol);
		assertTrue(text, text.contains("借款人：张三（身份证号：110101199901011234，手机号：13900000022）\n出借人：学子易贷\n借款金额：3000元\n借款期限：4个月"));
		assertTrue(text, text.contains("还款方式：本金最后还") && text.contains("应还3030.00元（利息30.00元）"));

		tapped.findViewById(R.id.see_detail).performClick();
		Intent detail = shadowOf(bills).getNextStartedActivity();
		assertEquals(RefundDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(lent.id, detail.getStringExtra("loadId"));
	}

	@Test
	public void repaymentUsesTheVoucherOnceAndListsThePaidInstalments() throws Exception {
		User user = StandIns.login("13900000023", "secret");
		user.balance = 3000;
		Loan loan = loans.add(user, 2000, 4, "学费", "1");
		loans.approve(loan.id);
		ListView list = (ListView) detail(loan, true).get().findViewById(R.id.lv_datas);
		assertEquals(4, list.getCount());
		assertTrue(texts(tapRow(list, 0)).contains("520.00\n20.00\n1/4\n未违约\n立即还款"));
		viewWithText(list, "立即还款").performClick();
		assertTrue(dialogTexts().startsWith("需要适用抵用券吗？\n放弃\n使用"));
		// The voucher takes 20 off the 520 due, so 500 leaves the 3000 balance.
		assertEquals("还款成功", toastAfter(viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "使用")::performClick));
		assertEquals(3, list.getCount());
		assertEquals(2500, user.balance, 0);
		assertTrue(user.vouchers.get(0).used);

		RefundDetailActivity again = detail(loan, false).get();
		ListView rows = (ListView) again.findViewById(R.id.lv_datas);
		for (int left = 3; left > 0; left--) {
			int count = left;
			await(() -> rows.getCount() == count);
			// Clears the last dialog so an empty dialogTexts() proves that no voucher question was
			// asked.
			ShadowDialog.reset();
			tapRow(rows, 0);
			assertEquals("还款成功", toastAfter(viewWithText(rows, "立即还款")::performClick));
			// The voucher is already used, so later repayments are made without asking.
			assertEquals("", dialogTexts());
		}
		// 2500 - (515 + 510 + 505) = 970.
		assertEquals(970, user.balance, 0);
		assertEquals("3", loan.status);
		again.findViewById(R.id.rb_yes).performClick();
		// rb_yes swaps in a new list of paid instalments, so the test waits for a list other than
		// rows.
		ListView paid = await(() -> again.findViewById(R.id.lv_datas) != rows ? (ListView) again.findViewById(R.id.lv_datas) : null);
		await(() -> paid.getCount() == 4);
		assertTrue(texts(tapRow(paid, 3)).contains("505.00\n5.00\n4/4\n未违约"));
	}

	/** Taps the row, then lets the list draw its rows anew, as a change of its data makes it; answers the row then shown. */
	static String tappedAndRedrawn(ListView list, int position) {
		tapRow(list, position);
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		return texts(list.getChildAt(position - list.getFirstVisiblePosition()));
	}

	@Test
	public void aTappedInstalmentStaysOpenWhenTheListIsDrawnAgain() throws Exception {
		User user = StandIns.login("13900000025", "secret");
		Loan loan = loans.add(user, 2000, 4, "学费", "1");
		loans.approve(loan.id);
		// Setting paidDate directly marks the first instalment as paid without a repayment, which
		// leaves three unpaid.
		loan.instalments.get(0).paidDate = loan.instalments.get(0).dueDate;
		RefundDetailActivity screen = Robolectric.buildActivity(RefundDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RefundDetailActivity.class).putExtra("loadId", loan.id)).setup().get();
		ListView unpaid = (ListView) screen.findViewById(R.id.lv_datas);
		await(() -> unpaid.getCount() == 3);
		assertTrue(tappedAndRedrawn(unpaid, 1).contains("3/4\n未违约\n立即还款"));
		screen.findViewById(R.id.rb_yes).performClick();
		ListView paid = await(() -> screen.findViewById(R.id.lv_datas) != unpaid ? (ListView) screen.findViewById(R.id.lv_datas) : null);
		await(() -> paid.getCount() == 1);
		assertTrue(tappedAndRedrawn(paid, 0).contains("1/4\n未违约"));
	}

	@Test
	public void shortBalanceAnswersTheShortfallAndUnpaidPagesByTen() throws Exception {
		User user = StandIns.login("13900000024", "secret");
		user.balance = 30;
		Loan loan = loans.add(user, 6000, 12, "培训考证", "0");
		loans.approve(loan.id);
		ActivityController<RefundDetailActivity> screen = detail(loan, true);
		ListView list = (ListView) screen.get().findViewById(R.id.lv_datas);
		assertEquals(10, list.getCount());
		await(() -> scrolled(list, 9).getCount() == 12);
		ShadowDialog.reset();
		// Resuming must neither show a dialog nor drop the pages already loaded.
		screen.pause().resume();
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12, list.getCount());

		tapRow(list, 0);
		viewWithText(list, "立即还款").performClick();
		// The first instalment is 60, which is 1% of 6000 with the principal last. Without the
		// voucher, 60 - 30 leaves 30 short.
		assertEquals("账户余额不足！还需要充值：30.0元",
				toastAfter(viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "放弃")::performClick));
		viewWithText(list, "立即还款").performClick();
		// With the voucher, 60 - 20 = 40 is due and 10 is still short. A failed repayment leaves
		// the balance, the voucher and the list as they were.
		assertEquals("账户余额不足！还需要充值：10.0元",
				toastAfter(viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "使用")::performClick));
		assertEquals(12, list.getCount());
		assertEquals(30, user.balance, 0);
		assertFalse(user.vouchers.get(0).used);
	}
}
