package com.ixnefen.libp31.utils;

/**
 * Null checks used before touching objects that may already be released.
 */
public final class CheckUtil {

    private CheckUtil() {
    }

    /**
     * True when every one of the given objects is non-null.
     */
    public static boolean requireNonNull(Object... objects) {
        if (objects == null) {
            return false;
        }
        for (Object object : objects) {
            if (object == null) {
                return false;
            }
        }
        return true;
    }
}
