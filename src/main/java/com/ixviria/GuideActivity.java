/*
 * Shows a first-run guide, or goes straight to mainActivity when the stored isFirstEnter flag is
 * false. The pager shows four pages: three full-size image views and a final inflated page with
 * the enter button. A row with one dot per page marks the current page in red, and oldImage
 * records which dot to reset on the next page change. Tapping enter starts mainActivity and stores
 * isFirstEnter as false, so later launches skip the guide.
 */
package com.ixviria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.huison.tools.DisplayUtil;
import com.huison.tools.ShareUtil;

import java.util.ArrayList;

/**
 * 引导界面
 * 
 * 
 */
public class GuideActivity extends Activity {

	private ViewPager guide_viewpager;
	private LinearLayout guide_points_container;
	private ArrayList<View> imgList;
	int[] imgs = new int[] { R.drawable.guide1, R.drawable.guide2,
			R.drawable.guide3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 已进入过主界面的用户直接打开主界面
		if (!ShareUtil.getPrefBoolean(this, "isFirstEnter", true)) {
			startActivity(new Intent(this, mainActivity.class));
			finish();
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		guide_viewpager = (ViewPager) findViewById(R.id.guide_viewpager);
		guide_points_container = (LinearLayout) findViewById(R.id.guide_points);
		View guide4 = getLayoutInflater()
				.inflate(R.layout.guide_enter, null);
		ImageButton guide_btn_enter = (ImageButton) guide4
				.findViewById(R.id.guide_btn_enter);
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		llp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		llp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// The button is kept off the bottom by 65% of the screen height; on a 1920 px tall screen
		// that is (int)(1920 * 0.65) = 1248 px.
		llp.bottomMargin = (int) (DisplayUtil.getScreenHeight(this) * 0.65);
		guide_btn_enter.setLayoutParams(llp);
		guide_btn_enter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到主界面
				Intent it = new Intent(GuideActivity.this, mainActivity.class);
				startActivity(it);
				// 更改首次登陆标志
				ShareUtil.setPrefBoolean(GuideActivity.this, "isFirstEnter",
						false);
			}
		});
		// 初始化界面数据集合
		imgList = new ArrayList<View>();
		// Each drawable becomes a plain View that fills the page with the image as its background.
		for (int i = 0; i < imgs.length; i++) {
			 View view = new View(GuideActivity.this);
			view.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			view.setBackgroundResource(imgs[i]);
			imgList.add(view);
		}
		// Added last, so with three images the enter page is page index 3 of 4.
		imgList.add(guide4);

		// One dot per page in imgList, each 10 px from its left neighbour; dot 0 starts red to
		// match the first page shown.
		for (int i = 0; i < imgList.size(); i++) {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 0, 0, 0);
			imageView.setLayoutParams(lp);
			imageView
					.setBackgroundResource(R.drawable.guide_point_white);
			if (i == 0) {
				imageView
						.setBackgroundResource(R.drawable.guide_point_red);
			}
			guide_points_container.addView(imageView);
		}
		guide_viewpager.setAdapter(new GuideAdapger());

		guide_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// For a swipe from page 0 to page 1, dot 0 turns white, oldImage becomes 1 and dot
				// 1 turns red.
				guide_points_container.getChildAt(oldImage).setBackgroundResource(R.drawable.guide_point_white);
				ImageView imageView=(ImageView) guide_points_container.getChildAt(position);
				oldImage=position;
				imageView.setBackgroundResource(R.drawable.guide_point_red);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});
	}
	/**
	 * Index of the dot that is currently red; it starts at 0, the dot made red at setup.
	 */
	int oldImage=0;
	/**
	 * Serves the views already built in imgList rather than creating new ones. The view itself is
	 * returned as the page key, so isViewFromObject only needs an identity check.
	 */
	private final class GuideAdapger extends PagerAdapter {
		@Override
		public int getCount() {
			return imgList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			((ViewPager) container).addView(imgList.get(position));
			return imgList.get(position);
		}

		/**
		 * Removes the same view object so it can be added again when the page is shown once more.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(imgList.get(position));
		}
	}
}
