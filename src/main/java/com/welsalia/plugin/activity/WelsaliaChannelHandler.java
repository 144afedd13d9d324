/*
 * Main-thread handler for the channel request: message 0 shows a load-failure text, message 1
 * passes the activity to handleChannelResponse, and any other code is ignored.
 */
package com.welsalia.plugin.activity;

import android.os.Handler;
import android.os.Message;

final class WelsaliaChannelHandler extends Handler {
	final WelsaliaChannelActivity activity;

	WelsaliaChannelHandler(WelsaliaChannelActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			activity.showMessage("数据获取失败，请稍后再试");
			break;
		case 1:
			WelsaliaChannelActivity.handleChannelResponse(activity);
			break;
		}
	}

}
