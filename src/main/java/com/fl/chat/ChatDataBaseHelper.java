/*
 * Opens chat.db and creates its three tables the first time the file is opened. The message and
 * attachment adapters each build their own instance over the same file and serialise their work
 * through the shared sDbLock. onCreate runs only when the database does not yet exist. A change to
 * these statements therefore does not reach a database already created unless the version rises
 * and onUpgrade handles it.
 */
package com.fl.chat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The chat database: the conversation list (threads_db), the messages (Chat_Message) and their
 * files (Attachment).
 */
public class ChatDataBaseHelper extends SQLiteOpenHelper {
	/** Serialises access to the app's databases. */
	public static final Object sDbLock = new Object();

	private static final String DATABASE_NAME = "chat.db";
	private static final int DATABASE_VERSION = 1;

	public ChatDataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + ThreadsDbAdapter.THREADS_TABLE_NAME + " ("
				+ "CHAT_TO_ACCOUNT TEXT, CHAT_TO_NAME TEXT, LAST_UPDATE_TIME INTEGER, LAST_MSG_TEXT TEXT, "
				+ "EXTENSION TEXT)");
		// UNIQUE (MSG_ID, FROM_UID) keeps the same id from two senders as two rows. It also lets
		// CONFLICT_REPLACE in ChatMessageDbAdapter.insertChatMessage overwrite a repeat of one
		// sender's message.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + ChatMessageDbAdapter.TABLE_NAME + " ("
				+ "MSG_ID TEXT NOT NULL, FROM_JID TEXT, TO_JID TEXT, FROM_UID TEXT NOT NULL, TO_UID TEXT, "
				+ "FROM_USER_NAME TEXT, TO_USER_NAME TEXT, ACCOUNT TEXT, BODY TEXT, MSG_TYPE TEXT, "
				+ "TIME INTEGER, MSG_STATUS INTEGER, IS_INBOUND INTEGER, IS_UPLOAD INTEGER, DRAW INTEGER, "
				+ "DURATION REAL, WIDTH INTEGER, HEIGHT INTEGER, FILE_NAME TEXT, FILE_SIZE TEXT, "
				+ "UNIQUE (MSG_ID, FROM_UID))");
		// Here MSG_ID alone is the key, unlike the message table, and the join in
		// ChatMessageDbAdapter matches on MSG_ID alone.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + AttachmentDbAdapter.TABLE_NAME + " ("
				+ "MSG_ID TEXT PRIMARY KEY, ATT_TYPE TEXT, LOCAL_FILE_PATH TEXT, ATT_KEY TEXT, DURATION REAL, "
				+ "WIDTH INTEGER, HEIGHT INTEGER, DRAW INTEGER, FILE_NAME TEXT, FILE_SIZE TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
