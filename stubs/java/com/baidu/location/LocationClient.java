// Stand-in for the Baidu Location SDK's LocationClient: a GPS device stand-in. start() delivers
// one fix to the registered listeners on the main thread, read from the system properties
// "ixviria.gps" ("lat,lng" in degrees, default near the seeded merchants in Changsha) and
// "ixviria.gps.address".
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/** 定位客户端 */
public class LocationClient {
	public static final String GPS_PROPERTY = "ixviria.gps";
	public static final String ADDRESS_PROPERTY = "ixviria.gps.address";
	static final String DEFAULT_GPS = "28.1935,112.9755";
	static final String DEFAULT_ADDRESS = "湖南省长沙市芙蓉区五一大道";

	private final ArrayList<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	/** 开始定位：取一次位置，在主线程交给各监听者 */
	public void start() {
		String gps = System.getProperty(GPS_PROPERTY, DEFAULT_GPS);
		int comma = gps.indexOf(',');
		double latitude = Double.parseDouble(gps.substring(0, comma).trim());
		double longitude = Double.parseDouble(gps.substring(comma + 1).trim());
		String addr = null;
		if ("all".equals(mOption.mAddrType)) {
			addr = System.getProperty(ADDRESS_PROPERTY, DEFAULT_ADDRESS);
		}
		final BDLocation location = new BDLocation(latitude, longitude, addr);
		mHandler.post(new Runnable() {
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
