/*
 * Application subclass that creates the location client at startup and registers a listener for
 * its fixes. Each fix overwrites the latitude, longitude and address in static fields of
 * mainActivity. It also saves the two coordinates to preferences so they survive a restart.
 * onCreate only creates the client and registers the listener; it requests no fix itself.
 */
package com.gps;

import android.app.Application;
import android.os.Vibrator;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.huison.tools.ShareUtil;
import com.ixviria.mainActivity;

/**
 * 应用类：持有定位客户端和地图管理器，定位结果写入mainActivity的坐标并保存
 */
public class Location extends Application {
	public LocationClient mLocationClient;
	public Vibrator mVibrator01;
	public BMapManager mBMapManager;

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new MyLocationListener());
	}

	/**
	 * 定位回调：jd存纬度、wd存经度（地图代码以jd作GeoPoint的第一个参数）
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Coordinates are stored as strings via String.valueOf, e.g. 23.1 becomes "23.1".
			mainActivity.my_gps_jd = String.valueOf(location.getLatitude());
			mainActivity.my_gps_wd = String.valueOf(location.getLongitude());
			mainActivity.my_gps_address = location.getAddrStr();
			// Only the two coordinates are persisted; the address stays in memory only.
			ShareUtil.setPrefString(Location.this, "my_gps_jd", mainActivity.my_gps_jd);
			ShareUtil.setPrefString(Location.this, "my_gps_wd", mainActivity.my_gps_wd);
			Log.v("定位结果", mainActivity.my_gps_jd + "," + mainActivity.my_gps_wd + " "
					+ mainActivity.my_gps_address);
		}
	}

	/**
	 * 地图引擎的网络和授权回调，只记日志
	 */
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			Log.v("地图网络状态", String.valueOf(iError));
		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.v("地图授权状态", String.valueOf(iError));
		}
	}
}
