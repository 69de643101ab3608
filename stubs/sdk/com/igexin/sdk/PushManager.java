// Stand-in for the Getui push SDK (a push service, not rebuilt here): only the members the app
// calls. Messages reach the app as the SDK would send them: a broadcast to service.PushReceiver.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager instance = new PushManager();
	private Context context;

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		this.context = context;
	}

	/** 回执：只有初始化之后才成功 */
	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		return this.context != null;
	}
}
