package com.fl.chat;

import com.fl.util.MD5;

/**
 * MD5 of the request signatures, as lowercase hex.
 */
public class EncryptionByMD5 {

	public static String encodeByMD5(String s) {
		return MD5.getMD5(s);
	}
}
