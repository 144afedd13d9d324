package com.megvii.livenessdetection.quality;

import android.util.Log;

/** Stand-in for the Face++ liveness SDK's logger: writes to the Android log. */
public class Logger {
	public static void log(String message) {
		Log.w("livenessdetection", message);
	}
}
