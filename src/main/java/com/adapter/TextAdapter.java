/*
 * Feeds a list of strings into TextView rows and keeps one row highlighted. getView tags each row
 * with its position and gives it one shared click listener. On a click, that listener reads the
 * tag, stores it as the selection, refreshes the list and then calls the registered item listener.
 * The selection is kept only as an index, so it does not move when the list contents change.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixviria.R;

import java.util.List;

/**
 * 筛选面板的文字列表适配器。列表按引用保存，调用方改动列表后 notifyDataSetChanged 即可刷新。
 * 行的点击由适配器自己处理：选中该行，再回调 OnItemClickListener。
 */
public class TextAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mListData;
	/**
	 * -1 matches no position, so no row starts highlighted.
	 */
	private int selectedPos = -1;
	/**
	 * Passed to TextView.setTextSize, whose one-argument form reads the value as sp.
	 */
	private float textSize = 17;
	/**
	 * Drawable resource IDs from the constructor: the first for the selected row, the second for
	 * every other row.
	 */
	private int selectedDrawble;
	private int normalDrawbleId;
	private View.OnClickListener onClickListener;
	private OnItemClickListener mOnItemClickListener;

	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}

	public TextAdapter(Context context, List<String> listData, int sId, int nId) {
		mContext = context;
		mListData = listData;
		selectedDrawble = sId;
		normalDrawbleId = nId;
		// One listener is shared by every row. It takes the position from the tag set in getView,
		// so a recycled view reports its current position, not the one it was created for.
		onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int position = (Integer) view.getTag();
				setSelectedPosition(position);
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(view, position);
				}
			}
		};
	}

	/**
	 * 设置选中项并刷新列表
	 */
	public void setSelectedPosition(int pos) {
		selectedPos = pos;
		// Redraws the visible rows so the old highlight is cleared and the new one is drawn.
		notifyDataSetChanged();
	}

	/**
	 * 设置选中项，不刷新列表
	 */
	public void setSelectedPositionNoNotify(int pos) {
		// Visible rows keep their old backgrounds until the next redraw or notifyDataSetChanged.
		selectedPos = pos;
	}

	/**
	 * 文字大小，单位sp
	 */
	public void setTextSize(float tSize) {
		textSize = tSize;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view;
		if (convertView == null) {
			view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.choose_item, parent, false);
		} else {
			view = (TextView) convertView;
		}
		// Tag, text, size and background are all reset on every call because convertView may still
		// carry another position's values.
		view.setTag(position);
		view.setText(mListData.get(position));
		view.setTextSize(textSize);
		//选中项用选中背景，其余用普通的点击背景
		if (position == selectedPos) {
			view.setBackgroundResource(selectedDrawble);
		} else {
			view.setBackgroundResource(normalDrawbleId);
		}
		view.setOnClickListener(onClickListener);
		return view;
	}
}
