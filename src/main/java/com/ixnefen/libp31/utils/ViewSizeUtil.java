package com.ixnefen.libp31.utils;

import android.view.View;
import android.view.ViewGroup;

public final class ViewSizeUtil {

    private ViewSizeUtil() {
    }

    /**
     * @param screenWidth   the real width of the screen
     * @param screenHeight  the real height of the screen
     * @param view          the view that needs to be resized
     * @param displayRotation   0 keeps width and height, any other value swaps them
     * @param aspectWidth   the width of the actual frame source
     * @param aspectHeight the height of the actual frame source
     */
    public static void fitViewToRatio(int screenWidth, int screenHeight, View view, int displayRotation, int aspectWidth,
            int aspectHeight) {
        int maxDimension = Math.max(screenWidth, screenHeight);
        int minDimension = Math.min(screenWidth, screenHeight);
        // Float division; an aspectHeight of zero yields an infinite or NaN ratio.
        float aspectRatio = ((float) aspectWidth) / aspectHeight;
        // The view's layout params must be MarginLayoutParams, or the cast throws.
        ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) view.getLayoutParams());

        // A source wider than the screen's long/short ratio fills the short side and overflows the
        // long one. Example: screen 1920x1080 (1.78) and source 2:1 give height 1080, width 2160.
        // A 4:3 source gives width 1920, height 1440.
        if (aspectRatio > ((float) maxDimension) / minDimension) {
            if (displayRotation == 0) {
                layoutParams.height = minDimension;
                layoutParams.width = (int) (aspectRatio * layoutParams.height);
            } else {
                // With rotation, the same ratio is applied along the other axis, so the long side
                // of the view becomes its height.
                layoutParams.width = minDimension;
                layoutParams.height = (int) (aspectRatio * layoutParams.width);
            }
        } else {
            if (displayRotation == 0) {
                layoutParams.width = maxDimension;
                layoutParams.height = (int) (layoutParams.width / aspectRatio);
            } else {
                layoutParams.height = maxDimension;
                layoutParams.width = (int) (layoutParams.height / aspectRatio);
            }
        }
        view.setLayoutParams(layoutParams);
    }
}
