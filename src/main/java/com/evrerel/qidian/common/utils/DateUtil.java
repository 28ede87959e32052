/*
 * Formats and parses date-time strings with SimpleDateFormat and turns timestamps into short
 * display labels. getTime is the shared parser: it returns 0 on any failure, and the display
 * methods treat a nonpositive result as "show nothing". The display methods pick a pattern by
 * comparing the timestamp with the current date. A new formatter is built on each call, so no
 * formatter state is shared.
 */
package com.evrerel.qidian.common.utils;

import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	
	public static final String PATTERN_FULL_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String PATTERN_TODAY = "HH:mm";
    public static final String PATTERN_LAST_DAY = "MM-dd HH:mm";
    public static final String PATTERN_LAST_YEAR = "yyyy-MM-dd HH:mm";
    public static final String PATTERN_TELE_CONF = "yyyy/MM/dd HH:mm:ss";
    public static final String PATTERN_FULL_TIME_NO_SPACE = "yyyyMMddHHmmss";
    
	public static final String PATTERN_CONFERENCE_APPOINTMENT = "yyyy-MM-dd E HH:mm";

	public static final String PATTERN_CONFERENCE_APPOINTMENT_DATE = "yyyy-MM-dd";

	/**
	 * A null date yields an empty string instead of being formatted.
	 */
	public static String getTimeString(Date date, String pattern) {
		String strTime = "";
		if (date == null) {
			return strTime;
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			strTime = sdf.format(date);
			return strTime;
		}
	}

	/**
	 * Any parse failure is printed and yields 0.
	 */
	public static long getTime(String date, String pattern) {
		long time = 0;
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		try {
			time = sdf.parse(date).getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Parses and re-formats with the same pattern, which normalizes the text; with yyyy-MM-dd,
	 * lenient parsing turns 2020-02-30 into 2020-03-01. Failed or pre-epoch values give an empty
	 * string.
	 */
	public static String getTimeFromString(String time, String pattern){
		long pubTime = getTime(time,pattern);
		String target = "";
		if(pubTime > 0){
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);

			target = sdf.format(new Date(pubTime));
		}
		return target;
	}
	
	/**
	 * Unlike getTimeString, there is no null check here.
	 */
	public static String getTimeStr(Date date, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(date);
	}

    public  static void setTime(TextView tvTime,String time){
    	long pubTime = getTime(time,PATTERN_FULL_TIME);
    	if(pubTime > 0){
    		Date today = new Date();
            Date pubDay = new Date(pubTime);

            // An earlier year shows the full date. Otherwise only month and day-of-month are
            // compared, so a date in a later year also lands in the today or MM-dd branches.
            if(today.getYear() > pubDay.getYear() ){
            	tvTime.setText(getTimeString(pubDay,PATTERN_LAST_YEAR));
            }else{
            	if(today.getMonth() == pubDay.getMonth() && today.getDate() == pubDay.getDate()){
            		tvTime.setText(getTimeString(pubDay,PATTERN_TODAY));
            	}else{
            		tvTime.setText(getTimeString(pubDay,PATTERN_LAST_DAY));
            	}
            }
    	}   	
    }

	/**
	 * Same choice as setTime, but the today label gets a 今天 prefix and the text is returned
	 * instead of set on a view.
	 */
	public  static String setTimeWithFormat(long pubTime){
		String time="";
		if(pubTime > 0){
			Date today = new Date();
			Date pubDay = new Date(pubTime);

			if(today.getYear() > pubDay.getYear() ){
				time=getTimeString(pubDay,PATTERN_LAST_YEAR);
			}else{
				if(today.getMonth() == pubDay.getMonth() && today.getDate() == pubDay.getDate()){
					time="今天 "+getTimeString(pubDay, PATTERN_TODAY);
				}else{
					time=getTimeString(pubDay,PATTERN_LAST_DAY);
				}
			}
		}
		return time;
	}
    
    public  static void setTime2(TextView tvTime1,TextView tvTime2,String time){
    	long pubTime = getTime(time,PATTERN_FULL_TIME);
    	if(pubTime > 0){
    		Calendar today = Calendar.getInstance();
    		Calendar yesterdsay = Calendar.getInstance();
    		// Calendar.add rolls month and year, so on 1 March yesterday is the last day of
    		// February.
    		yesterdsay.add(Calendar.DATE, -1);
    		
    		Calendar createDay = Calendar.getInstance();
    		createDay.setTime(new Date(pubTime));
    		
    		// Today and yesterday get a word label; same year shows month-day (months are 0-based,
    		// hence +1, e.g. 3-5); older dates show the year in tvTime1 and the month-day in
    		// tvTime2.
    		if(today.get(Calendar.YEAR) == createDay.get(Calendar.YEAR) && today.get(Calendar.MONTH) == createDay.get(Calendar.MONTH) && today.get(Calendar.DATE) == createDay.get(Calendar.DATE) ){
    			tvTime1.setText("今天");
    			tvTime2.setVisibility(View.GONE);
    		}else if(yesterdsay.get(Calendar.YEAR) == createDay.get(Calendar.YEAR) 
    				 && yesterdsay.get(Calendar.MONTH) == createDay.get(Calendar.MONTH) 
    				 && yesterdsay.get(Calendar.DATE) == createDay.get(Calendar.DATE)){
    			tvTime1.setText("昨天");
    			tvTime2.setVisibility(View.GONE);
    		}else if(today.get(Calendar.YEAR) == createDay.get(Calendar.YEAR) ){
    			tvTime1.setText(createDay.get(Calendar.MONTH) + 1 + "-" + createDay.get(Calendar.DATE));
    			tvTime2.setVisibility(View.GONE);
    		}else{
    			tvTime1.setText(createDay.get(Calendar.YEAR)+"");
    			tvTime2.setVisibility(View.VISIBLE);
    			tvTime2.setText(createDay.get(Calendar.MONTH) + 1 + "-" + createDay.get(Calendar.DATE));
    		}
    	} 
    }
    
    public  static boolean isSameDay(String time1,String time2){
    	boolean result = false;
    	// An unparsable string becomes 0, the epoch, so two unparsable inputs count as the same
    	// day.
    	long pubTime1 = getTime(time1,PATTERN_FULL_TIME);
    	long pubTime2 = getTime(time2,PATTERN_FULL_TIME);
    	
    	Calendar createDay = Calendar.getInstance();
    	createDay.setTime(new Date(pubTime1));
    	
    	Calendar createDay2 = Calendar.getInstance();
    	createDay2.setTime(new Date(pubTime2));
    	
    	if(createDay.get(Calendar.YEAR) == createDay2.get(Calendar.YEAR) 
    	   && createDay.get(Calendar.MONTH) == createDay2.get(Calendar.MONTH) 
    	   && createDay.get(Calendar.DATE) == createDay2.get(Calendar.DATE)){
    			result = true;
    	}
    	return result;
    }

	
}
