package com.ralvivio.xzyd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start's tabs, and the routes to login and register, with no user logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startOpensOnItsTabsAndOffersLoginWhenLoggedOut() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals(View.VISIBLE, main.findViewById(R.id.loan_page).getVisibility());
		assertTrue(Screens.texts(main).contains("借款金额：请选择"));

		main.findViewById(R.id.tab_welfare).performClick();
		// Lets the pager and its dots finish laying out before they are counted.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(3, ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
		// One dot is shown for each of the three welfare pages.
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.viewGroup)).getChildCount());
		assertEquals(View.GONE, main.findViewById(R.id.loan_page).getVisibility());

		main.findViewById(R.id.tab_mine).performClick();
		// This class never logs in, so the mine tab shows only the logged-out block.
		assertEquals(View.VISIBLE, main.findViewById(R.id.logged_out).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.logged_in).getVisibility());
		main.findViewById(R.id.login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.register).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registerGiftLeadsToRegisterWhoseHaveAccountOpensLogin() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.tab_mine).performClick();
		assertTrue(main.findViewById(R.id.register_gift).isShown());
		main.findViewById(R.id.register_gift).performClick();
		RegisterGiftActivity gift = Robolectric.buildActivity(RegisterGiftActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		gift.findViewById(R.id.btn_register).performClick();
		Intent register = shadowOf(gift).getNextStartedActivity();
		// The gift screen marks the register intent with its own class name under "gift".
		assertEquals("RegisterGiftActivity", register.getStringExtra("gift"));
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
		activity.findViewById(R.id.have_account).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// have_account opens login and finishes the register screen, so going back does not return
		// to it.
		assertTrue(activity.isFinishing());
	}
}
