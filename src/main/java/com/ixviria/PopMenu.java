/*
 * Wraps a PopupWindow holding a ListView, backed by an ArrayAdapter over itemList. addItems
 * appends items and refreshes the list. showAsDropDown sizes the window to the anchor's width and
 * shows it. Clicks go straight to the caller's listener, which must call dismiss itself if the
 * menu should close.
 */
package com.ixviria;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 下拉菜单：在按钮下方弹出一个文字列表，点外面或按返回键收起。
 */
public class PopMenu {

	private ArrayList<String> itemList = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private ListView listView;
	private PopupWindow popupWindow;

	public PopMenu(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
		listView = (ListView) view.findViewById(R.id.listView);
		adapter = new ArrayAdapter<String>(context, R.layout.pomenu_item, R.id.textView, itemList);
		listView.setAdapter(adapter);

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		//有背景时点外面才会收起
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		// Focusable lets the window receive the back key and touches.
		popupWindow.setFocusable(true);
	}

	//添加菜单项
	public void addItems(String[] items) {
		// Items are appended, so a second call keeps the earlier items ahead of the new ones.
		Collections.addAll(itemList, items);
		adapter.notifyDataSetChanged();
	}

	//菜单项点击监听，position 即 addItems 里的下标
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	//在 parent 下方弹出，和它一样宽
	public void showAsDropDown(View parent) {
		// The width is set before every show so it follows the current anchor.
		popupWindow.setWidth(parent.getWidth());
		popupWindow.showAsDropDown(parent);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
