package com.fl.chat;

/**
 * The chat database.
 */
public class ChatDataBaseHelper {
	/** Serialises access to the app's databases. */
	public static final Object sDbLock = new Object();
}
