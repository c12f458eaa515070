package com.elvivio.boluojie.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvivio.boluojie.util.Prefs;

/**
 * Shows a one-time guide layer over a screen. The Prefs flag given (e.g. "first_navigate_my")
 * is true until the guide has been shown; a tap on the layer removes it.
 */
public class GuideUtils {

    public interface OnGuideListener {
        /** Called with the guide layer once it is added, to fill its views. */
        void onGuideShow(View parentView);
    }

    /**
     * Adds layoutId over the view rootId (a ViewGroup) unless the guide prefKey was shown before.
     */
    public static void showGuide(Activity activity, int rootId, int layoutId, String prefKey,
                                 OnGuideListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The flag reads true while the guide is still to be shown (absent means first time).
        if (!Prefs.getBoolean(prefKey, true)) {
            return;
        }
        View root = activity.findViewById(rootId);
        if (!(root instanceof ViewGroup)) {
            return;
        }
        final ViewGroup parent = (ViewGroup) root;
        final View guide = LayoutInflater.from(activity).inflate(layoutId, parent, false);
        guide.setClickable(true);
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.removeView(guide);
            }
        });
        parent.addView(guide, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Prefs.putBoolean(prefKey, false);
        if (listener != null) {
            listener.onGuideShow(guide);
        }
    }
}
