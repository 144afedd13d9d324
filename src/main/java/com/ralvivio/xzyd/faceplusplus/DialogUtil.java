/*
 * Stores an activity and a listener with intoCamera and intoPicture callbacks that take an index;
 * nothing in this class calls the listener.
 */
package com.ralvivio.xzyd.faceplusplus;

import android.app.Activity;

/**
 * 选择拍照或相册的回调
 */
public class DialogUtil {

	private Activity activity;
	private DoialogCameraListener mDoialogCameraListener;

	public DialogUtil(Activity activity) {
		this.activity = activity;
	}

	public void setDoialogCameraListener(DoialogCameraListener listener) {
		mDoialogCameraListener = listener;
	}

	public interface DoialogCameraListener {
		void intoCamera(int index);

		void intoPicture(int index);
	}
}
