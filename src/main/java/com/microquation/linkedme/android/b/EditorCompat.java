package com.microquation.linkedme.android.b;

import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;

/**
 * Provides API 9 or more commit a changes.
 * If you want a behaviour same to {@link android.content.SharedPreferences.Editor#apply},
 * use {@link EditorCommitter#apply(android.content.SharedPreferences.Editor)}.
 * Otherwise if you want a behaviour same to {@link android.content.SharedPreferences.Editor#commit},
 * use {@link SharedPreferences.Editor#commit()} directly
 */
public final class EditorCompat {
    /**
     * Holds one strategy, picked from the SDK level when the single instance is built, and used
     * for every later apply call.
     */
    public static final class EditorCommitter {
        private static EditorCommitter instance;
        private final Strategy strategy;

        private EditorCommitter() {
            // Editor.apply() exists from API 9. Lower levels fall back to a blocking commit().
            if (Build.VERSION.SDK_INT >= 9) {
                strategy = new ApplyStrategy();
            } else {
                strategy = new CommitStrategy();
            }
        }

        public static EditorCommitter getInstance() {
            // Built on first call. After that, every caller shares the same strategy.
            if (instance == null) {
                instance = new EditorCommitter();
            }
            return instance;
        }

        public void apply(@NonNull SharedPreferences.Editor editor) {
            strategy.apply(editor);
        }

        private interface Strategy {
            void apply(@NonNull SharedPreferences.Editor editor);
        }

        private static class CommitStrategy implements Strategy {
            @Override
            public void apply(@NonNull SharedPreferences.Editor editor) {
                editor.commit();
            }
        }

        private static class ApplyStrategy implements Strategy {
            @Override
            public void apply(@NonNull SharedPreferences.Editor editor) {
                // Goes through EditorApplier, so an editor without apply() still commits.
                EditorApplier.apply(editor);
            }
        }
    }
}
