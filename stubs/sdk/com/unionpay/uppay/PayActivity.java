package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for UnionPay's payment screen (com.unionpay.uppay.PayActivity). No card is charged:
 * it answers pay_result=cancel (unpaid), unless a test has set {@link #result} itself.
 */
public class PayActivity extends Activity {

	/** "success", "fail" or "cancel"; only a test's own call changes it. */
	public static String result = "cancel";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", result);
		setResult(RESULT_OK, data);
		finish();
	}
}
