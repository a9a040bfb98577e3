// Stand-in for the Baidu location SDK: the options of a LocationClient. The stand-in keeps them but
// always uses the last known position of Android's GPS, then network provider. It is not the real SDK.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	private LocationMode mLocationMode = LocationMode.Hight_Accuracy;
	private String mCoorType = "gcj02";

	public void setLocationMode(LocationMode mode) {
		mLocationMode = mode;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}
}
