// Stand-in for the Weibo SDK (a sign-in service, not rebuilt here): authorize completes at once
// for one stand-in account, whose profile the stubs' HTTPS server answers.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Weibo {
	public static final String STAND_IN_UID = "1900000001";
	public static final String STAND_IN_TOKEN = "weibo-token";

	private static Weibo instance;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public void authorize(Context context, final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bundle values = new Bundle();
				values.putString("access_token", STAND_IN_TOKEN);
				values.putString("expires_in", "86400");
				values.putString("uid", STAND_IN_UID);
				listener.onComplete(values);
			}
		});
	}
}
