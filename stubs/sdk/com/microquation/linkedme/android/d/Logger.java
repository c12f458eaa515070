// Stand-in for the LinkedME deep-link SDK: its logger interface (DefaultLogger implements it).
package com.microquation.linkedme.android.d;

public interface Logger {
    int getLevel();

    void setLevel(int level);

    boolean isLoggable(int level);

    void log(int level, String tag, String msg, Throwable tr);

    void logForced(int level, String tag, String msg, Throwable tr, boolean forceShow);

    void verbose(String msg);

    void verbose(String tag, String msg);

    void verbose(String msg, Throwable tr);

    void verbose(String tag, String msg, Throwable tr);

    void debug(String msg);

    void debug(String tag, String msg);

    void debug(String msg, Throwable tr);

    void debug(String tag, String msg, Throwable tr);

    void info(String msg);

    void info(String tag, String msg);

    void info(String msg, Throwable tr);

    void info(String tag, String msg, Throwable tr);

    void warn(String msg);

    void warn(String tag, String msg);

    void warn(String msg, Throwable tr);

    void warn(String tag, String msg, Throwable tr);

    void error(String msg);

    void error(String tag, String msg);

    void error(String msg, Throwable tr);

    void error(String tag, String msg, Throwable tr);
}
