// Stand-in for the Baidu location SDK: on start() and requestLocation() it reads the last known position
// of Android's LocationManager (GPS provider, then network provider) and hands it to every registered
// listener on the main thread. Without a known position the listeners get TypeCriteriaException and 0,0.
// It keeps the SDK's names; it is not the real SDK.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private volatile boolean mStarted;

	public LocationClient(Context context) {
		mContext = context.getApplicationContext();
	}

	public synchronized void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		mStarted = true;
		requestLocation();
	}

	public void stop() {
		mStarted = false;
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void requestLocation() {
		if (!mStarted) {
			return;
		}
		final BDLocation location = lastKnownLocation();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				List<BDLocationListener> listeners;
				synchronized (LocationClient.this) {
					listeners = new ArrayList<BDLocationListener>(mListeners);
				}
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private BDLocation lastKnownLocation() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (manager != null) {
			Location location = lastKnown(manager, LocationManager.GPS_PROVIDER);
			if (location != null) {
				return new BDLocation(location.getLatitude(), location.getLongitude(), BDLocation.TypeGpsLocation);
			}
			location = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				return new BDLocation(location.getLatitude(), location.getLongitude(), BDLocation.TypeNetWorkLocation);
			}
		}
		return new BDLocation(0, 0, BDLocation.TypeCriteriaException);
	}

	private static Location lastKnown(LocationManager manager, String provider) {
		try {
			return manager.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
