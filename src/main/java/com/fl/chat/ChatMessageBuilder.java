/*
 * Makes outgoing messages of the four sendable types through one private builder. The builder
 * fills the sender fields from MyUserInfo and sets a random UUID id and the current time. The
 * recipient's uid also becomes the thread, so ChatMessageDbAdapter files the message under that
 * partner's account.
 */
package com.fl.chat;

import java.util.UUID;

/**
 * Builds the messages the user sends: from the signed-in user to an account, with a new id and
 * the time of now.
 */
public class ChatMessageBuilder {

	public static ChatMessage buildSendTextMsg(String text, String toAccount, String toUserName) {
		return build(ChatMessage.MESSAGE_TYPE.text, text, toAccount, toUserName);
	}

	/**
	 * Unlike buildSendTextMsg, the account comes first and the body second; the same holds for the
	 * picture and file builders.
	 */
	public static ChatMessage buildSendSoundMsg(String toAccount, String body, String toUserName) {
		return build(ChatMessage.MESSAGE_TYPE.sound, body, toAccount, toUserName);
	}

	public static ChatMessage buildSendImgMsg(String toAccount, String body, String toUserName) {
		return build(ChatMessage.MESSAGE_TYPE.image, body, toAccount, toUserName);
	}

	public static ChatMessage buildSendFileMsg(String toAccount, String body, String toUserName) {
		return build(ChatMessage.MESSAGE_TYPE.file, body, toAccount, toUserName);
	}

	private static ChatMessage build(ChatMessage.MESSAGE_TYPE type, String body, String toAccount,
			String toUserName) {
		MyUserInfo me = MyUserInfo.getInstance();
		ChatMessage msg = new ChatMessage();
		// A random UUID, so together with the sender's uid it gives a distinct row key in the
		// message table.
		msg.setMsgId(UUID.randomUUID().toString());
		msg.setMessageType(type);
		msg.setBody(body);
		msg.setFrom(me.getJid());
		msg.setFromUid(me.getUuid());
		msg.setFromUserName(me.getUserName());
		msg.setTo(toAccount);
		msg.setToUid(JIDUtils.getUid(toAccount));
		msg.setToUserName(toUserName);
		msg.setThread(JIDUtils.getUid(toAccount));
		msg.setTime(System.currentTimeMillis());
		// Outbound, so isNeedSend is false for it and it is never counted as unread.
		msg.setInBound(false);
		return msg;
	}
}
