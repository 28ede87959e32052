/*
 * Builds relative and absolute date labels from millisecond timestamps and parses pattern strings
 * back to milliseconds. The *_IN_MILLIS constants drive the span arithmetic, with a month fixed at
 * 30 days. getRelativeTimeSpanString reuses two static Time objects under the class lock to read
 * the weekday and year of now and of the given instant. parse returns 0 on failure and anchors an
 * HH:mm string to today's date.
 */
package com.evrerel.qidian.common.utils;

import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	
    public static final String PATTER_TIME = "HH:mm";
    public static final String PATTER_ALL_TIME = "yyyy-MM-dd HH:mm:ss";
	
	public static final String ADD_TIME = "yyyy-MM-dd HH:mm";

    public static final String ADD_DATE = "yyyy-MM-dd";

	public static final long SECOND_IN_MILLIS = 1000;
	public static final long MINUTE_IN_MILLIS = SECOND_IN_MILLIS * 60;
	public static final long HOUR_IN_MILLIS = MINUTE_IN_MILLIS * 60;
	public static final long DAY_IN_MILLIS = HOUR_IN_MILLIS * 24;
	public static final long WEEK_IN_MILLIS = DAY_IN_MILLIS * 7;
	/**
	 * A fixed 30-day month, used as an approximation in getTaskDeadTime.
	 */
	public static final long MONTH_IN_MILLIS = DAY_IN_MILLIS * 30;

	private static Time sNowTime;
	private static Time sThenTime;

	public static String getTaskDeadTime(long milli){
		// Future deadlines get the suffix 内 and past ones 前; an equal time counts as past.
		boolean isAfter = false;
		if(milli > System.currentTimeMillis()){
			isAfter = true;
		}

		long result = Math.abs(milli - System.currentTimeMillis());
		// Months are rounded up, so a 31-day span gives 2月. Spans up to 30 days use rounded-up
		// days, e.g. 36 hours gives 2天. Twelve or more months become rounded-up years, e.g. 13
		// months gives 2年.
		int month = (int)Math.ceil(result * 1.0/MONTH_IN_MILLIS);
		String timeResult = "";
		if(month >= 12){
			timeResult = (int)Math.ceil(month*1.0/12) + "年" + (isAfter?"内":"前");
		}else if(month > 1 && month < 12){
			timeResult = month + "月" + (isAfter?"内":"前");
		}else{
			int day = (int)Math.ceil(result * 1.0/DAY_IN_MILLIS);
			timeResult = day + "天" + (isAfter?"内":"前");
		}

		return timeResult;
	}

	public static String getYearMonthDayHhMin(long millis){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日HH点mm分");
		return formatter.format(new Date(millis));
	}

	public static CharSequence getRelativeTimeSpanString(long millis) {
		long now = System.currentTimeMillis();
		long span = Math.abs(now - millis);

		// The shared Time objects are created lazily and overwritten on each call; the lock keeps
		// concurrent callers from reading each other's values.
		synchronized (DateUtils.class) {
			if (sNowTime == null) {
				sNowTime = new Time();
			}

			if (sThenTime == null) {
				sThenTime = new Time();
			}
			sNowTime.set(now);
			sThenTime.set(millis);
			String result;

			// A span under 24 hours also needs a matching weekday, so 23:00 yesterday and 01:00
			// today fall through to MM-dd.
			if (span < DateUtils.DAY_IN_MILLIS && sNowTime.weekDay == sThenTime.weekDay) {
				// 如果是同一天，直接用 小时：分 显示
				final SimpleDateFormat formatter = new SimpleDateFormat(PATTER_TIME);
				result = formatter.format(millis);
			} else if (sNowTime.year != sThenTime.year) {
				// 如果是不同年，直接用 年-月-日 显示
				final SimpleDateFormat formatter = new SimpleDateFormat(ADD_DATE);
				result = formatter.format(millis);
			} else {
				// 如果不是同一天，但是同一年，用 月-日 显示
				final SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
				result = formatter.format(millis);
			}

			return result;
		}
	}

    public static String getDateString(long date, String pattern) {
        Date beginDate = new Date(date);
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String strDate = sdf.format(beginDate);
        if (strDate == null) {
            strDate = "";
        }
        return strDate;
    }
    
    public static long parse(String date, String pattern) {
        long result = 0L;
        try {
        	// Only an exact PATTER_TIME pattern is anchored, so 09:30 parses as 09:30 today
        	// instead of on 1 January 1970.
        	if(pattern.equals(PATTER_TIME)){
        		// 只有时分时，补上今天的日期再解析
        		Date today = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat(ADD_DATE);
                String todayDate = sdf.format(today);
                
                SimpleDateFormat sdf2 = new SimpleDateFormat(ADD_TIME);
                
                Date date2 = sdf2.parse(todayDate + " " + date);
                
                result = date2.getTime();
        	}else{
        		Date date2 = new SimpleDateFormat(pattern).parse(date);
        		result = date2.getTime();
        	}
        } catch (ParseException e) {
            // Nothing to do
            
        }
        // A failed parse leaves the result at 0.
        return result;
    }

	/**
	 * Expects yyyy-MM-dd; an unparsable string returns an empty label, and a valid date matches
	 * exactly one check below.
	 */
	public static String getWeek(String pTime) {
		String week = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(pTime));
		} catch (ParseException e) {
			e.printStackTrace();
			return week;
		}

		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			week += "周日";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
			week += "周一";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
			week += "周二";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
			week += "周三";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
			week += "周四";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
			week += "周五";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			week += "周六";
		}
		return week;
	}

}
