package backend;

/** The backend stand-in's actions for account settings, change of phone number, avatar and feedback (AccountSetActivity, UpdateTelephoneActivity, AboutUsActivity). */
final class SettingsActions {
	static void register(AppBackend backend) {
	}
}
