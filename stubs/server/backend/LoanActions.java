package backend;

import static backend.AppBackend.ok;
import static backend.AppBackend.refuse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The backend stand-in's actions for loans, bills, the contract, instalments and repayment (MainActivity's 借款 tab,
 * BillRefundActivity, RefundDetailActivity). A loan is recorded 审核中 with its instalments, computed at a monthly rate
 * of 1% (本金最后还: interest each month, the principal with the last; 等额本金: equal principal plus the interest on
 * what is left); approving or rejecting it is the back office's step: {@link #approve} and {@link #reject}.
 * Repayment takes the instalment from User.balance, less the cash voucher if one is used.
 */
public final class LoanActions {
	static final double RATE = 0.01;
	static final Map<AppBackend, LoanActions> all = new WeakHashMap<AppBackend, LoanActions>();
	static final String[] TYPES = { "本金最后还", "等额本金" };

	/** A loan: Status 0 审核中, 1 还款中, 2 借款失败, 3 还款成功; RepaymentType 0 本金最后还, 1 等额本金. */
	public static class Loan {
		public String id, status = "0", repaymentType, purpose, createTime;
		public int money, term;
		public AppBackend.User user;
		public final List<Instalment> instalments = new ArrayList<Instalment>();
	}

	/** One instalment of a loan: what is due (principal and interest) and when. */
	public static class Instalment {
		public String id, dueDate, paidDate;
		public int number;
		public double money, interest;
		public Loan loan;
	}

	/** The loans of each user (by user id), newest last. */
	public final Map<String, List<Loan>> loans = new LinkedHashMap<String, List<Loan>>();
	int ids;

	static void register(AppBackend backend) {
		LoanActions actions = new LoanActions();
		all.put(backend, actions);
		backend.on("applyloan", true, actions::apply);
		backend.on("loanrecord", true, actions::record);
		backend.on("loanprotocol", true, actions::protocol);
		backend.on("refunddetail", true, actions::detail);
		backend.on("repaymentcheckcashvoucher", true, r -> {
			AppBackend.Voucher voucher = voucher(r.user, null);
			return ok("").put("IsHaveCashVoucher", voucher != null).put("Id", voucher == null ? "" : voucher.id);
		});
		backend.on("rightnowrefund", true, actions::refund);
	}

	/** The loans of this backend. */
	public static LoanActions of(AppBackend backend) {
		return all.get(backend);
	}

	JSONObject apply(AppBackend.Request r) throws Exception {
		if (!r.get("money").matches("\\d+") || !r.get("term").matches("\\d+") || r.get("purpose").isEmpty()
				|| !r.get("repaymentType").matches("[01]")) {
			return refuse("请填写完整信息");
		}
		add(r.user, Integer.parseInt(r.get("money")), Integer.parseInt(r.get("term")), r.get("purpose"), r.get("repaymentType"));
		return ok("借款申请已提交，请等待审核");
	}

	/** Records a loan 审核中 with its instalments, one a month from today. */
	public Loan add(AppBackend.User user, int money, int term, String purpose, String repaymentType) {
		Loan loan = new Loan();
		loan.id = String.valueOf(++ids);
		loan.user = user;
		loan.money = money;
		loan.term = term;
		loan.purpose = purpose;
		loan.repaymentType = repaymentType;
		loan.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		Calendar due = Calendar.getInstance();
		for (int i = 1; i <= term; i++) {
			Instalment one = new Instalment();
			one.id = loan.id + "-" + i;
			one.number = i;
			one.loan = loan;
			double left = "1".equals(repaymentType) ? money - (double) money * (i - 1) / term : money;
			double principal = "1".equals(repaymentType) ? (double) money / term : i == term ? money : 0;
			one.interest = cents(left * RATE);
			one.money = cents(principal + one.interest);
			due.add(Calendar.MONTH, 1);
			one.dueDate = day(due.getTime());
			loan.instalments.add(one);
		}
		if (!loans.containsKey(user.id)) {
			loans.put(user.id, new ArrayList<Loan>());
		}
		loans.get(user.id).add(loan);
		user.hasLoan = true;
		return loan;
	}

	/** The back office approves the loan: it is lent and to be repaid (还款中). */
	public void approve(String loanId) {
		find(loanId).status = "1";
	}

	/** The back office turns the loan down (借款失败). */
	public void reject(String loanId) {
		find(loanId).status = "2";
	}

	Loan find(String loanId) {
		for (List<Loan> list : loans.values()) {
			for (Loan loan : list) {
				if (loan.id.equals(loanId)) {
					return loan;
				}
			}
		}
		throw new IllegalArgumentException("no loan " + loanId);
	}

	Loan mine(AppBackend.Request r) {
		for (Loan loan : loans.containsKey(r.user.id) ? loans.get(r.user.id) : new ArrayList<Loan>()) {
			if (loan.id.equals(r.get("loadId"))) {
				return loan;
			}
		}
		return null;
	}

	/** The user's loans, newest first, a page of pageSize. */
	JSONObject record(AppBackend.Request r) throws Exception {
		List<Loan> list = new ArrayList<Loan>(loans.containsKey(r.user.id) ? loans.get(r.user.id) : new ArrayList<Loan>());
		Collections.reverse(list);
		JSONArray data = new JSONArray();
		for (Loan loan : page(list, r)) {
			int paid = 0;
			String next = "";
			for (Instalment one : loan.instalments) {
				if (one.paidDate != null) {
					paid++;
				} else if (next.isEmpty()) {
					next = one.dueDate;
				}
			}
			data.put(new JSONObject().put("Id", loan.id).put("CreateTime", loan.createTime).put("AlreadyAmortization", String.valueOf(paid))
					.put("TotalAmortization", String.valueOf(loan.term)).put("RepaymentType", loan.repaymentType)
					.put("RepaymentDate", next).put("Status", loan.status));
		}
		return ok("").put("data", data);
	}

	/** The loan's instalments, state 0 未还 or 1 已还, a page of pageSize. */
	JSONObject detail(AppBackend.Request r) throws Exception {
		Loan loan = mine(r);
		if (loan == null) {
			return refuse("没有这笔借款");
		}
		List<Instalment> list = new ArrayList<Instalment>();
		for (Instalment one : loan.instalments) {
			if ((one.paidDate != null) == "1".equals(r.get("state"))) {
				list.add(one);
			}
		}
		JSONArray data = new JSONArray();
		String today = day(new Date());
		for (Instalment one : page(list, r)) {
			boolean late = (one.paidDate == null ? today : one.paidDate).compareTo(one.dueDate) > 0;
			data.put(new JSONObject().put("Id", one.id).put("RepaymentTime", one.dueDate).put("RepaymentMoney", money(one.money))
					.put("Interest", money(one.interest)).put("CurrentAmortization", String.valueOf(one.number))
					.put("TotalAmortization", String.valueOf(loan.term)).put("BreakContract", late ? "已违约" : "未违约"));
		}
		return ok("").put("data", data);
	}

	/** Pays the instalment from the balance, less the cash voucher when one is named; a short balance is answered with the shortfall. */
	JSONObject refund(AppBackend.Request r) throws Exception {
		Instalment one = null;
		for (Loan loan : loans.containsKey(r.user.id) ? loans.get(r.user.id) : new ArrayList<Loan>()) {
			for (Instalment each : loan.instalments) {
				one = each.id.equals(r.get("refundId")) ? each : one;
			}
		}
		if (one == null || !"1".equals(one.loan.status)) {
			return refuse("该笔借款不在还款中");
		}
		if (one.paidDate != null) {
			return refuse("该期已还款");
		}
		AppBackend.Voucher voucher = null;
		if (!r.get("cashVoucherId").isEmpty() && (voucher = voucher(r.user, r.get("cashVoucherId"))) == null) {
			return refuse("抵用券不可用");
		}
		double due = cents(Math.max(0, one.money - (voucher == null ? 0 : voucher.amount)));
		if (r.user.balance < due) {
			return ok("").put("IsNeedCharge", true).put("NeedCharge", cents(due - r.user.balance));
		}
		r.user.balance = cents(r.user.balance - due);
		one.paidDate = day(new Date());
		if (voucher != null) {
			voucher.used = true;
		}
		boolean done = true;
		for (Instalment each : one.loan.instalments) {
			done &= each.paidDate != null;
		}
		if (done) {
			one.loan.status = "3";
		}
		return ok("还款成功").put("IsNeedCharge", false);
	}

	/** The loan's contract, written from the loan and its borrower. */
	JSONObject protocol(AppBackend.Request r) throws Exception {
		Loan loan = mine(r);
		if (loan == null || !loan.status.matches("[13]")) {
			return refuse("该笔借款没有合同");
		}
		StringBuilder text = new StringBuilder("学子易贷借款合同\n合同编号：XZYD" + loan.id + "\n借款人：" + loan.user.trueName + "（身份证号："
				+ loan.user.idCardNo + "，手机号：" + loan.user.mobile + "）\n出借人：学子易贷\n借款金额：" + loan.money + "元\n借款期限："
				+ loan.term + "个月\n借款用途：" + loan.purpose + "\n还款方式：" + TYPES[Integer.parseInt(loan.repaymentType)] + "\n月利率："
				+ (int) (RATE * 100) + "%\n签订日期：" + loan.createTime.substring(0, 10) + "\n还款计划：\n");
		for (Instalment one : loan.instalments) {
			text.append("第" + one.number + "期 " + one.dueDate + " 应还" + money(one.money) + "元（利息" + money(one.interest) + "元）\n");
		}
		return ok(text.append("借款人应按期足额还款，逾期将产生违约金并影响信用记录。").toString());
	}

	/** The user's unused voucher of that id, or the first unused one when id is null. */
	static AppBackend.Voucher voucher(AppBackend.User user, String id) {
		for (AppBackend.Voucher voucher : user.vouchers) {
			if (!voucher.used && (id == null || voucher.id.equals(id))) {
				return voucher;
			}
		}
		return null;
	}

	static <T> List<T> page(List<T> list, AppBackend.Request r) {
		int num = r.get("pageNum").matches("\\d+") ? Math.max(1, Integer.parseInt(r.get("pageNum"))) : 1;
		int size = r.get("pageSize").matches("\\d+") ? Math.max(1, Integer.parseInt(r.get("pageSize"))) : 10;
		int from = Math.min(list.size(), (num - 1) * size);
		return list.subList(from, Math.min(list.size(), from + size));
	}

	static double cents(double value) {
		return Math.round(value * 100) / 100.0;
	}

	static String money(double value) {
		return String.format("%.2f", value);
	}

	static String day(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}
