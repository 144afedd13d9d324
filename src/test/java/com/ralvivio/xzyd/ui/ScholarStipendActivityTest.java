package com.ralvivio.xzyd.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScholarStipendActivityTest {

	/**
	 * Builds the screen with the int extra "state" and runs it through setup(), so the views are
	 * laid out before the test reads them.
	 */
	private ScholarStipendActivity open(int state) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScholarStipendActivity.class).putExtra("state", state);
		return Robolectric.buildActivity(ScholarStipendActivity.class, intent).setup().get();
	}

	@Test
	public void showsThePageOfItsState() {
		// State 3 must give the 奖梦金申请 page and its picture, and state 2 the 助梦金申请 page; no other
		// state is checked.
		ScholarStipendActivity scholarship = open(3);
		assertEquals("返回\n客服\n奖梦金申请\n奖励证明\n", Screens.texts(scholarship.getWindow().getDecorView()));
		assertEquals(R.drawable.scholarship_pic,
				shadowOf(((ImageView) scholarship.findViewById(R.id.pic)).getDrawable()).getCreatedFromResId());
		ScholarStipendActivity stipend = open(2);
		assertEquals("返回\n客服\n助梦金申请\n贫困证明\n", Screens.texts(stipend.getWindow().getDecorView()));
		assertEquals(R.drawable.stipend_pic,
				shadowOf(((ImageView) stipend.findViewById(R.id.pic)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void clientOpensTheChatPage() {
		// The chat address comes from the system property xzyd.chat. The finally clears it so
		// later tests in the same JVM never see it.
		System.setProperty("xzyd.chat", "http://127.0.0.1:8080/Chat/Index.aspx");
		try {
			ScholarStipendActivity activity = open(3);
			activity.findViewById(R.id.client).performClick();
			Intent chat = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, chat.getAction());
			assertEquals("http://127.0.0.1:8080/Chat/Index.aspx", chat.getDataString());
		} finally {
			System.clearProperty("xzyd.chat");
		}
	}
}
