/*
 * Main-thread dispatcher for WelsaliaPayActivity's background replies, keyed on msg.what. Success
 * codes 1, 100, 102, 1000 and 10002 hand the activity to the matching static handle methods.
 * Failure codes dismiss any progress dialog and show a failure text. Unlisted codes are ignored.
 */
package com.welsalia.plugin.activity;

import android.os.Handler;
import android.os.Message;

final class WelsaliaPayHandler extends Handler {
	final WelsaliaPayActivity activity;

	WelsaliaPayHandler(WelsaliaPayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Code 0 only shows the message and keeps the screen, while 101, 103, 10001 and 10003 use
		// showMessageAndClose.
		case 0:
			// progressDialog may be null when no dialog was created, hence the check before
			// dismiss.
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			activity.showMessage("数据获取失败，请稍后在试");
			break;
		case 1:
			WelsaliaPayActivity.handleSignQueryResult(activity);
			break;
		case 101:
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			activity.showMessageAndClose("数据获取失败，请稍后在试");
			break;
		case 100:
			WelsaliaPayActivity.handleSmsResult(activity);
			break;
		case 1000:
			WelsaliaPayActivity.handlePayResult(activity);
			break;
		case 10002:
			WelsaliaPayActivity.handleBankListResult(activity);
			break;
		case 10003:
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			activity.showMessageAndClose("数据获取失败，请稍后在试");
			break;
		case 102:
			WelsaliaPayActivity.handleResendSmsResult(activity);
			break;
		case 103:
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			activity.showMessageAndClose("数据获取失败，请稍后在试");
			break;
		case 10001:
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			activity.showMessageAndClose("数据获取失败，请稍后在试");
			break;
		}
	}

}
