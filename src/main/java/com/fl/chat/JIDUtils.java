/*
 * String helpers for chat addresses of the form user@domain/resource, taking or adding the user,
 * domain and resource parts.
 */
package com.fl.chat;

import android.text.TextUtils;

public class JIDUtils {

	//为了获取用户ID，格式为：30_38@apptest.example/mobile_client_android?date=...
	public static String getUid(String userid) {
		
		// E.g. 30_38@host/res gives 30_38; input without @, null or empty is returned as is.
		if (!TextUtils.isEmpty(userid) && userid.contains("@")) {
			
			int index = userid.indexOf("@");
			userid = userid.substring(0, index);
		}
		
		return userid;
	}
	
	//为了获取用户名，格式为：30_38@apptest.example/mobile_client_android?date=...
		public static String getAccountName(String userid) {
			
			// E.g. 30_38@host/res gives 30_38@host.
			if (!TextUtils.isEmpty(userid) && userid.contains("/")) {
				
				int index = userid.indexOf("/");
				userid = userid.substring(0, index);
			}
			
			return userid;
		}
		
		/**
		 * Adds the resource mobile_client_android only when no / is present.
		 */
		public static String formateJid(String userid) {
			
			if(!TextUtils.isEmpty(userid) && !userid.contains("/")){
				
				userid = userid + "/" + "mobile_client_android";
			}
			return userid;
		}
		
		/**
		 * Without @ the domain is appended, even if a / is present; with @ any /resource part is
		 * dropped.
		 */
		public static String formatAccount(String userid) {
			
			if(!TextUtils.isEmpty(userid) && !userid.contains("@")){
				
				userid = userid + "@chatservice.example";
				
			}else if (!TextUtils.isEmpty(userid) && userid.contains("/")) {
				
				int index = userid.indexOf("/");
				userid = userid.substring(0, index);
				
			}
			return userid;
		}


}
