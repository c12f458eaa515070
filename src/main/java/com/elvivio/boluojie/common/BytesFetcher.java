package com.elvivio.boluojie.common;

import android.util.Base64;

/**
 * Voice data travels inside messages as Base64 text: encode turns the recorded bytes into that
 * text, fetch turns such text back into the bytes.
 */
public class BytesFetcher {

    /**
     * The bytes of Base64 text; flags as android.util.Base64 (0 = DEFAULT). null when the text
     * is empty or not Base64.
     */
    public static byte[] fetch(String text, int flags) {
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            return Base64.decode(text, flags);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Base64 text of bytes; flags as android.util.Base64. null for null bytes.
     */
    public static String encode(byte[] bytes, int flags) {
        if (bytes == null) {
            return null;
        }
        return Base64.encodeToString(bytes, flags);
    }
}
