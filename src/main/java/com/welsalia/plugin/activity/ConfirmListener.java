/*
 * Dialog button handler that dismisses the activity's shared dialog and leaves the activity
 * running.
 */
package com.welsalia.plugin.activity;

import android.view.View;

/** 提示框"确定"：关闭提示框，返回原界面 */
final class ConfirmListener implements View.OnClickListener {
	final WelsaliaBaseActivity activity;

	ConfirmListener(WelsaliaBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
	}
}
