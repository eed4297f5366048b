/*
 * Shows a one-row sort list inside this layout, with the adapter built from items. A tap on row i
 * writes that row's value into mainActivity's shared sort field and clears its category field. It
 * then hands the value and the label to the listener, if one has been set. The show and hide hooks
 * of ViewBaseAction do nothing here.
 */
package com.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.adapter.TextAdapter;
import com.ixviria.R;
import com.ixviria.mainActivity;

import java.util.ArrayList;

/**
 * 排序面板。items 和 itemsVaule 平行：第 i 项是排序名称和它的 sj_sort 值。
 * 只有"默认排序"（sj_sort 为 "3"，不带分类）。
 */
public class ViewLeft_px extends RelativeLayout implements ViewBaseAction {

	private ListView mListView;
	private TextAdapter adapter;
	private ArrayList<String> items = new ArrayList<String>();
	/**
	 * Must stay the same length and order as items, because a tap reads both lists with the same
	 * adapter position.
	 */
	private ArrayList<String> itemsVaule = new ArrayList<String>();

	private OnSelectListener mOnSelectListener;

	public interface OnSelectListener {
		public void getValue(String distance, String showText);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public ViewLeft_px(Context context) {
		super(context);
		items.add("默认排序");
		itemsVaule.add("3");
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_distance, this, true);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_right));
		mListView = (ListView) findViewById(R.id.listView);

		adapter = new TextAdapter(context, items,
				R.drawable.choose_item_right, R.drawable.choose_eara_item_selector);
		adapter.setTextSize(17);
		mListView.setAdapter(adapter);
		adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				//排序值，排序时不带分类或商圈
				mainActivity.now_sjsort = itemsVaule.get(position);
				// The category is cleared before the listener runs, so a listener that reads
				// mainActivity's fields already sees the sort with no category.
				mainActivity.now_cateid = "";
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(itemsVaule.get(position), items.get(position));
				}
			}
		});
	}

	@Override
	public void show() {

	}

	@Override
	public void hide() {

	}
}
