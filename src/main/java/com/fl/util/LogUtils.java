package com.fl.util;

import android.util.Log;

/**
 * Logging shortcut that tolerates a null message.
 */
public class LogUtils {

	public static void i(String tag, String msg) {
		Log.i(tag, msg == null ? "null" : msg);
	}
}
