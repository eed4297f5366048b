// Stand-in for the Baidu Map SDK's MKGeneralListener: the callbacks BMapManager.init takes.
package com.baidu.mapapi;

/** 网络状态与授权结果回调 */
public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
