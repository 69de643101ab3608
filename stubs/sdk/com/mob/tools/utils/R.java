// Stand-in for the Mob tools library of ShareSDK: only getCachePath, which gives the app's own
// cache directory, ending in "/" so that the caller can append a file name.
package com.mob.tools.utils;

import android.content.Context;

public class R {
	public static String getCachePath(Context context, String category) {
		return context.getCacheDir().getAbsolutePath() + "/";
	}
}
