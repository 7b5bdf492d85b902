/*
 * Wraps one Smack XMPPConnection built from the given configuration. login connects and
 * authenticates with the current user's uuid and password. It then registers a connection listener
 * and a message listener, which turns each incoming Message into a ChatMessage for
 * ChatMessageProcessor, and sends an available presence. When AppSingleton.isLoginChanged is set,
 * login first drops the old session, and it clears the flag after a successful login. sendMessage
 * logs in on demand, and the connection listener calls login again when the connection closes
 * while the network is up.
 */
package com.fl.chat;

import android.os.RemoteException;
import android.text.TextUtils;

import com.fl.common.AppSingleton;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public class XmppConnectionAdapter  {
	private final boolean isLog = true;
	private final String LOGTAG = XmppConnectionAdapter.class.getName();
	private ConnectionConfiguration mConnectionConfiguration;
	private XMPPConnection mConnectionAdaptee;
	private ChatConnectionListener mConnectionListener;
	private PacketListener mMessageListener;

	public XmppConnectionAdapter(ConnectionConfiguration config) {
		mConnectionConfiguration = config;
		initListeners();
	}

	private void initListeners() 
	{
		// The only connection object; every later connect, disconnect and login reuses it.
		mConnectionAdaptee = new XMPPConnection(mConnectionConfiguration);
		mConnectionListener = new ChatConnectionListener();
		mMessageListener = new PacketListener() 
		{
			@Override
			public void processPacket(Packet packet) 
			{
				if (packet instanceof Message)
				{
					Message msg = (Message) packet;
					CLog.d(isLog, "PacketListener", "processPacket:"+msg.toXML());
					ChatMessage chatMsg = new ChatMessage();
					chatMsg.parseFromMessage(msg);
					ChatMessageProcessor.getInstance().onNewMessage(chatMsg);
				}
			}
		};
	}

	/*断开*/
	public Boolean disconnect()
	{
		try 
		{
			if (mConnectionAdaptee != null) 
			{
				mConnectionAdaptee.disconnect();
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}

		// Reports whether the connection is down after the attempt; an exception from disconnect
		// is only printed.
		if (!mConnectionAdaptee.isConnected()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns true at once if already authenticated and the login has not changed. An empty or
	 * null uuid or password gives false. Any exception is logged and also gives false.
	 */
	public boolean login() throws RemoteException {
		boolean bret = false;
		String password = MyUserInfo.getInstance().getPassWord();
		String id = MyUserInfo.getInstance().getUuid();
		if(!"".equals(password)){
			CLog.d(isLog, LOGTAG, "[login]id=" + id);
			if (TextUtils.isEmpty(id) || TextUtils.isEmpty(password)) {
				return false;
			}
			try {
				if (isConnectedToServer() && !AppSingleton.isLoginChanged) {
					return true;
				}
				if (AppSingleton.isLoginChanged) {
					// The listener is removed first so this deliberate disconnect does not trigger
					// connectionClosed, which would call login again.
					mConnectionAdaptee.removeConnectionListener(mConnectionListener);
					mConnectionAdaptee.disconnect();
				}
				if (!mConnectionAdaptee.isConnected()) {
					mConnectionAdaptee.connect();
					mConnectionAdaptee.addConnectionListener(mConnectionListener);
				}
				if (mConnectionAdaptee.isConnected()) {
					// Puts PLAIN at index 0 of the SASL mechanism preference list.
					SASLAuthentication.supportSASLMechanism("PLAIN", 0);
					mConnectionAdaptee.login(id, password, "mobile_client_android");
					CLog.d(isLog, "Log id", mConnectionAdaptee.getUser());
					AppSingleton.isLoginChanged = false;
				}
				
				//update
				mConnectionAdaptee.removeConnectionListener(mConnectionListener);
				mConnectionAdaptee.removePacketListener(mMessageListener);
				mConnectionAdaptee.addConnectionListener(mConnectionListener);
				// The filter passes only Message packets, so the instanceof check in the listener
				// is always true.
				mConnectionAdaptee.addPacketListener(mMessageListener, new PacketTypeFilter(Message.class));
				Presence presence = new Presence(Presence.Type.available);
				mConnectionAdaptee.sendPacket(presence);

				bret = true;
			} catch (Exception e) {
				CLog.e(e);
			}
		}
		return bret;
	}

	public boolean isConnectedToServer() {
		if ((mConnectionAdaptee != null) && (mConnectionAdaptee.isConnected())
				&& (mConnectionAdaptee.isAuthenticated()) && (mConnectionAdaptee.getUser() != null)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Tries login once when not authenticated. The packet is sent only if the connection is
	 * authenticated after that; false means it was not sent.
	 */
	public boolean sendMessage(Message message) {
		if (!isConnectedToServer()) {
			try {
				login();
			} catch (RemoteException e) {
				e.printStackTrace();
				return false;
			}
		}
		// Checked again because login reports failure through its return value and log, not by
		// throwing.
		if ((mConnectionAdaptee != null) && (isConnectedToServer())) {
			mConnectionAdaptee.sendPacket(message);
			return true;
		}
		return false;
	}

	/**
	 * Both close callbacks log in again when the device has network, and otherwise disconnect. The
	 * three reconnection callbacks do nothing.
	 */
	private class ChatConnectionListener implements ConnectionListener 
	{
		@Override
		public void connectionClosed() 
		{
			CLog.d(isLog, LOGTAG, "[ChatConnectionListener][connectionClosed]");
			if (CwConnectivity.isConnected(GlobalData.sContext)) {
				try {
					login();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				mConnectionAdaptee.disconnect();
			}
		}

		@Override
		public void connectionClosedOnError(Exception exception) 
		{
			CLog.e(exception);
			CLog.d(isLog, LOGTAG, "[ChatConnectionListener][connectionClosed]");
			if (CwConnectivity.isConnected(GlobalData.sContext)) {
				try {
					login();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				mConnectionAdaptee.disconnect();
			}
		}

		@Override
		public void reconnectingIn(int seconds) 
		{
		}

		@Override
		public void reconnectionFailed(Exception exception) 
		{
		}

		@Override
		public void reconnectionSuccessful() 
		{
		}
	}
}
