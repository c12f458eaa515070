/*
 * Plays one peer's stream in an IjkVideoView placed over the user window that the window manager
 * hands out for that peer. linkMode picks the link URL and play mode 2, or the enc URL and mode 1,
 * and setLinkMode switches both on the live view. The constructor builds the view hidden,
 * startPlay shows and starts it on the UI thread, and stopPlay stops it, frees the window and
 * drops the view. Player callbacks keep a stall flag and counter that checkWarningLimit reads, and
 * the first rendered frame is reported once through PlayerCallback.
 */
package com.ixnefen.pi_iroom;

import android.app.Activity;
import android.os.Looper;
import android.support.annotation.Keep;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.pi_iroom.window.MediaLayout;
import com.ixnefen.pi_iroom.window.UserWindow;
import com.ixnefen.pi_iroom.window.UserWindowManager;
import com.ixnefen.pi_iroom.window.WindowLayoutUtils;

import www.powersmarttv.com.ijkvideoview.IjkVideoView;

public class PSiRoomBasePlayer implements IjkVideoView.IjkVideoViewListener {
    private static final String TAG = "PSiRoomBasePlayer";

    private static final int MODE_NONE = 0;
    private static final int MODE_ENC = 1;

    protected final String creatorId;
    protected final PeerInfo peerInfo;
    protected volatile boolean linkMode;

    /**
     * Counts checkWarningLimit calls during the current stall; reset when rendering starts or
     * buffering ends.
     */
    private int warningCount;
    protected final Activity activity;
    protected final MediaLayout mediaLayout;
    protected final PlayerCallback playerCallback;
    private final UserWindowManager userWindowManager;

    /**
     * MODE_ENC while starting or buffering, MODE_NONE once frames render or buffering ends.
     */
    private int playState = MODE_NONE;

    private IjkVideoView videoView;


    /**
     * Keeps onReceiveSuccess to a single call per player.
     */
    private boolean renderStarted = false;

    PSiRoomBasePlayer(String creatorId, long psdemux, PeerInfo peerInfo, boolean linkMode, Activity activity,
                      MediaLayout mediaLayout, PlayerCallback playerCallback,
                      UserWindowManager userWindowManager) {
        warningCount = 0;
        this.creatorId = creatorId;
        this.peerInfo = peerInfo;
        this.linkMode = linkMode;
        this.activity = activity;
        this.mediaLayout = mediaLayout;
        this.playerCallback = playerCallback;
        this.userWindowManager = userWindowManager;

        WindowLayoutUtils.relayout(mediaLayout);

        PSLog.s(TAG, "new PSiRoomBasePlayer " + getPlayUrl());

        videoView = new IjkVideoView(this.activity);
        videoView.psInitMode(getPlayMode());

        // Size and position come from the peer's user window, copied into FrameLayout margins; the
        // window is also stored as the view's tag.
        UserWindow userWindow = userWindowManager.obtainWindow(peerInfo.getUid(), false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(userWindow.getWidth(), userWindow.getHeight());
        lp.topMargin = userWindow.getTop();
        lp.leftMargin = userWindow.getLeft();
        mediaLayout.addView(videoView);
        videoView.setLayoutParams(lp);
        videoView.setTag(userWindow);

        // Only a non-creator peer gets a demuxer, and only when a nonzero one is passed; the
        // creator's player exposes its own through getPsdemux.
        if (!TextUtils.equals(peerInfo.getUid(), creatorId) && psdemux != 0) {
            int subStreamIndex = parseSubStreamIndex(peerInfo);
            PSLog.s(TAG, "setPsdemux " + subStreamIndex + " " + psdemux);
            videoView.setPsdemux(subStreamIndex, psdemux);
        }
        videoView.setParams(1, true);

        videoView.setVideoPath(getPlayUrl());
        videoView.addIjkVideoViewListener(this);
        // Stays hidden until doStartPlay makes it visible.
        videoView.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads the sub stream index from an enc url like ".../mlinks2_1/...".
     */
    static int parseSubStreamIndex(PeerInfo peerInfo) {
        // Example: ".../mlinks2_1/abc" gives "mlinks2_1/abc", then "2_1" up to the first '/', then
        // "2". The URL must contain "mlinks" followed later by '/', or substring throws.
        String urlInPeer = peerInfo.getEncUrl();
        int subIndex = urlInPeer.indexOf("mlinks");
        String str = urlInPeer.substring(subIndex);
        String streamIndex = str.substring("mlinks".length(), str.indexOf('/')).split("_")[0];
        return Integer.parseInt(streamIndex);
    }

    long getPsdemux() {
        if (!TextUtils.equals(peerInfo.getUid(), creatorId)) {
            PSLog.e(TAG, "call getPsdmux on participant");
        }
        // Returns 0 after stopPlay has dropped the view.
        return videoView != null ? videoView.getPsdemux() : 0;
    }

    void setLinkMode(boolean linkMode) {
        if (linkMode == this.linkMode) {
            PSLog.s(TAG, "changeRole for the same role: " + this.linkMode);
        } else {
            this.linkMode = linkMode;
            // Changes mode and URL on the existing view rather than rebuilding it.
            videoView.setPSMode(getPlayMode(), getPlayUrl());
        }
    }
    /**
     * Returns false once a stall has been counted more than PSiRoom.receiveFailTimeout times; with
     * the default 30, the 31st call in one stall fails. Calls made outside a stall count nothing
     * and return true.
     */
    protected boolean checkWarningLimit() {
        boolean result = true;
        if (playState == MODE_ENC) {
            warningCount++;
            if (warningCount > PSiRoom.receiveFailTimeout) {
                return false;
            }
        }
        Log.d(TAG, "WarningTimeCount " + warningCount);
        return result;
    }
    void startPlay() {
        PSLog.s(TAG, "startPlay");
        // Runs at once on the main thread, otherwise posts to the activity's UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            doStartPlay();
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doStartPlay();
                }
            });
        }
    }

    @UiThread
    private void doStartPlay() {
        PSLog.s(TAG, "doStartPlay");

        // Marks the player as waiting so checkWarningLimit counts from now until the first frame
        // renders.
        playState = MODE_ENC;

        videoView.setVisibility(View.VISIBLE);
        videoView.start();
    }

    void stopPlay() {
        PSLog.s(TAG, "stopPlay");
        if (Looper.myLooper() == Looper.getMainLooper()) {
            doStopPlay();
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doStopPlay();
                }
            });
        }
    }

    private void doStopPlay() {
        PSLog.s(TAG, "doStopPlay");
        // The null check makes repeated stops harmless; afterwards getVideoView returns null and
        // addVideoViewListener only logs.
        if (videoView != null) {
            videoView.stopPlayback();
            WindowLayoutUtils.relayout(mediaLayout);
            userWindowManager.releaseWindow(peerInfo.getUid());
            // Removed only while it is still attached to this layout.
            if (videoView.getParent() == mediaLayout) {
                mediaLayout.removeView(videoView);
            }
            videoView = null;
        }
    }

    void addVideoViewListener(IjkVideoView.IjkVideoViewListener listener) {
        if (videoView != null) {
            videoView.addIjkVideoViewListener(listener);
        } else {
            PSLog.e(TAG, "registerIjkVideoViewListener when IjkVideoView is null");
        }
    }

    public IjkVideoView getVideoView() {
        return videoView;
    }

    @Override
    public void onRenderingStart() {

        this.playState = MODE_NONE;

        warningCount = 0;
        if (!renderStarted) {
            renderStarted = true;
            playerCallback.onReceiveSuccess(peerInfo);
        }
    }

    @Override
    public void onIjkplayerCompleted() {

    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onBufferingStart() {
        playState = MODE_ENC;
    }

    @Override
    public void onBufferingEnd() {
        this.playState = MODE_NONE;
        warningCount = 0;
    }

    private String getPlayUrl() {
        // The URL follows the current linkMode, so it changes after setLinkMode.
        return linkMode ? peerInfo.getLinkUrl() : peerInfo.getEncUrl();
    }

    // 2 for link mode, 1 for enc mode
    private int getPlayMode() {
        return linkMode ? 2 : 1;
    }

    @Keep
    interface PlayerCallback {
        void onReceiveSuccess(PeerInfo peerInfo);
    }
}
