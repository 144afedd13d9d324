/*
 * A Dialog subclass whose constructor only hands its context to Dialog.
 */
package com.welsalia.plugin.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * 加载中提示框
 */
public class LoadingDialog extends Dialog {
	public LoadingDialog(Context context) {
		super(context);
	}
}
