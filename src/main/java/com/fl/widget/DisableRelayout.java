/*
 * A RelativeLayout that intercepts every touch event, so its children are still shown but never
 * receive touches.
 */
package com.fl.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 禁用RelativeLayout
 */
public class DisableRelayout extends RelativeLayout {

	public DisableRelayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DisableRelayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DisableRelayout(Context context) {
		super(context);
	}

	/**
	 * 重写该方法,拦截所有触摸事件,使子控件不响应
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Always true, so every gesture, from ACTION_DOWN on, goes to this layout's own
		// onTouchEvent instead of to any child.
		return true;// true相当于不触发;false相当于未进行处理
	}
}
