/*
 * Static entry point for the room feature. initialize must run first: it sets up the transcoder
 * with the app ID, passes the ND selection, and loads and starts the global player module, which
 * release frees. applyConfig copies the timing values of a Config into package-wide static fields
 * that other classes read, for example PSiRoomBasePlayer reading receiveFailTimeout. The nested
 * interfaces define the callbacks for creators and participants, and the abstract Config and
 * LayoutConfig types get their builders from RoomConfigImpl and LayoutConfigImpl.
 */
package com.ixnefen.pi_iroom;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.support.annotation.Keep;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.utils.DeviceUtil;
import com.ixnefen.pi_iroom.window.UserWindow;
import com.ixnefen.pi_iroom.window.UserWindowUpdateListener;

import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Note that {@link #initialize(Context, String, int)} must be called at first to get iRoom working correctly.
 */
public class PSiRoom {

    public static final int ERR_FEATURE_GROUP_CHAT = 1001;
    public static final int ERR_ROOM_FULL = 2001;
    public static final int ERR_ALREADY_JOINED = 2002;

    public static final int ROLE_CREATOR = 1;
    public static final int ROLE_NORMAL = 2;
    public static final int ROLE_VIEWER = 3;

    /**
     * Main templates take base URL, stream ID and parameters; sub templates put an integer index
     * before the ID, so ("BASE", 2, "abc", "k=v") gives "BASE/mlinks2_1/abc?k=v", from which
     * PSiRoomBasePlayer.parseSubStreamIndex reads back 2.
     */
    public static final String PUSH_MAIN_LINK_URL = "%s/mlinkm/%s?%s";
    public static final String PUSH_SUB_LINK_URL = "%s/mlinks%d_1/%s?%s";
    public static final String RECEIVE_MAIN_ENC_URL = "%s/mlinkm/%s?%s";
    public static final String RECEIVE_MAIN_LINK_URL = "%s/mlinkm/%s?%s";
    public static final String RECEIVE_SUB_ENC_URL = "%s/mlinks%d_1/%s?%s";
    public static final String RECEIVE_SUB_LINK_URL = "%s/mlinks%d_1/%s?%s";

    /**
     * Package-wide settings written by toggleDebug and applyConfig and read without locking; they
     * stay 0 or false until set.
     */
    static boolean debugEnabled;
    static int joinResponseTimeout;
    static int joinConfirmTimeout;
    static int pushDelayThreshold;
    static int creatorPushWarningTimeout;
    static int creatorPushFailTimeout;
    static int participantPushFailTimeout;
    /**
     * Used as a count limit: checkWarningLimit fails once its stall counter exceeds this value.
     */
    static int receiveFailTimeout;

    /**
     * P31: initialize libp31 global module. This function MUST be called before create any live room.
     *
     * @param appId     A value that identifies your app.
     * @param ndSelect  the ND selection passed to native code.
     */
    public static int initialize(Context context, String appId, int ndSelect) {
        // The transcoder is set up first, before the device ND selection and the player module.
        Transcoder.globalInit(appId);

        //setup some pushing info asap
        DeviceUtil.setNdSelect(context, ndSelect);

        // Native libraries load before the profile and global-init calls that depend on them; the
        // global init receives the external storage root path.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        IjkMediaPlayer.psglobal_init(Environment.getExternalStorageDirectory().getPath());
        PSLog.s("PSiRoom", "iRoom version 1.7.4-20170630-1530R");

        // Always returns 0; failures are not reported through the return value.
        return 0;
    }

    /**
     * @param enabled enable debug log
     */
    public static void toggleDebug(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * Free the global player module.
     */
    public static void release() {
        // Counterpart of the psglobal_init call in initialize.
        IjkMediaPlayer.psglobal_release();
    }

    /**
     * Copies only the seven timing values; URL parts and stopPlayOnPause are not copied here.
     * Until this runs the fields are 0, so the first counted stall in checkWarningLimit already
     * fails.
     */
    static void applyConfig(Config config) {
        joinResponseTimeout = config.joinResponseTimeout();
        joinConfirmTimeout = config.joinConfirmTimeout();
        pushDelayThreshold = config.pushDelayThreshold();
        creatorPushWarningTimeout = config.creatorPushWarningTimeout();
        creatorPushFailTimeout = config.creatorPushFailTimeout();
        participantPushFailTimeout = config.participantPushFailTimeout();
        receiveFailTimeout = config.receiveFailTimeout();
    }

    /**
     * Marked for the UI thread, so its methods may touch views directly.
     */
    @Keep
    @UiThread
    public interface ParticipantCallback extends RoomUserCallback {

        /**
         * Reason codes passed to onLeftiRoom.
         */
        int KICKOUT_BY_CREATOR = 2;
        int LEFT_IROOM_MANUALLY = 1;
        int IROOM_DESTROYED_BY_CREATOR = 3;
        int LEFT_IROOM_BY_FAILURE = 4;

        void onPeerLeft(String peerId);

        void onLeftiRoom(int reason);
    }

    @Keep
    @UiThread
    public interface CreatorCallback extends RoomUserCallback {
        void onPeerLeft(String peerId);

        void onPeersUpdate(String roomNo, String creatorName, String encodedTitle, String linkUUID);

        void oniRoomDestroyed(boolean isSystemCall);
    }


    /**
     * Callbacks shared by the creator and participant interfaces.
     */
    @Keep
    public interface RoomUserCallback {
        void onReceivePeerSuccess(String peerId);

        void onError(int errCode, String descInJson);

        void onUserWindowClicked(View userWindow, String peerId);

        void onMessageOutput(String peerId, String message);
    }

    @Keep
    public abstract static class Config {
        /**
         * Presets all six URL parameter strings to empty, the join timeouts to 30, the push delay
         * threshold to 1000, creator push warning and fail to 10, participant push fail to 20,
         * receive fail to 30, and stop-on-pause to true; the three base URLs are left for the
         * caller.
         */
        public static Builder builder() {
            return new RoomConfigImpl.ConfigBuilder()
                    .pushMainUrlParam("").pushSubUrlParam("").linkMainUrlParam("").linkSubUrlParam("")
                    .encMainUrlParam("").encSubUrlParam("")
                    .joinResponseTimeout(30).joinConfirmTimeout(30).pushDelayThreshold(1000)
                    .creatorPushWarningTimeout(10).creatorPushFailTimeout(10)
                    .participantPushFailTimeout(20).receiveFailTimeout(30)
                    .stopPlayOnPause(true);
        }

        /*** required ***/
        public abstract String linkBaseUrl();

        public abstract String encBaseUrl();

        public abstract String pushBaseUrl();

        /**
         * The six URL parameter strings below default to empty through builder().
         */
        public abstract String linkMainUrlParam();

        public abstract String linkSubUrlParam();

        public abstract String encMainUrlParam();

        public abstract String encSubUrlParam();

        public abstract String pushMainUrlParam();

        public abstract String pushSubUrlParam();

        /*** optional ***/
        /**
         * Time to wait for the response of join request.
         */
        public abstract int joinResponseTimeout();

        /**
         * Defaults to 30, as does joinResponseTimeout.
         */
        public abstract int joinConfirmTimeout();

        /**
         * Defaults to 1000.
         */
        public abstract int pushDelayThreshold();

        public abstract int creatorPushWarningTimeout();

        public abstract int creatorPushFailTimeout();

        public abstract int participantPushFailTimeout();

        /**
         * Defaults to 30; see the static receiveFailTimeout for how it is applied.
         */
        public abstract int receiveFailTimeout();

        /**
         * Defaults to true.
         */
        public abstract boolean stopPlayOnPause();

        /**
         * Every setter returns the builder so calls can be chained; build then produces the
         * Config.
         */
        @Keep
        public abstract static class Builder {
            public abstract Builder linkBaseUrl(String linkBaseUrl);

            public abstract Builder encBaseUrl(String encUrlBase);

            public abstract Builder pushBaseUrl(String pushBaseUrl);

            public abstract Builder linkMainUrlParam(String linkMainUrlParam);

            public abstract Builder linkSubUrlParam(String linkSubUrlParam);

            public abstract Builder encMainUrlParam(String encMainUrlParam);

            public abstract Builder encSubUrlParam(String encSubUrlParam);

            public abstract Builder pushMainUrlParam(String pushMainUrlParam);

            public abstract Builder pushSubUrlParam(String pushSubUrlParam);

            public abstract Builder joinResponseTimeout(int joinResponseTimeout);

            public abstract Builder joinConfirmTimeout(int joinConfirmTimeout);

            public abstract Builder pushDelayThreshold(int pushDelayThreshold);

            public abstract Builder creatorPushWarningTimeout(int creatorPushWarningTimeout);

            public abstract Builder creatorPushFailTimeout(int creatorPushFailTimeout);

            public abstract Builder participantPushFailTimeout(int participantPushFailTimeout);

            public abstract Builder receiveFailTimeout(int receiveFailTimeout);

            public abstract Builder stopPlayOnPause(boolean stopPlayOnPause);

            public abstract Config build();
        }
    }

    /**
     * Its builder presets nothing, so every field comes from the caller.
     */
    @Keep
    public abstract static class LayoutConfig {
        public static Builder builder() {
            return new LayoutConfigImpl.LayoutConfigBuilder();
        }

        public abstract ViewGroup rootLayout();

        public abstract Activity activity();

        public abstract List<UserWindow> initWindows();

        public abstract UserWindowUpdateListener userWindowUpdateListener();

        @Keep
        public abstract static class Builder {
            public abstract Builder rootLayout(ViewGroup rootLayout);

            public abstract Builder activity(Activity activity);

            public abstract Builder initWindows(List<UserWindow> initWindows);

            public abstract Builder userWindowUpdateListener(UserWindowUpdateListener listener);

            public abstract LayoutConfig build();
        }
    }
}
