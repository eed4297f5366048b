/*
 * Backs a grid view with items held in parallel static lists: each position reads one entry from
 * img, id, imgurl, sjid, name, oldprice and nowprice. The item count comes from the bitmap list
 * alone. Each cell is an item_gridview, reused when the list view passes one back, then filled
 * from the lists.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixviria.dclistActivity;
import com.kj.item_gridview;

import java.util.ArrayList;

public class ImageAdapter_all extends BaseAdapter {
	
	/**
	 * Static, so every adapter instance reads the same data; the lists must be kept in the same
	 * order and length, since one position indexes all of them.
	 */
	public static ArrayList<Bitmap> img = new ArrayList<Bitmap>();
	public static ArrayList<String> id = new ArrayList<String>();
	public static ArrayList<String> imgurl = new ArrayList<String>();
	
	public static ArrayList<String> sjid = new ArrayList<String>();
	public static ArrayList<String> name = new ArrayList<String>();
	public static ArrayList<String> oldprice = new ArrayList<String>();
	public static ArrayList<String> nowprice = new ArrayList<String>();
	
	
	private Context mContext;
	private int s_w;
	private int s_h;
	public AttributeSet attrs;

	public ImageAdapter_all(Context c,int s_width,int s_height) {
		mContext = c;
		s_w=s_width;
		s_h=s_height;
		attrs=null;
	}

	/**
	 * Sets no fields, so mContext stays null and s_w and s_h stay 0 for adapters built this way.
	 */
	public ImageAdapter_all(dclistActivity dclistActivity) {
	}

	@Override
	public int getCount() {
		// Only img decides the count; if another list is shorter, its get throws in getView and
		// that cell is left partly filled.
		return img.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the data at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// create or reuse an item_gridview for each item referenced by the Adapter
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		item_gridview gv;

		if (convertView == null) {
			gv = new item_gridview(mContext,attrs);
		} else {
			gv = (item_gridview) convertView;
		}
		// Any failure, such as an index past a shorter list, is printed and the view is still
		// returned with whatever was set before it.
		try{
			gv.setTextName(name.get(position));
			gv.setTextNowPrice(nowprice.get(position));
			gv.setTextOldPrice(oldprice.get(position));
			
			gv.setTextId(id.get(position));
			gv.setTextBMPAddress(imgurl.get(position));
			gv.setImageBitmap(img.get(position));
			
			gv.setTextSJId(sjid.get(position));
		}catch(Exception e){
			e.printStackTrace();
		}
		return gv;
	}

}
