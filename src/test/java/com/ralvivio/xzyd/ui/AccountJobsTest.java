package com.ralvivio.xzyd.ui;

import static com.ralvivio.xzyd.Screens.await;
import static com.ralvivio.xzyd.StandIns.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.Screens;
import com.ralvivio.xzyd.StandIns;
import com.ralvivio.xzyd.utils.DataEncryptDecrypt;
import com.ralvivio.xzyd.utils.UserInfo;

import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Registration, sign-in and passwords against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * The servers are started fresh for each test, so users and sent codes never carry over.
	 */
	@Before
	public void start() throws Exception {
		StandIns.start();
	}

	@After
	public void stop() {
		StandIns.stop();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String toastAfter(Runnable action) throws Exception {
		// Clearing first stops an older toast from satisfying await; the call returns the first
		// toast that appears after action.
		ShadowToast.reset();
		action.run();
		return await(ShadowToast::getTextOfLatestToast);
	}

	@Test
	public void registerChecksTheNumberSendsTheCodeAndGivesTheGift() throws Exception {
		backend.addUser("13900000001", "secret");
		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
		Button sendCode = (Button) register.findViewById(R.id.send_code);
		// Typing a registered number is enough to trigger the check: it shows the toast and keeps
		// the send button disabled, with no click.
		assertEquals("该手机号已注册", toastAfter(() -> type(register, R.id.telephone, "13900000001")));
		assertFalse(sendCode.isEnabled());
		type(register, R.id.telephone, "13900000002");
		// The new number's check runs in the background, so the test waits for the button to
		// become enabled.
		await(sendCode::isEnabled);

		assertEquals("验证码已发送", toastAfter(sendCode::performClick));
		assertTrue(sendCode.getText().toString().endsWith("秒后重发"));
		assertFalse(sendCode.isEnabled());
		type(register, R.id.qq, "12345");
		type(register, R.id.psd, "mypass");
		// The code field is still empty at this point, which gives the incomplete-info toast.
		assertEquals("请填写完整信息", toastAfter(register.findViewById(R.id.btn_register)::performClick));
		String code = backend.codeSentTo("13900000002");
		// This picks a six-digit code that is surely different from the one sent.
		type(register, R.id.cet_code, code.equals("111111") ? "222222" : "111111");
		assertEquals("验证码错误", toastAfter(register.findViewById(R.id.btn_register)::performClick));
		type(register, R.id.cet_code, code);
		assertEquals("注册成功，已赠送20元抵用券", toastAfter(register.findViewById(R.id.btn_register)::performClick));
		assertTrue(register.isFinishing());
		assertEquals(20, backend.users.get("13900000002").vouchers.get(0).amount, 0);

		RegisterActivity again = Robolectric.setupActivity(RegisterActivity.class);
		// The send button stays disabled for a registered number, so the code is requested from
		// the backend directly. The duplicate must then be caught at submit.
		backend.sendCode("13900000002");
		type(again, R.id.telephone, "13900000002");
		type(again, R.id.cet_code, backend.codeSentTo("13900000002"));
		type(again, R.id.qq, "12345");
		type(again, R.id.psd, "other");
		assertEquals("该手机号已注册", toastAfter(again.findViewById(R.id.btn_register)::performClick));
	}

	@Test
	public void loginStoresTheUserAndTheStartShowsTheirSummary() throws Exception {
		backend.addUser("13900000003", "secret").balance = 88.5;
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.telephone, "13900000003");
		type(login, R.id.psd, "wrong");
		assertEquals("手机号或密码错误", toastAfter(login.findViewById(R.id.btn_login)::performClick));
		assertFalse(login.isFinishing());
		type(login, R.id.psd, "secret");
		login.findViewById(R.id.btn_login).performClick();
		await(login::isFinishing);
		// The mobile is stored encrypted and must decrypt to the number typed.
		assertEquals("13900000003", DataEncryptDecrypt.decryptDoNet(UserInfo.getUserInfo(login).get("mobile")));

		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.tab_mine).performClick();
		// The balance is shown with two decimals: 88.5 appears as 88.50.
		await(() -> Screens.texts(main).contains("余额：88.50元    资料已完善0%"));
		assertTrue(Screens.texts(main).contains("我的银行卡"));
		assertEquals(android.view.View.GONE, main.findViewById(R.id.logged_out).getVisibility());
	}

	/** 忘记密码/修改密码: the code sent to the number, then the new password; the answer's toast. */
	static String newPassword(ForgetPsdActivity page, String mobile, String password) throws Exception {
		// The page requires a code sent to that number before it accepts the new password.
		type(page, R.id.phone, mobile);
		assertEquals("验证码已发送", toastAfter(page.findViewById(R.id.btn_send_code)::performClick));
		type(page, R.id.verify_code, backend.codeSentTo(mobile));
		type(page, R.id.et_psd, password);
		return toastAfter(page.findViewById(R.id.btn_confirm)::performClick);
	}

	@Test
	public void forgottenPasswordIsReplacedWithTheSmsCode() throws Exception {
		backend.addUser("13900000004", "old");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.forget_psd).performClick();
		Intent forget = shadowOf(login).getNextStartedActivity();
		ForgetPsdActivity reset = Robolectric.buildActivity(ForgetPsdActivity.class, forget).setup().get();
		assertEquals("密码修改成功", newPassword(reset, "13900000004", "new"));

		type(login, R.id.telephone, "13900000004");
		type(login, R.id.psd, "old");
		// After the change, the old password is refused.
		assertEquals("手机号或密码错误", toastAfter(login.findViewById(R.id.btn_login)::performClick));
		type(login, R.id.psd, "new");
		login.findViewById(R.id.btn_login).performClick();
		await(login::isFinishing);
	}

	@Test
	public void accountSettingsChangePasswordKeepsTheSession() throws Exception {
		StandIns.login("13900000005", "secret");
		AccountSetActivity settings = Robolectric.setupActivity(AccountSetActivity.class);
		settings.findViewById(R.id.update_psd).performClick();
		Intent change = shadowOf(settings).getNextStartedActivity();
		assertEquals(ForgetPsdActivity.class.getName(), change.getComponent().getClassName());
		ForgetPsdActivity psd = Robolectric.buildActivity(ForgetPsdActivity.class, change).setup().get();
		assertEquals("密码修改成功", newPassword(psd, "13900000005", "new"));
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.tab_mine).performClick();
		// The stored session survives the password change; the summary loads with no new sign-in.
		await(() -> Screens.texts(main).contains("余额：0.00元"));
	}

	@Test
	public void clientButtonOpensTheBackendsChatPage() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.client).performClick();
		Intent chat = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, chat.getAction());
		// The \A delimiter makes next() return the whole page as one token.
		Scanner page = new Scanner(new URL(chat.getDataString()).openStream(), "UTF-8").useDelimiter("\\A");
		assertTrue(page.next().contains("学子易贷在线客服"));
	}
}
