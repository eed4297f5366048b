// Stand-in for the Baidu Map SDK's BMapManager: there is no map engine or key server here, so
// init has nothing to start or check and reports success.
package com.baidu.mapapi;

import android.content.Context;

/** 地图引擎管理 */
public class BMapManager {

	public BMapManager(Context context) {
	}

	/** 初始化地图引擎：没有引擎和授权服务，直接成功 */
	public boolean init(String strKey, MKGeneralListener listener) {
		return true;
	}
}
