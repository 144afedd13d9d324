package backend;

/** The backend stand-in's actions for profile verification: my data, ID card pictures, face check, my info, carrier and Taobao data (MyDataActivity, the faceplusplus screens, MyInfoActivity, TelephoneVerifyActivity, ResetServerPsdActivity, TaoBaoVerifyActivity). */
final class ProfileActions {
	static void register(AppBackend backend) {
	}
}
