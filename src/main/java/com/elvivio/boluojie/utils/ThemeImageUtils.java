/*
 * Applies downloaded theme images to views. Each method maps a tag constant to a file name and
 * builds a path from the theme asset directory, the theme version and that name. The image is then
 * loaded through ImageLoader2, BitmapFactory or Glide. The other methods swallow failures and
 * leave the view unchanged. setLiveIcon instead reads the stored theme version itself and falls
 * back to a built-in drawable when no theme is set or the file fails to load.
 */
package com.elvivio.boluojie.utils;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.common.ImageLoader2;
import com.elvivio.boluojie.util.CacheDirs;
import com.elvivio.boluojie.util.Prefs;

import java.io.File;

public class ThemeImageUtils {

    /**
     * Tab radio-button tags go through resolveTabIconName and the others through
     * resolveIconFileName; TAG_IC_PUBLISH is handled by both.
     */
    public static final String TAG_IC_LIVE = "tag_ic_live";
    public static final String TAG_IC_CIRCLE = "tag_ic_circle";
    public static final String TAG_IC_PUBLISH = "tag_ic_publish";
    public static final String TAG_IC_MESSAGE = "tag_ic_message";
    public static final String TAG_IC_MY = "tag_ic_my";
    public static final String TAG_ICON_LIVE = "tag_icon_live";
    public static final String TAG_IC_RANK = "tag_ic_rank";
    public static final String TAG_IC_SEARCH = "tag_ic_search";

    public static final String TAG_IMAGE_TITLE = "tag_image_title";
    public static final String TAG_BACK_TOP = "tag_back_top";
    public static final String TAG_BACK_BOTTOM = "tag_back_bottom";
    /**
     * These suffixes select between the two resolution variants of a themed file.
     */
    public static final String SUFFIX_2X = "@2x";
    public static final String SUFFIX_3X = "@3x";

    /**
     * An unknown tag resolves to "", so the path points at the version directory itself.
     */
    public static void loadThemeImage(ImageView view, int version, String tag) {
        try {
            ImageLoader2.loadLocalImage(view, buildThemePath(version, resolveIconFileName(tag)));
        } catch (Exception e) {
        }
    }

    public static void setThemeBackground(View view, int version, String tag) {
        try {
            String path = buildThemePath(version, resolveIconFileName(tag));
            // View.setBackground exists only from API 16, so older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                view.setBackground(new BitmapDrawable(BitmapFactory.decodeFile(path)));
            } else {
                view.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(path)));
            }
        } catch (Exception e) {
        }
    }

    public static void setThemeRadioDrawable(final RadioButton radioButton, int version, String tag) {
        try {
            final String unchecked = buildThemePath(version, resolveTabIconName(tag, false));
            final String checked = buildThemePath(version, resolveTabIconName(tag, true));
            final StateListDrawable stateListDrawable = new StateListDrawable();

            // The checked image loads first, and the unchecked one loads inside its callback, so
            // the checked state is added before the empty catch-all state. A StateListDrawable
            // uses the first entry that matches, so the reverse order would always show the
            // unchecked image. The top drawable is set only once both images are ready; if either
            // load fails, the button is left as it was.
            Glide.with(radioButton.getContext())
                    .load("file://" + checked)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable drawable2, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, drawable2);
                            Glide.with(radioButton.getContext())
                                    .load("file://" + unchecked)
                                    .into(new SimpleTarget<GlideDrawable>() {
                                        @Override
                                        public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                            stateListDrawable.addState(new int[]{}, drawable);
                                            radioButton.setCompoundDrawablesWithIntrinsicBounds(null, stateListDrawable,
                                                    null, null);
                                        }
                                    });
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * A null tag throws inside the switch; in loadThemeImage and setThemeBackground the catch
     * blocks absorb it.
     */
    private static String resolveIconFileName(String tag) {
        switch (tag) {
            case TAG_IMAGE_TITLE:
                return "logo" + SUFFIX_2X;
            case TAG_ICON_LIVE:
                return "live_ico" + SUFFIX_2X;
            case TAG_IC_PUBLISH:
                return "live_add" + SUFFIX_3X;
            case TAG_BACK_TOP:
                return "top" + SUFFIX_2X;
            case TAG_BACK_BOTTOM:
                return "bottom" + SUFFIX_2X;
            case TAG_IC_RANK:
                return "rank" + SUFFIX_2X;
            case TAG_IC_SEARCH:
                return "search" + SUFFIX_2X;
        }
        return "";
    }

    /**
     * selected picks the variant with "2" in its name, which is used for the checked state;
     * publish uses one image for both states.
     */
    private static String resolveTabIconName(String tag, boolean selected) {
        switch (tag) {
            case TAG_IC_LIVE:
                return selected ? "home2" + SUFFIX_3X : "home" + SUFFIX_3X;
            case TAG_IC_CIRCLE:
                return selected ? "quan2" + SUFFIX_3X : "quan" + SUFFIX_3X;
            case TAG_IC_PUBLISH:
                return "live_add" + SUFFIX_3X;
            case TAG_IC_MESSAGE:
                return selected ? "msg2" + SUFFIX_3X : "msg" + SUFFIX_3X;
            case TAG_IC_MY:
                return selected ? "my2" + SUFFIX_3X : "my" + SUFFIX_3X;
        }
        return "";
    }

    /**
     * For example, version 3 and "logo@2x" give the THEME asset directory, then "3", the file
     * separator and "logo@2x"; no extension is added.
     */
    private static String buildThemePath(int version, String fileName) {
        return CacheDirs.getAssetDir("THEME")
                + version
                + File.separator
                + fileName;
    }

    public static void setLiveIcon(final ImageView view) {
        // A stored version of 0, the default, means no theme has been applied.
        int versionCode = Prefs.getInt("theme_version", 0);
        if (versionCode > 0) {
            ImageLoader2.loadLocalImageWithListener(view,
                    buildThemePath(versionCode, resolveIconFileName(TAG_ICON_LIVE)),
                    new RequestListener() {
                        @Override
                        public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                            view.setImageResource(R.drawable.ic_home_live);
                            // Returning true marks the failure as handled once the built-in icon
                            // is shown.
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Returning false lets Glide put the loaded image into the view as
                            // usual.
                            return false;
                        }
                    });
        } else {
            view.setImageResource(R.drawable.ic_home_live);
        }
    }
}
