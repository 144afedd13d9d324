package com.ralvivio.xzyd.ui;

import static com.ralvivio.xzyd.Screens.await;
import static com.ralvivio.xzyd.StandIns.backend;
import static com.ralvivio.xzyd.ui.AccountJobsTest.toastAfter;
import static com.ralvivio.xzyd.ui.AccountJobsTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.Screens;
import com.ralvivio.xzyd.StandIns;
import com.ralvivio.xzyd.utils.DataEncryptDecrypt;
import com.ralvivio.xzyd.utils.UserInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.AppBackend;
import backend.SettingsActions;

/** Account settings, change of phone number and feedback, reached from the start's 我的, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	private AppBackend.User user;

	@Before
	public void start() throws Exception {
		StandIns.start();
		user = backend.addUser("13900000011", "secret");
		// 张三 is the name the account settings screen is expected to show.
		user.trueName = "张三";
		StandIns.login("13900000011", "secret");
	}

	@After
	public void stop() {
		StandIns.stop();
	}

	/** The start's 我的 tab, then the entry with the id; the screen it opens. */
	static <T extends Activity> T open(int entry, Class<T> screen) {
		// Goes through the real 我的 tab. Checking the started intent's class first makes a wrong
		// entry id fail here with the class names.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.tab_mine).performClick();
		main.findViewById(entry).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Taps 设置头像, picks the dialog's item and answers the app it starts with the host's result. */
	static String pickPhoto(AccountSetActivity settings, int item, String action, Intent answer) throws Exception {
		settings.findViewById(R.id.set_photo).performClick();
		// Item 1 answers with ACTION_PICK (gallery) and item 0 with ACTION_IMAGE_CAPTURE (camera),
		// as the callers use them.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(action, started.intent.getAction());
		// The answer always arrives as RESULT_OK. The returned string is the toast the screen
		// shows after handling it.
		return toastAfter(() -> shadowOf(settings).receiveResult(started.intent, Activity.RESULT_OK, answer));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void accountSettingsShowTheUserAndUploadANewAvatar() throws Exception {
		AccountSetActivity settings = open(R.id.account_set, AccountSetActivity.class);
		assertTrue(Screens.texts(settings).contains("账户设置\n设置头像\n张三\n13900000011\n"));

		File jpeg = File.createTempFile("gallery", ".jpg");
		// A real 40×30 JPEG on disk, so the gallery answer points at a picture that can be
		// decoded.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		assertEquals("头像修改成功", pickPhoto(settings, 1, Intent.ACTION_PICK, new Intent().setData(Uri.fromFile(jpeg))));
		byte[] uploaded = SettingsActions.avatarOf(user);
		// The upload must start with FF D8, the JPEG start-of-image marker.
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, Arrays.copyOf(uploaded, 2));
		// The stored user info holds values that decryptDoNet turns back into the backend's avatar
		// and the mobile number.
		assertEquals(user.avatar, DataEncryptDecrypt.decryptDoNet(UserInfo.getUserInfo(settings).get("avatar")));
		assertEquals("13900000011", DataEncryptDecrypt.decryptDoNet(UserInfo.getUserInfo(settings).get("mobile")));

		// The camera answer carries its bitmap in the "data" extra rather than as a Uri.
		Intent camera = new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
		assertEquals("头像修改成功", pickPhoto(settings, 0, MediaStore.ACTION_IMAGE_CAPTURE, camera));
		// The camera upload must differ from the gallery one, which proves the second upload
		// replaced it.
		assertFalse(Arrays.equals(uploaded, SettingsActions.avatarOf(user)));
		assertEquals(R.drawable.title_back, ProfileJobsTest.picture(settings, R.id.back));
		// The same file now holds bytes that are not an image. The pick must fail with a toast and
		// leave the stored avatar unchanged.
		Files.write(jpeg.toPath(), "not a picture".getBytes());
		byte[] kept = SettingsActions.avatarOf(user);
		assertEquals("未找到图片，请重新选取照片", pickPhoto(settings, 1, Intent.ACTION_PICK, new Intent().setData(Uri.fromFile(jpeg))));
		assertArrayEquals(kept, SettingsActions.avatarOf(user));
		Files.delete(jpeg.toPath());
	}

	@Test
	public void logoutAsksFirstAndClearsTheStoredUser() throws Exception {
		AccountSetActivity settings = open(R.id.account_set, AccountSetActivity.class);
		settings.findViewById(R.id.exit).performClick();
		assertTrue(Screens.dialogTexts().contains("确定退出登录吗？\n取消\n确定"));
		Screens.viewWithText(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), "取消").performClick();
		// After 取消 no dialog text is left, the screen stays open and the stored mobile is kept.
		assertEquals("", Screens.dialogTexts());
		assertFalse(settings.isFinishing());
		assertFalse(UserInfo.getUserInfo(settings).get("mobile").isEmpty());

		settings.findViewById(R.id.exit).performClick();
		Screens.viewWithText(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		assertTrue(settings.isFinishing());
		// The joined string is empty only when both id and mobile are empty strings.
		assertEquals("", UserInfo.getUserInfo(settings).get("id") + UserInfo.getUserInfo(settings).get("mobile"));
		// A fresh MainActivity shows the logged-out layout, so the logout outlasts this screen.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals(View.VISIBLE, main.findViewById(R.id.logged_out).getVisibility());
	}

	@Test
	public void newNumberGetsACodeAndReplacesTheOldOneWithThePassword() throws Exception {
		AccountSetActivity settings = open(R.id.account_set, AccountSetActivity.class);
		settings.findViewById(R.id.update_phone).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		UpdateTelephoneActivity change = Robolectric.buildActivity(UpdateTelephoneActivity.class, next).setup().get();
		View send = change.findViewById(R.id.btn_send_code), confirm = change.findViewById(R.id.btn_confirm);
		// An empty number is refused before any code is requested.
		assertEquals("请输入新手机号", toastAfter(send::performClick));
		type(change, R.id.phone, "13900000012");
		assertEquals("验证码已发送", toastAfter(send::performClick));
		// The send button stays disabled after a successful send.
		assertFalse(send.isEnabled());
		String code = backend.codeSentTo("13900000012");

		type(change, R.id.verify_code, code);
		// A correct code without a password still counts as incomplete.
		assertEquals("请填写完整信息", toastAfter(confirm::performClick));
		type(change, R.id.et_psd, "wrong");
		// The code is right here, so this toast shows the password is checked on its own.
		assertEquals("登录密码错误", toastAfter(confirm::performClick));
		type(change, R.id.et_psd, "secret");
		// Picks whichever of the two codes cannot be the one sent, so the code check fails for
		// certain.
		type(change, R.id.verify_code, code.equals("111111") ? "222222" : "111111");
		assertEquals("验证码错误", toastAfter(confirm::performClick));
		type(change, R.id.verify_code, code);
		assertEquals("手机号更改成功", toastAfter(confirm::performClick));
		assertTrue(change.isFinishing());

		// The old number must no longer log in with the password, while the new one must.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.telephone, "13900000011");
		type(login, R.id.psd, "secret");
		assertEquals("手机号或密码错误", toastAfter(login.findViewById(R.id.btn_login)::performClick));
		type(login, R.id.telephone, "13900000012");
		assertEquals("登录成功", toastAfter(login.findViewById(R.id.btn_login)::performClick));
		assertEquals("13900000012", DataEncryptDecrypt.decryptDoNet(UserInfo.getUserInfo(login).get("mobile")));
	}

	@Test
	public void feedbackIsSentKeptAndReturnsToTheMenu() throws Exception {
		AboutUsActivity about = open(R.id.about_us, AboutUsActivity.class);
		about.findViewById(R.id.opinion).performClick();
		View send = about.findViewById(R.id.btn_add_card);
		// An empty opinion is refused with this toast.
		assertEquals("还是提点意见吧", toastAfter(send::performClick));
		type(about, R.id.et_opinion, "希望增加分期选项");
		assertEquals("反馈成功，感谢您的反馈", toastAfter(send::performClick));
		// Exactly the typed text reached the backend, once.
		assertEquals(Arrays.asList("希望增加分期选项"), SettingsActions.opinionsOf(user));
		// After success the screen swaps back to the about panel and stays open.
		assertEquals(View.VISIBLE, about.findViewById(R.id.ll_about).getVisibility());
		assertEquals(View.GONE, about.findViewById(R.id.ll_opinion).getVisibility());
		assertFalse(about.isFinishing());
	}

	@Test
	public void feedbackTheBackendNeverGetsClosesTheWaitAndKeepsTheText() throws Exception {
		AboutUsActivity about = open(R.id.about_us, AboutUsActivity.class);
		about.findViewById(R.id.opinion).performClick();
		type(about, R.id.et_opinion, "希望增加分期选项");
		// Port 1 on localhost is expected to refuse the connection, so the send fails.
		System.setProperty("xzyd.server", "http://127.0.0.1:1");
		assertEquals("你的网络出现故障了", toastAfter(about.findViewById(R.id.btn_add_card)::performClick));
		// The wait dialog must be closed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The opinion panel and the typed text stay, so the user can send again.
		assertEquals(View.VISIBLE, about.findViewById(R.id.ll_opinion).getVisibility());
		assertEquals("希望增加分期选项", FundJobsTest.text(about, R.id.et_opinion));
	}
}
