/*
 * Gallery for the home banner that keeps mainActivity's page dots and auto-rotation in step with
 * the user. Selection changes go to changePointView. A touch down clears a flag in the timer task,
 * and lifting or cancelling the touch clears timeFlag. A fling becomes a single D-pad key press,
 * so it moves one item.
 */
package com.ixviria;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;

/**
 * 首页轮播图。选中项变化时更新下面的圆点；手指按住时暂停自动轮播，松开后恢复；
 * 一次滑动只翻一张。
 */
public class GuideGallery extends Gallery {

	/**
	 * Set by setmainActivity, which must run before any touch, since onTouchEvent uses it without
	 * a null check.
	 */
	private mainActivity m;

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmainActivity(mainActivity m) {
		this.m = m;
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				//圆点个数即轮播图张数
				LinearLayout pointLinear = (LinearLayout) m.findViewById(R.id.gallery_point_linear);
				// The adapter position grows without limit, so it is reduced modulo the number of
				// dots, e.g. position 7 with 3 dots lights dot 1.
				m.changePointView(position % pointLinear.getChildCount());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		//只翻一张：向右滑看上一张，向左滑看下一张
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		// Returning true without calling super stops the default fling from scrolling past several
		// items.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			//暂停轮播定时任务
			m.timeTaks.timeCondition = false;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			//timeThread 看到 timeFlag 为 false 后唤醒轮播定时任务
			m.timeFlag = false;
			break;
		}
		return super.onTouchEvent(event);
	}
}
