// Stand-in for the Qiyu (Unicorn) customer-service SDK. There is no customer-service chat here:
// openServiceActivity opens nothing and returns false.
package com.qiyukf.unicorn.api;

import android.content.Context;

public class Unicorn {
    public static boolean openServiceActivity(Context context, String title, ConsultSource source) {
        return false;
    }
}
