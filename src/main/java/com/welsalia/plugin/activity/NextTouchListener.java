/*
 * Touch handler for the next button on the bind-mobile screen. On press it darkens the button. On
 * release it restores the colour, strips spaces from the typed number and, if the number fits a
 * mobile pattern, opens WelsaliaPayActivity with that number and the activity's order data as
 * extras; empty or malformed input gets a toast instead.
 */
package com.welsalia.plugin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import java.util.regex.Pattern;

final class NextTouchListener implements View.OnTouchListener{
	final BindMobileActivity activity;
	
	NextTouchListener(BindMobileActivity activity) {
		this.activity = activity;
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.nextButton.setBackgroundColor(Color.parseColor("#0170D9"));
		}else if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.nextButton.setBackgroundColor(Color.parseColor("#258EE5"));
			activity.mobileNumber = BindMobileActivity.removeSpaces(activity.mobileInput.getText().toString());
			if (!WelsaliaBaseActivity.isEmptyOrNull(activity.mobileNumber)) {
				//检测手机号码格式
				if (Pattern.compile("1[3-9][0-9]{9}").matcher(activity.mobileNumber).matches()) {
					// Reached only for exactly 11 digits: a 1, then 3-9, then nine more; a
					// ten-digit entry or one starting 12 gets the format toast.
					Intent intent = new Intent(activity, WelsaliaPayActivity.class);
					intent.putExtra("mobileNumber", activity.mobileNumber);
					intent.putExtra("xml", activity.xmlReport);
					intent.putExtra("gateway_id", activity.gatewayId);
					intent.putExtra("orderkey", activity.orderKey);
					intent.putExtra("merchantname", activity.merchantName);
					intent.putExtra("ActivityName", activity.activityName);
					activity.startActivity(intent);
				}else {
					activity.showToast("手机号码格式不正确");
				}
			}else {
				activity.showToast("手机号码不能为空");
			}
		}
		// Returning false leaves the touch unconsumed, so other handling of the event still runs.
		return false;
	}
	
}
