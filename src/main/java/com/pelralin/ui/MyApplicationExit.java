/*
 * Keeps a process-wide record of each activity passed to addActivity, through weak references, so
 * the record alone does not keep an activity in memory.
 */
package com.pelralin.ui;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的界面
 */
public class MyApplicationExit {

	private static final MyApplicationExit instance = new MyApplicationExit();

	private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	private MyApplicationExit() {
	}

	public static MyApplicationExit getInstance() {
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activities.add(new WeakReference<Activity>(activity));
	}
}
