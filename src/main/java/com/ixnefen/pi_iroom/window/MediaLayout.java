package com.ixnefen.pi_iroom.window;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The layout holding the room's video views, each tagged with its {@link UserWindow}. A click on
 * any of them goes to the click listener.
 */
public class MediaLayout extends FrameLayout {
    private final UserWindowManager windowManager;
    private final View.OnClickListener clickListener;

    public MediaLayout(Activity activity, UserWindowManager windowManager,
                       View.OnClickListener clickListener) {
        super(activity);
        this.windowManager = windowManager;
        this.clickListener = clickListener;
    }

    public UserWindowManager getWindowManager() {
        return windowManager;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(clickListener);
    }
}
