/*
 * Runs an Android service that owns one XMPP connection and hands bound clients the binder of a
 * facade built on it. onCreate builds the connection configuration first, then the connection, the
 * facade, a named EventWorker and a broadcast receiver, because each later object takes the one
 * before it. Every start request queues a login event on the worker through runEventAsync.
 * onDestroy disconnects and unregisters the receiver.
 */
package com.fl.chat;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.util.Log;

import com.fl.common.AppSingleton;

import org.jivesoftware.smack.ConnectionConfiguration;

public class MsgService extends Service {
	private IXmppFacade mFacade;
	private EventWorker mProcessor;
	private CwBroadcastReceiver mCwBroadcastReceiver;
	/**
	 * 连接对象
	 */
	public XmppConnectionAdapter mXmppConnection;
	/**
	 * 连接配置的信息
	 */
	public ConnectionConfiguration mConnectionConfig;

	@Override
	public IBinder onBind(Intent intent) {
		// mFacade is set in init during onCreate, which Android runs before any bind, so the
		// binder exists by the time this is called.
		return mFacade.asBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Runs for every start request, so repeated starts queue repeated login events; each event
		// decides on its own whether a login is needed.
		runLogin();
	}

	/**
	 * Returns true when the connection no longer reports being connected to the server after the
	 * disconnect call.
	 */
	public Boolean disconnect() {
		if (mXmppConnection != null) {
			mXmppConnection.disconnect();
		}
		return !mXmppConnection.isConnectedToServer();
	}

	private void runLogin() {
		EventWorker.Event event = new EventWorker.Event() {
			@Override
			public void run() {
				try {
					// Logs in when the connection is down or when AppSingleton.isLoginChanged is
					// true; the flag is only read here, not cleared.
					if (!mXmppConnection.isConnectedToServer() || AppSingleton.isLoginChanged) {
						mXmppConnection.login();
					}
				} catch (Exception e) {
					// Any login failure is logged under the tag login and dropped, so nothing
					// retries until the next start request.
					Log.i("login", String.valueOf(e.getMessage()));
				}
			}
		};
		mProcessor.runEventAsync(event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mXmppConnection != null) {
			mXmppConnection.disconnect();
		}
		disconnect();
		if (mCwBroadcastReceiver != null) {
			unregisterReceiver(mCwBroadcastReceiver);
		}
	}

	private void init() {
		initConfig();
		mXmppConnection = new XmppConnectionAdapter(mConnectionConfig);
		mFacade = new XmppFacade(mXmppConnection);
		mProcessor = new EventWorker(MsgService.class.getName());
		mCwBroadcastReceiver = new CwBroadcastReceiver();
		// Listens for connectivity changes and boot completion; onDestroy unregisters this
		// receiver.
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_BOOT_COMPLETED);
		registerReceiver(mCwBroadcastReceiver, filter);
	}

	/**
	 * 配置连接信息
	 */
	private void initConfig() {
		try {

			// 服务器地址
			String hostName = "xmpp.example";
			// Requires TLS, enables SASL, sends presence on login and turns on the Smack debugger;
			// the service name set below is separate from the host name used to open the socket.
			mConnectionConfig = new ConnectionConfiguration(hostName, Constants.XMPP_PORT);
			mConnectionConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
			mConnectionConfig.setSASLAuthenticationEnabled(true);
			mConnectionConfig.setSendPresence(true);
			mConnectionConfig.setDebuggerEnabled(true);
			mConnectionConfig.setServiceName("chatservice.example");
		} catch (Exception e) {
		}

	}

}
