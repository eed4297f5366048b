// Stand-in for the Baidu Location SDK's BDLocation: one position fix (latitude, longitude in
// degrees, and the address when it was asked for).
package com.baidu.location;

/** 一次定位结果 */
public class BDLocation {
	private double mLatitude;
	private double mLongitude;
	private String mAddrStr;

	BDLocation(double latitude, double longitude, String addrStr) {
		mLatitude = latitude;
		mLongitude = longitude;
		mAddrStr = addrStr;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/** 地址；定位参数未设 setAddrType("all") 时为null */
	public String getAddrStr() {
		return mAddrStr;
	}
}
