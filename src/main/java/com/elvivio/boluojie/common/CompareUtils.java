package com.elvivio.boluojie.common;

/**
 * Null-safe comparisons.
 */
public class CompareUtils {

    /**
     * True when both are null or a.equals(b).
     */
    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
