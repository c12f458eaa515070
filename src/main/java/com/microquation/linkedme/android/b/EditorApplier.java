/*
 * Writes pending SharedPreferences edits with apply, and falls back to a synchronous commit on
 * editors that do not implement apply.
 */
package com.microquation.linkedme.android.b;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

/**
 * 包装 {@link android.content.SharedPreferences#edit()}.{@link SharedPreferences.Editor#apply()}.
 */
class EditorApplier {
    @TargetApi(9)
    public static void apply(@NonNull SharedPreferences.Editor editor) {
        try {
            // apply returns at once and writes the changes to disk in the background.
            editor.apply();
        } catch (AbstractMethodError e) { /* 未实现apply时改用commit */
            editor.commit();
        }
    }
}
