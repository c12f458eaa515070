package com.ixnefen.pi_iroom.window;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixnefen.libp31.Transcoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Places the video views of a {@link MediaLayout} on their users' windows.
 */
public final class WindowLayoutUtils {

    private WindowLayoutUtils() {
    }

    /**
     * Moves every view tagged with a window to the window its user holds now, stacked in z-index
     * order.
     */
    public static void relayout(MediaLayout layout) {
        UserWindowManager manager = layout.getWindowManager();
        List<View> views = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child.getTag() instanceof UserWindow) {
                UserWindow current = manager.getWindow(((UserWindow) child.getTag()).getUid());
                if (current != null) {
                    child.setTag(current);
                }
                views.add(child);
            }
        }
        Collections.sort(views, new Comparator<View>() {
            @Override
            public int compare(View a, View b) {
                return ((UserWindow) a.getTag()).getZIndex() - ((UserWindow) b.getTag()).getZIndex();
            }
        });
        for (View view : views) {
            UserWindow window = (UserWindow) view.getTag();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    window.getWidth() < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : window.getWidth(),
                    window.getHeight() < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : window.getHeight());
            lp.topMargin = window.getTop();
            lp.leftMargin = window.getLeft();
            view.setLayoutParams(lp);
            view.bringToFront();
        }
        layout.requestLayout();
        layout.invalidate();
    }

    /**
     * Fits the local preview to the window tagged on the transcoder's view container.
     */
    public static void updatePreviewLayout(Transcoder transcoder) {
        if (transcoder == null || transcoder.getViewContainer() == null) {
            return;
        }
        Object tag = transcoder.getViewContainer().getTag();
        if (tag instanceof UserWindow) {
            UserWindow window = (UserWindow) tag;
            transcoder.resizePreview(window.getTop(), window.getLeft(), window.getWidth(), window.getHeight());
        }
    }

    /**
     * Gives targetUid the fullscreen window, in exchange for the window targetUid held. The target
     * must be the local user (myUid, shown by the transcoder) or a user with a player. Returns
     * false when nothing was switched.
     */
    public static boolean switchFullscreen(UserWindowManager manager, MediaLayout layout, String myUid,
                                           Transcoder transcoder,
                                           Map<String, ? extends Object> players,
                                           String targetUid) {
        boolean known = TextUtils.equals(myUid, targetUid) ? transcoder != null
                : players != null && players.containsKey(targetUid);
        String fullscreenUid = manager.getFullscreenUid();
        if (!known || fullscreenUid == null || manager.getWindow(targetUid) == null) {
            return false;
        }
        // remember which user each view shows before the windows change hands
        List<View> views = new ArrayList<>();
        List<String> uids = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child.getTag() instanceof UserWindow) {
                views.add(child);
                uids.add(((UserWindow) child.getTag()).getUid());
            }
        }
        if (!manager.swapWindows(fullscreenUid, targetUid)) {
            return false;
        }
        for (int i = 0; i < views.size(); i++) {
            UserWindow window = manager.getWindow(uids.get(i));
            if (window != null) {
                views.get(i).setTag(window);
            }
        }
        relayout(layout);
        updatePreviewLayout(transcoder);
        return true;
    }
}
