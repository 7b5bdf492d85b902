package com.fl.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts for the server's Unix-second timestamps and for file names.
 */
public class DateTimeUtil {

	/**
	 * Unix seconds to "yyyy/MM/dd" (year at 0-3, month at 5-6, day at 8-9). Anything that is not
	 * a number gives "".
	 */
	public static String TimeStamp2Date(String seconds) {
		Date date = toDate(seconds);
		return date == null ? "" : getFormatString(date, "yyyy/MM/dd");
	}

	/**
	 * True when the Unix-second timestamp falls on today's date.
	 */
	public static boolean isToday(String seconds) {
		Date date = toDate(seconds);
		if (date == null) {
			return false;
		}
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		Calendar now = Calendar.getInstance();
		return day.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * "yyyy/MM/dd" (or with "-") to the feed-list label "dd M月", e.g. "2014/05/03" gives
	 * "03 5月": the day at chars 0-1, a space, then the month. Other text is returned unchanged.
	 */
	public static String parseDate(String date) {
		if (date == null) {
			return "";
		}
		try {
			Date d = new SimpleDateFormat("yyyy/MM/dd", Locale.US).parse(date.replace('-', '/'));
			return getFormatString(d, "dd") + " " + getFormatString(d, "M") + "月";
		} catch (ParseException e) {
			return date;
		}
	}

	/**
	 * A stamp safe for file names, e.g. "20140503142530".
	 */
	public static String getShortFormat(Date date) {
		return getFormatString(date, "yyyyMMddHHmmss");
	}

	public static String getFormatString(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	private static Date toDate(String seconds) {
		if (seconds == null) {
			return null;
		}
		try {
			return new Date(Long.parseLong(seconds.trim()) * 1000L);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
