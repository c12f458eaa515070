/*
 * Shows short user messages. Activities get a Snackbar on their content view, styled with the
 * app's main colour and black text. Other contexts get a Toast. Any exception while building the
 * Snackbar falls back to a Toast.
 */
package com.elvivio.boluojie.utils;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elvivio.boluojie.R;

public class MessageUtils {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastOrSnackbar(Context context, String msg) {
        if (context instanceof Activity) {
            showSnackbarWithFallback((Activity) context, msg, false);
        } else {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showSnackbar(Activity activity, String msg) {
        showSnackbarWithFallback(activity, msg, false);
    }

    /**
     * fallbackToToast only chooses the Toast length, long when true; the other methods here always
     * pass false. Any exception lands in the catch, for example when the Snackbar layout has no
     * R.id.snackbar_text.
     */
    public static void showSnackbarWithFallback(Activity activity, String msg, boolean fallbackToToast) {
        try {
            View rootView = activity.findViewById(android.R.id.content);

            Snackbar snackbar = Snackbar.make((ViewGroup) rootView, msg, Snackbar.LENGTH_SHORT);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundResource(R.color.main_color);
            TextView tv = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            tv.setTextColor(activity.getResources().getColor(R.color.black));
            snackbar.show();
        } catch (Exception e) {
            Toast.makeText(activity, msg,
                    fallbackToToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike showSnackbarWithFallback, this applies no colours and lets exceptions propagate.
     */
    public static void showSnackbarOnView(View view, String msg) {
        Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show();
    }
}
