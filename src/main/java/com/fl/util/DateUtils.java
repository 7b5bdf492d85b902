package com.fl.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Birthday helpers (age, constellation) and the day stamp of the find screen.
 */
public class DateUtils {

	private static final int[] CONSTELLATION_START_DAY = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24,
			23, 22 };
	private static final String[] CONSTELLATIONS = { "摩羯", "水瓶", "双鱼", "白羊", "金牛", "双子",
			"巨蟹", "狮子", "处女", "天秤", "天蝎", "射手", "摩羯" };

	/**
	 * The zodiac sign of a birthday, without "座"; month is 1-12. "" for an invalid month.
	 */
	public static String getConstellation(int month, int day) {
		if (month < 1 || month > 12) {
			return "";
		}
		return day < CONSTELLATION_START_DAY[month - 1] ? CONSTELLATIONS[month - 1]
				: CONSTELLATIONS[month];
	}

	/**
	 * Age in full years today for a date starting "yyyy/MM/dd" or "yyyy-MM-dd", followed by
	 * suffix, e.g. "24岁". "" when the date cannot be read.
	 */
	public static String getAge(String date, String suffix) {
		if (StringUtil.isEmpty(date)) {
			return "";
		}
		String[] parts = date.trim().split("[^0-9]+");
		if (parts.length < 3) {
			return "";
		}
		try {
			int year = Integer.parseInt(parts[0]);
			int month = Integer.parseInt(parts[1]);
			int day = Integer.parseInt(parts[2]);
			Calendar now = Calendar.getInstance();
			int age = now.get(Calendar.YEAR) - year;
			int nowMonth = now.get(Calendar.MONTH) + 1;
			if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
				age--;
			}
			return Math.max(age, 0) + (suffix == null ? "" : suffix);
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/**
	 * "yyyy-MM-dd", so the two-digit day sits at chars 8-9.
	 */
	public static String formartDate(Date date) {
		return DateTimeUtil.getFormatString(date, "yyyy-MM-dd");
	}
}
