/*
 * Static helpers that parse "yyyy-MM-dd HH:mm:ss" strings, format Dates into short labels (many in
 * Chinese) and measure elapsed time. strDateFmt chains str2Time, normalizeTimestamp and dateFmt.
 * dateFmt2 and dateFmt3 sort a Date into today, yesterday, the past week or older, with those
 * boundaries taken from the current clock. is_current keeps the time of its last call in a static
 * field, so its answer depends on earlier calls.
 */
package com.elvivio.boluojie.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

	private static Date curDate;
	private static SimpleDateFormat dateFormat;
	private static String oldText;

	/**
	 * Returns true on the first call or when at least an hour has passed since the previous call,
	 * and every call resets the stored time; two calls ten minutes apart give true, then false.
	 */
	public static boolean is_current() {
		boolean flag = true;
		if (curDate == null) {
			curDate = new Date(System.currentTimeMillis());
		} else {
			long a = System.currentTimeMillis();
			if (a - curDate.getTime() < 1000 * 60 * 60) {
				flag = false;
			}
			curDate = new Date(System.currentTimeMillis());
		}
		return flag;
	}

	@SuppressLint("SimpleDateFormat")
	public static Date normalizeTimestamp(Long time) {
		Date date = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String r = format.format(time);
		try {
			date = format.parse(r);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static String getNowDate() {
		SimpleDateFormat fmt = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return fmt.format(new Date());
	}

	public static String dateFmt(Date date) {
		SimpleDateFormat fmt = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return fmt.format(date);
	}

	public static String strDateFmt(String date) {
		// If str2Time cannot parse the string it yields the current time, so the result then shows
		// now.
		return dateFmt(normalizeTimestamp(Long.valueOf(str2Time(date))));
	}

	// 任一时间为空或相隔至少5分钟时返回 true
	public static boolean isTencentSDKProblem(Date oldData, Date curDate) {
		boolean flag = true;
		// Integer division of the gap in seconds means 299.9 seconds still counts as under five
		// minutes, and a curDate earlier than oldData also gives false.
		if (oldData == null || curDate == null) {
			flag = true;
		} else if ((curDate.getTime() - oldData.getTime()) / 1000L < 300L)
			flag = false;
		return flag;
	}

	// 毫秒数转为 [HH:]mm:ss
	public static String second2Str(long millis) {
		String hours = "";
		if (millis / 3600000L == 0L) {
			hours = "";
		} else {
			// Hours are not wrapped, so 3725000 ms gives "01:02:05", 125000 ms gives "02:05" with
			// no hour part, and 100 or more hours print in full.
			hours = hours + millis / 3600000L;
			if (hours.length() == 1) {
				hours = "0" + hours;
			}
		}

		String minute = "";
		minute = minute + millis / 60000L % 60L;
		if (minute.length() == 1) {
			minute = "0" + minute;
		}

		String seconds = "";
		seconds = seconds + millis / 1000L % 60L;
		if (seconds.length() == 1) {
			seconds = "0" + seconds;
		}
		hours = hours + (TextUtils.isEmpty(hours) ? "" : ":");
		return hours + minute + ":" + seconds;
	}

	public static String dateFmt2(Date date) {
		if (date == null) {
			return null;
		}
		Calendar now = Calendar.getInstance();
		Date dateNow = new Date();
		now.setTime(dateNow);
		Calendar source = Calendar.getInstance();
		source.setTime(date);

		String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one indexes weekDays from
		// Sunday.
		int w = source.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0) {
			w = 0;
		}

		Calendar todayStartTime = Calendar.getInstance();
		// Fields 1, 2, 5, 11, 12 and 13 are Calendar.YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY,
		// MINUTE and SECOND, giving midnight today; milliseconds keep their current value.
		todayStartTime.set(1, now.get(Calendar.YEAR));
		todayStartTime.set(2, now.get(Calendar.MONTH));
		todayStartTime.set(5, now.get(Calendar.DAY_OF_MONTH));
		todayStartTime.set(11, 0);
		todayStartTime.set(12, 0);
		todayStartTime.set(13, 0);
		Calendar yesterdayStartTime = Calendar.getInstance();
		yesterdayStartTime.setTime(dateNow);
		yesterdayStartTime.add(Calendar.DATE, -1);
		yesterdayStartTime.set(Calendar.HOUR_OF_DAY, 0);
		yesterdayStartTime.set(Calendar.MINUTE, 0);
		yesterdayStartTime.set(Calendar.SECOND, 0);
		Calendar weekAgoStartTime = Calendar.getInstance();
		weekAgoStartTime.setTime(dateNow);
		weekAgoStartTime.add(Calendar.DATE, -7);
		weekAgoStartTime.set(Calendar.HOUR_OF_DAY, 0);
		weekAgoStartTime.set(Calendar.MINUTE, 0);
		weekAgoStartTime.set(Calendar.SECOND, 0);

		int smonth = source.get(Calendar.MONTH);
		int sdate = source.get(Calendar.DATE);
		int shour = source.get(Calendar.HOUR_OF_DAY);
		int sminute = source.get(Calendar.MINUTE);
		String h = "";
		String m = "";
		// The zero pad h is used only in the before-noon branches; afternoon and evening hours
		// print unpadded after subtracting 12, so 14:05 gives "下午 2 : 05" and 12:30 gives "下午 12 :
		// 30".
		if (shour < 10) {
			h = h + "0";
		}
		if (sminute < 10) {
			m = m + "0";
		}

		// Anything after today's midnight, including future times, takes this bucket; otherwise
		// yesterday, then the last seven days by weekday name, then month and day.
		if (source.after(todayStartTime)) {
			if (shour < 6)
				return "凌晨 " + h + shour + " : " + m + sminute;
			if (shour < 12)
				return "上午 " + h + shour + " : " + m + sminute;
			if (shour < 13)
				return "下午 " + shour + " : " + m + sminute;
			if (shour < 19) {
				return "下午 " + (shour - 12) + " : " + m + sminute;
			}
			return "晚上 " + (shour - 12) + " : " + m + sminute;
		}

		if ((source.before(todayStartTime)) && (source.after(yesterdayStartTime))) {
			if (shour < 6)
				return "昨天凌晨 " + h + shour + " : " + m + sminute;
			if (shour < 12)
				return "昨天上午 " + h + shour + " : " + m + sminute;
			if (shour < 13)
				return "昨天下午 " + shour + " : " + m + sminute;
			if (shour < 19) {
				return "昨天下午 " + (shour - 12) + " : " + m + sminute;
			}
			return "昨天晚上 " + (shour - 12) + " : " + m + sminute;
		}

		if ((source.before(yesterdayStartTime)) && (source.after(weekAgoStartTime))) {
			if (shour < 6)
				return weekDays[w] + "凌晨 " + h + shour + " : " + m + sminute;
			if (shour < 12)
				return weekDays[w] + "上午 " + h + shour + " : " + m + sminute;
			if (shour < 13)
				return weekDays[w] + "下午 " + shour + " : " + m + sminute;
			if (shour < 19) {
				return weekDays[w] + "下午 " + (shour - 12) + " : " + m + sminute;
			}
			return weekDays[w] + "晚上 " + (shour - 12) + " : " + m + sminute;
		}

		if (shour < 6)
			return smonth + 1 + "月" + sdate + "日凌晨 " + h + shour + " : " + m + sminute;
		if (shour < 12)
			return smonth + 1 + "月" + sdate + "日上午 " + h + shour + " : " + m + sminute;
		if (shour < 13)
			return smonth + 1 + "月" + sdate + "日下午 " + shour + " : " + m + sminute;
		if (shour < 19) {
			return smonth + 1 + "月" + sdate + "日下午 " + (shour - 12) + " : " + m + sminute;
		}
		return smonth + 1 + "月" + sdate + "日晚上 " + (shour - 12) + " : " + m + sminute;
	}

	public static String dateFmt3(Date date) {
		if (date == null) {
			return null;
		}
		Calendar now = Calendar.getInstance();
		Date dateNow = new Date();
		now.setTime(dateNow);
		Calendar source = Calendar.getInstance();
		source.setTime(date);

		String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		int w = source.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0) {
			w = 0;
		}

		Calendar todayStartTime = Calendar.getInstance();
		todayStartTime.set(1, now.get(Calendar.YEAR));
		todayStartTime.set(2, now.get(Calendar.MONTH));
		todayStartTime.set(5, now.get(Calendar.DAY_OF_MONTH));
		todayStartTime.set(11, 0);
		todayStartTime.set(12, 0);
		todayStartTime.set(13, 0);
		Calendar yesterdayStartTime = Calendar.getInstance();
		yesterdayStartTime.setTime(dateNow);
		yesterdayStartTime.add(Calendar.DATE, -1);
		yesterdayStartTime.set(Calendar.HOUR_OF_DAY, 0);
		yesterdayStartTime.set(Calendar.MINUTE, 0);
		yesterdayStartTime.set(Calendar.SECOND, 0);
		Calendar weekAgoStartTime = Calendar.getInstance();
		weekAgoStartTime.setTime(dateNow);
		weekAgoStartTime.add(Calendar.DATE, -7);
		weekAgoStartTime.set(Calendar.HOUR_OF_DAY, 0);
		weekAgoStartTime.set(Calendar.MINUTE, 0);
		weekAgoStartTime.set(Calendar.SECOND, 0);

		// Milliseconds from date to now; a future date makes this negative, so it reads as the
		// first case.
		long time = dateNow.getTime() - date.getTime();
		int syear = source.get(Calendar.YEAR);
		int smonth = source.get(Calendar.MONTH);
		int sdate = source.get(Calendar.DATE);

		if (source.after(todayStartTime)) {
			// Integer division truncates, so 90 minutes ago shows "1小时之前" and 4 minutes ago shows
			// "刚刚".
			if (time < 1000 * 60 * 5)
				return "刚刚";
			if (time < 1000 * 60 * 60)
				return time / 60L / 1000L + "分钟之前";
			return time / 3600L / 1000L + "小时之前";
		}

		if ((source.before(todayStartTime)) && (source.after(yesterdayStartTime))) {
			return "昨天";
		}
		if ((source.before(yesterdayStartTime)) && (source.after(weekAgoStartTime))) {
			return weekDays[w];
		}
		// Subtracts 2000 from the year and prints month plus one and the day without padding, so
		// month index 2 and day 7 end as "-3-7".
		return syear - 2000 + "-" + (smonth + 1) + "-" + sdate;
	}

	public static String dateFmt4(Date date) {
		// The "a" pattern letter inserts the Chinese-locale AM/PM marker before a 12-hour hh
		// clock.
		SimpleDateFormat fmt = new SimpleDateFormat("MM-dd a hh:mm", Locale.CHINA);
		return fmt.format(date);
	}

	public static int current_time() {
		// Seconds since the epoch, truncated to int.
		return (int) (System.currentTimeMillis() / 1000);
	}

	public static long current_time2() {
		return new Date().getTime();
	}

	public static long str2Time(String format24) {
		// Uses the default time zone; a string that does not parse leaves currentTime as now, so
		// the method returns the current time instead of failing.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date currentTime = new Date();
		try {
			currentTime = formatter.parse(format24);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return currentTime.getTime();
	}

	public static int getWeek(String date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date currentTime = new Date();
		try {
			currentTime = formatter.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Date.getDay gives 0 for Sunday through 6 for Saturday; on a parse failure it is today's
		// weekday.
		return currentTime.getDay();
	}

	public static int getMonth(String date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date currentTime = new Date();
		try {
			currentTime = formatter.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Zero-based month, 0 for January; on a parse failure it is the current month.
		return currentTime.getMonth();
	}
}
