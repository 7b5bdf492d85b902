package com.fl.util;

/**
 * String checks. A server value that org.json turned into "null" counts as empty.
 */
public class StringUtil {

	/**
	 * True for null, "" and the text "null".
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0 || "null".equals(s);
	}
}
