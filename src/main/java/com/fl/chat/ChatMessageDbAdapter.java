/*
 * Saves, updates and reads chat messages in the shared chat database. Each read is joined with the
 * message's attachment row, so a message comes back with its file details. Rows are keyed by
 * message id plus sender uid, and the partner's account in ACCOUNT groups them into chats. A
 * single instance is made on the first getInstance, and every database call holds
 * ChatDataBaseHelper.sDbLock. All list reads go through query and read, which give null rather
 * than an empty list.
 */
package com.fl.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored chat messages (table Chat_Message), one row per message id and sender. ACCOUNT is
 * the partner's account, so a chat's messages are those of one account.
 */
public class ChatMessageDbAdapter {
	public static final String TABLE_NAME = "Chat_Message";
	/** Messages loaded per page of history. */
	private static final int PAGE_SIZE = 20;
	/**
	 * The column order fixes the indices read uses: 0 to 18 are the message and 19 to 21 the
	 * attachment. The LEFT JOIN leaves 19 to 21 NULL when a message has no attachment row.
	 */
	private static final String SELECT = "SELECT m.MSG_ID, m.FROM_JID, m.TO_JID, m.FROM_UID, m.TO_UID,"
			+ " m.FROM_USER_NAME, m.TO_USER_NAME, m.BODY, m.MSG_TYPE, m.TIME, m.MSG_STATUS, m.IS_INBOUND,"
			+ " m.IS_UPLOAD, m.DRAW, m.DURATION, m.WIDTH, m.HEIGHT, m.FILE_NAME, m.FILE_SIZE,"
			+ " a.MSG_ID, a.LOCAL_FILE_PATH, a.ATT_KEY FROM " + TABLE_NAME + " m LEFT JOIN "
			+ AttachmentDbAdapter.TABLE_NAME + " a ON a.MSG_ID = m.MSG_ID ";

	private static ChatMessageDbAdapter sInstance = null;

	public static synchronized ChatMessageDbAdapter getInstance() {
		if (sInstance == null) {
			sInstance = new ChatMessageDbAdapter();
		}
		return sInstance;
	}

	private final ChatDataBaseHelper mDbHelper = new ChatDataBaseHelper(GlobalData.sContext);

	private ChatMessageDbAdapter() {
	}

	private SQLiteDatabase db() {
		return mDbHelper.getWritableDatabase();
	}

	/** Stores the message, replacing an earlier copy of it. */
	public boolean insertChatMessage(ChatMessage msg) {
		// values leaves out the two key columns so that updateChatMessage can reuse it; the insert
		// adds them back here.
		ContentValues cv = values(msg);
		cv.put("MSG_ID", msg.getMsgId());
		cv.put("FROM_UID", msg.getFromUid());
		synchronized (ChatDataBaseHelper.sDbLock) {
			// A repeat with the same id and sender replaces the whole row, so its MSG_STATUS
			// becomes the one in msg, even if the stored row was already marked read.
			return db().insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE) > 0;
		}
	}

	public boolean updateChatMessage(ChatMessage msg) {
		synchronized (ChatDataBaseHelper.sDbLock) {
			// Gives false when no row has this id and sender; it never inserts one.
			return db().update(TABLE_NAME, values(msg), "MSG_ID=? AND FROM_UID=?",
					new String[] { msg.getMsgId(), msg.getFromUid() }) > 0;
		}
	}

	/** Marks the message of this sender read. */
	public boolean updateChatMessageAsRead(String senderUid, String msgId) {
		ContentValues cv = new ContentValues();
		// 100 is the read status. The unread queries here and ChatMessage.isNeedSend both test for
		// it.
		cv.put("MSG_STATUS", 100);
		synchronized (ChatDataBaseHelper.sDbLock) {
			return db().update(TABLE_NAME, cv, "MSG_ID=? AND FROM_UID=?", new String[] { msgId, senderUid }) > 0;
		}
	}

	/** How many messages from this user are unread. */
	public int getUnreadChatMsg(int uid) {
		synchronized (ChatDataBaseHelper.sDbLock) {
			// Counts inbound rows whose status is not 100. The uid is bound as text against the
			// TEXT column, so uid 42 matches FROM_UID "42".
			Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME
					+ " WHERE FROM_UID=? AND IS_INBOUND=1 AND MSG_STATUS<>100", new String[] { String.valueOf(uid) });
			try {
				return c.moveToFirst() ? c.getInt(0) : 0;
			} finally {
				c.close();
			}
		}
	}

	/** The unread messages of the chat with this account; null when there are none. */
	public List<ChatMessage> getUnReadChatMsgsOfAccount(String account) {
		return query("WHERE m.ACCOUNT=? AND m.IS_INBOUND=1 AND m.MSG_STATUS<>100 ORDER BY m.TIME",
				new String[] { account });
	}

	/**
	 * One page of the chat with this account, the newest messages after the first offset ones;
	 * null when there are none.
	 */
	public List<ChatMessage> getChatMsgsOfAccountOrderByTime(String account, int offset) {
		// Newest first. With PAGE_SIZE 20, offset 0 gives the 20 newest messages and offset 20 the
		// next 20, each page in descending time.
		return query("WHERE m.ACCOUNT=? ORDER BY m.TIME DESC LIMIT " + PAGE_SIZE + " OFFSET ?",
				new String[] { account, String.valueOf(offset) });
	}

	/** Removes every message. */
	public boolean delete() {
		synchronized (ChatDataBaseHelper.sDbLock) {
			// Clears only the message table; attachment and conversation rows stay.
			return db().delete(TABLE_NAME, null, null) > 0;
		}
	}

	private static ContentValues values(ChatMessage msg) {
		ContentValues cv = new ContentValues();
		cv.put("FROM_JID", msg.getFrom());
		cv.put("TO_JID", msg.getTo());
		cv.put("TO_UID", msg.getToUid());
		cv.put("FROM_USER_NAME", msg.getFromUserName());
		cv.put("TO_USER_NAME", msg.getToUserName());
		// ACCOUNT holds the partner taken from getThread, so the inbound and outbound messages of
		// one chat share it; the queries by account rely on this.
		cv.put("ACCOUNT", JIDUtils.formatAccount(msg.getThread()));
		cv.put("BODY", msg.getBody());
		cv.put("MSG_TYPE", msg.getMessageType().name());
		cv.put("TIME", msg.getTime());
		cv.put("MSG_STATUS", msg.getMsgStatus());
		cv.put("IS_INBOUND", msg.isInBound() ? 1 : 0);
		cv.put("IS_UPLOAD", msg.getIsUpload() ? 1 : 0);
		cv.put("DRAW", msg.getDraw());
		cv.put("DURATION", msg.getDuration());
		cv.put("WIDTH", msg.getWidth());
		cv.put("HEIGHT", msg.getHeight());
		cv.put("FILE_NAME", msg.getFileName());
		cv.put("FILE_SIZE", msg.getFileSize());
		return cv;
	}

	private List<ChatMessage> query(String where, String[] args) {
		List<ChatMessage> list = new ArrayList<ChatMessage>();
		synchronized (ChatDataBaseHelper.sDbLock) {
			Cursor c = db().rawQuery(SELECT + where, args);
			try {
				while (c.moveToNext()) {
					list.add(read(c));
				}
			} finally {
				c.close();
			}
		}
		// Null instead of an empty list, so callers must test for null.
		return list.isEmpty() ? null : list;
	}

	private static ChatMessage read(Cursor c) {
		ChatMessage msg = new ChatMessage();
		msg.setMsgId(c.getString(0));
		msg.setFrom(c.getString(1));
		msg.setTo(c.getString(2));
		msg.setFromUid(c.getString(3));
		msg.setToUid(c.getString(4));
		msg.setFromUserName(c.getString(5));
		msg.setToUserName(c.getString(6));
		msg.setBody(c.getString(7));
		// valueOf throws on NULL or on a name outside MESSAGE_TYPE, so every stored MSG_TYPE must
		// be an enum name. values always writes one.
		msg.setMessageType(ChatMessage.MESSAGE_TYPE.valueOf(c.getString(8)));
		msg.setTime(c.getLong(9));
		msg.setMsgStatus(c.getInt(10));
		msg.setInBound(c.getInt(11) == 1);
		msg.setIsUpload(c.getInt(12) == 1);
		msg.setDraw(c.getInt(13));
		msg.setDuration(c.getFloat(14));
		msg.setWidth(c.getInt(15));
		msg.setHeight(c.getInt(16));
		msg.setFileName(c.getString(17));
		msg.setFileSize(c.getString(18));
		// Column 19 is NULL only when the join found no attachment row, and then the message keeps
		// a null attachment.
		if (!c.isNull(19)) {
			// The attachment's MSG_ID is the message's (the join's condition).
			Attachment att = msg.newAttachment();
			att.setLocalFilePath(c.isNull(20) ? "" : c.getString(20));
			att.setAttKey(c.isNull(21) ? "" : c.getString(21));
			msg.setAttachment(att);
		}
		return msg;
	}
}
