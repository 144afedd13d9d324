/*
 * Touch handler for the return-to-merchant button. Press and release swap the button colour. On
 * release the screen finishes with SUCCESS or FAILED when payStatus holds the Chinese success or
 * failure text, and otherwise stays open. It returns false, so the touch is not consumed.
 */
package com.welsalia.plugin.activity;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class ReturnMerchantTouchListener implements
View.OnTouchListener{
	final PayResultActivity activity;

ReturnMerchantTouchListener(PayResultActivity activity) {
		this.activity = activity;
	}

@Override
public boolean onTouch(View v, MotionEvent event) {
	if (event.getAction() == MotionEvent.ACTION_DOWN) {
		v.setBackgroundColor(Color.parseColor("#0170D9"));
	}else if (event.getAction() == MotionEvent.ACTION_UP) {
		v.setBackgroundColor(Color.parseColor("#258EE5"));
		if (!WelsaliaBaseActivity.isEmptyOrNull(activity.payStatus)) {
			if (activity.payStatus.equals("支付成功")) {
			activity.finishWithResult("SUCCESS", PayResultActivity.activityName);
			}else if (activity.payStatus.equals("支付失败")) {
				activity.finishWithResult("FAILED", PayResultActivity.activityName);
			}
		}
	}
	return false;
}
}
