package com.fl.chat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The partner of a chat, handed to ChatActivity as the "chat_to_user" extra. The account is the
 * partner's uuid at the chat domain.
 */
public class UserInfo implements Parcelable {
	private String uuid = "";
	private String userName = "";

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

	public String getAccount() {
		return JIDUtils.formatAccount(uuid);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uuid);
		dest.writeString(userName);
	}

	public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
		@Override
		public UserInfo createFromParcel(Parcel source) {
			UserInfo info = new UserInfo();
			info.uuid = source.readString();
			info.userName = source.readString();
			return info;
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};
}
