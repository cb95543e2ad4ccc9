package com.renlavex.babyworks.model;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The application object. It keeps the screens that registered themselves with addActivity, so
 * that exit() can close all of them at once ("leave the app").
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	private final List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * The running application; set in onCreate.
	 */
	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * Remembers an activity so exit() can finish it. The same activity is kept only once.
	 */
	public void addActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		synchronized (activityList) {
			if (!activityList.contains(activity)) {
				activityList.add(activity);
			}
		}
	}

	/**
	 * Finishes every activity held and forgets them.
	 */
	public void exit() {
		List<Activity> copy;
		synchronized (activityList) {
			copy = new ArrayList<Activity>(activityList);
			activityList.clear();
		}
		for (Activity activity : copy) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
