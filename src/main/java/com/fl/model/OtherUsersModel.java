/*
 * Holds another user's id, name and their relation to the current user, given as a UserRole whose
 * constants carry fixed int codes 1 to 4.
 */
package com.fl.model;

public class OtherUsersModel {
	private String uId;
	private String uName;
	private UserRole uRole;

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public String getuName() {
		return uName;
	}

	public void setuName(String uName) {
		this.uName = uName;
	}

	public UserRole getUserRole() {
		return uRole;
	}

	public void setUserRole(UserRole urole) {
		this.uRole = urole;
	}
	

	/**
	 * 用户与我的关系
	 */
	public enum UserRole {
		Friend(1), BlackList(2), Stranger(3), Friend_BlackList(4);
		private final int val;
		private UserRole(int val) {
			this.val = val;
		}
		/**
		 * Maps a code back to its constant and returns null for any code outside 1 to 4, for
		 * example valueOf(5); this overloads the built-in valueOf(String).
		 */
		public static UserRole valueOf(int val) {
			UserRole result;
			switch (val) {
			case 1:
				result = Friend;
				break;
			case 2:
				result = BlackList;
				break;
			case 3:
				result = Stranger;
				break;
			case 4:
				result = Friend_BlackList;
				break;
			default:
				result = null;
				break;
			}
			return result;
		}
		public int getValue() {
			return val;
		}
	}
}
