// Stand-in for the Baidu Map SDK's GeoPoint: a point in integer microdegrees, latitude first.
package com.baidu.platform.comapi.basestruct;

/** 地理坐标点，单位为微度（度 × 1E6） */
public class GeoPoint {
	private int mLatitudeE6;
	private int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}
}
