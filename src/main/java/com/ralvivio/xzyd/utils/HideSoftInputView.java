/*
 * Hides the keyboard only when the activity has a focused view, because its window token is what
 * the input method manager needs; with no focus nothing happens.
 */
package com.ralvivio.xzyd.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 隐藏软键盘
 * */
public class HideSoftInputView {

	public static void hideSoftInputView(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
