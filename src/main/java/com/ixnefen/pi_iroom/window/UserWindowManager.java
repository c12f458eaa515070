package com.ixnefen.pi_iroom.window;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Hands out the room's windows to users, in z-index order, and reports each change to the
 * listener.
 */
public class UserWindowManager {
    private final UserWindowUpdateListener listener;
    private final List<UserWindow> windows = new ArrayList<>();

    public UserWindowManager(UserWindowUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the set of windows. Users of the old set keep their window when the new set holds a
     * window with their uid, otherwise they move to a free window of the new set, or lose their
     * window when none is free. The layout's views are then placed on the new windows.
     */
    public void setWindows(List<UserWindow> newWindows, MediaLayout layout) {
        List<UserWindow> oldUsed;
        List<UserWindow> moved = new ArrayList<>();
        List<UserWindow> removed = new ArrayList<>();
        synchronized (this) {
            oldUsed = getUsedWindows();
            windows.clear();
            if (newWindows != null) {
                for (UserWindow window : newWindows) {
                    if (!windows.contains(window)) {
                        windows.add(window);
                    }
                }
            }
            Collections.sort(windows, new Comparator<UserWindow>() {
                @Override
                public int compare(UserWindow a, UserWindow b) {
                    return a.getZIndex() - b.getZIndex();
                }
            });
            for (UserWindow old : oldUsed) {
                if (findWindow(old.getUid()) != null) {
                    continue;
                }
                UserWindow free = findFreeWindow(old.getZIndex() != 0);
                if (free == null) {
                    removed.add(old);
                } else {
                    free.setUid(old.getUid());
                    moved.add(old);
                    moved.add(free);
                }
            }
        }
        if (listener != null) {
            for (int i = 0; i < moved.size(); i += 2) {
                listener.onWindowMoved(moved.get(i), moved.get(i + 1));
            }
            for (UserWindow old : removed) {
                listener.onWindowRemoved(old);
            }
        }
        if (layout != null) {
            WindowLayoutUtils.relayout(layout);
        }
    }

    /**
     * The window of uid, taking a free one when the user has none: the lowest free window in
     * z-index order (the fullscreen window first), or with small the lowest free window above the
     * fullscreen one when there is such. When every window is taken, a new one filling the layout
     * is put on top.
     */
    public UserWindow obtainWindow(String uid, boolean small) {
        UserWindow window;
        synchronized (this) {
            window = findWindow(uid);
            if (window != null) {
                return window;
            }
            window = findFreeWindow(small);
            if (window == null) {
                int zIndex = windows.isEmpty() ? 0 : windows.get(windows.size() - 1).getZIndex() + 1;
                window = new UserWindow(0, 0, -1, -1, zIndex);
                windows.add(window);
            }
            window.setUid(uid);
        }
        if (listener != null) {
            listener.onWindowAdded(window);
        }
        return window;
    }

    public void releaseWindow(String uid) {
        UserWindow window;
        synchronized (this) {
            window = findWindow(uid);
            if (window == null) {
                return;
            }
            window.setUid(null);
        }
        if (listener != null) {
            listener.onWindowRemoved(window);
        }
    }

    /**
     * The window uid holds, or null.
     */
    public synchronized UserWindow getWindow(String uid) {
        return findWindow(uid);
    }

    /**
     * A new list of the windows in use, in z-index order.
     */
    public synchronized List<UserWindow> getUsedWindows() {
        List<UserWindow> used = new ArrayList<>();
        for (UserWindow window : windows) {
            if (window.isUsed()) {
                used.add(window);
            }
        }
        return used;
    }

    /**
     * Exchanges the windows of two users. Returns false when either has no window.
     */
    boolean swapWindows(String uidA, String uidB) {
        UserWindow a;
        UserWindow b;
        synchronized (this) {
            a = findWindow(uidA);
            b = findWindow(uidB);
            if (a == null || b == null) {
                return false;
            }
            if (a == b) {
                return true;
            }
            a.setUid(uidB);
            b.setUid(uidA);
        }
        if (listener != null) {
            listener.onWindowMoved(a, b);
            listener.onWindowMoved(b, a);
        }
        return true;
    }

    /**
     * The user holding the fullscreen window (the lowest z-index), or null.
     */
    synchronized String getFullscreenUid() {
        return windows.isEmpty() ? null : windows.get(0).getUid();
    }

    private UserWindow findWindow(String uid) {
        for (UserWindow window : windows) {
            if (window.isUsed() && TextUtils.equals(window.getUid(), uid)) {
                return window;
            }
        }
        return null;
    }

    private UserWindow findFreeWindow(boolean small) {
        UserWindow firstFree = null;
        for (UserWindow window : windows) {
            if (window.isUsed()) {
                continue;
            }
            if (!small || window.getZIndex() != 0) {
                return window;
            }
            if (firstFree == null) {
                firstFree = window;
            }
        }
        return firstFree;
    }
}
