package com.ralvivio.xzyd.ui;

import static com.ralvivio.xzyd.Screens.await;
import static com.ralvivio.xzyd.Screens.texts;
import static com.ralvivio.xzyd.StandIns.backend;
import static com.ralvivio.xzyd.ui.AccountJobsTest.toastAfter;
import static com.ralvivio.xzyd.ui.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.StandIns;
import com.ralvivio.xzyd.faceplusplus.IDCardActivity;
import com.ralvivio.xzyd.faceplusplus.IDCardResultActivity;
import com.ralvivio.xzyd.faceplusplus.IDCardScanActivity;
import com.ralvivio.xzyd.faceplusplus.LivenessResultActivity;
import com.ralvivio.xzyd.faceplusplus.MainActivity2;
import com.ralvivio.xzyd.faceplusplus.bean.IDCardBean;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AppBackend.User;
import backend.ProfileActions;
import faceid.FaceId;

/** My data, the ID card and face check, my info, and the carrier and Taobao data, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
	/**
	 * The front's printed text up to the number. Tests append either the full ID or a number one
	 * digit short.
	 */
	static final String FRONT = "姓名 张小明\n性别 男 民族 汉\n出生 1998年5月12日\n住址 北京市东城区东华门街道1号\n公民身份号码 ";
	/**
	 * 18 characters. The 17-digit version is refused as a wrong ID number.
	 */
	static final String ID = "110101199805120014";

	@Before
	public void start() throws Exception {
		StandIns.start();
	}

	@After
	public void stop() {
		StandIns.stop();
	}

	/** 我的 → 我的资料, with the backend's progress. */
	static MyDataActivity myData() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.tab_mine).performClick();
		// The tab is clicked only after the progress has loaded, so 我的资料 opens with it.
		await(() -> texts(main).contains("资料已完善"));
		main.findViewById(R.id.my_data).performClick();
		return Robolectric.buildActivity(MyDataActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** 我的资料, once the Taobao state has come: the step it opens. */
	static Intent next(MyDataActivity myData) throws Exception {
		// The button does nothing until the Taobao state has arrived, so the click is repeated
		// until an activity is started.
		return await(() -> {
			myData.findViewById(R.id.btn_my_info).performClick();
			return shadowOf(myData).getNextStartedActivity();
		});
	}

	static int picture(Activity activity, int id) {
		// Pictures are compared by the resource id their drawable was created from.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** A face: the person's 16 x 16 features (seeded), each half the other person's when other differs. */
	static BufferedImage face(BufferedImage picture, int left, int top, int w, int h, long person, long other) {
		Random a = new Random(person), b = new Random(other);
		int[] cells = new int[256];
		for (int i = 0; i < cells.length; i++) {
			// Each cell is the mean of the two people's values: 200 and 100 give 150. When person
			// equals other, the cell is that person's own value.
			cells[i] = (a.nextInt(256) + b.nextInt(256)) / 2;
		}
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Each pixel maps onto the 16 × 16 grid. With h 280, y 279 gives row 279 × 16 /
				// 280 = 15. Multiplying by 0x010101 repeats the gray into R, G and B: 150 becomes
				// 0x969696.
				picture.setRGB(left + x, top + y, cells[y * 16 / h * 16 + x * 16 / w] * 0x010101);
			}
		}
		return picture;
	}

	/** A photo of an ID card: its printed text, and the holder's face where the front has the portrait. */
	static BufferedImage card(String text, long holder) {
		BufferedImage card = new BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB);
		FaceId.print(card, text);
		// Holder 0 means no portrait, as used for the back. The portrait spans 384–608 by 40–320,
		// inside the 640 × 400 card.
		return holder == 0 ? card : face(card, 384, 40, 224, 280, holder, holder);
	}

	static BufferedImage selfie(long person, long other) {
		return face(new BufferedImage(240, 300, BufferedImage.TYPE_INT_RGB), 0, 0, 240, 300, person, other);
	}

	/** The camera app, as the host answers it: the picture saved where the activity asked. */
	static void camera(Activity activity, BufferedImage picture) throws Exception {
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The picture goes to the file named in EXTRA_OUTPUT, so the result carries no data.
		ImageIO.write(picture, "jpg", new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** One side photographed through IDCardScanActivity, until the OCR has answered. */
	static void scan(IDCardActivity idCard, int side, BufferedImage card) throws Exception {
		// The count taken before the tap makes the wait need a new OCR answer rather than an
		// earlier one.
		int answered = StandIns.faceId.answered;
		idCard.findViewById(side).performClick();
		Intent intent = shadowOf(idCard).getNextStartedActivity();
		IDCardScanActivity scan = Robolectric.buildActivity(IDCardScanActivity.class, intent).setup().get();
		camera(scan, card);
		// The scan's result is handed back by hand, as Robolectric does not pass it between built
		// activities.
		shadowOf(idCard).receiveResult(intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		View bar = idCard.findViewById(R.id.sfz_layout_progressbarRel);
		await(() -> StandIns.faceId.answered > answered && bar.getVisibility() == View.GONE);
	}

	/** 识别, once the OCR has read the front: the face check, or null. */
	static Intent recognise(IDCardActivity idCard) {
		idCard.findViewById(R.id.sfz_layout_shibieBtn).performClick();
		// Null when nothing was started, for example after a wrong-number toast.
		return shadowOf(idCard).getNextStartedActivity();
	}

	/** The card's holder photographed, then the face check with the selfie: its result page. */
	static LivenessResultActivity faceCheck(Intent faceCheck, BufferedImage selfie) throws Exception {
		MainActivity2 check = Robolectric.buildActivity(MainActivity2.class, faceCheck).setup().get();
		camera(check, selfie);
		Intent result = await(() -> shadowOf(check).getNextStartedActivity());
		return Robolectric.buildActivity(LivenessResultActivity.class, result).setup().get();
	}

	/** A row of MyCreditCommonActivity picked for the view's request. */
	static void pick(Activity activity, int view, int row) {
		activity.findViewById(view).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		MyCreditCommonActivity list = Robolectric.buildActivity(MyCreditCommonActivity.class, intent).setup().get();
		((ListView) list.findViewById(R.id.lv_datas)).getChildAt(row).performClick();
		shadowOf(activity).receiveResult(intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/** My info with education and grade saved: the carrier step. */
	static Intent saved(MyInfoActivity info) throws Exception {
		// Row 1 and row 2 are saved as 本科 and 大三.
		pick(info, R.id.education, 1);
		pick(info, R.id.grade, 2);
		info.findViewById(R.id.btn_save).performClick();
		return await(() -> shadowOf(info).getNextStartedActivity());
	}

	/** 我的资料 saved: the carrier step it opens. */
	static TelephoneVerifyActivity carrierStep(MyInfoActivity info) throws Exception {
		return Robolectric.buildActivity(TelephoneVerifyActivity.class, saved(info)).setup().get();
	}

	@Test
	public void myDataShowsTheProgressAndOpensTheStepDue() throws Exception {
		User user = StandIns.login("13900000011", "secret");
		MyDataActivity myData = myData();
		// The picture shows progress: zero, twenty_five after the face check, and hundred once
		// carrier and Taobao are done.
		assertEquals(R.drawable.zero, picture(myData, R.id.iv1_pic));
		Intent next = next(myData);
		assertEquals(IDCardActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isfaceid", false));

		user.faceChecked = true;
		myData = myData();
		assertEquals(R.drawable.twenty_five, picture(myData, R.id.iv1_pic));
		next = next(myData);
		assertEquals(MyInfoActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isTaobao", false));

		user.jxlChecked = user.taobaoChecked = true;
		MyDataActivity locked = myData();
		assertEquals(R.drawable.hundred, picture(locked, R.id.iv1_pic));
		// The lock toast only comes once the state has loaded, so the tap is repeated until it
		// shows.
		await(() -> {
			locked.findViewById(R.id.btn_my_info).performClick();
			return ShadowToast.showedToast("资料更新已锁定");
		});
	}

	@Test
	public void idCardSidesAreUploadedAndReadAndTheNumberChecked() throws Exception {
		User user = StandIns.login("13900000012", "secret");
		IDCardActivity idCard = Robolectric.buildActivity(IDCardActivity.class, next(myData())).setup().get();
		// A blank picture fails recognition and leaves the back logo invisible.
		scan(idCard, R.id.sfz_layout_backImage, new BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB));
		assertTrue(ShadowToast.showedToast("识别失败，请点击重新识别！"));
		assertEquals(View.INVISIBLE, idCard.findViewById(R.id.sfz_layout_backLogo).getVisibility());
		scan(idCard, R.id.sfz_layout_frontImage, card(FRONT + "11010119980512001", 7));
		recognise(idCard);
		assertEquals("身份证号不正确，请确认", ShadowToast.getTextOfLatestToast());

		scan(idCard, R.id.sfz_layout_backImage, card("签发机关 北京市公安局东城分局\n有效期限 2015.05.12-2025.05.12", 0));
		scan(idCard, R.id.sfz_layout_frontImage, card(FRONT + ID, 7));
		Intent faceCheck = recognise(idCard);
		assertEquals(MainActivity2.class.getName(), faceCheck.getComponent().getClassName());
		IDCardBean bean = (IDCardBean) faceCheck.getSerializableExtra("key_idcard");
		assertEquals("张小明 " + ID + " 1998年5月12日 北京市公安局东城分局", bean.name + " " + bean.id_card_number + " " + bean.birthday + " " + bean.officeAdress);
		// Waits until both uploads, keyed "1" and "17", have reached the backend.
		await(() -> ProfileActions.of(backend).pictures.get(user.id).keySet().containsAll(Arrays.asList("1", "17")));

		IDCardResultActivity result = Robolectric.buildActivity(IDCardResultActivity.class, faceCheck).setup().get();
		assertTrue(texts(result).contains("姓名: 张小明   民族: 汉   性别: 男\n地址: 北京市东城区东华门街道1号\n生日: 1998年5月12日\n号码: " + ID));
	}

	@Test
	public void theCardHoldersFacePassesRecordsTheCheckAndOpensMyInfo() throws Exception {
		User user = StandIns.login("13900000013", "secret");
		MyDataActivity myData = myData();
		IDCardActivity idCard = Robolectric.buildActivity(IDCardActivity.class, next(myData)).setup().get();
		scan(idCard, R.id.sfz_layout_frontImage, card(FRONT + ID, 7));
		LivenessResultActivity result = faceCheck(recognise(idCard), selfie(7, 7));
		assertTrue(texts(result).contains("验证成功\n下一步"));
		Canvas chart = new Canvas();
		result.findViewById(R.id.cylinder).draw(chart);
		StringBuilder drawn = new StringBuilder();
		for (int i = 0; i < shadowOf(chart).getTextHistoryCount(); i++) {
			// A label drawn with a text scale of 0 or below is marked as squeezed, so a squeezed
			// label would break the expected text.
			drawn.append(shadowOf(chart).getDrawnTextEvent(i).text).append(shadowOf(chart).getDrawnTextEvent(i).paint.getTextScaleX() > 0 ? " " : "(squeezed) ");
		}
		assertEquals("相似度 85.0 80.0 75.0 十万分之一 万分之一 千分之一 99.9 ", drawn.toString());

		result.findViewById(R.id.next).performClick();
		Intent myInfo = await(() -> shadowOf(result).getNextStartedActivity());
		assertEquals(MyInfoActivity.class.getName(), myInfo.getComponent().getClassName());
		assertEquals(ID, myInfo.getStringExtra("idCardNumber"));
		assertTrue(user.faceChecked);
		assertEquals("张小明 " + ID, user.trueName + " " + user.idCardNo);
		assertEquals(MyInfoActivity.class.getName(), next(myData).getComponent().getClassName());
	}

	@Test
	public void anotherFaceGoesBackToTheCardAndAFailedCheckIsRetried() throws Exception {
		StandIns.login("13900000014", "secret");
		IDCardActivity idCard = Robolectric.buildActivity(IDCardActivity.class, next(myData())).setup().get();
		scan(idCard, R.id.sfz_layout_frontImage, card(FRONT + ID, 7));
		Intent check = recognise(idCard);
		// Another person's face sends the user back to the ID card.
		LivenessResultActivity result = faceCheck(check, selfie(8, 8));
		assertTrue(ShadowToast.showedToast("请使用自己的身份证"));
		assertEquals(IDCardActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());

		LivenessResultActivity failed = faceCheck(check, selfie(7, 8));
		assertTrue(texts(failed).contains("活体检测失败\n重新验证"));
		failed.findViewById(R.id.next).performClick();
		assertEquals(MainActivity2.class.getName(), shadowOf(failed).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void nextStaysOnTheResultUntilTheCheckIsSaved() throws Exception {
		StandIns.login("13900000021", "secret");
		IDCardActivity idCard = Robolectric.buildActivity(IDCardActivity.class, next(myData())).setup().get();
		scan(idCard, R.id.sfz_layout_frontImage, card(FRONT + ID, 7));
		LivenessResultActivity result = faceCheck(recognise(idCard), selfie(7, 7));
		result.findViewById(R.id.next).performClick();
		// The result screen stays open until saving the check has finished.
		assertFalse(result.isFinishing());
		await(() -> shadowOf(result).getNextStartedActivity());
		assertTrue(result.isFinishing());
	}

	@Test
	public void theResultShowsWhereTheDecimalMarkIsAComma() throws Exception {
		StandIns.login("13900000022", "secret");
		IDCardActivity idCard = Robolectric.buildActivity(IDCardActivity.class, next(myData())).setup().get();
		scan(idCard, R.id.sfz_layout_frontImage, card(FRONT + ID, 7));
		Intent check = recognise(idCard);
		Locale locale = Locale.getDefault();
		// German formats decimals with a comma. The finally block restores the default so later
		// tests are unaffected.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertTrue(texts(faceCheck(check, selfie(7, 7))).contains("验证成功\n下一步"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void withoutTheFaceFlagTheScannedFrontIsReadForItsResultPage() throws Exception {
		// No isfaceid flag and no sign-in: the front is read for IDCardResultActivity instead of a
		// face check.
		IDCardActivity idCard = Robolectric.buildActivity(IDCardActivity.class,
				new Intent().putExtra("idCardBean", new IDCardBean())).setup().get();
		scan(idCard, R.id.sfz_layout_frontImage, card(FRONT + ID, 7));
		assertEquals(View.VISIBLE, idCard.findViewById(R.id.sfz_layout_frontLogo).getVisibility());
		Intent result = recognise(idCard);
		assertEquals(IDCardResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("张小明", ((IDCardBean) result.getSerializableExtra("key_idcard")).name);
	}

	@Test
	public void offlineTheScannedCardTellsOfTheFaultAndIsStillRead() throws Exception {
		StandIns.login("13900000024", "secret");
		IDCardActivity idCard = Robolectric.buildActivity(IDCardActivity.class, next(myData())).setup().get();
		// No active network makes the device offline for the scan.
		shadowOf((ConnectivityManager) idCard.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		scan(idCard, R.id.sfz_layout_frontImage, card(FRONT + ID, 7));
		assertTrue(ShadowToast.showedToast("你的网络出现故障了"));
	}

	@Test
	public void myInfoThenCarrierAndTaobaoDataCompleteTheProfile() throws Exception {
		User user = StandIns.login("13900000015", "secret");
		user.faceChecked = true;
		user.trueName = "张小明";
		user.idCardNo = ID;
		MyDataActivity myData = myData();
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class, next(myData)).setup().get();
		await(() -> texts(info).contains("姓名：张小明\n身份证号：" + ID));
		// Saving before picking education and grade is refused.
		assertEquals("请填写完整信息", toastAfter(info.findViewById(R.id.btn_save)::performClick));
		Intent carrier = saved(info);
		assertEquals("本科 大三", String.join(" ", ProfileActions.of(backend).myInfo.get(user.id)));
		assertEquals("chinamobile 2 true", carrier.getStringExtra("website") + " " + carrier.getStringExtra("resetpwd") + " "
				+ carrier.getBooleanExtra("isTaobao", false));

		TelephoneVerifyActivity phone = Robolectric.buildActivity(TelephoneVerifyActivity.class, carrier).setup().get();
		assertEquals("服务密码不能为空", toastAfter(phone.findViewById(R.id.btn_confirm)::performClick));
		// The accepted service passwords are the numbers' last six digits: 13900000015 gives
		// 000015.
		type(phone, R.id.et_psd, "123456");
		assertEquals("服务密码错误", toastAfter(phone.findViewById(R.id.btn_confirm)::performClick));
		type(phone, R.id.et_psd, "000015");
		assertEquals("短信验证码已发送，请查看", toastAfter(phone.findViewById(R.id.btn_confirm)::performClick));
		String first = backend.codeSentTo("13900000015");
		// A second code makes the first one stale, so only the newest code is accepted.
		assertEquals("短信验证码已发送，请查看", toastAfter(phone.findViewById(R.id.btn_send_code)::performClick));
		type(phone, R.id.verify_code, first);
		assertEquals("短信验证码错误", toastAfter(phone.findViewById(R.id.btn_confirm2)::performClick));
		type(phone, R.id.verify_code, backend.codeSentTo("13900000015"));
		phone.findViewById(R.id.btn_confirm2).performClick();
		Intent taobao = await(() -> shadowOf(phone).getNextStartedActivity());
		assertTrue(phone.isFinishing());

		TaoBaoVerifyActivity account = Robolectric.buildActivity(TaoBaoVerifyActivity.class, taobao).setup().get();
		assertEquals("账号或密码不能为空", toastAfter(account.findViewById(R.id.btn_confirm)::performClick));
		type(account, R.id.phone, "xiaoming@example.com");
		type(account, R.id.et_psd, "taobao");
		// An email address is refused as a Taobao account.
		assertEquals("不能使用淘宝邮箱账号登录", toastAfter(account.findViewById(R.id.btn_confirm)::performClick));
		type(account, R.id.phone, "xiaoming1998");
		assertEquals("短信验证码已发送，请查看", toastAfter(account.findViewById(R.id.btn_confirm)::performClick));
		assertEquals("短信验证码已发送，请查看", toastAfter(account.findViewById(R.id.btn_send_code)::performClick));
		type(account, R.id.verify_code, backend.codeSentTo("13900000015"));
		assertEquals("淘宝授权成功，资料已完善", toastAfter(account.findViewById(R.id.btn_confirm2)::performClick));
		assertTrue(account.isFinishing() && user.jxlChecked && user.taobaoChecked);
		// Lets the open MyDataActivity refresh after the profile is complete.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.hundred, picture(myData, R.id.iv1_pic));
	}

	@Test
	public void aLapsedTokenStartsAgainThroughTaobaoAndOnceGivenTheCarrierEndsTheCollection() throws Exception {
		User user = StandIns.login("18900000016", "secret");
		user.faceChecked = true;
		user.trueName = "张小明";
		Intent lapsed = saved(Robolectric.setupActivity(MyInfoActivity.class));
		// A second save makes the carrier step from the first save lapse.
		saved(Robolectric.setupActivity(MyInfoActivity.class));
		TelephoneVerifyActivity old = Robolectric.buildActivity(TelephoneVerifyActivity.class, lapsed).setup().get();
		assertEquals(View.GONE, old.findViewById(R.id.forget_server_psd).getVisibility());
		type(old, R.id.et_psd, "000016");
		assertEquals("采集已失效，请重新填写资料", toastAfter(old.findViewById(R.id.btn_confirm)::performClick));
		MyInfoActivity again = Robolectric.buildActivity(MyInfoActivity.class, shadowOf(old).getNextStartedActivity()).setup().get();
		await(() -> texts(again).contains("姓名：张小明"));

		TelephoneVerifyActivity phone = carrierStep(again);
		type(phone, R.id.et_psd, "000016");
		phone.findViewById(R.id.btn_confirm).performClick();
		TaoBaoVerifyActivity account = Robolectric.buildActivity(TaoBaoVerifyActivity.class,
				await(() -> shadowOf(phone).getNextStartedActivity())).setup().get();
		type(account, R.id.phone, "xiaoming1998");
		type(account, R.id.et_psd, "taobao");
		assertEquals("短信验证码已发送，请查看", toastAfter(account.findViewById(R.id.btn_confirm)::performClick));
		type(account, R.id.verify_code, backend.codeSentTo("18900000016"));
		assertEquals("淘宝授权成功，资料已完善", toastAfter(account.findViewById(R.id.btn_confirm2)::performClick));
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.tab_mine).performClick();
		await(() -> texts(main).contains("已完善100%"));

		TelephoneVerifyActivity later = carrierStep(Robolectric.setupActivity(MyInfoActivity.class));
		type(later, R.id.et_psd, "000016");
		// Once the profile is complete, the carrier step ends the collection instead of sending a
		// code.
		assertEquals("数据采集完毕，等待审核", toastAfter(later.findViewById(R.id.btn_confirm)::performClick));
		assertTrue(later.isFinishing());
	}

	@Test
	public void forgottenServicePasswordIsResetWithTheCodeAndANewOne() throws Exception {
		StandIns.login("13900000017", "secret").faceChecked = true;
		TelephoneVerifyActivity phone = carrierStep(Robolectric.setupActivity(MyInfoActivity.class));
		assertEquals("短信验证码已发送，请查看", toastAfter(phone.findViewById(R.id.forget_server_psd)::performClick));
		ResetServerPsdActivity reset = Robolectric.buildActivity(ResetServerPsdActivity.class,
				shadowOf(phone).getNextStartedActivity()).setup().get();
		assertEquals("动态密码已发送，请查看", toastAfter(reset.findViewById(R.id.btn_send_code)::performClick));
		assertEquals("请输入动态密码", toastAfter(reset.findViewById(R.id.btn_confirm)::performClick));
		type(reset, R.id.verify_code, backend.codeSentTo("13900000017"));
		type(reset, R.id.et_psd, "654321");
		assertEquals("重置服务密码成功", toastAfter(reset.findViewById(R.id.btn_confirm)::performClick));
		assertTrue(reset.isFinishing());

		type(phone, R.id.et_psd, "000017");
		// After the reset, the old password is refused.
		assertEquals("服务密码错误", toastAfter(phone.findViewById(R.id.btn_confirm)::performClick));
		type(phone, R.id.et_psd, "654321");
		assertEquals("短信验证码已发送，请查看", toastAfter(phone.findViewById(R.id.btn_confirm)::performClick));
	}

	@Test
	public void unicomServicePasswordIsResetWithTheCodeAloneAndTexted() throws Exception {
		StandIns.login("13100000018", "secret").faceChecked = true;
		TelephoneVerifyActivity phone = carrierStep(Robolectric.setupActivity(MyInfoActivity.class));
		assertEquals("短信验证码已发送，请查看", toastAfter(phone.findViewById(R.id.forget_server_psd)::performClick));
		ResetServerPsdActivity reset = Robolectric.buildActivity(ResetServerPsdActivity.class,
				shadowOf(phone).getNextStartedActivity()).setup().get();
		assertEquals(View.GONE, reset.findViewById(R.id.ll_server_psd).getVisibility());
		type(reset, R.id.verify_code, backend.codeSentTo("13100000018"));
		assertEquals("重置服务密码成功", toastAfter(reset.findViewById(R.id.btn_confirm)::performClick));
		// The outbox file comes from the xzyd.outbox property, defaulting to target/outbox.txt.
		// Its last line is the newest text.
		List<String> outbox = Files.readAllLines(Paths.get(System.getProperty("xzyd.outbox", "target/outbox.txt")));
		String texted = outbox.get(outbox.size() - 1);
		assertTrue(texted, texted.startsWith("13100000018 【中国联通】"));

		type(phone, R.id.et_psd, "000018");
		assertEquals("服务密码错误", toastAfter(phone.findViewById(R.id.btn_confirm)::performClick));
		// The greedy ".*" makes the group the line's last run of six digits. A line without one is
		// left unchanged.
		type(phone, R.id.et_psd, texted.replaceAll(".*(\\d{6}).*", "$1"));
		phone.findViewById(R.id.btn_confirm).performClick();
		await(phone::isFinishing);
	}

	@Test
	public void carrierAndTaobaoRequestsThatFailCloseTheWaitAndSaySo() throws Exception {
		StandIns.login("13900000019", "secret").faceChecked = true;
		Intent carrier = saved(Robolectric.setupActivity(MyInfoActivity.class));
		TelephoneVerifyActivity phone = Robolectric.buildActivity(TelephoneVerifyActivity.class, carrier).setup().get();
		ResetServerPsdActivity reset = Robolectric.buildActivity(ResetServerPsdActivity.class, carrier).setup().get();
		TaoBaoVerifyActivity taobao = Robolectric.buildActivity(TaoBaoVerifyActivity.class, carrier).setup().get();
		type(phone, R.id.et_psd, "000019");
		type(taobao, R.id.phone, "xiaoming1998");
		type(taobao, R.id.et_psd, "taobao");
		// Nothing listens on port 1 of the loopback address, so every request fails to connect.
		System.setProperty("xzyd.server", "http://127.0.0.1:1");
		for (View tapped : new View[] { phone.findViewById(R.id.btn_confirm), phone.findViewById(R.id.forget_server_psd),
				reset.findViewById(R.id.btn_send_code), taobao.findViewById(R.id.btn_confirm) }) {
			assertEquals("你的网络出现故障了", toastAfter(tapped::performClick));
			// Each failure must close the waiting dialog as well as show the toast.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}
}
