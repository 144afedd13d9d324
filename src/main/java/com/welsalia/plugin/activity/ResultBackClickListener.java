/*
 * Click handler for the result screen's back button. For view id 200001 it finishes with SUCCESS
 * when payStatus is "T" and FAILED when it is "F"; any other or empty status leaves the screen
 * open.
 */
package com.welsalia.plugin.activity;

import android.view.View;

final class ResultBackClickListener implements
View.OnClickListener{
	final PayResultActivity activity;

ResultBackClickListener(PayResultActivity activity) {
	this.activity = activity;
}

@Override
public void onClick(View v) {
	switch (v.getId()) {
	case 200001:
		if (!WelsaliaBaseActivity.isEmptyOrNull(activity.payStatus)) {
			if (activity.payStatus.equals("T")) {
				activity.finishWithResult("SUCCESS", PayResultActivity.activityName);
			}else if (activity.payStatus.equals("F")) {
				activity.finishWithResult("FAILED", PayResultActivity.activityName);
			}
		}
		break;

	default:
		break;
	}
	
}

}
