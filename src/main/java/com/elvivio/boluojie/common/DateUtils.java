/*
 * Turns the app's "yyyy-MM-dd HH:mm:ss" timestamp strings into display text such as relative ages,
 * Chinese chat-style labels and date-only forms. It also compares timestamps, checks the gap
 * between two of them and formats the current time. Each method makes its own SimpleDateFormat in
 * the device's default time zone and locale, so no state is shared between calls.
 * formatRelativeTime and formatChatTime only act on 19-character input; they hand the input back
 * unchanged when it has another length or fails to parse.
 */
package com.elvivio.boluojie.common;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.utils.DateFormatUtils;

public class DateUtils {

	public static String formatRelativeTime(String date) {
		// Traced for a time 125 seconds ago: 125 fails the seconds test, then 125000 / 60000 = 2,
		// giving "2分钟前". Thirty hours ago gives "1天前", and four days ago falls through to the
		// "yyyy-MM-dd HH:mm" form.
		if (date != null && date.length() == 19) {
			try {
				SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date versionTime = mFormat.parse(date, new ParsePosition(0));

				long now = new Date().getTime();
				long distance = now - versionTime.getTime();
				// Ages under 10 seconds and timestamps in the future both show as "刚刚".
				if ((distance / 1000 < 10) && (distance / 1000 >= 0)
						|| distance < 0) {
					date = "刚刚";
				} else if (distance / 1000 < 60 && distance / 1000 > 0) {
					date = (int) (distance % (1000 * 60) / 1000) + "秒前";
				} else if (distance / (1000 * 60) < 60
						&& distance / (1000 * 60) > 0) {
					date = (int) (distance % (1000 * 60 * 60) / (1000 * 60))
							+ "分钟前";
				} else if (distance / (1000 * 3600) < 24
						&& distance / (1000 * 3600) >= 0) {
					date = (int) (distance / (1000 * 3600)) + "小时前";
				} else if (distance / (1000 * 3600 * 24) < 3
						&& distance / (1000 * 3600 * 24) >= 0) {
					date = (int) (distance / (1000 * 3600 * 24)) + "天前";
				} else {
					// Times three or more days old are re-formatted without their seconds.
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					date = format.format(format.parse(date,
							new ParsePosition(0)));
				}
			} catch (Exception e) {

			}
		}
		return date;
	}

	public static long elapsedMillis(String s) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// An unparseable string yields null and is treated as the epoch, so the result is then the
		// current time in milliseconds.
		Date d = (Date) format.parseObject(s, new ParsePosition(0));
		long time = (d != null ? d.getTime() : 0);
		long now = new Date().getTime();
		return now - time;
	}

	/**
	 * Returns true when time1 is missing, or when both are full timestamps and time2 is not 1 to
	 * 299 seconds after time1. Strings of any other length give false. From 12:00:00 to 12:04:59
	 * gives false; 12:05:00, or a time2 earlier than time1, gives true.
	 */
	public static boolean isGapOver(String time1, String time2) {
		boolean is_over = false;
		if (time1 == null || TextUtils.isEmpty(time1)) {
			is_over = true;
		} else {
			if (time1.length() == 19 && time2.length() == 19) {
				SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date1 = mFormat.parse(time1, new ParsePosition(0));
				mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date2 = mFormat.parse(time2, new ParsePosition(0));
				long distance = date2.getTime() - date1.getTime();
				if ((1000 * 300 <= distance)
						|| (distance / 1000 <= 0 || distance / 1000 >= 300)) {
					is_over = true;
				}

			}
		}
		return is_over;
	}

	/**
	 * Only 0 to 9 get a leading zero: 7 gives "07", while 12 and -3 come back unchanged.
	 */
	public static String padTwo(int num) {
		if (num >= 0 && num <= 9) {
			return "0" + num;
		}
		return num + "";
	}

	public static String formatChatTime(String date) {
		String time = date;
		if (date.length() == 19) {
			try {
				SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date payTime = mFormat.parse(date, new ParsePosition(0));
				Date now = new Date();
				Calendar cPayTime = Calendar.getInstance();
				cPayTime.setTime(payTime);
				Calendar cNow = Calendar.getInstance();
				cNow.setTime(now);

				int payDayOfYear = cPayTime.get(Calendar.DAY_OF_YEAR);
				int nowDayOfYear = cNow.get(Calendar.DAY_OF_YEAR);
				int payDay = cPayTime.get(Calendar.DAY_OF_MONTH);

				// DAY_OF_WEEK is 1 for Sunday, so subtracting 1 gives the 0-based index that
				// weekdayName expects.
				int payDayOfWeek = cPayTime.get(Calendar.DAY_OF_WEEK) - 1; // 0,1,2..,6
				int payYear = cPayTime.get(Calendar.YEAR);
				int nowYear = cNow.get(Calendar.YEAR);
				int payMonth = cPayTime.get(Calendar.MONTH) + 1;
				int payHour = cPayTime.get(Calendar.HOUR_OF_DAY);
				int payMinute = cPayTime.get(Calendar.MINUTE);

				// On the same day a period-of-day label precedes HH:mm, so 14:05 gives "下午
				// 14:05"; hour 12 has its own label.
				if (payYear == nowYear && payDayOfYear == nowDayOfYear) { // 如果是同一天，只取时间
					if (payHour >= 0 && payHour < 6) {
						time = "凌晨" + "  " + padTwo(payHour) + ":"
								+ padTwo(payMinute);
					} else if (payHour >= 6 && payHour < 12) {
						time = "早上" + "  " + padTwo(payHour) + ":"
								+ padTwo(payMinute);
					} else if (payHour == 12) {
						time = "中午" + "  " + padTwo(payHour) + ":"
								+ padTwo(payMinute);
					} else if (payHour >= 13 && payHour < 18) {
						time = "下午" + "  " + padTwo(payHour) + ":"
								+ padTwo(payMinute);
					} else if (payHour >= 18 && payHour < 24) {
						time = "晚上" + "  " + padTwo(payHour) + ":"
								+ padTwo(payMinute);
					}
				} else {
					// Across a year boundary the day gap is estimated with 365 days. Day 364 of
					// last year, seen on day 2, counts as 2 + 365 - 364 = 3 days back and so shows
					// as a weekday.
					if ((nowYear == payYear + 1 && nowDayOfYear + 365 - payDayOfYear < 6)
							|| (nowYear == payYear && nowDayOfYear
									- payDayOfYear < 7)) { // 如果是近一周内
						String sDayOfWeek = weekdayName(payDayOfWeek);
						time = "周" + sDayOfWeek + " " + padTwo(payHour) + ":"
								+ padTwo(payMinute);
					} else if ((nowYear == payYear + 1 && nowDayOfYear + 365
							- payDayOfYear < 364)
							|| (nowYear == payYear && nowDayOfYear
									- payDayOfYear < 365)) { // 如果是一年内，只取月 日 和 时间
						// Here the month is unpadded and the day padded: March 5 at 09:07 gives
						// "3月 05日  09:07". The year form below leaves the day unpadded.
						time = payMonth + "月 " + padTwo(payDay) + "日  "
								+ padTwo(payHour) + ":" + padTwo(payMinute);
					} else {
						time = payYear + "年" + payMonth + "月 " + payDay + "日  "
								+ padTwo(payHour) + ":" + padTwo(payMinute);
					}
				}
			} catch (Exception e) {

			}
		}
		return time;
	}

	/**
	 * Maps 0 to 6, with Sunday first, to a Chinese day character; any other number returns null.
	 */
	public static String weekdayName(int dayOfWeek) {
		String day = null;
		switch (dayOfWeek) {
		case 0:
			day = "日";
			break;
		case 1:
			day = "一";
			break;
		case 2:
			day = "二";
			break;
		case 3:
			day = "三";
			break;
		case 4:
			day = "四";
			break;
		case 5:
			day = "五";
			break;
		case 6:
			day = "六";
			break;
		}
		return day;
	}
	
	/**
	 * Compares the values DateFormatUtils.str2Time gives for the two strings; an empty argument
	 * gives false.
	 */
	public static boolean isLaterOrEqual(String time1,String time2){
		boolean result=false;
		if(!TextUtils.isEmpty(time1)&&!TextUtils.isEmpty(time2)){
			long c1=DateFormatUtils.str2Time(time1);
			long c2=DateFormatUtils.str2Time(time2);
			if(c1>=c2){
				result=true;
			}
		}
		return result;
	}
	
	/**
	 * Returns the epoch milliseconds as a string, or "" for empty input or a parse failure.
	 */
	public static String  toMillisString(String time){
		String tm = "";
		if(!TextUtils.isEmpty(time)){
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
				try {
					tm = String.valueOf((format.parse(time)).getTime());
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return tm;
	}
	public static String format(Date date,String format){
		if(date !=null) {
	        SimpleDateFormat formatter = new SimpleDateFormat(format);  
	        return formatter.format(date);
		}else{
			return null;
		}
	}

    public static String currentTime(){
    	return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

    public static String currentDate(){
    	return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static String currentDateTime(){
    	return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String formatNow(String format){
    	return new SimpleDateFormat(format).format(new Date());
    }
    /**
     * 返回当前时间加days天后的日期
     * @param days
     * @return
     */
    public static String dateAfterDays(int days){
    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    	Calendar c= Calendar.getInstance();
    	c.add(Calendar.DAY_OF_MONTH, days);
    	return format.format(c.getTime());
    }
    
    /**
     * Keeps only the yyyy-MM-dd part of a full timestamp; input that fails to parse is returned
     * unchanged.
     */
    public static String toDateOnly(String dateline){
    	AppLogger.logInfo("dateline:"+dateline);
    	SimpleDateFormat before_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	SimpleDateFormat after_date = new SimpleDateFormat("yyyy-MM-dd");
    	Date out = null;
		try {
			out = before_date.parse(dateline);
		} catch (ParseException e1) {
			e1.printStackTrace();
			AppLogger.logInfo("formatDay.ParseException");
			return dateline;
		}  
    	dateline = after_date.format(out);
    	return dateline;
    }
	/**
	 * The input is in minutes: 1500 is 1 day (1440) with 60 left, giving "1天1时0分". 61 gives "1时1分"
	 * and 45 gives "45分". With days but no whole hours, minutes follow the days directly, so 1445
	 * gives "1天5分".
	 */
	public static String formatDuration(long duration) { //输入的duration以分为单位输入
		String data = null;
		if ((duration / (60 * 24)) > 0) {
			data = duration / (60 * 24) + "天";
			if (((duration % (60 * 24)) / 60) > 0) {
				data += ((duration % (60 * 24)) / 60) + "时";
				data += (duration % (60 * 24)) % 60 + "分";
			} else {
				data += (duration % (60 * 24)) % 60 + "分";
			}
		} else {
			if (((duration % (60 * 24)) / 60) > 0) {
				data  = ((duration % (60 * 24)) / 60) + "时";
				data += ((duration % (60 * 24)) % 60) + "分";
			} else {
				data = ((duration % (60 * 24)) % 60) + "分";
			}
		}
		AppLogger.logInfo("data:"+data);
		return data;
	}
}
