// Stand-in for the Baidu Map SDK's Overlay: the base type of what MapView.getOverlays() holds.
package com.baidu.mapapi.map;

/** 地图覆盖物基类 */
public abstract class Overlay {
}
