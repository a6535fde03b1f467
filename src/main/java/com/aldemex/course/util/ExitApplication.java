/*
 * Singleton registry of opened activities. logout uses it to finish every recorded screen and open
 * the login screen.
 */
package com.aldemex.course.util;

import android.app.Activity;
import android.content.Intent;

import com.aldemex.course.view.LoginActivity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开过的界面，注销时全部关闭并回到登录界面。
 */
public class ExitApplication {

	private static ExitApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	private ExitApplication() {
	}

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭所有记录的界面，重新打开登录界面
	 */
	public void logout() {
		// The last recorded activity that is not finishing starts the login screen before any are
		// finished. This leaves a live context to launch from.
		Activity current = null;
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				current = activity;
			}
		}
		if (current != null) {
			// 必须是 ACTION_MAIN，否则 LoginActivity 会当作单点登录处理
			Intent intent = new Intent(current, LoginActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			current.startActivity(intent);
		}
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared so finished activities are not held or finished again.
		activityList.clear();
	}
}
