package backend;

/** The backend stand-in's actions for student-welfare fund applications (WelfareFragment, ThreeCommonActivity, ComeTrueSecondActivity). */
final class FundActions {
	static void register(AppBackend backend) {
	}
}
