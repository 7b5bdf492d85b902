/*
 * Feeds a grid of emoticon bitmaps, one image cell per bitmap in list order, with the position as
 * item id. A new ImageView is made only when the grid passes no cell to reuse. Every call sets the
 * bitmap again, so a reused cell never shows its old picture.
 */
package com.fl.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.List;

/**
 * Adapter of one page of the emoticon panel: one image cell per emoticon bitmap.
 */
public class ExpressAdaper extends BaseAdapter {
	private Context mContext;
	private List<Bitmap> mBitmaps;

	public ExpressAdaper(Context context, List<Bitmap> bitmaps, GridView gridView) {
		this.mContext = context;
		// The list is held, not copied, so changes to it show in the grid after
		// notifyDataSetChanged.
		this.mBitmaps = bitmaps;
	}

	@Override
	public int getCount() {
		return mBitmaps.size();
	}

	@Override
	public Object getItem(int position) {
		return mBitmaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setPadding(4, 4, 4, 4);
		}
		imageView.setImageBitmap(mBitmaps.get(position));
		return imageView;
	}
}
