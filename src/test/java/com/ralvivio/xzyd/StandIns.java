package com.ralvivio.xzyd;

import android.widget.TextView;

import com.ralvivio.xzyd.ui.LoginActivity;
import com.welsalia.plugin.constants.Constants;

import backend.AppBackend;
import backend.MoneyActions;
import gateway.PaymentGateway;

import org.robolectric.Robolectric;

/** Starts the stand-in servers and points the app's settings at them, for the tests and the start runner. */
public final class StandIns {
	public static AppBackend backend;
	public static PaymentGateway gateway;
	public static faceid.FaceId faceId;

	public static void start() throws Exception {
		backend = new AppBackend();
		String server = backend.start();
		// The app reads its server and chat addresses from these properties, so start must run
		// before any activity is built.
		System.setProperty("xzyd.server", server);
		System.setProperty("xzyd.chat", server + "/Chat/Index.aspx");
		gateway = new PaymentGateway();
		// The merchant is registered with the code and key from MoneyActions before the gateway
		// starts.
		gateway.merchants.put(MoneyActions.MERCHANT_CODE, new PaymentGateway.Merchant(MoneyActions.MERCHANT_KEY, "学子易贷", "010"));
		String pay = gateway.start();
		Constants.mobilePayUrl = pay + "/MobilePay";
		Constants.expressAgreementUrl = pay + "/express_agreement.html";
		faceId = new faceid.FaceId();
		com.ralvivio.xzyd.faceplusplus.Util.API_HOST = faceId.start();
	}

	public static void stop() {
		backend.stop();
		gateway.stop();
		faceId.stop();
		// Only the properties are cleared. The Constants URLs and API_HOST keep their values until
		// the next start overwrites them.
		System.clearProperty("xzyd.server");
		System.clearProperty("xzyd.chat");
	}

	/** A registered user, signed in through LoginActivity. */
	public static AppBackend.User login(String mobile, String password) throws Exception {
		// An existing user is reused as it stands, so password must match the one it was added
		// with; otherwise the login never finishes and await times out.
		AppBackend.User user = backend.users.containsKey(mobile) ? backend.users.get(mobile) : backend.addUser(mobile, password);
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((TextView) login.findViewById(R.id.telephone)).setText(mobile);
		((TextView) login.findViewById(R.id.psd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// LoginActivity finishes only on success; a wrong password leaves it open with a toast.
		Screens.await(login::isFinishing);
		return user;
	}
}
