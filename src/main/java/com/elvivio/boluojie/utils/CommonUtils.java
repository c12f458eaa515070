/*
 * Static helpers for views, streams, ages, zodiac signs, dates and XML escaping. Each method
 * stands alone, except that readAssetJson hands its stream to readStream.
 */
package com.elvivio.boluojie.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.widget.EditText;

import com.elvivio.boluojie.widget.HandyTextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class CommonUtils {
	/**
	 * The text is rebuilt from its trimmed string, so existing spans are dropped and start/end
	 * index into the trimmed text.
	 */
	public static void underlineText(Context context,HandyTextView tv,int start,int end ){
		tv.setFocusable(true);
		tv.setClickable(true);
		SpannableStringBuilder style = new SpannableStringBuilder(tv.getText().toString().trim());
        style.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置文字所在位置添加下划线
        tv.setText(style);  
	}
	/**
	 * Lines are joined with no separator, so line breaks are lost. The stream is closed here, and
	 * null is returned on any encoding or read error.
	 */
	public static String readStream(InputStream inStream) {
		String result = "";
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(inStream,"UTF-8"));
			String line = "";
			while ((line = reader.readLine()) != null) {
				result += line;
			}
			reader.close();
			inStream.close();
		} catch (UnsupportedEncodingException e) {
			result = null;
		} catch (IOException e) {
			result = null;
		}
		return result;
	}
		/**
		 * Throws if len is greater than the length of str.
		 */
		public static String copyChars(String str, int len) {
			char[] chars = new char[len];
			str.getChars(0, len, chars, 0);
			return new String(chars);
		}
	/**
	 * Reads assets/json/<fileName> as UTF-8. Returns null when fileName is null or the asset
	 * cannot be opened.
	 */
	public static String readAssetJson(Context mContext, String fileName) {

		String jsonStr = null;
		if (null != fileName) {
			String jsonName = "json/" + fileName;
			InputStream inStream = null;
			try {
				inStream = mContext.getAssets().open(jsonName);
				jsonStr = readStream(inStream);
			} catch (IOException e) {
				// missing or unreadable asset: result stays null
			} finally {
				if(inStream!=null){
					try {
						inStream.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return jsonStr;
	}
	public static String identity(String input) {
	    return input;
	}
	public static String identityCopy(String input) {
	    return input;
	}
	public static boolean isEmpty(EditText et){
		String text = et.getText().toString().trim();
		if (text == null || text.length() <= 0) {
			return true;
		}
		return false;
	}
	/**
	 * Each character is a digit 0–9 from a generator seeded with the current time; a len of zero
	 * or less gives "".
	 */
	public static String randomDigits(int len){
			Random rand = new Random(System.currentTimeMillis());
			StringBuffer sb = new StringBuffer();
			  for(int i=0; i<len; i++)
			   sb.append(rand.nextInt(10));
			  return sb.toString();
	}
	/**
	 * The age is the year difference, minus one when the given month/day has not yet come this
	 * year. month is compared directly with Calendar.MONTH, which counts from 0. A future year
	 * gives a negative value, which is clamped to 0.
	 */
	public  static int calculateAge(int year,int month,int day){
		int age = 0;
		Calendar instance = Calendar.getInstance();
		if(instance.get(Calendar.YEAR) >= year){
			if(instance.get(Calendar.MONTH)==month){
				if(instance.get(Calendar.DAY_OF_MONTH)>=day){
					age = instance.get(Calendar.YEAR)-year;
				}else{
					age = instance.get(Calendar.YEAR)-year-1;
				}
			}else if(instance.get(Calendar.MONTH)>month){
				age = instance.get(Calendar.YEAR)-year;
			}else{
				age = instance.get(Calendar.YEAR)-year-1;
			}
		}else{
			age = instance.get(Calendar.YEAR)-year; 
		}
		if(age < 0)
			age = 0;
		return age;
	}
	/**
	 * month indexes the twelve-entry tables directly, so it must be 0–11. A day below
	 * stardard[month] belongs to the previous sign. For example, month 0 and day 10: 10 < 20 gives
	 * index -1, which wraps to the last entry.
	 */
	public static String getZodiacSign(int month,int day){
		String sign[] = new String[]{"水瓶座","双鱼座","白羊座","金牛座","双子座","巨蟹座","狮子座","处女座","天秤座","天蝎座","射手座","魔羯座" };
		int stardard[] = new int[]{20,19,21,21,21,22,23,23,23,23,22,22};//该数组是判断 当前阳历是属于星座的 基准临界点
		int index = month;
		if(day<stardard[month]){
			index = index-1;
		}
		if(index>=0){
			return sign[index];
		}
		return sign[sign.length-1];
	}
	/**
	 * Takes the text between the first '(' and the last ')' and prefixes '+', so "China (86)"
	 * gives "+86". Otherwise it returns def, or qq itself when def is null.
	 */
	public static String extractBracketContent(String qq, String def) {
		if(qq.contains("(") && qq.contains(")")){
			int st = qq.indexOf("(");
			int ed = qq.lastIndexOf(")");
			if (st < ed) {
				qq = "+" + qq.substring(st + 1, ed);
				return qq;
			}
		}

		return def == null ? qq : def;

	}
	/**
	 * Values with a 'T' between date and time parse with the same pattern once it becomes a space.
	 * Parsing uses the default time zone, and null or unparseable input gives 0.
	 */
	public static Long parseDateToMillis(String dateStr){
	if(dateStr == null){
		return 0l;
	}
	Long result = 0l;
	try{
		dateStr = dateStr.replace("T", " ");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = sdf.parse(dateStr);
		result = date.getTime();
	}catch(Exception e){
		e.printStackTrace();
	}
	return result;
	}
	/**
	 * "&" is replaced first so that the ampersands of the entities added afterwards are not
	 * escaped a second time.
	 */
	public static String escapeXml(String escaped) {
		if (!TextUtils.isEmpty(escaped)) {
			return escaped.replace("&", "&amp;").replace("<", "&lt;").replace(
					">", "&gt;").replace("\"", "&quot;").replaceAll("'",
					"&apos;");
		}
		return escaped;
	}	
	/**
	 * "&amp;" is decoded last, so "&amp;lt;" becomes "&lt;" rather than "<", mirroring the order
	 * in escapeXml.
	 */
	public static String unescapeXml(String escaped) {
		if (!TextUtils.isEmpty(escaped)) {
			return escaped.replace("&lt;", "<").replace(
					"&gt;", ">").replace("&quot;", "\"").replaceAll("&apos;",
					"'").replace("&amp;", "&");
		}
		return escaped;
	}	
}
