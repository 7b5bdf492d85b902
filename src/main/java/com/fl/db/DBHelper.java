/*
 * Keeps the app's local data in one SQLite database: a single signed-in user row, an image-setting
 * selection, other users tagged with a role, read announcement IDs, favorites, and treasure pairs.
 * Callers obtain the shared helper through getInstance. Each data method takes sDbLock, opens the
 * database through that shared helper, runs one statement or query, and closes it again, so no
 * connection stays open between calls. SQLException is logged and turned into the method's default
 * result: 0, false, null or Stranger. The schema is built in onCreate, which onUpgrade also runs.
 */
package com.fl.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.fl.chat.CLog;
import com.fl.image.browse.provider.KeyValueModel;
import com.fl.model.OtherUsersModel;
import com.fl.model.SelectModel;
import com.fl.model.User;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Holds the database most recently opened by openDb; it is reassigned on every call and is
	 * only meant to be used inside the sDbLock block that opened it.
	 */
	private SQLiteDatabase mSqlDb;
	/**
	 * Public lock shared by every data method, so one thread's open, work and close sequence
	 * cannot interleave with another's close of the same connection.
	 */
	public static final Object sDbLock = new Object();
	/**
	 * The shared instance that openDb and closeDb always go through, instead of this, so
	 * getInstance must have run before any data method is called.
	 */
	private static DBHelper dbHelper;
	private static final String DATABASE_NAME = "papa.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs.
	 */
	private static final int DATABASE_VERSION = 2;
	public static final String TABLE_USER = "User";	
	public static final String TABLE_SETTINGIMAGE = "SettingImg";
	public static final String TABLE_OTHERUSERS = "BlackList";
	public static final String TABLE_ANNOUNCE_READED = "Announce";
	public static final String TABLE_FAVORITE = "favorite";
	public static final String TABLE_TREASURE = "Treasure";
	public static final String COL_TITLE = "title";
	public static final String COL_URL = "url";
	public static final String COL_RID = "readID";
	public static final String COL_UID = "uId";
	/**
	 * Has the same value as COL_UID, so both names refer to the uId column.
	 */
	public static final String COL_FINDUID = "uId";
	public static final String COL_FID = "fId";
	public static final String COL_UNAME = "uName";
	public static final String COL_UROLE = "uRole";
	public static final String COL_VAL = "sel_Val";
	public static final String COL_TEXT = "sel_Text";
	public static final String COL_U_ID = "u_id";
	public static final String COL_SCREEN_NAME = "screen_name";
	public static final String COL_U_BIGPIC = "u_bigpic" ;
	public static final String COL_U_CITY = "u_city";
	public static final String COL_U_CREATED = "u_created";
	public static final String COL_U_EMAIL = "u_email";
	public static final String COL_U_GENDER = "u_gender";
	public static final String COL_U_KD = "u_kd";
	public static final String COL_U_LAST_LOGIN = "u_last_login";
	public static final String COL_U_LOCATION_UPDATED = "u_location_updated";
	public static final String COL_U_LOGIN_TIMES = "u_login_times";
	public static final String COL_U_NAME = "u_name";
	public static final String COL_U_PASSWORD = "u_password";	
	public static final String COL_U_PROVINCE = "u_province";
	public static final String COL_U_QQ = "u_qq";
	public static final String COL_U_SIGNATURE = "u_signature";
	public static final String COL_U_SMALLPIC = "u_smallpic";
	public static final String COL_U_TEL = "u_tel";
	public static final String COL_U_TYPE = "u_type";
	/**
	 * Creates the shared helper on the first call and returns that same object on every later
	 * call; the context passed later is ignored.
	 */
	public static DBHelper getInstance(Context context) {
		if (dbHelper == null) {
			dbHelper = new DBHelper(context);
		}
		return dbHelper;
	}

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Each statement uses IF NOT EXISTS, so running this again on an existing database, as
	 * onUpgrade does, leaves existing tables and rows untouched.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_USER).append(" (");
		sb.append(COL_U_ID + " VARCHAR PRIMARY KEY  NOT NULL , ");
		sb.append(COL_SCREEN_NAME +" VARCHAR , ");
		sb.append(COL_U_BIGPIC +" VARCHAR , ");
		sb.append(COL_U_CITY + " VARCHAR , ");
		sb.append(COL_U_CREATED + " VARCHAR , ");
		sb.append(COL_U_EMAIL + " VARCHAR, ");
		sb.append(COL_U_GENDER+ " VARCHAR, ");
		sb.append(COL_U_KD + " VARCHAR, ");
		sb.append(COL_U_LAST_LOGIN + " VARCHAR, ");
		sb.append(COL_U_LOCATION_UPDATED+ " VARCHAR, ");
		sb.append(COL_U_LOGIN_TIMES + " VARCHAR, ");
		sb.append(COL_U_NAME + " VARCHAR, ");
		sb.append(COL_U_PASSWORD + " VARCHAR, ");
		sb.append(COL_U_PROVINCE + " VARCHAR, ");
		sb.append(COL_U_QQ + " VARCHAR, ");
		sb.append(COL_U_SIGNATURE + " VARCHAR, ");
		sb.append(COL_U_SMALLPIC + " VARCHAR, ");
		sb.append(COL_U_TEL + " VARCHAR, ");
		sb.append(COL_U_TYPE + " VARCHAR");
		sb.append(");");
		db.execSQL(sb.toString());

		sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_SETTINGIMAGE).append(" (");
		sb.append(COL_VAL + " VARCHAR PRIMARY KEY NOT NULL ,");
		sb.append(COL_TEXT + " VARCHAR");
		sb.append(");");
		db.execSQL(sb.toString());
		
		sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_OTHERUSERS).append(" (");
		// The primary key on uId allows one row per other user; InsertOtherUsers looks the row up
		// first and updates it instead of inserting a second one.
		sb.append(COL_UID + " VARCHAR PRIMARY KEY NOT NULL ,");
		sb.append(COL_UNAME + " VARCHAR , ");
		sb.append(COL_UROLE + " VARCHAR");
		sb.append(");");
		db.execSQL(sb.toString());
		
		sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_ANNOUNCE_READED).append(" (");
		sb.append(COL_RID + " VARCHAR PRIMARY KEY NOT NULL");
		sb.append(");");
		db.execSQL(sb.toString());
		
		sb = new StringBuffer();
		// The favorite table has no key, so the same title can be stored more than once;
		// deleteFavoriteByTitle removes every copy.
		sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_FAVORITE).append(" (");
		sb.append(COL_URL + " VARCHAR , ");
		sb.append(COL_TITLE + " VARCHAR ");
		sb.append(");");
		db.execSQL(sb.toString());
		
		sb = new StringBuffer();
		// Treasure has no key either; saving the same uid and fid twice stores two rows, and
		// getMyTreasures returns both.
		sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_TREASURE).append(" (");
		sb.append(COL_UID + " VARCHAR , ");
		sb.append(COL_FID + " VARCHAR ");
		sb.append(");");
		db.execSQL(sb.toString());
	}
	/**
	 * For an upgrade from 1 to 2 this creates Treasure, and then onCreate runs, which creates
	 * Treasure again only if missing. For any other version pair, only onCreate runs, so missing
	 * tables are added and existing ones keep their old columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == 1 && newVersion == 2) {
            StringBuffer sb = new StringBuffer();
    		sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_TREASURE).append(" (");
    		sb.append(COL_UID + " VARCHAR , ");
    		sb.append(COL_FID + " VARCHAR ");
    		sb.append(");");
    		db.execSQL(sb.toString());
		}
		
		onCreate(db);
	}
	
	/**
	 * Returns the new row id from insert, -1 if SQLite rejects the row, or 0 if the database could
	 * not be opened or an exception was logged.
	 */
	public long SaveMyTreasure(String uid, String fid) {
		long result = 0;
		synchronized (sDbLock) {
			try {
				if (openDb()) {
					
					ContentValues cv = new ContentValues();
					cv.put(COL_UID, uid);
					cv.put(COL_FID, fid);
					
					result = mSqlDb.insert(TABLE_TREASURE, null, cv);
				}
			} catch (SQLException e) {
				CLog.e(e);
			}
			// Placed after the try block, so the connection is closed on both the success and the
			// exception paths.
			closeDb();
		}
		return result;
	}
	
	/**
	 * Deletes every treasure row for all users; it returns true only when at least one row was
	 * removed, so an already empty table gives false.
	 */
	public Boolean DeleteMyTreasures() {
		boolean bret = false;
		synchronized (sDbLock) {
			try {

				if (openDb()) {
					int i = mSqlDb.delete(TABLE_TREASURE, null, null);
					if(i>0) {
						bret = true;
					}
					else {
						bret = false;
					}
				}

			} catch (SQLException e) {
				CLog.e(e);
			}
			closeDb();
		}
		return bret;
	}
	
	
	/**
	 * Returns null when the database cannot be opened or the query fails, and an empty list when
	 * the user has no rows, so callers must handle both.
	 */
	public List<String> getMyTreasures(String uid) {
		List<String> treasures = null;
		synchronized (sDbLock) {
			Cursor c = null;
			try {
				if (openDb()) {
					// String.valueOf turns a null uid into the text "null", which then matches
					// only rows stored with that literal text.
					c = mSqlDb.rawQuery("select * from Treasure where uId = ?", new String[] { String.valueOf(uid) });
					treasures = new ArrayList<String>();
					while (c.moveToNext()) {
						treasures.add(c.getString(c.getColumnIndex(COL_FID)));
					}
				}

			} catch (SQLException e) {
				CLog.e(e);
			} finally {
				if (c != null)
					c.close();
			}
			closeDb();

		}
		return treasures;
	}
	
	
	/**
	 * Clears the User table before inserting, so it holds at most one row: the latest user saved.
	 * The columns not set here, such as screen name, pictures and city, stay null.
	 */
	public long SaveUser(User userModel) {
		long result = 0;
		synchronized (sDbLock) {
			// A null user skips opening the database and returns 0.
			if (userModel != null) {
				try {
					if (openDb()) {
						mSqlDb.delete(TABLE_USER, null, null);
						ContentValues cv = new ContentValues();
						cv.put(COL_U_ID, userModel.getU_id());
						cv.put(COL_U_CREATED, userModel.getU_created());
						cv.put(COL_U_EMAIL, userModel.getU_email());
						cv.put(COL_U_GENDER, userModel.getU_gender());
						cv.put(COL_U_NAME, userModel.getU_name());
						cv.put(COL_U_PASSWORD, userModel.getU_password());
						cv.put(COL_U_PROVINCE, userModel.getU_province());
						cv.put(COL_U_QQ, userModel.getU_qq());
						cv.put(COL_U_SIGNATURE, userModel.getU_signature());
						cv.put(COL_U_TEL, userModel.getU_tel());
						cv.put(COL_U_TYPE, userModel.getU_type());

						result = mSqlDb.insert(TABLE_USER, null, cv);
					}
				} catch (SQLException e) {
					CLog.e(e);
				}
				closeDb();
			}
		}
		return result;
	}
	
	/**
	 * Returns true only if a stored user row was actually removed.
	 */
	public Boolean DeleteUser() {
		boolean bret = false;
		synchronized (sDbLock) {
			try {

				if (openDb()) {
					int i = mSqlDb.delete(TABLE_USER, null, null);
					if(i>0) {
						bret = true;
					}
					else {
						bret = false;
					}
				}

			} catch (SQLException e) {
				CLog.e(e);
			}
			closeDb();
		}
		return bret;
	}
	
	/**
	 * The update has no where clause, so it changes the named column in every User row, which is
	 * the single saved user. An empty column name or value returns false without touching the
	 * database.
	 */
	public Boolean UpdateUser(String Colum, String Value) {
		boolean ret = false;
		synchronized (sDbLock) {
			if (TextUtils.isEmpty(Colum) || TextUtils.isEmpty(Value)) {
				return ret;
			}
			if (openDb()) {
				ContentValues cv = new ContentValues();
				cv.put(Colum, Value);
				int i = mSqlDb.update(TABLE_USER, cv, null, null);
				if(i>0)
					ret = true;
				else
					ret = false;
			}
			closeDb();
		}

		return ret;
	}
	
	/**
	 * Reads only the first row. Small picture is read back although SaveUser never writes it, so
	 * it is null unless UpdateUser set it. Returns null when no user is saved.
	 */
	public User GetUserInfo() {
		User userModel = null;
		synchronized (sDbLock) {
			Cursor c = null;
			try {
			if (openDb()) {
				c = mSqlDb.rawQuery("select * from " + TABLE_USER+ " LIMIT 1", null);
				if (c.moveToFirst()) {
					userModel = new User();
					userModel.setU_id((c.getString(c.getColumnIndex(COL_U_ID))));
					userModel.setU_created(c.getString(c.getColumnIndex(COL_U_CREATED)));
					userModel.setU_email(c.getString(c.getColumnIndex(COL_U_EMAIL)));
					userModel.setU_gender(c.getString(c.getColumnIndex(COL_U_GENDER)));
					userModel.setU_name(c.getString(c.getColumnIndex(COL_U_NAME)));
					userModel.setU_password(c.getString(c.getColumnIndex(COL_U_PASSWORD)));
					userModel.setU_province(c.getString(c.getColumnIndex(COL_U_PROVINCE)));
					userModel.setU_qq(c.getString(c.getColumnIndex(COL_U_QQ)));
					userModel.setU_signature(c.getString(c.getColumnIndex(COL_U_SIGNATURE)));
					userModel.setU_smallpic(c.getString(c.getColumnIndex(COL_U_SMALLPIC)));
					userModel.setU_tel(c.getString(c.getColumnIndex(COL_U_TEL)));
					userModel.setU_type(c.getString(c.getColumnIndex(COL_U_TYPE)));
				}
			}

		 } catch (SQLException e) {
				CLog.e(e);
			} finally {
				if (c != null)
					c.close();
			}
			closeDb(); 

			
		}
		return userModel;
	}

	/**
	 * True when the User table has at least one row, which is whether a user is currently saved.
	 */
	public Boolean UserExists() {
		Boolean ret = false;
		synchronized (sDbLock) {
		Cursor c = null;
		try {
			if (openDb()) {
				c = mSqlDb.rawQuery("select * from " + TABLE_USER + " LIMIT 1", null);
				if (c.moveToFirst()) {
					ret = true;
				}else{
					ret = false;
				}
			}
		} catch (SQLException e) {
			CLog.e(e);
		} finally {
			if (c != null)
				c.close();
		}
		closeDb();
		}
		return ret;
	}


	/**
	 * True when a selection row exists; callers can use it to choose between SaveSettingImgQ and
	 * UpdateSettingImg.
	 */
	public Boolean SettingImgQExists() {
		Boolean ret = false;
		synchronized (sDbLock) {
			Cursor c = null;
			try {
				if (openDb()) {
					c = mSqlDb.rawQuery("select * from " + TABLE_SETTINGIMAGE + " LIMIT 1", null);
					if (c.moveToFirst()) {
						ret = true;
					}else{
						ret = false;
					}
				}
			} catch (SQLException e) {
				CLog.e(e);
			} finally {
				if (c != null)
					c.close();
			}
			closeDb();
		}
		return ret;
	}

	/**
	 * sel_Val is the primary key, so inserting a value already stored makes insert return -1
	 * instead of adding a row.
	 */
	public long SaveSettingImgQ(SelectModel sMdl) {
		synchronized (sDbLock) {
			long result = 0;
			if (sMdl != null) {
				try {
					if (openDb()) {
						ContentValues cv = new ContentValues();
						cv.put(COL_VAL, sMdl.getSelVal());
						cv.put(COL_TEXT, sMdl.getSelText());
						result = mSqlDb.insert(TABLE_SETTINGIMAGE, null, cv);
					}
				} catch (SQLException e) {
					CLog.e(e);
				}
				closeDb();
			}
			return result;
		}
	}

	/**
	 * With no where clause, every row is overwritten with both the new value and the new text.
	 * Either argument being empty returns false unchanged.
	 */
	public Boolean UpdateSettingImg(String SelVal,String SelText) {
		synchronized (sDbLock) {
			boolean bret = false;
			if (TextUtils.isEmpty(SelVal) || TextUtils.isEmpty(SelText)) {
				return bret;
			}
			try {
				if (openDb()) {
					ContentValues cv = new ContentValues();
					cv.put(COL_VAL, SelVal);
					cv.put(COL_TEXT, SelText);
					int i = mSqlDb.update(TABLE_SETTINGIMAGE, cv, null, null);
					if(i>0)
						bret = true;
					else
						bret = false;
				}

			} catch (SQLException e) {
				CLog.e(e);
			}
			closeDb();
			return bret;
		}
	}
	
	/**
	 * Reads only the first row and reads sel_Val as an int, although the column is declared
	 * VARCHAR.
	 */
	public SelectModel GetSelectionInfo() {
		SelectModel selModel = null;
		synchronized (sDbLock) {
			Cursor c = null;
			try {
			if (openDb()) {
				c = mSqlDb.rawQuery("select * from " + TABLE_SETTINGIMAGE + " LIMIT 1", null);
				if (c.moveToFirst()) {
					selModel = new SelectModel();
					selModel.setSelVal(c.getInt(c.getColumnIndex(COL_VAL)));
					selModel.setSelText(c.getString(c.getColumnIndex(COL_TEXT)));
				}
			}

		} catch (SQLException e) {
			CLog.e(e);
		} finally {
			if (c != null)
				c.close();
		}
		closeDb();

		}
		return selModel;
	}

	/**
	 * Checks for the uid outside the lock and then inserts. If the uid already exists, the row is
	 * updated instead and 0 is returned, whatever the update's result. The role is stored as the
	 * text of its numeric value, for example "2" for a role whose value is 2.
	 */
	public long InsertOtherUsers(OtherUsersModel otherUser) {
		long ret = 0;
		if(!IsOtherUserExsits(otherUser.getuId())){
		synchronized (sDbLock) {
			if (otherUser != null) {
				try {
					if (openDb()) {
						
						ContentValues cv = new ContentValues();
						cv.put(COL_UID, otherUser.getuId());
						cv.put(COL_UNAME, otherUser.getuName());
						cv.put(COL_UROLE, String.valueOf(otherUser.getUserRole().getValue()));
						
						ret = mSqlDb.insert(TABLE_OTHERUSERS, null, cv);

					}
				} catch (SQLException e) {
					CLog.e(e);
				}
				closeDb();
			}
			
		}
		}else{
			UpdateOtherUsers(otherUser);
		}
		return ret;
	}
	/**
	 * Matches on uId and rewrites name and role; returns false when no row has that uId.
	 */
	public Boolean UpdateOtherUsers(OtherUsersModel otherUser) {
		synchronized (sDbLock) {
			boolean bret = false;
			if (otherUser != null) {
				try {
					if (openDb()) {
						
						ContentValues cv = new ContentValues();
						cv.put(COL_UID, otherUser.getuId());
						cv.put(COL_UNAME, otherUser.getuName());
						cv.put(COL_UROLE, String.valueOf(otherUser.getUserRole().getValue()));
						String args[] = {otherUser.getuId()};
				        
						int i = mSqlDb.update(TABLE_OTHERUSERS, cv, "uId=?", args);
						if(i>0){
							bret = true;
						}
						else{
							bret = false;
						}
					}
				} catch (SQLException e) {
					CLog.e(e);
				}
				closeDb();
			}
			return bret;
		}
	}
	/**
	 * Returns the stored role only if the row for uid carries exactly the given role, otherwise
	 * Stranger. For example, if a user is stored as BlackList, asking with Friend finds no row and
	 * yields Stranger, while asking with BlackList yields BlackList.
	 */
	public OtherUsersModel.UserRole GetUserRole(String uid,OtherUsersModel.UserRole role) {
		OtherUsersModel.UserRole mRole = OtherUsersModel.UserRole.Stranger;
		synchronized (sDbLock) {
			Cursor c = null;
			try {
			if (openDb()) {
				// The role value is embedded in the SQL text as a quoted string, so it compares
				// against the text form that InsertOtherUsers stored.
				c = mSqlDb.rawQuery("select * from " + TABLE_OTHERUSERS + " where uId=? and uRole = '"+role.getValue() +"' LIMIT 1", new String[] { String.valueOf(uid) });
				if (c.moveToFirst()) {
					mRole = OtherUsersModel.UserRole.valueOf(c.getInt(c.getColumnIndex(COL_UROLE)));
				}
			}
			} catch (SQLException e) {
			CLog.e(e);
			} finally {
				if (c != null)
					c.close();
			}
			closeDb();
		}
		return mRole;
	}
	
	/**
	 * True when a row with this uid exists; this is the check InsertOtherUsers uses to choose
	 * between inserting and updating.
	 */
	public Boolean IsOtherUserExsits(String uid) {
		Boolean ret = false;
		synchronized (sDbLock) {
			Cursor c = null;
			try {
			if (openDb()) {
				c = mSqlDb.rawQuery("select * from " + TABLE_OTHERUSERS + " where uId=?  LIMIT 1", new String[] { String.valueOf(uid) });
				if (c.moveToFirst()) {
					ret = true;
				}else{
					ret = false;
				}
			}
			} catch (SQLException e) {
			CLog.e(e);
			} finally {
				if (c != null)
					c.close();
			}
			closeDb();
		}
		return ret;
	}

	/**
	 * Each read announcement ID is stored once: an existing ID is skipped after the lookup, and an
	 * empty ID skips the insert.
	 */
	public void insertAnnounceReadID(String readID) {
		if (!isReadIDExsits(readID) ) {
			synchronized (sDbLock) {
				if (!TextUtils.isEmpty(readID)) {
					try {
						if (openDb()) {
							ContentValues cv = new ContentValues();
							cv.put(COL_RID, readID);
							mSqlDb.insert(TABLE_ANNOUNCE_READED, null, cv);

						}
					} catch (SQLException e) {
						CLog.e(e);
					}
					closeDb();
				}

			}
		} 
	}
	
	/**
	 * Looks up a single ID; a null ID is queried as the text "null".
	 */
	public Boolean isReadIDExsits(String readID) {
		Boolean ret = false;
		synchronized (sDbLock) {
			Cursor c = null;
			try {
			if (openDb()) {
				c = mSqlDb.rawQuery("select * from " + TABLE_ANNOUNCE_READED + " where readID=?  LIMIT 1", new String[] { String.valueOf(readID) });
				if (c.moveToFirst()) {
					ret = true;
				}else{
					ret = false;
				}
			}
			} catch (SQLException e) {
			CLog.e(e);
			} finally {
				if (c != null)
					c.close();
			}
			closeDb();
		}
		return ret;
	}
	
	/**
	 * An empty title returns false without opening the database; otherwise the result is whether
	 * insert returned a positive row id.
	 */
	public Boolean insertFavorite(String f_title,String f_url) {
		synchronized (sDbLock) {
			if (!TextUtils.isEmpty(f_title)) {
				try {
					if (openDb()) {
						ContentValues cv = new ContentValues();
						cv.put(COL_TITLE, f_title);
						cv.put(COL_URL, f_url);
						// returns while the database is still open
						return mSqlDb.insert(TABLE_FAVORITE, null, cv) > 0;
					}
				} catch (SQLException e) {
					CLog.e(e);
				}
				closeDb();
			}
		}
		return false;
	}
	
	/**
	 * Removes every favorite with this exact title and returns true if any were removed; an empty
	 * title returns false.
	 */
	public Boolean deleteFavoriteByTitle(String title){	
		Boolean bret = false;
		synchronized (sDbLock) {
			if (!TextUtils.isEmpty(title)) {
				try {
					if (openDb()) {
						
						if(mSqlDb.delete(TABLE_FAVORITE, COL_TITLE + "=?", new String[] { title }) > 0){							
							bret = true;
						}else{
							bret = false;
						}
					}
				} catch (SQLException e) {
					CLog.e(e);
				}
				closeDb();
			}
		}
		return bret;
	}
	/**
	 * True when any favorite row has exactly this title.
	 */
	public Boolean isFavoriteTitleExsits(String f_title) {
		Boolean ret = false;
		synchronized (sDbLock) {
			Cursor c = null;
			try {
			if (openDb()) {
				c = mSqlDb.rawQuery("select * from " + TABLE_FAVORITE + " where title=?  LIMIT 1", new String[] { String.valueOf(f_title) });
				if (c.moveToFirst()) {
					ret = true;
				}else{
					ret = false;
				}
			}
			} catch (SQLException e) {
			CLog.e(e);
			} finally {
				if (c != null)
					c.close();
			}
			closeDb();
		}
		return ret;
	}

	/**
	 * Maps each row to a key and value pair, with the title as the id and the URL as the value, in
	 * the order the query returns them. Returns null if the database cannot be opened or the query
	 * fails.
	 */
	public List<KeyValueModel> getFavoriteList() {
		List<KeyValueModel> retF = null;
		synchronized (sDbLock) {
			Cursor c = null;
			try {
				if (openDb()) {
					c = mSqlDb.rawQuery("select * from " + TABLE_FAVORITE, null);
					retF = new ArrayList<KeyValueModel>();
					while (c.moveToNext()) {
						KeyValueModel mKv = new KeyValueModel();
						mKv.setid(c.getString(c.getColumnIndex(COL_TITLE)));
						mKv.setValue(c.getString(c.getColumnIndex(COL_URL)));
						retF.add(mKv);
						
					}

				}
			} catch (SQLException e) {
				CLog.e(e);
			} finally {
				if (c != null) {
					c.close();
				}
			}
			closeDb();
		}
		return retF;
	}

	/**
	 * This overload without arguments is true when the table holds any other-user row, whatever
	 * its role.
	 */
	public Boolean IsOtherUserExsits() {
		Boolean ret = false;
		synchronized (sDbLock) {
			Cursor c = null;
			try {
			if (openDb()) {
				c = mSqlDb.rawQuery("select * from " + TABLE_OTHERUSERS, null);
				if (c.moveToFirst()) {
					ret = true;
				}else{
					ret = false;
				}
			}
			} catch (SQLException e) {
			CLog.e(e);
			} finally {
				if (c != null)
					c.close();
			}
			closeDb();
		}
		return ret;
	}
	
	/**
	 * Selects the rows whose role text equals the BlackList value or the Friend_BlackList value,
	 * then parses each stored role back to the enum from its int value.
	 */
	public List<OtherUsersModel> getBlackModelList() {
		List<OtherUsersModel> retOM = null;
		synchronized (sDbLock) {
			Cursor c = null;
			try {
				if (openDb()) {
					c = mSqlDb.rawQuery("select * from " + TABLE_OTHERUSERS + " where uRole='"+ OtherUsersModel.UserRole.BlackList.getValue()+"' or uRole='" +OtherUsersModel.UserRole.Friend_BlackList.getValue() +"'" , null);
					retOM = new ArrayList<OtherUsersModel>();
					while (c.moveToNext()) {
						OtherUsersModel mOU = new OtherUsersModel();
						mOU.setuId(c.getString(c.getColumnIndex(COL_UID)));
						mOU.setuName(c.getString(c.getColumnIndex(COL_UNAME)));
						mOU.setUserRole(OtherUsersModel.UserRole.valueOf(c.getInt(c.getColumnIndex(COL_UROLE))));
						retOM.add(mOU);
						
					}

				}
			} catch (SQLException e) {
				CLog.e(e);
			} finally {
				if (c != null) {
					c.close();
				}
			}
			closeDb();
		}
		return retOM;
	}
	
	/**
	 * Deletes every row of the other-users table, including rows whose role is not a blacklist
	 * role.
	 */
	public Boolean DeleteBlackList() {
		boolean bret = false;
		synchronized (sDbLock) {
			try {

				if (openDb()) {
					int i = mSqlDb.delete(TABLE_OTHERUSERS, null, null);
					if(i>0) {
						bret = true;
					}
					else {
						bret = false;
					}
				}

			} catch (SQLException e) {
				CLog.e(e);
			}
			closeDb();
		}
		return bret;
	}
	
	/**
	 * getWritableDatabase on the shared helper creates or upgrades the file on first use and
	 * reopens it after closeDb; failures surface as SQLException inside the caller's try, where
	 * one exists.
	 */
	private boolean openDb() {
		mSqlDb = dbHelper.getWritableDatabase();
		return mSqlDb != null;
	}

	/**
	 * Closes the shared helper's open database, so the next openDb has to open it again.
	 */
	private void closeDb() {
		dbHelper.close();
	}

}
