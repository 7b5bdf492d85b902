/*
 * Callback for a newly received chat message.
 */
package com.fl.chat;

public interface IChatMessageListener {
	public void onReceiveNewMessage(ChatMessage chatMessage);
}
