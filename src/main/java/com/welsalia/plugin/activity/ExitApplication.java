/*
 * Process-wide singleton that collects activities as they register and, on exit, finishes all of
 * them in registration order and empties the list.
 */
package com.welsalia.plugin.activity;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录插件打开的所有界面，返回商户时一并关闭
 */
public class ExitApplication {
	private static ExitApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	/**
	 * synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
