/*
 * Holds one entry of the conversation list: the partner's account and name, the last message's
 * text and time, and an extension string. It is a plain holder with no logic. Each field has a
 * column of similar name in the threads_db table created by ChatDataBaseHelper.
 */
package com.fl.chat;

/**
 * One row of the conversation list: the partner's account and name, and the last message.
 */
public class Conversation {
	private String chatToAccount;
	private String chatToUserName;
	private String lastMsgText;
	private long lastMsgTime;
	private String extension;

	public String getChatToAccount() {
		return chatToAccount;
	}

	public void setChatToAccount(String chatToAccount) {
		this.chatToAccount = chatToAccount;
	}

	public String getChatToUserName() {
		return chatToUserName;
	}

	public void setChatToUserName(String chatToUserName) {
		this.chatToUserName = chatToUserName;
	}

	public String getLastMsgText() {
		return lastMsgText;
	}

	public void setLastMsgText(String lastMsgText) {
		this.lastMsgText = lastMsgText;
	}

	public long getLastMsgTime() {
		return lastMsgTime;
	}

	public void setLastMsgTime(long lastMsgTime) {
		this.lastMsgTime = lastMsgTime;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}
}
