package com.ralvivio.xzyd.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {
	/**
	 * JUnit builds a new test object per test, so each test gets a freshly set-up activity.
	 */
	private AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();

	private String screen() {
		// Idling runs posted work first, so the texts reflect the last click.
		shadowOf(Looper.getMainLooper()).idle();
		return Screens.texts(activity.getWindow().getDecorView());
	}

	@Test
	public void showsTheCultureAndTheCompany() {
		activity.findViewById(R.id.culture).performClick();
		// Because the sections are joined with "\n", the match also checks their order.
		assertTrue(screen().contains("企业文化\n我们的使命\n" + activity.getString(R.string.cone_content) + "\n我们的愿景\n"));
		activity.findViewById(R.id.back).performClick();
		activity.findViewById(R.id.introduction).performClick();
		assertTrue(screen().contains("公司介绍\n公司简介\n" + activity.getString(R.string.ione_content) + "\n"));
	}

	@Test
	public void expandsTheTappedQuestion() {
		String[] titles = activity.getResources().getStringArray(R.array.problem_title);
		String[] answers = activity.getResources().getStringArray(R.array.problem_content);
		activity.findViewById(R.id.problem).performClick();
		assertFalse(screen().contains(answers[1]));
		ListView list = (ListView) activity.findViewById(R.id.lv_problem_datas);
		// Position 1 is the second question; getChildAt works because setup has laid the list out.
		list.performItemClick(list.getChildAt(1), 1, 1);
		String screen = screen();
		// The answer must sit right under its own title and before the next title. answers[0]
		// stays hidden, so only the tapped question opens.
		assertTrue(screen.contains("相关问题\n" + titles[0] + "\n" + titles[1] + "\n" + answers[1] + "\n" + titles[2]));
		assertFalse(screen.contains(answers[0]));
	}
}
