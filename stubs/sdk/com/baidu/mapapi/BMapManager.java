// Stand-in for the Baidu map SDK's com.baidu.mapapi.BMapManager (engine of map and location).
package com.baidu.mapapi;

import android.content.Context;

/**
 * Owns the location manager. stop() pauses the location requests made so far, start() resumes them.
 */
public class BMapManager {
	private MKLocationManager mLocationManager;

	public BMapManager(Context context) {
		mLocationManager = new MKLocationManager(context.getApplicationContext());
	}

	public boolean start() {
		mLocationManager.resume();
		return true;
	}

	public boolean stop() {
		mLocationManager.pause();
		return true;
	}

	public MKLocationManager getLocationManager() {
		return mLocationManager;
	}
}
