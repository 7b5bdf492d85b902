package com.fl.common;

/**
 * Input checks.
 */
public class Validate {
	/** True when the text is one or more digits; null and "" are not numeric. */
	public static boolean isNumeric(String str) {
		return str != null && str.matches("[0-9]+");
	}
}
