package com.weldatra.paysdk.activity;

import android.app.Activity;

import com.weldatra.paysdk.utils.MCLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏界面管理
 * <p>
 * The list of the game's Activities, in the order the game added them (MCApiFactory.addActivity
 * in onCreate, removeActivity in onDestroy). The first one is the game's main Activity, the last
 * one the current Activity. The polling service stops when the list is empty; a forced logout
 * finishes the Activities through it.
 */
public class ActivityManager {

	private static final String TAG = "ActivityManager";
	private static ActivityManager instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	private ActivityManager() {
	}

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	/**
	 * 添加界面 (once).
	 */
	public synchronized void addActivity(Activity activity) {
		if (activity != null && !activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/**
	 * 移除界面
	 */
	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 界面数量
	 */
	public synchronized int getActivityNumber() {
		return activities.size();
	}

	/**
	 * 关闭所有界面, and empty the list.
	 */
	public synchronized void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			finish(activity);
		}
		activities.clear();
	}

	/**
	 * 关闭除主界面以外的界面: finishes every Activity but the first (the game's main one), which
	 * stays in the list.
	 */
	public synchronized void finishActivityNoMain() {
		if (activities.size() <= 1) {
			return;
		}
		Activity main = activities.get(0);
		for (Activity activity : new ArrayList<Activity>(activities.subList(1,
				activities.size()))) {
			finish(activity);
		}
		activities.clear();
		activities.add(main);
	}

	/**
	 * 只保留当前界面: finishes every Activity but the current one (the last added), which stays
	 * in the list, so only the screen the user is on remains under the forced-logout dialog.
	 */
	public synchronized void setDanQianActivity() {
		if (activities.size() <= 1) {
			return;
		}
		Activity current = activities.get(activities.size() - 1);
		for (Activity activity : new ArrayList<Activity>(activities.subList(0,
				activities.size() - 1))) {
			finish(activity);
		}
		activities.clear();
		activities.add(current);
	}

	private static void finish(Activity activity) {
		try {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		} catch (Exception e) {
			MCLog.e(TAG, "fun#finish " + e);
		}
	}
}
