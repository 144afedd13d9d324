/*
 * Dialog button handler that ends the order screen by calling finishWithResult with the code UNPAY
 * and OrderMessageActivity's static activityName.
 */
package com.welsalia.plugin.activity;

import android.content.DialogInterface;

final class AbandonPayListener implements 
DialogInterface.OnClickListener{
	final OrderMessageActivity activity;

AbandonPayListener(OrderMessageActivity activity) {
	this.activity = activity;
}

@Override
public void onClick(DialogInterface dialog, int which) {
	activity.finishWithResult("UNPAY",
			OrderMessageActivity.activityName);
}

}
