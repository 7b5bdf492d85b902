/*
 * Stores chat threads in the threads_db SQLite table, one row per partner account when written
 * through insertOrUpdateThread, and tells registered listeners when a row is written. All access
 * goes through one lazily created instance. Its public methods take ChatDataBaseHelper.sDbLock,
 * open the writable database, and then call private helpers that use the just-opened mSqlDb.
 * insertOrUpdateThread checks for an existing row by account inside a transaction, then updates or
 * inserts it, and on success queues a listener notification through ChatApplication.execute. Reads
 * return pages of ten rows, newest first, and the delete methods clear the whole table or one
 * account's rows.
 */
package com.fl.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ThreadsDbAdapter {

    public static final class COLUMNS {
        public static final String CHAT_TO_ACCOUNT = "CHAT_TO_ACCOUNT";
        public static final String CHAT_TO_NAME = "CHAT_TO_NAME";
        public static final String LAST_UPDATE_TIME = "LAST_UPDATE_TIME";
        public static final String LAST_MSG_TEXT = "LAST_MSG_TEXT";
        public static final String EXTENSION = "EXTENSION";
    }

    /**
     * These positions follow the column order of the select list in getConversationsSortByTime;
     * reordering one without the other makes the reads pick the wrong columns.
     */
    private static final class INDEX {
        static final int CHAT_TO_ACCOUNT = 0;
        static final int CHAT_TO_NAME = 1;
        static final int LAST_UPDATE_TIME = 2;
        static final int LAST_MSG_TEXT = 3;
        static final int EXTENSION = 4;
    }

    public interface ThreadsListener {
        public void onThreadsUpdate();
    }

    public static final String THREADS_TABLE_NAME = "threads_db";
    private static final String[] QUERY_COLUMNS = {
            COLUMNS.CHAT_TO_ACCOUNT,
            COLUMNS.CHAT_TO_NAME,
            COLUMNS.LAST_UPDATE_TIME,
            COLUMNS.LAST_MSG_TEXT,
            COLUMNS.EXTENSION
    };

    private static ThreadsDbAdapter sInstance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ThreadsDbAdapter getInstance() {
        if (null == sInstance) {
            sInstance = new ThreadsDbAdapter();
        }

        return sInstance;
    }

    private ThreadsDbAdapter() { }

    /**
     * Reads GlobalData.sContext when the single instance is first created.
     */
    private final ChatDataBaseHelper mDbHelper = new ChatDataBaseHelper(GlobalData.sContext);
    /**
     * Reassigned by every openDb call; the private helpers use whatever openDb last set, so they
     * must run after openDb while sDbLock is held.
     */
    private SQLiteDatabase mSqlDb;
    private List<ThreadsListener> mListeners = new ArrayList<ThreadsListener>();

    private boolean openDb() {
        mSqlDb = mDbHelper.getWritableDatabase();
        return mSqlDb != null;
    }

    private void closeDb() {
        mDbHelper.close();
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on error, so only a positive id counts
     * as success; a null conversation gives false without touching the database.
     */
    private boolean insert(Conversation con) {

        if (null != con) {
            boolean bret = false;
            ContentValues cv = new ContentValues();

            cv.put(COLUMNS.CHAT_TO_ACCOUNT, con.getChatToAccount());
            cv.put(COLUMNS.CHAT_TO_NAME, con.getChatToUserName());
            cv.put(COLUMNS.EXTENSION, con.getExtension());
            cv.put(COLUMNS.LAST_MSG_TEXT, con.getLastMsgText());
            cv.put(COLUMNS.LAST_UPDATE_TIME, con.getLastMsgTime());

            if (0 < mSqlDb.insert(THREADS_TABLE_NAME, null, cv)) {
                bret = true;
            } else {
                bret = false;
            }

            return bret;
        }
        return false;
    }

    /**
     * Matches rows by account and rewrites every column, including the account itself with its
     * unchanged value; returns true when at least one row changed.
     */
    private boolean update(Conversation con) {
        if (null != con) {
            boolean bret = false;
            ContentValues cv = new ContentValues();

            cv.put(COLUMNS.CHAT_TO_ACCOUNT, con.getChatToAccount());
            cv.put(COLUMNS.CHAT_TO_NAME, con.getChatToUserName());
            cv.put(COLUMNS.EXTENSION, con.getExtension());
            cv.put(COLUMNS.LAST_MSG_TEXT, con.getLastMsgText());
            cv.put(COLUMNS.LAST_UPDATE_TIME, con.getLastMsgTime());

            final String where = COLUMNS.CHAT_TO_ACCOUNT + "=?";
            final String[] whereArgs = new String[] { con.getChatToAccount() };

            if (mSqlDb.update(THREADS_TABLE_NAME, cv, where, whereArgs) > 0) {
                bret = true;
            } else {
                bret = false;
            }

            return bret;
        }
        return false;
    }

    /**
     * Selects only the account column, because just the row count matters; the cursor is closed
     * before returning.
     */
    private boolean isExistThreadOfAccount(String account) {
        boolean bret = false;
        Cursor c = mSqlDb.query(THREADS_TABLE_NAME, new String[] {COLUMNS.CHAT_TO_ACCOUNT},
                COLUMNS.CHAT_TO_ACCOUNT + "=?", new String[] {account}, null, null, null);
        if (c != null && c.getCount() > 0) {
            bret = true;
        } else {
            bret = false;
        }

        if (c != null) {
            c.close();
        }
        return bret;
    }

    /**
     * The existence check and the write share one transaction. setTransactionSuccessful is reached
     * even when insert or update returns false, so that case still commits. A SQLiteException
     * skips it, and endTransaction then rolls back.
     */
    public boolean insertOrUpdateThread(Conversation con) {
        boolean bret = false;
        synchronized (ChatDataBaseHelper.sDbLock) {
            if (openDb()) {
                mSqlDb.beginTransaction();
                try {
                    if (isExistThreadOfAccount(con.getChatToAccount())) {
                        bret = update(con);
                    } else {
                        bret = insert(con);
                    }
                    mSqlDb.setTransactionSuccessful();
                } catch (SQLiteException e) {
                    e.printStackTrace();
                } finally {
                    if (mSqlDb.inTransaction())
                        mSqlDb.endTransaction();
                }
            }
        }

        // Listeners are notified after the lock is released and only when a row was actually
        // written.
        if (bret) {
            broadcastThreadsUpdate();
        }

        return bret;
    }

    /**
     * The loop runs on whatever ChatApplication.execute uses to run the runnable, and each
     * registered listener gets one onThreadsUpdate call.
     */
    private void broadcastThreadsUpdate() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (mListeners.size() > 0) {
                    for (ThreadsListener listener : mListeners) {
                        listener.onThreadsUpdate();
                    }
                }
            }
        };

        ChatApplication.execute(r);
    }

    /**
     * Returns null, not an empty list, when no rows match, the database fails to open, or a
     * SQLException is caught. Callers page by passing offsets of 0, 10, 20 and so on.
     */
    public List<Conversation> getConversationsSortByTime(int offset){
        List<Conversation> retList = null;
        synchronized (ChatDataBaseHelper.sDbLock) {
            Cursor c = null;
            try {
                if (openDb()) {
                    // Rows whose CHAT_TO_NAME is 'system' are skipped, and so are rows whose name
                    // is NULL, since NULL <> 'system' is not true in SQL. At most 10 rows come
                    // back, newest first. An offset of 20 skips the first 20 rows.
                    c = mSqlDb.rawQuery("select " +
                                COLUMNS.CHAT_TO_ACCOUNT + ","
                                + COLUMNS.CHAT_TO_NAME + ","
                                + COLUMNS.LAST_UPDATE_TIME + ","
                                + COLUMNS.LAST_MSG_TEXT + ","
                                + COLUMNS.EXTENSION
                                +" from " + THREADS_TABLE_NAME
                                + " where " + COLUMNS.CHAT_TO_NAME +" <>'system'"
                                + " order by last_update_time desc limit 10 offset " + offset
                        , null);
                    // moveToFirst is false on an empty result, which leaves retList null.
                    if (c.moveToFirst()) {
                        retList = new ArrayList<Conversation>();
                        do {
                            Conversation con = new Conversation();
                            // Columns are read by their INDEX positions, not by name.
                            con.setChatToAccount(c.getString(INDEX.CHAT_TO_ACCOUNT));
                            con.setChatToUserName(c.getString(INDEX.CHAT_TO_NAME));
                            con.setExtension(c.getString(INDEX.EXTENSION));
                            con.setLastMsgText(c.getString(INDEX.LAST_MSG_TEXT));
                            // The update time is stored as a long and read back with getLong.
                            con.setLastMsgTime(c.getLong(INDEX.LAST_UPDATE_TIME));

                            retList.add(con);
                        } while (c.moveToNext());
                    }
                }
            } catch (SQLException e) {
                CLog.e(e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // Runs after the cursor is closed, whether or not the query succeeded.
            closeDb();
        }
        return retList;
    }

    /**
     * Removes every row of the table. It returns true only if at least one row was deleted, so an
     * already empty table gives false.
     */
    public Boolean delete() {
        synchronized (ChatDataBaseHelper.sDbLock) {
            if (openDb()) {
                if (mSqlDb.delete(THREADS_TABLE_NAME, null, null) > 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }
    
    /**
     * A null or empty account returns false without opening the database. Otherwise only
     * threads_db rows whose CHAT_TO_ACCOUNT matches are removed, and true means at least one was
     * deleted.
     */
    public boolean deleteChatMsgsOfAccount(String account) {
        boolean bret = false;
        if (!TextUtils.isEmpty(account)) {
            synchronized (ChatDataBaseHelper.sDbLock) {
                try {
                    if(openDb()) {
                        final String where = COLUMNS.CHAT_TO_ACCOUNT + "=?";
                        final String[] args = new String[] { account };

                        if (mSqlDb.delete(THREADS_TABLE_NAME, where, args) > 0) {
                            bret = true;
                        } else {
                            bret = false;
                        }
                    }
                } catch (SQLException e) {
                    CLog.e(e);
                }
                // Closes the helper even after a caught SQLException.
                closeDb();
            }
        }

        return bret;
    }

    /**
     * Synchronized on the instance. The contains check stops duplicate registration, so a listener
     * gets one call per broadcast.
     */
    public synchronized void registerListener(ThreadsListener listener) {
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }

    /**
     * Does nothing for a listener that was never registered.
     */
    public synchronized void unregisterListener(ThreadsListener listener) {
        if (mListeners.contains(listener))
            mListeners.remove(listener);
    }
}
