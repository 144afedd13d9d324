/*
 * Cancel listener that dismisses the dialog and then finishes the activity, so cancelling the
 * prompt also leaves the screen.
 */
package com.welsalia.plugin.activity;

import android.content.DialogInterface;

/** 提示框被取消：关闭提示框，并finish掉当前activity */
final class ReturnCancelListener implements DialogInterface.OnCancelListener {
	final WelsaliaBaseActivity activity;

	ReturnCancelListener(WelsaliaBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		activity.finish();
	}
}
