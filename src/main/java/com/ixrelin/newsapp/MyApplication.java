/*
 * Application object that holds process-wide state: the latest location and the installed
 * versionCode, which is read once at startup.
 */
package com.ixrelin.newsapp;

import android.app.Application;
import android.content.pm.PackageManager;

import com.ixrelin.newsapp.lbs.Location;

public class MyApplication extends Application {
	/** 定位结果，由LocationService设置 */
	public Location location;
	/** 安装的版本号 */
	public int localVersion;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			localVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
