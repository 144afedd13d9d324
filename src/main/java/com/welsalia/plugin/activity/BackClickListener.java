/*
 * Click listener for the agreement page's back control; it just finishes that activity.
 */
package com.welsalia.plugin.activity;

import android.view.View;

/** 支付协议页面的返回键 */
final class BackClickListener implements View.OnClickListener {
	final AgreeMentActivity activity;

	BackClickListener(AgreeMentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
