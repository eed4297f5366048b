// Stand-in for the Baidu Map SDK's MapView: no renderer here. A plain FrameLayout that keeps its
// overlays (a live list), its controller's state (zoom, centre, clicks) and shows popups as
// child views.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/** 地图控件 */
public class MapView extends FrameLayout {
	private final MapController mController = new MapController();
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	/** 地图上的覆盖物，可直接增删 */
	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public float getZoomLevel() {
		return mController.mZoom;
	}

	public GeoPoint getMapCenter() {
		return mController.mCenter;
	}

	/** 覆盖物有变化后重绘 */
	public void refresh() {
		invalidate();
	}

	/**
	 * This stub leaves onPause and onResume empty; in the Baidu SDK they pause and resume the
	 * map's rendering along with the Activity.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	/** 释放地图：清掉覆盖物和泡泡 */
	public void destroy() {
		mOverlays.clear();
		removeAllViews();
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putFloat("map_zoom", mController.mZoom);
		if (mController.mCenter != null) {
			outState.putInt("map_center_lat", mController.mCenter.getLatitudeE6());
			outState.putInt("map_center_lon", mController.mCenter.getLongitudeE6());
		}
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		mController.setZoom(savedInstanceState.getFloat("map_zoom", mController.mZoom));
		if (savedInstanceState.containsKey("map_center_lat")) {
			mController.setCenter(new GeoPoint(savedInstanceState.getInt("map_center_lat"),
					savedInstanceState.getInt("map_center_lon")));
		}
	}

	/** 地图上子View的布局参数：所在坐标点，及向上的偏移 */
	public static class LayoutParams extends FrameLayout.LayoutParams {
		public GeoPoint point;

		public LayoutParams(int width, int height, GeoPoint point, int yOffset) {
			super(width, height, Gravity.CENTER);
			this.point = point;
			this.bottomMargin = yOffset;
		}
	}
}
