// Stand-in for the Baidu Map SDK's PopupClickListener: the click callback of a bitmap popup.
package com.baidu.mapapi.map;

/** 弹出泡泡的点击回调 */
public interface PopupClickListener {
	void onClickedPopup(int index);
}
