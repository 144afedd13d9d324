package com.welsalia.plugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.ralvivio.xzyd.R;
import com.ralvivio.xzyd.Screens;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

	/**
	 * Returns the text of the first <name> element only, or null when the tag is absent. Without
	 * DOTALL a value that spans lines does not match.
	 */
	static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	@Test
	public void submitStartsThePluginWithASignedOrder() throws Exception {
		TestActivity activity = Robolectric.setupActivity(TestActivity.class);
		((TextView) activity.findViewById(R.id.orderAmountEdit)).setText("12.50");
		((TextView) activity.findViewById(R.id.productDescEdit)).setText("desc");
		activity.findViewById(R.id.submitButton).performClick();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(WelsaliaChannelActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("com.welsalia.plugin.activity.TestMerchantPayResultActivity", started.getStringExtra("ActivityName"));
		String xml = started.getStringExtra("xml");
		// Kept in ascending name order, because the signed string is rebuilt in this order. sign
		// and sign_type are not part of it. Every name here must appear in the xml, or tag gives
		// null and isEmpty throws.
		String[] names = { "extra_return_param", "interface_version", "merchant_code", "notify_url", "order_amount",
				"order_no", "order_time", "product_code", "product_desc", "product_name", "product_num", "redo_flag" };
		StringBuilder signed = new StringBuilder();
		for (String name : names) {
			// Empty fields are left out of the signed string.
			if (!tag(xml, name).isEmpty()) {
				signed.append(name).append('=').append(tag(xml, name)).append('&');
			}
		}
		signed.append("key=YOUR_MERCHANT_KEY");
		byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.toString().getBytes("UTF-8"));
		// BigInteger(1, …) reads the digest as positive, and %032x keeps leading zeros. A digest
		// that begins with byte 0x0a prints as "0a…", not "a…".
		assertEquals(String.format("%032x", new BigInteger(1, md5)), tag(xml, "sign"));
		assertEquals("12.50", tag(xml, "order_amount"));
		assertEquals("MD5", tag(xml, "sign_type"));
	}

	@Test
	public void channelRefusesAnOrderWithoutAmount() {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><welsalia><request><merchant_code>M1</merchant_code>"
				+ "<notify_url>http://127.0.0.1/n</notify_url><interface_version>V3.0</interface_version>"
				+ "<sign_type>MD5</sign_type><sign>abc</sign><trade><order_no>1</order_no>"
				+ "<order_time>2026-12-10 10:00:00</order_time><order_amount></order_amount>"
				+ "<product_name>p</product_name></trade></request></welsalia>";
		Intent intent = new Intent().putExtra("xml", xml).putExtra("ActivityName", "x");
		// setup runs the activity through its start-up, so the refusal dialog must already be
		// shown by then.
		Robolectric.buildActivity(WelsaliaChannelActivity.class, intent).setup();
		assertTrue(Screens.dialogTexts().contains("商家订单总金额不能为空"));
	}
}
