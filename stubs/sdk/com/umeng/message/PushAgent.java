package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push SDK's PushAgent (com.umeng.message), which no registry serves.
 * The app only calls getInstance(ctx).onAppStart(), which the SDK uses to count app starts for
 * its push statistics; here it counts them and sends nothing.
 */
public class PushAgent {
	private static PushAgent instance;
	private int starts;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void onAppStart() {
		starts++;
	}
}
