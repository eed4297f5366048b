/*
 * Reads the screen size in pixels from the current display metrics and converts sp to pixels.
 */
package com.huison.tools;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与单位换算
 */
public class DisplayUtil {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int sp2px(Context context, float spValue) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 15sp at scaledDensity 1.5
		// is 22.5 and becomes 23.
		return (int) (spValue * dm.scaledDensity + 0.5f);
	}
}
