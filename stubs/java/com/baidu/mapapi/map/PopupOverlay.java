// Stand-in for the Baidu Map SDK's PopupOverlay: shows a popup View as a child of the MapView,
// so the View's own click handlers work; hidePop takes it away again.
package com.baidu.mapapi.map;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** 弹出泡泡图层 */
public class PopupOverlay extends Overlay {
	private MapView mMapView;
	private View mPopup;

	/** listener只用于图片泡泡；View泡泡由View自己处理点击 */
	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		mMapView = mapView;
	}

	/** 在pt上方yOffset像素处显示view，替换正在显示的泡泡 */
	public void showPopup(View view, GeoPoint pt, int yOffset) {
		hidePop();
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mMapView.addView(view, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, pt, yOffset));
		mPopup = view;
	}

	public void hidePop() {
		if (mPopup != null) {
			mMapView.removeView(mPopup);
			mPopup = null;
		}
	}
}
