package com.fl.common;

/**
 * The emoticons of the chat and the comments: 5 pages of 24, each a text code typed into a
 * message ("[表情1]") and the asset image shown for it, at the same index.
 */
public class ExpressionUtil {
	private static final int COUNT = 5 * 24;

	/** Asset paths of the emoticon images, "expression/1.png" to "expression/120.png". */
	public static String[] EXP_PATH_ARRAY = new String[COUNT];
	/** Text codes of the emoticons, "[表情1]" to "[表情120]". */
	public static String[] EXP_CODE_ARRAY = new String[COUNT];

	static {
		for (int i = 0; i < COUNT; i++) {
			EXP_PATH_ARRAY[i] = "expression/" + (i + 1) + ".png";
			EXP_CODE_ARRAY[i] = "[表情" + (i + 1) + "]";
		}
	}
}
