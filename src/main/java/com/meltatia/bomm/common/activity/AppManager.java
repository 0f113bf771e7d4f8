/*
 * Keeps a process-wide list of live activities so that all of them, or all of one class, can be
 * finished in one call. BaseActivity adds and removes its own entry during its lifecycle. The
 * finish methods drop the entries themselves before calling finish, so the later removeActivity
 * from onDestroy finds nothing and does nothing.
 */
package com.meltatia.bomm.common.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理应用中存活的Activity：每个BaseActivity创建时加入，销毁时移除。
 */
public class AppManager {
	private static AppManager instance;
	/** The activities alive now, oldest first. */
	private List<Activity> activities = new ArrayList<Activity>();

	private AppManager() {
	}

	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity
	 */
	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * 移除Activity（不结束它）
	 */
	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 结束指定类的所有Activity
	 */
	public void finishActivity(Class<?> cls) {
		// Copied first, so the list can change while the activities finish.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			// Exact class match: instances of a subclass of cls are not finished.
			if (activity.getClass().equals(cls)) {
				activities.remove(activity);
				activity.finish();
			}
		}
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		// The list is emptied before any finish call, so removeActivity calls made while finishing
		// see an empty list.
		List<Activity> all = new ArrayList<Activity>(activities);
		activities.clear();
		for (Activity activity : all) {
			activity.finish();
		}
	}
}
