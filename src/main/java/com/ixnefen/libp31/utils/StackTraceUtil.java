/*
 * Turns a throwable's printed stack trace, in the form printStackTrace writes it, into a String by
 * printing it to an in-memory writer.
 */
package com.ixnefen.libp31.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Get stack trace information of a {@link Throwable}.
 */
public class StackTraceUtil {
    private StackTraceUtil() {
    }

    public static String toStackTraceString(Throwable exception) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        exception.printStackTrace(pw);
        StringBuffer buffer = sw.getBuffer();
        return buffer.toString();
    }
}
