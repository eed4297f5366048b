// Stand-in for the Baidu Map SDK's ItemizedOverlay: keeps its items in order; nothing draws
// them. onTap(int) and onTap(GeoPoint, MapView) are what the SDK calls when a marker or another
// place on the map is tapped.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/** 一组标注组成的覆盖物 */
public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final ArrayList<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
	}

	public void addItem(Item item) {
		mItems.add(item);
	}

	public void addItem(List<Item> items) {
		mItems.addAll(items);
	}

	public void removeAll() {
		mItems.clear();
	}

	/** 全部标注（副本，按加入顺序） */
	public ArrayList<Item> getAllItem() {
		return new ArrayList<Item>(mItems);
	}

	public Item getItem(int index) {
		return mItems.get(index);
	}

	public int size() {
		return mItems.size();
	}

	/** 点击第index个标注时调用；返回true表示已处理 */
	protected boolean onTap(int index) {
		return false;
	}

	/** 点击地图上标注以外的位置时调用 */
	public boolean onTap(GeoPoint pt, MapView mapView) {
		return false;
	}
}
