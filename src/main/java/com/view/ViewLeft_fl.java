/*
 * Category picker panel: it lists category names from mainActivity's shared lists, and on a tap it
 * records the chosen category id in mainActivity and reports both the id and the name to the
 * listener. Only the two-argument constructor fills the name list and id list, in parallel, index
 * for index; the attribute-set constructors leave both empty.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.adapter.TextAdapter;
import com.ixviria.R;
import com.ixviria.mainActivity;

import java.util.ArrayList;

public class ViewLeft_fl extends RelativeLayout implements ViewBaseAction {
	
	private Context mContext;
	private ListView mListView;
	private TextAdapter adapter;
	private ArrayList<String> items = new ArrayList<String>();
	private ArrayList<String> itemsVaule = new ArrayList<String>();
	private String mDistance;

	private OnSelectListener mOnSelectListener;

	private String showText = "item1";

	public String getShowText(){
		return showText;		
	}
	
	public interface OnSelectListener {
		public void getValue(String distance,String show_text);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public ViewLeft_fl(Context context, String isPtOrDz) {
		super(context);
		items.clear();
		itemsVaule.clear();
		// A value of "2" picks the dz name and id lists, and any other value, null included, picks
		// the pt lists. The id list must be at least as long as the name list or get throws.
		if("2".equals(isPtOrDz)){
			for(int i =0;i<mainActivity.catgory_dz_name.size();i++){
				items.add(mainActivity.catgory_dz_name.get(i));
				itemsVaule.add(mainActivity.catgory_dz_id.get(i));
			}
			
		}else{
			for(int i =0;i<mainActivity.catgory_pt_name.size();i++){
				items.add(mainActivity.catgory_pt_name.get(i));
				itemsVaule.add(mainActivity.catgory_pt_id.get(i));
			}
		}
		// Resets the shared category id so that no category counts as chosen until a tap.
		mainActivity.now_cateid = "";
		init(context);
	}

	public ViewLeft_fl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewLeft_fl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	

	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.view_distance, this,
				true);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_left));
		mListView = (ListView) findViewById(R.id.listView);



		adapter = new TextAdapter(context, items,
				R.drawable.choose_item_right ,R.drawable.choose_eara_item_selector);
		adapter.setTextSize(17);
		//设置初始选中项目
		if (mDistance != null) {
			// This runs only when mDistance holds a value: the first item whose id equals it is
			// selected without a redraw, and its name becomes showText.
			for (int i = 0; i < itemsVaule.size(); i++) {
				if (itemsVaule.get(i).equals(mDistance)) {
					adapter.setSelectedPositionNoNotify(i);
					showText = items.get(i);
					break;
				}
			}
		}

		mListView.setAdapter(adapter);
		adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The sort mode is set on every tap, but showText, the shared category id and the
				// callback change only when a listener is registered.
				mainActivity.now_sjsort = "1";
				if (mOnSelectListener != null) {
					showText = items.get(position);
					//所选分类的id
					mainActivity.now_cateid = itemsVaule.get(position);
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
