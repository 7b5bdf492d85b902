/*
 * Stores and reads the file details of picture, voice and file messages in the shared chat
 * database. A single instance, made on the first call to getInstance, opens the database through
 * its own helper on the context kept in GlobalData, so that context must already be set by then.
 * Writes and reads both hold ChatDataBaseHelper.sDbLock, the same lock the message adapter takes.
 * The picture query joins the message table so it can filter by the partner's account and order by
 * message time.
 */
package com.fl.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The files of picture, voice and file messages, one row per message (table Attachment).
 */
public class AttachmentDbAdapter {
	public static final String TABLE_NAME = "Attachment";

	private static AttachmentDbAdapter sInstance = null;

	public static synchronized AttachmentDbAdapter getInstance() {
		if (sInstance == null) {
			sInstance = new AttachmentDbAdapter();
		}
		return sInstance;
	}

	/**
	 * Depends on GlobalData.sContext, which ChatApplication.onCreate sets, already being set when
	 * the single instance is first made.
	 */
	private final ChatDataBaseHelper mDbHelper = new ChatDataBaseHelper(GlobalData.sContext);

	private AttachmentDbAdapter() {
	}

	/** Stores the attachment, replacing the one stored before for the same message. */
	public boolean insertAttachment(Attachment att) {
		ContentValues cv = new ContentValues();
		cv.put("MSG_ID", att.getMsgId());
		// A missing type is stored as SQL NULL instead of failing on name(). getImagesOfAccount
		// matches only the name "image", so such a row is never returned there.
		cv.put("ATT_TYPE", att.getAttType() == null ? null : att.getAttType().name());
		cv.put("LOCAL_FILE_PATH", att.getLocalFilePath());
		cv.put("ATT_KEY", att.getAttKey());
		cv.put("DURATION", att.getDuration());
		cv.put("WIDTH", att.getWidth());
		cv.put("HEIGHT", att.getHeight());
		cv.put("DRAW", att.getDraw());
		cv.put("FILE_NAME", att.getFileName());
		cv.put("FILE_SIZE", att.getFileSize());
		synchronized (ChatDataBaseHelper.sDbLock) {
			// MSG_ID is the table's primary key, so a second insert for the same message replaces
			// the old row. The insert returns the new row id, or -1 on error, so the test for a
			// value above 0 means "stored".
			return mDbHelper.getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, cv,
					SQLiteDatabase.CONFLICT_REPLACE) > 0;
		}
	}

	/** The pictures of the chat with this account, oldest first. */
	public List<Attachment> getImagesOfAccount(String account) {
		List<Attachment> list = new ArrayList<Attachment>();
		synchronized (ChatDataBaseHelper.sDbLock) {
			Cursor c = mDbHelper.getWritableDatabase().rawQuery("SELECT a.MSG_ID, a.LOCAL_FILE_PATH, a.ATT_KEY FROM "
					+ TABLE_NAME + " a JOIN " + ChatMessageDbAdapter.TABLE_NAME + " m ON m.MSG_ID = a.MSG_ID"
					+ " WHERE m.ACCOUNT = ? AND a.ATT_TYPE = ? ORDER BY m.TIME",
					new String[] { account, ChatMessage.MESSAGE_TYPE.image.name() });
			try {
				while (c.moveToNext()) {
					Attachment att = new Attachment();
					att.setMsgId(c.getString(0));
					att.setAttType(ChatMessage.MESSAGE_TYPE.image);
					// NULL columns become "", the same default Attachment uses when no local file
					// or server key is known yet.
					att.setLocalFilePath(c.isNull(1) ? "" : c.getString(1));
					att.setAttKey(c.isNull(2) ? "" : c.getString(2));
					list.add(att);
				}
			} finally {
				c.close();
			}
		}
		return list;
	}
}
