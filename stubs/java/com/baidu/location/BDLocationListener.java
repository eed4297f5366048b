// Stand-in for the Baidu Location SDK's BDLocationListener: receives each fix.
package com.baidu.location;

/** 定位结果回调 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
