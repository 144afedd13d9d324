/*
 * Dialog button handler that dismisses the activity's dialog and then finishes the activity,
 * closing both the prompt and its screen.
 */
package com.welsalia.plugin.activity;

import android.view.View;

/** 提示框"确定"：关闭提示框，并finish掉当前activity */
final class ReturnConfirmListener implements View.OnClickListener {
	final WelsaliaBaseActivity activity;

	ReturnConfirmListener(WelsaliaBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
		activity.finish();
	}
}
