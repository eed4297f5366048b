// Stand-in for the Baidu Location SDK's LocationClientOption: the request settings that
// LocationClient reads.
package com.baidu.location;

/** 定位参数 */
public class LocationClientOption {
	boolean mOpenGps;
	String mCoorType;
	String mAddrType = "";
	int mScanSpan;

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	/** 坐标系，如"bd09ll" */
	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	/** "all"表示定位结果带地址 */
	public void setAddrType(String addrType) {
		mAddrType = addrType;
	}

	/** 定位间隔（毫秒） */
	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}
}
