/*
 * Formats the current time, parses date strings and shifts them by whole days, and shows recent
 * timestamps as 'just now' or as a minute count. stringToDate is the shared parser for dayPlus,
 * hourDiff and secondDiff. They all inherit its fallback to the current time when a string cannot
 * be parsed.
 */
package com.fl.common;

import android.content.Context;

import com.ixbevo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeRender
{
	/**
	 * Replaced on every getDate call, so it carries no setting from one call to the next.
	 */
	private static SimpleDateFormat formatBuilder;

	public static String getDate(String format)
	{
		formatBuilder = new SimpleDateFormat(format);
		return formatBuilder.format(new Date());
	}

	public static String getDate()
	{
		return getDate("yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * String 到Date
	 */
	public static Date stringToDate(String str,String format)
	{
		SimpleDateFormat curFormater = new SimpleDateFormat(format);
		// Starts as the current time, which is what the caller gets when parsing fails.
		Date dateObj = new Date();
		try
		{
			dateObj = curFormater.parse(str);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		return dateObj;
	}
	
	/**
	时间日期加减
	自定义日期一天加N天
	*/
	public static String dayPlus(String str,String format,int plus){
		
	   SimpleDateFormat curFormater = new SimpleDateFormat(format);
	   Date date=stringToDate(str,format);
	   Calendar calendar = new GregorianCalendar();
	   calendar.setTime(date);
	   // Calendar rolls over month and year ends, so adding 1 to a month's last day gives the next
	   // month's first day.
	   calendar.add(Calendar.DATE,plus);//按plus增减天数，负数则往前推
	   date=calendar.getTime();
	   return curFormater.format(date);
	}
	
	/**
	 * 距现在不足一分钟返回"刚刚"，不足一小时返回分钟数，否则原样返回
	 * @param context
	 * @param datetime
	 * @return
	 */
	public static String hourDiff(Context context, String datetime){
		Date nowDate = new Date();
		Date date1 = TimeRender.stringToDate(datetime, "yyyy-MM-dd HH:mm:ss");
		// The difference is in milliseconds. Under 60000 gives the 'just' text, which also covers
		// future times and unparsable input. Under 3600000 gives whole minutes rounded down, so
		// 150000 ms shows 2. Anything older is returned unchanged.
		if(nowDate.getTime()-date1.getTime()<1000*60)
			datetime = context.getString(R.string.just);
		else if(nowDate.getTime()-date1.getTime()<1000*60*60){
			datetime  = String.format(context.getString(R.string.minitus_left,((nowDate.getTime()-date1.getTime())/(60*1000))));
		}
		
		return datetime;
	}
	
	/**
	 * 距现在不足一分钟返回"刚刚"，不足一小时返回分钟数，否则原样返回
	 * @param context
	 * @param datetime
	 * @return
	 */
	public static String secondDiff(Context context, String datetime){
		// Behaves exactly like hourDiff.
		Date nowDate = new Date();
		Date date1 = TimeRender.stringToDate(datetime, "yyyy-MM-dd HH:mm:ss");
		if(nowDate.getTime()-date1.getTime()<1000*60)
			datetime = context.getString(R.string.just);
		else if(nowDate.getTime()-date1.getTime()<1000*60*60){
			datetime  = String.format(context.getString(R.string.minitus_left,((nowDate.getTime()-date1.getTime())/(60*1000))));
		}
		
		return datetime;
	}

}
