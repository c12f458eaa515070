/*
 * Keeps one process-wide map from resource id to replacement text. getString returns the stored
 * text for an id, or defaultValue when none was put, and clearStrings drops every entry.
 */
package com.elvivio.boluojie.widget.multiphotoview;

import android.annotation.SuppressLint;

import java.util.HashMap;

public class StringOverrideCache
{
	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, String> stringMap = new HashMap<Integer, String>();
	
	public static String getString(int resId, String defaultValue)
	{
		return (stringMap != null && stringMap.containsKey(Integer.valueOf(resId))) ? 
				stringMap.get(Integer.valueOf(resId)) : defaultValue;
	}
	
	public static void putString(Integer resId, String value)
	{
		stringMap.put(resId, value);
	}
	
	public static void clearStrings()
	{
		stringMap.clear();
	}
}
