/*
 * Binder stub implementation that turns a ChatMessage into a Smack Message and returns
 * XmppConnectionAdapter's sendMessage result.
 */
package com.fl.chat;

import android.os.RemoteException;

public class XmppFacade extends IXmppFacade.Stub
{
	private XmppConnectionAdapter mXmppConnectionAdapter;

	public XmppFacade(XmppConnectionAdapter xmpp)
	{
		mXmppConnectionAdapter = xmpp;
	}

	public boolean sendMessage(ChatMessage msg) throws RemoteException
	{
		return mXmppConnectionAdapter.sendMessage(msg.toMessage());
	}
}
