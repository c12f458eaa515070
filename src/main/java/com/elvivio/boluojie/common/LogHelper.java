/*
 * Sends log text either to logcat or, with a timestamp and level, to a text file in the JVM temp
 * directory. log always writes to logcat at info level, under the caller's tag or the default tag
 * when tag is null. logTo picks the destination by LogType, and for logcat it picks the priority
 * by level. Null messages become empty text on every path.
 */
package com.elvivio.boluojie.common;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes log lines to logcat (CONSOLE) or appends them to a log file (FILE) in the temp folder.
 * Level "E" is logged as an error, any other level as info.
 */
public class LogHelper {

    public enum LogType {
        CONSOLE, FILE
    }

    private static final String TAG = "boluojie";
    private static final String LEVEL_ERROR = "E";
    private static final String FILE_NAME = "boluojie-log.txt";

    /**
     * Logs message under tag to logcat.
     */
    public void log(String tag, String message) {
        Log.i(tag == null ? TAG : tag, message == null ? "" : message);
    }

    public void logTo(String level, String message, LogType type) {
        String text = message == null ? "" : message;
        // FILE ignores the level when routing and only writes it into the line, so an "E" message
        // sent to the file never reaches Log.e.
        if (type == LogType.FILE) {
            appendToFile(level, text);
        } else if (LEVEL_ERROR.equals(level)) {
            Log.e(TAG, text);
        } else {
            Log.i(TAG, text);
        }
    }

    private synchronized void appendToFile(String level, String message) {
        // The file is opened in append mode on each call and closed in finally, so earlier lines
        // are kept and no handle stays open between calls.
        File file = new File(System.getProperty("java.io.tmpdir", "."), FILE_NAME);
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            // A new SimpleDateFormat is built on each call, so no formatter instance is shared
            // between threads.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            writer.write(time + " " + level + " " + message + "\n");
        } catch (IOException e) {
            // A failed write is only reported to logcat as a warning, and the caller gets no
            // exception.
            Log.w(TAG, "log file not writable: " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
