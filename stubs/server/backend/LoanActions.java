package backend;

/** The backend stand-in's actions for loans, bills, the contract, instalments and repayment (MainActivity's 借款 tab, BillRefundActivity, RefundDetailActivity). */
final class LoanActions {
	static void register(AppBackend backend) {
	}
}
