/*
 * Supplies ImageViews for the banner Gallery, mapping each position onto the bitmap list by
 * modulo. imgs must hold at least one entry, since getItem and getView both divide by its size.
 * Recycled views get only their bitmap replaced.
 */
package com.lunbo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

/**
 * 首页轮播图适配器。数量取 Integer.MAX_VALUE，第 position 项显示第 position % size 张图，
 * 这样轮播可以一直往后翻。图片可以为 null（下载失败时），此时显示空白。
 */
public class ImageAdapter extends BaseAdapter {

	private List<Bitmap> imgs;
	private Context mContext;

	public ImageAdapter(List<Bitmap> imgs, Context context) {
		this.imgs = imgs;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// Example with 3 images: positions 0 to 5 show images 0, 1, 2, 0, 1, 2.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return imgs.get(position % imgs.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			// FIT_XY stretches each image to fill the cell, ignoring its aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setImageBitmap(imgs.get(position % imgs.size()));
		return imageView;
	}
}
