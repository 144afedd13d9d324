package com.welsalia.plugin.activity;

import android.view.View;

/** 绑定手机号页面的返回键 */
final class BindMobileBackListener implements View.OnClickListener {
	final BindMobileActivity activity;

	BindMobileBackListener(BindMobileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// This only finishes the activity, returning to the screen below it.
		activity.finish();
	}
}
