// Stand-in for the Baidu map SDK's com.baidu.mapapi.MKLocationManager: location is handed on to
// Android's LocationManager (GPS and network providers), and each fix is passed to the Baidu listener.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class MKLocationManager {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private LocationManager mLocationManager;
	// Baidu listener -> the Android listener that forwards to it.
	private Map<LocationListener, Forwarder> mListeners = new HashMap<LocationListener, Forwarder>();

	MKLocationManager(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Fixes from the GPS and network providers go to listener on the main thread until removeUpdates.
	 */
	public void requestLocationUpdates(LocationListener listener) {
		if (listener == null || mListeners.containsKey(listener))
			return;
		Forwarder forwarder = new Forwarder(listener);
		mListeners.put(listener, forwarder);
		register(forwarder);
	}

	public void removeUpdates(LocationListener listener) {
		Forwarder forwarder = mListeners.remove(listener);
		if (forwarder != null)
			mLocationManager.removeUpdates(forwarder);
	}

	/** BMapManager.stop(): the requests stay recorded, but no fix is delivered. */
	void pause() {
		for (Forwarder forwarder : mListeners.values())
			mLocationManager.removeUpdates(forwarder);
	}

	/** BMapManager.start(): every recorded request is handed to Android again. */
	void resume() {
		for (Forwarder forwarder : mListeners.values())
			register(forwarder);
	}

	private void register(Forwarder forwarder) {
		for (String provider : PROVIDERS) {
			// A provider the device lacks is skipped, as the Android API refuses it.
			if (mLocationManager.getAllProviders().contains(provider))
				mLocationManager.requestLocationUpdates(provider, 0L, 0f, forwarder, Looper.getMainLooper());
		}
	}

	private static class Forwarder implements android.location.LocationListener {
		private final LocationListener mTarget;

		Forwarder(LocationListener target) {
			mTarget = target;
		}

		@Override
		public void onLocationChanged(Location location) {
			mTarget.onLocationChanged(location);
		}
	}
}
