/*
 * Static helpers: a debug TextView added to a layout only when PSiRoom.debugEnabled is set, a
 * check for null or empty strings, and device capability checks that delegate to DeviceUtil.
 */
package com.ixnefen.pi_iroom;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixnefen.libp31.utils.DeviceUtil;

public final class Utils {

    private Utils() {
    }

    /**
     * Returns null when debugging is off, so callers must check before writing to the view.
     */
    static TextView createDebugView(ViewGroup layout) {
        if (PSiRoom.debugEnabled) {
            TextView textView = new TextView(layout.getContext());

            FrameLayout.LayoutParams debugViewLayoutParam = new FrameLayout.LayoutParams(
                    WRAP_CONTENT, WRAP_CONTENT);
            debugViewLayoutParam.gravity = Gravity.RIGHT;
            debugViewLayoutParam.topMargin = 50;
            debugViewLayoutParam.rightMargin = 50;
            // Index 1 places it right after the first child, so the layout must already have at
            // least one child; the margins are in pixels.
            layout.addView(textView, 1, debugViewLayoutParam);

            textView.setTextColor(Color.BLACK);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            return textView;
        } else {
            return null;
        }
    }

    /**
     * Returns true as soon as one argument is null or empty per TextUtils.isEmpty, and false when
     * there are no arguments. For ("a", "", null) it stops at the second argument.
     */
    static boolean anyEmpty(String... strings) {
        boolean empty = false;
        for (String string : strings) {
            if (TextUtils.isEmpty(string)) {
                empty = true;
                break;
            }
        }
        return empty;
    }

    /**
     * @return {@code true} if supports group chat
     */
    public static boolean supportGroupChat(Context context) {
        // Debug mode skips only the group-chat check; supportCreator must still hold.
        return supportCreator(context) && (PSiRoom.debugEnabled || DeviceUtil.supportGroupChat(context));
    }

    /**
     * @return {@code true} if supports Creator role
     */
    public static boolean supportCreator(Context context) {
        return DeviceUtil.supportPushStream(context);
    }

}
