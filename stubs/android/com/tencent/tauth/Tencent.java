// Stand-in for the QQ SDK (a sign-in service, not rebuilt here): one instance per app id; login
// completes at once for one stand-in account, whose profile the stubs' HTTPS server answers; the
// session lasts until logout.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	public static final String STAND_IN_OPENID = "QQOPENID0001";
	public static final String STAND_IN_TOKEN = "qq-token";

	private static final java.util.Map<String, Tencent> instances = new java.util.HashMap<String, Tencent>();
	private boolean sessionValid;

	public static synchronized Tencent createInstance(String appId, Context context) {
		Tencent instance = instances.get(appId);
		if (instance == null) {
			instance = new Tencent();
			instances.put(appId, instance);
		}
		return instance;
	}

	public boolean isSessionValid() {
		return sessionValid;
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sessionValid = true;
				JSONObject values = new JSONObject();
				try {
					values.put("openid", STAND_IN_OPENID);
					values.put("access_token", STAND_IN_TOKEN);
					values.put("expires_in", "7776000");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onComplete(values);
			}
		});
		return 0;
	}

	public void logout(Context context) {
		sessionValid = false;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
