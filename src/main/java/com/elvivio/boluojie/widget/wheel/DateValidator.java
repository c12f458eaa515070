/*
 * Checks that a string is a real date in the given pattern by parsing it strictly and formatting
 * the result back.
 */
package com.elvivio.boluojie.widget.wheel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateValidator {
	
	public static boolean isValidDate(String sDate,String pattern){
		boolean isValid = false;
		if (!isNull(sDate)){
			SimpleDateFormat sd = new SimpleDateFormat(pattern);
			sd.setLenient(false);
			try{
				Date date = sd.parse(sDate);
				String newSDate = sd.format(date);
				// The round trip also rejects text the parser accepts in a different spelling,
				// such as trailing characters or missing zero padding.
				isValid = newSDate.equals(sDate);
			}catch (Exception e){
				
			}
		}
		return isValid;
	}
	
	public static boolean isNull(String s){
		if (s == null){
			return true;
		}else{
			return false;
		}
	}
}
