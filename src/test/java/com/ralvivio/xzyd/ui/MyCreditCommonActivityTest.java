package com.ralvivio.xzyd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * MyCreditCommonActivity as a picker: "state" chooses the list, and the picked row comes back as
 * my_data and position.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCreditCommonActivityTest {

	/**
	 * getChildAt only reaches rows already laid out, so the row must be visible. Picking a row
	 * finishes the activity.
	 */
	private ShadowActivity pick(Intent intent, int row) {
		intent.setClass(RuntimeEnvironment.getApplication(), MyCreditCommonActivity.class);
		MyCreditCommonActivity activity = Robolectric.buildActivity(MyCreditCommonActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_datas);
		list.getChildAt(row).performClick();
		assertTrue(activity.isFinishing());
		return shadowOf(activity);
	}

	@Test
	public void returnsThePickedRowAndTheAmountPicksItsTerms() {
		ShadowActivity amount = pick(new Intent().putExtra("state", 1), 4);
		// The pick returns with code 0, the value of Activity.RESULT_CANCELED. The data carries
		// the choice.
		assertEquals(0, amount.getResultCode());
		String money = amount.getResultIntent().getStringExtra("my_data");
		assertEquals("借款金额\t4000元", money);
		assertEquals(4, amount.getResultIntent().getIntExtra("position", -1));

		// The picked amount string picks the terms: for 4000元 they run from 1 to 6 months.
		Intent terms = new Intent().putExtra("state", 2).putExtra("money", money);
		terms.setClass(RuntimeEnvironment.getApplication(), MyCreditCommonActivity.class);
		MyCreditCommonActivity activity = Robolectric.buildActivity(MyCreditCommonActivity.class, terms).setup().get();
		assertEquals("1个月\n2个月\n3个月\n4个月\n5个月\n6个月\n", Screens.texts(activity.findViewById(R.id.lv_datas)));
		assertEquals("6个月", pick(terms, 5).getResultIntent().getStringExtra("my_data"));
	}
}
