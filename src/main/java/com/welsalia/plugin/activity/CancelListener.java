/*
 * Dialog cancel listener that only dismisses the dialog and keeps the user on the current screen,
 * unlike ReturnCancelListener.
 */
package com.welsalia.plugin.activity;

import android.content.DialogInterface;

/** 提示框被取消：关闭提示框，返回原界面 */
final class CancelListener implements DialogInterface.OnCancelListener {
	final WelsaliaBaseActivity activity;

	CancelListener(WelsaliaBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}
}
