/*
 * Wraps one SharedPreferences file, opened by name in the constructor, with typed getters and
 * setters. Each setter opens its own editor and commits synchronously, returning whether the write
 * reached storage. Each getter returns the type's zero value, or null for strings, when prefs is
 * null, instead of the caller's default.
 */
package com.elvivio.boluojie.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper
{
	private Context context;

	private String prefsName;

	private SharedPreferences prefs;

	public PrefsHelper(final Context context, final String prefsName)
	{
		this.context = context;
		this.prefsName = prefsName;

		// MODE_PRIVATE keeps the file to this app, and helpers created with the same name share
		// one file.
		prefs = this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(final String key, final boolean defaultValue)
	{
		// defaultValue is used only when the key is absent; a null prefs gives false whatever the
		// default.
		return prefs != null ? prefs.getBoolean(key, defaultValue) : false;
	}

	public boolean putBoolean(final String key, final boolean value)
	{
		boolean isCommited = false;
		if (prefs != null)
		{
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(key, value);
			// commit blocks until the value is written and returns false on failure; several puts
			// in a row are separate writes.
			isCommited = editor.commit();
		}

		return isCommited;
	}

	public int getInt(final String key, final int defaultValue)
	{
		return prefs != null ? prefs.getInt(key, defaultValue) : 0;
	}

	public boolean putInt(final String key, final int value)
	{
		boolean isCommited = false;
		if (prefs != null)
		{
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(key, value);
			isCommited = editor.commit();
		}

		return isCommited;
	}

	public String getString(final String key, final String defaultValue)
	{
		// Returns null rather than defaultValue when prefs is null.
		return prefs != null ? prefs.getString(key, defaultValue) : null;
	}

	public boolean putString(final String key, final String value)
	{
		boolean isCommited = false;
		if (prefs != null)
		{
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, value);
			isCommited = editor.commit();
		}

		return isCommited;
	}

	public long getLong(final String key, final long defaultValue)
	{
		return prefs != null ? prefs.getLong(key, defaultValue) : 0;
	}

	public boolean putLong(final String key, final long value)
	{
		boolean isCommited = false;
		if (prefs != null)
		{
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(key, value);
			isCommited = editor.commit();
		}

		return isCommited;
	}

	public float getFloat(final String key, final float defaultValue)
	{
		return prefs != null ? prefs.getFloat(key, defaultValue) : 0;
	}

	public boolean putFloat(final String key, final float value)
	{
		boolean isCommited = false;
		if (prefs != null)
		{
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putFloat(key, value);
			isCommited = editor.commit();
		}

		return isCommited;
	}

	public boolean contains(final String key)
	{
		// Reports whether the key is stored at all; a null prefs gives false.
		return prefs != null ? prefs.contains(key) : false;
	}
}
