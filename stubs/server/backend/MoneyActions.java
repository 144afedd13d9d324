package backend;

/** The backend stand-in's actions for bank cards, recharge, withdrawals and their records (AddBankCardActivity, MyBankCardActivity, WithdrawChargeActivity and its fragments). */
final class MoneyActions {
	static void register(AppBackend backend) {
	}
}
