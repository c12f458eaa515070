// Stand-in for the Sina Weibo SDK: helpers.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    /** a new unique id, used as the identify of a shared object */
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
