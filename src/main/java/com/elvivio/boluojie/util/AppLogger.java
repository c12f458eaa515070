/*
 * Sends log messages through one shared LogHelper, filtering by a one-letter level and choosing
 * console or file output. logInfo prefixes the message with the calling class, method and line
 * taken from the stack, while logError and logWithLevel pass the text on unchanged. log() writes
 * only when logAll is set or the level was added through addEnabledLevel, and both are off at
 * start, so nothing passes until a level is enabled. writeLog skips this filter, and
 * logCallerTrace writes to the console tagged with the first frame outside this class when tracing
 * allows.
 */
package com.elvivio.boluojie.util;

import android.text.TextUtils;

import com.elvivio.boluojie.common.LogHelper;
import com.elvivio.boluojie.common.LogHelper.LogType;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class AppLogger {

	public static final String LEVEL_NORMAL = "N";
	public static final String LEVEL_ERROR = "E";

	/**
	 * Only contains() is used on this list, so adding a level twice changes nothing about what
	 * gets written.
	 */
	private static ArrayList<String> enabledLevels = new ArrayList<String>();
	private static boolean logAll = false;
	private static boolean traceAll = false;
	private static boolean fileNormalEnabled = false;
	private static boolean fileErrorEnabled = true;
	private static LogHelper logHelper = new LogHelper();

	public static void setLogType(LogType type) {
	}

	/**
	 * Skips the level filter and the console/file choice, handing tag and message straight to
	 * LogHelper.log.
	 */
	public static void writeLog(String tag, String message) {
		logHelper.log(tag, message);
	}

	public static void logInfo(String message) {
		String callerPrefix = callerPrefix();
		log(LEVEL_NORMAL, callerPrefix + message);
	}

	public static void logError(String message) {
		log(LEVEL_ERROR, message);
	}

	private static String callerPrefix() {
		String ret = "";
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		// On Android, index 0 is the VM stack call, 1 Thread.getStackTrace, 2 this method, 3
		// logInfo and 4 the caller. With five frames or fewer the prefix stays empty.
		if (elements != null && elements.length > 4) {
			StackTraceElement element = elements[4];
			ret = element.getClassName() + "." + element.getMethodName() + "(" + element.getLineNumber() + ")--";
		}
		return ret;
	}

	public static void logWithLevel(String level, String message) {
		log(level, message);
	}

	public static void addEnabledLevel(String level) {
		enabledLevels.add(level);
	}

	/**
	 * An empty level becomes N and a null or empty message becomes "". An enabled N message goes
	 * to the console, and to file only if fileNormalEnabled is set. An enabled E message goes to
	 * both, since fileErrorEnabled starts true.
	 */
	private static void log(String level, String message) {
		if (TextUtils.isEmpty(level)) {
			level = LEVEL_NORMAL;
		}
		if (TextUtils.isEmpty(message)) {
			message = "";
		}
		if (logAll || enabledLevels.contains(level)) {
			logHelper.logTo(level, message, LogType.CONSOLE);
			if (fileNormalEnabled && LEVEL_NORMAL.equals(level)) {
				logHelper.logTo(level, message, LogType.FILE);
			}
			if (fileErrorEnabled && LEVEL_ERROR.equals(level)) {
				logHelper.logTo(level, message, LogType.FILE);
			}
		}
	}

	//追踪模型
	//每个调用模型类名+调用方法可以追踪到上层调用链

	private static String ownClassName = AppLogger.class.getName();
	/**
	 * Filled once in the static block with every method name declared here. logCallerTrace then
	 * skips any frame with one of those names, even in another class.
	 */
	private static ArrayList<String> ownMethodNames = new ArrayList<String>();

	private static ArrayList<String> traceClasses = new ArrayList<String>();
	private static ArrayList<String> excludedClasses = new ArrayList<String>();

	static {
		for (Method method : AppLogger.class.getDeclaredMethods()) {
			ownMethodNames.add(method.getName());
		}
	}

	public static void enableTraceAll() {
		traceAll = true;
	}

	public static void addTraceClass(Class<?> clz) {
		traceClasses.add(clz.getName());
	}

	public static void addExcludedClass(Class<?> clz) {
		excludedClasses.add(clz.getName());
	}

	/**
	 * Keeps the text after the last dot, e.g. a.b.Foo gives Foo. A name without a dot, or null,
	 * comes back unchanged.
	 */
	public static String simpleName(String name) {
		if (name != null) {
			int index = name.lastIndexOf('.');
			if (index >= 0) {
				name = name.substring(index + 1, name.length());
			}
		}
		return name;
	}

	public static void logCallerTrace(String message) {
		if ((null != message) && (traceAll || traceClasses.size() > 0)) {
			// Frames run from innermost outward. The first frame not skipped decides alone: it is
			// logged if traced and not excluded, and the loop breaks either way, so outer callers
			// are never checked.
			for (StackTraceElement element : new Throwable().getStackTrace()) {
				String className = element.getClassName();
				if (ownClassName.equals(className) || ownMethodNames.contains(element.getMethodName())) {
					continue;
				}
				if (traceAll || traceClasses.contains(className)) {
					if (!excludedClasses.contains(className)) {
						String tag = simpleName(className) + ":" + element.getMethodName();
						logHelper.logTo(tag, message, LogType.CONSOLE);
					}
				}
				break;
			}
		}
	}

}
