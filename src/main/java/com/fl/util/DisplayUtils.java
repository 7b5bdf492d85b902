package com.fl.util;

import android.content.Context;

/**
 * Display helpers; dip2px is ConvertUtil.dip2px.
 */
public class DisplayUtils {

	public static int dip2px(Context context, float dpValue) {
		return ConvertUtil.dip2px(context, dpValue);
	}
}
