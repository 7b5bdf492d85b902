/*
 * Starts MsgService after boot or when a connectivity change shows a network that CwConnectivity
 * confirms as connected.
 */
package com.fl.chat;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class CwBroadcastReceiver extends BroadcastReceiver {

	public static final String CW_CONNECTION_CLOSED = "CwConnectionClosed";

	@Override
	public void onReceive(Context context, Intent intent) {

		final String intentAction = intent.getAction();

		if (intentAction.equals(CW_CONNECTION_CLOSED)) {

		}

		/** 网络改变 */
		if (intentAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

			// A missing extra defaults to false, meaning connected, so CwConnectivity is checked
			// again before the service is started.
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			if (!noConnectivity) {
				if (CwConnectivity.isConnected(context)) {
					Intent MSG_SERVICE = new Intent();
					MSG_SERVICE.setComponent(new ComponentName(context, MsgService.class));
					context.startService(MSG_SERVICE);
				}
			}
		}
		/** 开机启动 */
		if (intentAction.equals(Intent.ACTION_BOOT_COMPLETED)) {

			// After boot the service is started without checking the network.
			Intent MSG_SERVICE = new Intent();
			MSG_SERVICE.setComponent(new ComponentName(context, MsgService.class));
			context.startService(MSG_SERVICE);

		}

	}
}
