/*
 * Keeps three parallel lists with one entry per tab: the ToggleButton, its panel view, and the
 * PopupWindow holding that panel. A tap first closes any open panel and then, if the button is now
 * checked, opens that tab's panel; selectPosition records which panel is open. Panels must
 * implement ViewBaseAction, which is called with show and hide as they open and close.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.ixviria.R;

import java.util.ArrayList;

/**
 * 标题栏下的下拉筛选条。每个标签是一个 ToggleButton，按下时在它下方弹出对应的面板
 * （ViewBaseAction），再按一次或按返回键时收起。
 */
public class ExpandTabView extends LinearLayout {

	private ArrayList<ToggleButton> mToggleButtons = new ArrayList<ToggleButton>();
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private ArrayList<PopupWindow> mPopupWindows = new ArrayList<PopupWindow>();
	//当前展开的标签，-1 表示没有
	private int selectPosition = -1;

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * 每个文字一个标签，views 里同位置的面板在该标签下弹出
	 */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		// The loop runs over viewArray, so textArray needs at least as many entries; calling this
		// again appends more tabs.
		for (int i = 0; i < viewArray.size(); i++) {
			final ToggleButton tButton = (ToggleButton) LayoutInflater.from(getContext()).inflate(
					R.layout.toggle_button, this, false);
			addView(tButton);
			setButtonText(tButton, textArray.get(i));
			// Each panel is as wide as the screen, with the fixed height from the dimension
			// resource.
			PopupWindow popupWindow = new PopupWindow(viewArray.get(i),
					getResources().getDisplayMetrics().widthPixels,
					getResources().getDimensionPixelSize(R.dimen.expand_tab_eara_height));
			mToggleButtons.add(tButton);
			mViewArray.add(viewArray.get(i));
			mPopupWindows.add(popupWindow);

			final int position = i;
			tButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the open tab leaves it unchecked, so it is only closed. Tapping
					// another tab unchecks and closes the old one, then opens the new one, so at
					// most one panel is open at a time.
					closePopup();
					if (tButton.isChecked()) {
						showPopup(position);
					}
				}
			});
		}
	}

	/**
	 * 面板在标签下方弹出，横向铺满屏幕
	 */
	private void showPopup(int position) {
		ToggleButton tButton = mToggleButtons.get(position);
		int[] location = new int[2];
		tButton.getLocationInWindow(location);
		// Offsetting x by minus the button's window x moves the popup to the left edge, so the
		// full-width panel lines up with the screen.
		mPopupWindows.get(position).showAsDropDown(tButton, -location[0], 0);
		((ViewBaseAction) mViewArray.get(position)).show();
		selectPosition = position;
	}

	private void closePopup() {
		if (selectPosition >= 0) {
			mPopupWindows.get(selectPosition).dismiss();
			((ViewBaseAction) mViewArray.get(selectPosition)).hide();
			mToggleButtons.get(selectPosition).setChecked(false);
			selectPosition = -1;
		}
	}

	/**
	 * 收起展开的面板，有面板被收起时返回 true
	 */
	public boolean onPressBack() {
		if (selectPosition >= 0) {
			closePopup();
			return true;
		}
		return false;
	}

	public boolean isShowing() {
		// When no tab is open, returns false without indexing the list.
		return selectPosition >= 0 && mPopupWindows.get(selectPosition).isShowing();
	}

	public String getTitle(int position) {
		return mToggleButtons.get(position).getText().toString();
	}

	public void setTitle(String valueText, int position) {
		setButtonText(mToggleButtons.get(position), valueText);
	}

	//ToggleButton 切换状态时会换成 textOn/textOff，所以三者都设成标签文字
	private void setButtonText(ToggleButton tButton, String text) {
		tButton.setTextOn(text);
		tButton.setTextOff(text);
		tButton.setText(text);
	}
}
