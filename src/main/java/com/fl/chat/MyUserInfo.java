/*
 * Caches the logged-in user's id, name, password, account name and JID in a lazily built static
 * instance loaded from the local database. getInstance builds a new instance whenever the cached
 * user name or uuid is null or empty, so calls made before a user is stored keep rereading the
 * database. clearInstance forces a reload on the next access.
 */
package com.fl.chat;

import com.fl.db.DBHelper;
import com.fl.model.User;

public class MyUserInfo {

	private static MyUserInfo mInstance;
	private String uuid = "";
	private String userName = "";
	private String passWord = "";
	private String accountName = "";
	private String jid = "";
	public Boolean isVip = false;

	/**
	 * With no stored user, every field stays an empty string, so the next getInstance call builds
	 * again. Otherwise the user id becomes text, is formatted into the account name, and the
	 * account name into the JID.
	 */
	private MyUserInfo() {
		DBHelper db = DBHelper.getInstance(ChatApplication.mContext);
		User userLogin = db.GetUserInfo();
		if (userLogin != null) {
			uuid = userLogin.getU_id() + "";
			userName = userLogin.getU_name();
			passWord = userLogin.getU_password();
			accountName = JIDUtils.formatAccount(uuid);
			jid = JIDUtils.formateJid(accountName);
		}

	}

	public static MyUserInfo getInstance() {
		if (mInstance == null || mInstance.getUserName() == null || "".equals(mInstance.getUserName())
				|| "".equals(mInstance.getUuid()) || mInstance.getUuid() == null) {
			mInstance = new MyUserInfo();
		}
		return mInstance;
	}
	
	public static void clearInstance(){
		mInstance = null;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	/**
	 * The setter and the getter both pass the value through JIDUtils.formateJid, so a value is
	 * formatted when stored and again when read.
	 */
	public void setJid(String jid) {
		this.jid = JIDUtils.formateJid(jid);
	}
	
	public String getJid() {
		return JIDUtils.formateJid(jid);
	}

	public void setIsVip(Boolean isVip) {
		this.isVip = isVip;
	}

	public Boolean getIsVip() {
		return isVip;
	}
}
