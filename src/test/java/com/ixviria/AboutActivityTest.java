/*
 * Starts AboutActivity under Robolectric and checks its text view: it holds the hotline text, its
 * height is three quarters of the screen, and its size in sp equals adjustFontSize for the screen.
 * The return button then finishes the screen. A second test pins the sizes for several screen
 * widths, including both sides of the 540 boundary.
 */
package com.ixviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void opensWithTextSizedForTheScreenAndReturnCloses() {
		ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
		AboutActivity about = controller.get();
		TextView text = (TextView) about.findViewById(R.id.about_text_textview);
		int width = about.getResources().getDisplayMetrics().widthPixels;
		int height = about.getResources().getDisplayMetrics().heightPixels;
		assertTrue(text.getText().toString().contains("客服热线"));
		// Integer division comes first. For a height of 800, 800 / 4 * 3 gives 600; for 801 it
		// also gives 600.
		assertEquals(height / 4 * 3, text.getLayoutParams().height);
		// getTextSize is in pixels, so dividing by scaledDensity turns it back into sp before it
		// is compared with adjustFontSize.
		assertEquals(AboutActivity.adjustFontSize(width, height), text.getTextSize() / about.getResources().getDisplayMetrics().scaledDensity, 0.01);

		about.findViewById(R.id.about_btn_return).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void fontSizeFollowsTheScreenWidthBands() {
		assertEquals(10, AboutActivity.adjustFontSize(240, 320));
		assertEquals(12, AboutActivity.adjustFontSize(320, 480));
		assertEquals(14, AboutActivity.adjustFontSize(480, 800));
		assertEquals(15, AboutActivity.adjustFontSize(540, 960));
		assertEquals(16, AboutActivity.adjustFontSize(541, 960));
	}
}
