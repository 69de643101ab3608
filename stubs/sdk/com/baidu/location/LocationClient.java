// Stand-in for the Baidu location SDK (a device and a remote service, not rebuilt here): only the
// members the app calls. After start() or requestLocation() it delivers the device's current fix
// (setCurrentFix) to its listeners on the main thread, a moment later as a real fix would come.
// With no fix set it delivers one without a city code, the SDK's answer when locating fails.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final long FIX_DELAY = 1000;
	private static BDLocation currentFix;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	public LocationClient(Context context) {
	}

	/** 设置设备当前的定位结果，null为定位失败 */
	public static void setCurrentFix(BDLocation fix) {
		currentFix = fix;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public void requestLocation() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation fix = currentFix != null ? currentFix : new BDLocation();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(fix);
				}
			}
		}, FIX_DELAY);
	}
}
