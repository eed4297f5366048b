/*
 * Declares an activity subclass that adds no layout, fields or behaviour.
 */
package com.ixviria;

import android.app.Activity;

public class LocalDeliveryActivity extends Activity{

	/*
	 * 该功能暂未实现
	 * 该界面问本地配送
	 */

}
