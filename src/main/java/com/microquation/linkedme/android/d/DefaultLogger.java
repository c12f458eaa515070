/*
 * Android log adapter that writes through android.util.Log only when a message's priority is at or
 * above a threshold and the SDK config reports debug mode. Each level has four overloads that fill
 * in the shared TAG and a null Throwable before reaching the three-argument form, which makes the
 * single isLoggable check. The context constructor sets the threshold to INFO and loads SdkConfig.
 * The int constructor leaves config null, so that logger prints nothing unless logForced is told
 * to show.
 */
package com.microquation.linkedme.android.d;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.microquation.linkedme.android.LinkedME;
import com.microquation.linkedme.android.f.SdkConfig;

public class DefaultLogger implements Logger {
	private static final String TAG = LinkedME.TAG;
	/**
	 * Stays null when built with the int constructor, which makes isLoggable return false for
	 * every level.
	 */
	private SdkConfig config;

	public DefaultLogger(Context context) {
		this(Log.INFO);
		config = SdkConfig.create(context);
	}

	private int level;

	public DefaultLogger(int level) {
		this.level = level;
	}

	@Override
	public int getLevel() {
		return level;
	}

	@Override
	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public boolean isLoggable(int l) {
		// Example: with level INFO (4), a DEBUG (3) message fails 4 <= 3 and is dropped; an ERROR
		// (6) message passes only if debug mode is on.
		return level <= l && config != null && config.isDebug();
	}

	@Override
	public void log(int l, String tag, String msg, Throwable tr) {
		logForced(l, tag, msg, tr, false);
	}

	@Override
	public void logForced(int l, String tag, String msg, Throwable tr,
			boolean forceShow) {
		// forceShow skips both the threshold and the debug-mode check; the Throwable is not
		// written, because Log.println takes only priority, tag and message.
		if (forceShow || isLoggable(l)) {
			Log.println(l, tag, msg);
		}
	}

	@Override
	public void verbose(String msg) {
		verbose(TAG, msg);
	}

	@Override
	public void verbose(String tag, String msg) {
		verbose(tag, msg, null);
	}

	@Override
	@SuppressLint("LogTagMismatch")
	public void verbose(String tag, String msg, Throwable tr) {
		if (isLoggable(Log.VERBOSE)) {
			Log.v(tag, msg, tr);
		}
	}

	@Override
	public void verbose(String msg, Throwable tr) {
		verbose(TAG, msg, tr);
	}

	@Override
	public void debug(String msg) {
		debug(TAG, msg);
	}

	@Override
	public void debug(String tag, String msg) {
		debug(tag, msg, null);
	}

	@Override
	@SuppressLint("LogTagMismatch")
	public void debug(String tag, String msg, Throwable tr) {
		if (isLoggable(Log.DEBUG)) {
			Log.d(tag, msg, tr);
		}
	}

	@Override
	public void debug(String msg, Throwable tr) {
		debug(TAG, msg, tr);
	}

	@Override
	public void info(String msg) {
		info(TAG, msg);
	}

	@Override
	public void info(String tag, String msg) {
		info(tag, msg, null);
	}

	@Override
	@SuppressLint("LogTagMismatch")
	public void info(String tag, String msg, Throwable tr) {
		if (isLoggable(Log.INFO)) {
			Log.i(tag, msg, tr);
		}
	}

	@Override
	public void info(String msg, Throwable tr) {
		info(TAG, msg, tr);
	}

	@Override
	public void warn(String msg) {
		warn(TAG, msg);
	}

	@Override
	public void warn(String tag, String msg) {
		warn(tag, msg, null);
	}

	@Override
	@SuppressLint("LogTagMismatch")
	public void warn(String tag, String msg, Throwable tr) {
		if (isLoggable(Log.WARN)) {
			Log.w(tag, msg, tr);
		}
	}

	@Override
	public void warn(String msg, Throwable tr) {
		warn(TAG, msg, tr);
	}

	@Override
	public void error(String msg) {
		error(TAG, msg);
	}

	@Override
	public void error(String tag, String msg) {
		error(tag, msg, null);
	}

	@Override
	@SuppressLint("LogTagMismatch")
	public void error(String tag, String msg, Throwable tr) {
		if (isLoggable(Log.ERROR)) {
			Log.e(tag, msg, tr);
		}
	}

	@Override
	public void error(String msg, Throwable tr) {
		error(TAG, msg, tr);
	}

}
