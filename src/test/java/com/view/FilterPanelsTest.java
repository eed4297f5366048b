/*
 * Robolectric tests that drive the filter panels through clicks on real views: the TextAdapter row
 * list, the ExpandTabView tab bar, and the ViewMiddle_sq and ViewLeft_px panels. The panels write
 * their choice into static fields of mainActivity. So setUp puts a known category filter there
 * before each test, and the tests read those fields back after a click. Views set with
 * setContentView are laid out only after the main looper is idled, so tests idle it before looking
 * up list children.
 */
package com.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.adapter.TextAdapter;
import com.ixviria.R;
import com.ixviria.mainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FilterPanelsTest {

	private Activity activity;

	@Before
	public void setUp() {
		// A bare Activity built through setup() serves as the Context and as the host whose
		// setContentView lays each panel out.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A category filter chosen before, as ViewLeft_fl leaves it.
		mainActivity.now_sjsort = "1";
		// These values differ from what the default-order row writes ("3" and empty), so the last
		// test can see that its click changed them.
		mainActivity.now_cateid = "12";
	}

	@Test
	public void textAdapterRowClickSelectsTheRowAndCallsBack() {
		ArrayList<String> items = new ArrayList<String>(Arrays.asList("川菜", "湘菜", "粤菜"));
		TextAdapter adapter = new TextAdapter(activity, items,
				R.drawable.choose_item_right, R.drawable.choose_eara_item_selector);
		// This is a one-element array so the anonymous listener can write into it; -1 means no
		// callback has run.
		final int[] clicked = {-1};
		adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				clicked[0] = position;
			}
		});
		ListView list = new ListView(activity);
		TextView row = (TextView) adapter.getView(1, null, list);
		assertEquals("湘菜", row.getText().toString());
		// Before any click no row is selected, so row 1 gets the second drawable passed to the
		// constructor.
		assertEquals(R.drawable.choose_eara_item_selector, shadowOf(row.getBackground()).getCreatedFromResId());

		row.performClick();

		assertEquals(1, clicked[0]);
		// After the click, row 1 is built with the first drawable and row 0 keeps the second. The
		// adapter therefore remembers the clicked position and applies it in getView.
		assertEquals(R.drawable.choose_item_right,
				shadowOf(adapter.getView(1, null, list).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.choose_eara_item_selector,
				shadowOf(adapter.getView(0, null, list).getBackground()).getCreatedFromResId());
	}

	@Test
	public void expandTabOpensItsPanelOnClickAndBackClosesIt() {
		ExpandTabView tabs = new ExpandTabView(activity, null);
		activity.setContentView(tabs);
		ArrayList<String> texts = new ArrayList<String>(Arrays.asList("默认排序"));
		ArrayList<View> views = new ArrayList<View>(Arrays.<View>asList(new ViewLeft_px(activity)));
		tabs.setValue(texts, views);
		// Idling runs the layout and posted work caused by setValue before the title and showing
		// state are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("默认排序", tabs.getTitle(0));
		assertFalse(tabs.isShowing());

		// Child 0 is the first tab's ToggleButton, as the cast below also assumes.
		tabs.getChildAt(0).performClick();
		assertTrue(tabs.isShowing());

		// Back while a panel is open closes it, unchecks the tab and returns true; a second back
		// with nothing open returns false.
		assertTrue(tabs.onPressBack());
		assertFalse(tabs.isShowing());
		assertFalse(((ToggleButton) tabs.getChildAt(0)).isChecked());
		assertFalse(tabs.onPressBack());
	}

	@Test
	public void aBlockTappedAfterUpdateShowTextTakesItsIdFromThatArea() {
		// sq_kf_name and sq_kf_id are used as parallel lists, so index 1 pairs 伍家岭 with 202.
		mainActivity.sq_kf_name.clear();
		mainActivity.sq_kf_name.addAll(Arrays.asList("五一广场", "伍家岭"));
		mainActivity.sq_kf_id.clear();
		mainActivity.sq_kf_id.addAll(Arrays.asList("201", "202"));
		mainActivity.now_quyu1 = "";   // as home leaves it before an area is tapped
		ViewMiddle_sq panel = new ViewMiddle_sq(activity);
		activity.setContentView(panel);
		// This selects the area and block by their names. The asserts then expect the block list
		// to show sq_kf_name in order, so that tapping row 1 sets now_cateid to the entry at the
		// same index, 202.
		panel.updateShowText("开福区", "伍家岭");
		shadowOf(Looper.getMainLooper()).idle();
		ListView blocks = (ListView) panel.findViewById(R.id.listView2);
		assertEquals("伍家岭", ((TextView) blocks.getChildAt(1)).getText().toString());

		blocks.getChildAt(1).performClick();

		assertEquals("202", mainActivity.now_cateid);
	}

	@Test
	public void sortPanelDefaultOrderResetsFiltersAndCallsListener() {
		ViewLeft_px panel = new ViewLeft_px(activity);
		final String[] got = new String[2];
		panel.setOnSelectListener(new ViewLeft_px.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				got[0] = distance;
				got[1] = showText;
			}
		});
		activity.setContentView(panel);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) panel.findViewById(R.id.listView);
		// The sort panel lists exactly one entry, the default order.
		assertEquals(1, list.getChildCount());

		list.getChildAt(0).performClick();

		// The default-order row writes sort code "3" and clears the category id set in setUp. It
		// also passes the same code and its label to the listener.
		assertEquals("3", mainActivity.now_sjsort);
		assertEquals("", mainActivity.now_cateid);
		assertEquals("3", got[0]);
		assertEquals("默认排序", got[1]);
	}
}
