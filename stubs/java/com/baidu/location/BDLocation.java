// Stand-in for the Baidu location SDK: one position taken from Android's LocationManager. Coordinates are
// passed on as Android gives them; there is no address lookup, so getAddrStr() is null. It is not the real SDK.
package com.baidu.location;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkLocation = 161;

	private final double mLatitude;
	private final double mLongitude;
	private final int mLocType;

	BDLocation(double latitude, double longitude, int locType) {
		mLatitude = latitude;
		mLongitude = longitude;
		mLocType = locType;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public int getLocType() {
		return mLocType;
	}

	public String getAddrStr() {
		return null;
	}
}
