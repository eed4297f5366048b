/*
 * ScrollView that reports each scroll change to one listener as reaching the bottom, the top, or
 * neither. It measures against its first child, which getView captures. Nothing is reported until
 * getView has been called and a listener has been set.
 */
package com.ixviria;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 能通知滚到底部、顶部的 ScrollView，用来分页加载。
 */
public class LazyScrollView extends ScrollView {

	private View view;
	private OnScrollListener onScrollListener;

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 取得里面的内容视图，之后滚动时开始判断位置
	 */
	public void getView() {
		this.view = getChildAt(0);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (view != null && onScrollListener != null) {
			//内容比视图高、且滚到了底部才算到底（清空列表时的布局变化不算）
			if (view.getMeasuredHeight() > getHeight() && getScrollY() + getHeight() >= view.getMeasuredHeight()) {
				onScrollListener.onBottom();
			} else if (getScrollY() == 0) {
				onScrollListener.onTop();
			} else {
				onScrollListener.onScroll();
			}
		}
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	public interface OnScrollListener {
		void onBottom();

		void onTop();

		void onScroll();
	}
}
