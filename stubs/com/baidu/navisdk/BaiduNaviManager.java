// Stand-in for the Baidu navigation SDK's com.baidu.navisdk.BaiduNaviManager (the SDK is not available here).
package com.baidu.navisdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;

/**
 * A plain navigator: initEngine accepts the key and starts the engine (callbacks posted to the main
 * looper: auth 0, engineInitStart, engineInitSuccess); launchNavigator, once the engine is up, posts
 * onJumpToNavigator with a config bundle holding what it was given: "start_name", "start_longitude",
 * "start_latitude", "end_name", "end_longitude", "end_latitude", "coordinate_type" (the enum's
 * name), "strategy", "real_gps", "source".
 */
public class BaiduNaviManager {
	public interface OnStartNavigationListener {
		void onJumpToNavigator(Bundle configParams);

		void onJumpToDownloader();
	}

	private static BaiduNaviManager instance;
	private boolean engineReady;

	public static synchronized BaiduNaviManager getInstance() {
		if (instance == null) {
			instance = new BaiduNaviManager();
		}
		return instance;
	}

	/** sdcardPath is where the engine would keep its data; the stand-in keeps none. */
	public void initEngine(Activity activity, String sdcardPath, final BNaviEngineManager.NaviEngineInitListener listener,
			final LBSAuthManagerListener authListener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (authListener != null) {
					authListener.onAuthResult(0, "");
				}
				if (listener != null) {
					listener.engineInitStart();
				}
				engineReady = true;
				if (listener != null) {
					listener.engineInitSuccess();
				}
			}
		});
	}

	public boolean checkEngineStatus(Context context) {
		return engineReady;
	}

	public boolean launchNavigator(Activity activity, BNaviPoint start, BNaviPoint end, int strategy, boolean realGps,
			int source, final OnStartNavigationListener listener) {
		if (!engineReady) {
			return false;
		}
		final Bundle config = new Bundle();
		config.putString("start_name", start.getName());
		config.putDouble("start_longitude", start.getLongitude());
		config.putDouble("start_latitude", start.getLatitude());
		config.putString("end_name", end.getName());
		config.putDouble("end_longitude", end.getLongitude());
		config.putDouble("end_latitude", end.getLatitude());
		config.putString("coordinate_type", String.valueOf(end.getCoordinateType()));
		config.putInt("strategy", strategy);
		config.putBoolean("real_gps", realGps);
		config.putInt("source", source);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onJumpToNavigator(config);
			}
		});
		return true;
	}
}
