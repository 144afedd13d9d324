package com.ralvivio.xzyd.ui;

import static com.ralvivio.xzyd.Screens.await;
import static com.ralvivio.xzyd.StandIns.backend;
import static com.ralvivio.xzyd.ui.AccountJobsTest.toastAfter;
import static com.ralvivio.xzyd.ui.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.Screens;
import com.ralvivio.xzyd.StandIns;

import backend.AppBackend;
import backend.FundActions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Student-welfare funds: the start's 学子公益 tab, ThreeCommonActivity's applications and ComeTrueSecondActivity's plan. */
@RunWith(RobolectricTestRunner.class)
public class FundJobsTest {

	/**
	 * StandIns.start() runs before every test and StandIns.stop() after it, so each test opens its
	 * own login and its own backend records.
	 */
	@Before
	public void start() throws Exception {
		StandIns.start();
	}

	@After
	public void stop() {
		StandIns.stop();
	}

	/**
	 * Compares drawables by the resource they were inflated from instead of by pixels. Only
	 * drawables made from a resource carry an id.
	 */
	static int resId(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The application page of a state, once its previous application has been asked for. */
	static ThreeCommonActivity open(int state) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThreeCommonActivity.class).putExtra("state", state);
		ThreeCommonActivity page = Robolectric.buildActivity(ThreeCommonActivity.class, intent).setup().get();
		// Every state opens with a dialog while it asks for the earlier application. If no dialog
		// is ever shown, getLatestDialog() is null and this line throws. Once the dialog closes,
		// the fields and pictures reflect the backend's answer.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		return page;
	}

	/** Taps a picture, picks 拍照 (0) or 从相册选择 (1), answers as the camera or gallery does; the upload's toast. */
	static String attach(ThreeCommonActivity page, int id, int choice) throws Exception {
		page.findViewById(id).performClick();
		// Item 0 is 拍照 and item 1 is 从相册选择, in the order the dialog lists them.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		Intent pick = shadowOf(page).getNextStartedActivity();
		assertEquals(choice == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, pick.getAction());
		// The 40x30 size is what loaded() looks for, so the test can tell a returned upload from
		// any other drawable.
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		Intent answer = new Intent();
		if (choice == 0) {
			// The camera hands back its picture as a Bitmap under the "data" extra. The gallery
			// hands back a content Uri instead.
			answer.putExtra("data", photo);
		} else {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			// The view id ends the Uri, so each picture slot gets its own stream. The resolver
			// serves the JPEG bytes when the page opens that Uri.
			answer.setData(Uri.parse("content://media/external/images/media/" + id));
			shadowOf(page.getContentResolver()).registerInputStream(answer.getData(), new ByteArrayInputStream(jpeg.toByteArray()));
		}
		// receiveResult sends the answer to the page's onActivityResult. The toast raised by the
		// upload is returned.
		return toastAfter(() -> shadowOf(page).receiveResult(pick, Activity.RESULT_OK, answer));
	}

	/** The 40x30 photo, shown through the image loader. */
	static boolean loaded(Activity page, int id) {
		Bitmap shown = ((BitmapDrawable) ((ImageView) page.findViewById(id)).getDrawable()).getBitmap();
		// Only the photo made in attach() has this size, so a match means the image loader showed
		// the uploaded picture.
		return shown.getWidth() == 40 && shown.getHeight() == 30;
	}

	static void fill(ThreeCommonActivity page) {
		type(page, R.id.true_name, "张三");
		type(page, R.id.school_name, "北京大学");
		// This is a 19-digit card number and passes the card check. The 11-digit "62220212345" is
		// refused.
		type(page, R.id.bank_card_no, "6222021234567890123");
	}

	@Test
	public void welfareTabPicksAFundAndAppliesOnceLoggedIn() throws Exception {
		ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = start.get();
		main.findViewById(R.id.tab_welfare).performClick();
		// Lets the tab switch and the pager's posted work finish before the dots are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("学子公益", text(main, R.id.title));
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.viewGroup);
		assertEquals(R.drawable.dot_checked, resId(dots.getChildAt(0).getBackground()));
		assertEquals(R.drawable.dot_uncheck, resId(dots.getChildAt(1).getBackground()));

		assertEquals("请选择一种基金", toastAfter(main.findViewById(R.id.fundation_apply)::performClick));
		assertEquals(R.drawable.fundation_checkbox, resId(main.findViewById(R.id.iv_help_dream).getBackground()));
		main.findViewById(R.id.rl_help_dream).performClick();
		// Choosing a fund clears the image and checks the box through its background. The chosen
		// row turns to welfare_fundation and the others stay white.
		assertNull(((ImageView) main.findViewById(R.id.iv_help_dream)).getDrawable());
		assertEquals(main.getResources().getColor(R.color.welfare_fundation),
				((ColorDrawable) main.findViewById(R.id.rl_help_dream).getBackground()).getColor());
		assertEquals(main.getResources().getColor(R.color.white),
				((ColorDrawable) main.findViewById(R.id.rl_come_true).getBackground()).getColor());
		assertEquals(R.drawable.fundation_checkbox_checked, resId(main.findViewById(R.id.iv_help_dream).getBackground()));
		assertEquals(R.drawable.fundation_checkbox, resId(main.findViewById(R.id.iv_get_dream).getBackground()));
		main.findViewById(R.id.fundation_apply).performClick();
		// Without a login, applying opens LoginActivity rather than the form.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		StandIns.login("13900000101", "secret");
		// The pause and resume let the activity pick up the login made behind its back before the
		// next tap.
		start.pause().resume();
		main.findViewById(R.id.fundation_apply).performClick();
		Intent apply = shadowOf(main).getNextStartedActivity();
		assertEquals(ThreeCommonActivity.class.getName(), apply.getComponent().getClassName());
		// 助梦金 is state 2, as the title table in eachStateShowsItsTitlePictureAndProof shows.
		assertEquals(2, apply.getIntExtra("state", 0));

		((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
		assertEquals(R.drawable.dot_uncheck, resId(dots.getChildAt(0).getBackground()));
		assertEquals(R.drawable.dot_checked, resId(dots.getChildAt(2).getBackground()));
		main.findViewById(R.id.support_apply).performClick();
		// Each page has its own apply button. 社团赞助 is state 5 and 校园大使 is state 4.
		assertEquals(5, shadowOf(main).getNextStartedActivity().getIntExtra("state", 0));
		main.findViewById(R.id.agency_apply).performClick();
		assertEquals(4, shadowOf(main).getNextStartedActivity().getIntExtra("state", 0));
		// The fund chosen on the first page survives paging away and still applies as state 2.
		main.findViewById(R.id.fundation_apply).performClick();
		assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("state", 0));
	}

	@Test
	public void eachStateShowsItsTitlePictureAndProof() throws Exception {
		StandIns.login("13900000102", "secret");
		// Rows are indexed by state - 1. Each row holds the title, the proof label and the button
		// text.
		String[][] shown = { { "圆梦金申请", "学生证内容页", "下一步" }, { "助梦金申请", "贫困证明", "提交申请" },
				{ "奖梦金申请", "奖励证明", "提交申请" }, { "校园大使申请", "学生证内容页", "提交申请" }, { "社团赞助申请", "学生证内容页", "下一步" } };
		int[] pictures = { R.drawable.cometrue_pic, R.drawable.stipend_pic, R.drawable.scholarship_pic, R.drawable.agency_pic, R.drawable.supprot_pic };
		for (int state = 1; state <= 5; state++) {
			ThreeCommonActivity page = open(state);
			assertEquals(Arrays.asList(shown[state - 1]), Arrays.asList(text(page, R.id.title), text(page, R.id.prove), text(page, R.id.btn_apply)));
			assertEquals(pictures[state - 1], resId(((ImageView) page.findViewById(R.id.pic)).getDrawable()));
			assertEquals("13900000102", text(page, R.id.mobile));
			// self_info shows only for states 4 and 5. rl_body shows only for state 5.
			assertEquals(state >= 4, page.findViewById(R.id.self_info).getVisibility() == View.VISIBLE);
			assertEquals(state == 5, page.findViewById(R.id.rl_body).getVisibility() == View.VISIBLE);
		}
		assertEquals("请把社团活动计划书发到apply@campus-fund.example.", text(open(5), R.id.self_info));
	}

	@Test
	public void photosAreUploadedAndShownAgainEditable() throws Exception {
		StandIns.login("13900000103", "secret");
		ThreeCommonActivity page = open(2);
		assertEquals("照片上传成功", attach(page, R.id.iv_front, 0));
		assertEquals("照片上传成功", attach(page, R.id.iv_back, 1));
		assertEquals("照片上传成功", attach(page, R.id.iv_prove, 0));
		assertEquals(View.VISIBLE, page.findViewById(R.id.close3).getVisibility());
		// Closing a picture hides its close button and puts the add_pic placeholder back.
		page.findViewById(R.id.close2).performClick();
		assertEquals(View.GONE, page.findViewById(R.id.close2).getVisibility());
		assertEquals(R.drawable.add_pic, resId(((ImageView) page.findViewById(R.id.iv_back)).getDrawable()));

		ThreeCommonActivity again = open(1);
		// Front and back pictures uploaded under state 2 come back under state 1 and stay
		// editable, because nothing has been submitted yet. The state-2 proof picture does not
		// come back.
		await(() -> loaded(again, R.id.iv_front) && loaded(again, R.id.iv_back));
		assertTrue(again.findViewById(R.id.iv_back).isEnabled());
		assertEquals(View.VISIBLE, again.findViewById(R.id.close1).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.close2).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.close3).getVisibility());
	}

	@Test
	public void applicationIsCheckedThenSentWithItsTypeAndLocksThePictures() throws Exception {
		AppBackend.User user = StandIns.login("13900000104", "secret");
		ThreeCommonActivity page = open(3);
		fill(page);
		type(page, R.id.school_name, "");
		View apply = page.findViewById(R.id.btn_apply);
		// No photos are attached yet, so the empty field is reported first: fields are checked
		// before photos.
		assertEquals("请填写完整信息", toastAfter(apply::performClick));
		type(page, R.id.school_name, "北京大学");
		attach(page, R.id.iv_front, 0);
		attach(page, R.id.iv_back, 0);
		assertEquals("3张照片缺一不可", toastAfter(apply::performClick));
		assertEquals("照片上传成功", attach(page, R.id.iv_prove, 1));
		type(page, R.id.bank_card_no, "62220212345");
		assertEquals("请输入正确的银行卡号", toastAfter(apply::performClick));
		type(page, R.id.bank_card_no, "6222021234567890123");
		assertEquals("申请已提交，请等待审核", toastAfter(apply::performClick));
		assertTrue(page.isFinishing());
		FundActions.Application sent = FundActions.of(backend).applications.get(user.id).get(0);
		// State 3 is sent with applyType "1".
		assertEquals("1", sent.applyType);
		// The three pictures are sent under the keys 0, 1 and 4.
		assertEquals(new HashSet<String>(Arrays.asList("0", "1", "4")), sent.pictures.keySet());

		ThreeCommonActivity again = open(2);
		// After a submission, the shared front and back pictures come back with INVISIBLE close
		// buttons and disabled views, so they can no longer be changed.
		await(() -> again.findViewById(R.id.close1).getVisibility() == View.INVISIBLE);
		assertEquals(View.INVISIBLE, again.findViewById(R.id.close2).getVisibility());
		assertFalse(again.findViewById(R.id.iv_front).isEnabled());
		assertFalse(again.findViewById(R.id.iv_back).isEnabled());
		assertEquals(View.GONE, again.findViewById(R.id.close3).getVisibility());
	}

	@Test
	public void comeTrueAndClubSupportGoOnToTheirPlanWhoseCloseEndsTheApplication() throws Exception {
		AppBackend.User user = StandIns.login("13900000105", "secret");
		ThreeCommonActivity page = open(1);
		fill(page);
		attach(page, R.id.iv_front, 0);
		attach(page, R.id.iv_back, 0);
		attach(page, R.id.iv_prove, 0);
		assertEquals("资料已提交，请填写计划", toastAfter(page.findViewById(R.id.btn_apply)::performClick));
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(1, next.getIntExtra("state", 0));
		ComeTrueSecondActivity second = Robolectric.buildActivity(ComeTrueSecondActivity.class, next).setup().get();
		assertEquals("圆梦金申请", text(second, R.id.title));
		assertEquals("请填写您的圆梦计划", text(second, R.id.tip));
		type(second, R.id.plan, "暑假去山区支教");
		assertEquals("申请已提交，请等待审核", toastAfter(second.findViewById(R.id.btn_apply)::performClick));
		assertTrue(second.isFinishing());
		// The form stays open until the plan page's result reaches it. That result is what
		// finishes it.
		assertFalse(page.isFinishing());
		shadowOf(page).receiveResult(next, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
		assertTrue(page.isFinishing());
		assertEquals("暑假去山区支教", FundActions.of(backend).applications.get(user.id).get(0).plan);

		ThreeCommonActivity club = open(5);
		// State 5 proves with 学生证内容页 as state 1 does, so the proof from the submitted state-1
		// application comes back locked.
		await(() -> club.findViewById(R.id.close3).getVisibility() == View.INVISIBLE && loaded(club, R.id.iv_prove));
		assertFalse(club.findViewById(R.id.iv_prove).isEnabled());
		fill(club);
		type(club, R.id.association_name, "书法社");
		// No photos are attached here; the locked ones from the earlier application satisfy the
		// photo check.
		assertEquals("资料已提交，请填写计划", toastAfter(club.findViewById(R.id.btn_apply)::performClick));
		ComeTrueSecondActivity clubPlan = Robolectric.buildActivity(ComeTrueSecondActivity.class,
				shadowOf(club).getNextStartedActivity()).setup().get();
		assertEquals("请填写社团活动计划", text(clubPlan, R.id.tip));
		// The club application is recorded as soon as its first step is sent, before any plan is
		// written.
		assertEquals("书法社", FundActions.of(backend).applications.get(user.id).get(1).associationName);
	}

	@Test
	public void mineOpensTheScholarshipAndStipendPages() throws Exception {
		StandIns.login("13900000106", "secret");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.tab_mine).performClick();
		main.findViewById(R.id.scholarship).performClick();
		ScholarStipendActivity scholarship = Robolectric.buildActivity(ScholarStipendActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("返回\n客服\n奖梦金申请\n奖励证明\n", Screens.texts(scholarship.getWindow().getDecorView()));
		main.findViewById(R.id.stipend).performClick();
		ScholarStipendActivity stipend = Robolectric.buildActivity(ScholarStipendActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("返回\n客服\n助梦金申请\n贫困证明\n", Screens.texts(stipend.getWindow().getDecorView()));
	}
}
