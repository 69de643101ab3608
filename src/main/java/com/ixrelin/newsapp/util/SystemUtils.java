/*
 * Reads ActivityManager's running task list to tell whether a package owns the root of any of up
 * to 100 tasks, and whether a given activity class is on top of the front task.
 */
package com.ixrelin.newsapp.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SystemUtils {

	/**
	 * 应用是否在运行：有任务的根界面属于这个包
	 */
	public static boolean isAppAlive(Context context, String packageName) {
		for (ActivityManager.RunningTaskInfo task : getTasks(context, 100)) {
			if (task.baseActivity != null && task.baseActivity.getPackageName().equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 最前面的界面是否为className
	 */
	public static boolean isTopActivy(Context context, String className) {
		List<ActivityManager.RunningTaskInfo> tasks = getTasks(context, 1);
		// An empty task list or a null top activity counts as not on top.
		return !tasks.isEmpty() && tasks.get(0).topActivity != null
				&& tasks.get(0).topActivity.getClassName().equals(className);
	}

	private static List<ActivityManager.RunningTaskInfo> getTasks(Context context, int max) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return am.getRunningTasks(max);
	}
}
