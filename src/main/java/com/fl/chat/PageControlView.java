/*
 * Draws a row of page indicator dots, one ImageView per page, with the current page in the focused
 * drawable. setCount must be called before generatePageControl, which clears and rebuilds every
 * dot on each call.
 */
package com.fl.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixbevo.R;

public class PageControlView extends LinearLayout {
	private Context context;
	private int count;

	public void setCount(int count) {
		this.count = count;
	}

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Indexes are zero-based. A currentIndex outside 0..count-1 leaves every dot unfocused, and a
	 * count of zero leaves the view empty.
	 */
	public void generatePageControl(int currentIndex) {
		this.removeAllViews();
		for (int i = 0; i < this.count; ++i) {
			ImageView imageView = new ImageView(context);
			imageView.setTag("img_index_" + i);
			if (currentIndex == i) {
				imageView.setImageResource(R.drawable.page_indicator_focused);
			} else {
				imageView.setImageResource(R.drawable.page_indicator);
			}
			// These params are replaced below by wrap-content params with 8-pixel side margins.
			imageView.setLayoutParams(new LayoutParams(1, 0));
			LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = 8;
			layoutParams.rightMargin = 8;
			imageView.setLayoutParams(layoutParams);
			this.addView(imageView);
		}
	}
}
