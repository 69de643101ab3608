// Stand-in for the ShareSDK social-share SDK (a remote sharing service, not rebuilt here).
// Only the member the app calls; sharing itself goes through Android's share chooser (OnekeyShare).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
