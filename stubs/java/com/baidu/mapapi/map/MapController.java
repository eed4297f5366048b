// Stand-in for the Baidu Map SDK's MapController: keeps the map's zoom level, centre and whether
// it takes clicks; there is no renderer to move.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** 地图控制器 */
public class MapController {
	float mZoom = 12;
	GeoPoint mCenter;
	boolean mClickEnabled;

	MapController() {
	}

	public void enableClick(boolean enabled) {
		mClickEnabled = enabled;
	}

	public void setZoom(float zoomLevel) {
		mZoom = zoomLevel;
	}

	public void setCenter(GeoPoint point) {
		mCenter = point;
	}
}
