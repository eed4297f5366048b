/*
 * Shows the about screen: the return button closes the activity, and the text view is laid out at
 * full width and three quarters of the screen height with fixed margins. Its font size is picked
 * from the screen width by adjustFontSize, which walks width thresholds and ignores the height.
 */
package com.ixviria;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huison.tools.DisplayUtil;

public class AboutActivity extends Activity {
	private ImageView about_img_bg;
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		findViewById(R.id.about_btn_return).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		about_img_bg = (ImageView) findViewById(R.id.about_img_bg);
		textView = (TextView) findViewById(R.id.about_text_textview);
		// Integer division runs first, so a height of 802 gives 802 / 4 = 200, then 200 * 3 = 600,
		// dropping the remainder.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, DisplayUtil.getScreenHeight(this) / 4 * 3);
		lp.leftMargin = 10;
		lp.topMargin = 30;
		lp.rightMargin = 10;
		textView.setLayoutParams(lp);
		// setTextSize with a single number treats it as scaled pixels (sp).
		textView.setTextSize(adjustFontSize(DisplayUtil.getScreenWidth(this), DisplayUtil.getScreenHeight(this)));
	}

	/**
	 * 根据不同手机分辨率设置文字大小
	 */
	public static int adjustFontSize(int screenWidth, int screenHeight) {
		// 16 applies to widths above 540; a width of 480 fails the first two tests and gets 14.
		// The height argument is not read.
		int fontSize = 16;
		if (screenWidth <= 240) {
			fontSize = 10;
		} else if (screenWidth <= 320) {
			fontSize = 12;
		} else if (screenWidth <= 480) {
			fontSize = 14;
		} else if (screenWidth <= 540) {
			fontSize = 15;
		}
		return fontSize;
	}
}
