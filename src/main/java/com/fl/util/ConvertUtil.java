package com.fl.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Unit conversion.
 */
public class ConvertUtil {

	/**
	 * Converts dp to pixels with the context's density, rounded; a null context uses the system
	 * density.
	 */
	public static int dip2px(Context context, float dpValue) {
		Resources res = context != null ? context.getResources() : Resources.getSystem();
		return Math.round(dpValue * res.getDisplayMetrics().density);
	}
}
