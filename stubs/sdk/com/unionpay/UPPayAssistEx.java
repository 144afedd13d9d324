package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the UnionPay payment control SDK (com.unionpay.UPPayAssistEx), which no registry
 * serves. startPayByJAR opens the stand-in PayActivity for the transaction number; the caller's
 * onActivityResult gets its "pay_result".
 */
public class UPPayAssistEx {

	public static int startPayByJAR(Activity activity, Class payActivity, String spId, String sysProvider,
			String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, 10);
		return 0;
	}
}
