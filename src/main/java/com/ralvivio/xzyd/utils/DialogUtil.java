package com.ralvivio.xzyd.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 圆形等待提示框
 * */
public class DialogUtil {

	/**
	 * Call this on the UI thread; the dialog shows at once. With no title and a transparent
	 * background, only the spinner is visible. Keep the returned dialog to close it later.
	 */
	public static Dialog showRoundProcessDialog(Context context) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(new ProgressBar(context));
		dialog.show();
		return dialog;
	}

	/**
	 * A null dialog is ignored, so callers may close one that was never shown.
	 */
	public static void closeRoundProcessDialog(Dialog dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
