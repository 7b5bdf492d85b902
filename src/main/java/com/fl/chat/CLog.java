package com.fl.chat;

import android.util.Log;

/**
 * Log helper of the chat code: debug lines only when their flag is on, errors always.
 */
public class CLog {
	private static final String TAG = "CLog";

	public static void d(boolean isLog, String tag, String msg) {
		if (isLog) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(Throwable e) {
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
