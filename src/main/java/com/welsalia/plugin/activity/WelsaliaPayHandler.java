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
		case 0:
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			activity.showMessage("数据获取失败，请稍后在试");
			break;
		case 1:
			activity.startWelsaliaPayActivity();
			break;
		case 101:
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			activity.showMessageAndClose("数据获取失败，请稍后在试");
			break;
		case 100:
			activity.startPayMessageActivity();
			break;
		case 1000:
			activity.startReflushPager();
			break;
		case 10002:
			activity.startBankListActivity2();
			break;
		case 10003:
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			activity.showMessageAndClose("数据获取失败，请稍后在试");
			break;
		case 102:
			activity.startBankListActivity();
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
