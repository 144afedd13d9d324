/*
 * Shows msg as a short toast, the same call as ConUtil.showToast.
 */
package com.ralvivio.xzyd.utils;

import android.content.Context;
import android.widget.Toast;

public class ShowToastUtils {

	public static void showShortMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
