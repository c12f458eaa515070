/*
 * Runs the creator side of a multi-party room. It pushes the local camera through a Transcoder,
 * turns join requests into peer players bound to numbered slots, and reports room changes through
 * the callback as JSON messages and peer lists. Callers configure first, then call createiRoom to
 * build the creator's URLs and register for network changes, then startPush. Each peer goes
 * through acceptNewParticipant followed by onParticipantConfirmResult. The players, peerInfos and
 * slot table are shared between UI-thread calls and a one-second Timer check, so they are read and
 * changed under the instance lock, while checkState turns push delay and bitrate into
 * state-machine moves.
 */
package com.ixnefen.pi_iroom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Looper;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnefen.libaec.LibAecNative;
import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.TranscoderCallbacks;
import com.ixnefen.libp31.TranscoderConfig;
import com.ixnefen.libp31.consumer.MediaCodecConsumerFactory;
import com.ixnefen.libp31.consumer.PreviewConsumerFactory;
import com.ixnefen.libp31.consumer.PrimaryConsumerFactory;
import com.ixnefen.libp31.producer.CameraProducerFactory;
import com.ixnefen.libp31.utils.DeviceUtil;
import com.ixnefen.libp31.utils.ThreadedCallbacks;
import com.ixnefen.pi_iroom.audio.AudioDeviceManager;
import com.ixnefen.pi_iroom.window.MediaLayout;
import com.ixnefen.pi_iroom.window.UserWindow;
import com.ixnefen.pi_iroom.window.UserWindowManager;
import com.ixnefen.pi_iroom.window.WindowLayoutUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import www.powersmarttv.com.ijkvideoview.IjkVideoView;

public class PSiRoomCreator implements View.OnClickListener, PSiRoomBasePlayer.PlayerCallback {

    private static final String TAG = "PSiRoomCreator";
    /**
     * Every outgoing event goes through this wrapper built from the caller's callback, never
     * through the raw callback.
     */
    private final PSiRoom.CreatorCallback callback;
    // slot 0 belongs to the creator, slots 1..8 are free for peers
    private final boolean slotFree[] = {false, true, true, true, true, true, true, true, true};
    /**
     * Keyed by peer uid and holds only peers, never the creator; guarded by the instance lock.
     */
    private final Map<String, PSiRoomPeerPlayer> players = new HashMap<>();
    /**
     * Keyed by uid and includes the creator's own entry from createiRoom, which notifyPeersUpdate
     * needs before it reports anything.
     */
    private final Map<String, PeerInfo> peerInfos = new HashMap<>();
    /**
     * Runs checkState once per second while streaming; once releaseRoom cancels it, it accepts no
     * new tasks.
     */
    private final Timer timer = new Timer();
    private final NetworkChangeListener networkChangeListener;
    private final RoomCreatorStateMachine mStateMachine;
    private final String myUid;
    /**
     * Set by createiRoom and read by startPush, so createiRoom must run first.
     */
    private String pushUrl;
    private PSiRoom.Config config;
    /**
     * Counts consecutive bad checks in STATE_ON; reaching creatorPushWarningTimeout moves the room
     * to STATE_WARNING.
     */
    private int badCheckCount = 0;
    /**
     * Counts consecutive bad checks in STATE_WARNING; exceeding creatorPushFailTimeout turns the
     * room off.
     */
    private int timeoutCount = 0;
    private Activity activity;
    private long roomId = 0;
    private TimerTask stateCheckTask;
    private UserWindowManager winManager;
    private MediaLayout userWindowLayout;
    private Transcoder transcoder;
    private TextView statsText;
    private AudioDeviceManager audioDeviceManager;

    // in fullscreen, means which window is displayed as fullscreen
    private String fullscreenUid;

    /**
     * The full-screen window starts as the creator's own, and the instance is not usable until
     * configure supplies the activity, transcoder and layout.
     */
    @UiThread
    public PSiRoomCreator(String myUid, @NonNull PSiRoom.CreatorCallback callback) {
        this.myUid = myUid;
        this.fullscreenUid = this.myUid;
        this.callback = ThreadedCallbacks.create(PSiRoom.CreatorCallback.class, callback);
        mStateMachine = new RoomCreatorStateMachine(this);
        networkChangeListener = new NetworkChangeListener();
    }


    /**
     * Uses the default preview consumer built for the layout's activity.
     */
    @UiThread
    public void configure(PSiRoom.Config config, TranscoderConfig cfg, PSiRoom.LayoutConfig layoutCfg,
                   TranscoderCallbacks.PreviewCallback previewCallback) {
        configure(config, cfg, layoutCfg, new PreviewConsumerFactory(layoutCfg.activity()), previewCallback);
    }

    /**
     * Must run on the UI thread before createiRoom, and throws IllegalStateException on devices
     * that cannot act as creator, before any field is set.
     */
    @UiThread
    public void configure(PSiRoom.Config config, TranscoderConfig cfg, PSiRoom.LayoutConfig layoutCfg,
                                     PrimaryConsumerFactory consumerFactory,
                                     TranscoderCallbacks.PreviewCallback previewCallback) {
        PSLog.s(TAG, "configure:\n" + config + ",\n" + cfg + ",\n" + layoutCfg);

        if (!Utils.supportCreator(layoutCfg.activity())) {
            PSLog.e(TAG, "Device not support as creator: " + DeviceUtil.getDeviceId(true));
            throw new IllegalStateException("device not supported");
        }

        this.config = config;
        PSiRoom.applyConfig(config);

        activity = layoutCfg.activity();

        audioDeviceManager = AudioDeviceManager.create(activity);

        winManager = new UserWindowManager(layoutCfg.userWindowUpdateListener());
        userWindowLayout = new MediaLayout(activity, winManager, this);
        winManager.setWindows(layoutCfg.initWindows(), userWindowLayout);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        userWindowLayout.setLayoutParams(params);

        // Index 0 puts the media layout first among the root's children, so views added later,
        // such as the debug stats text, draw over it.
        layoutCfg.rootLayout().addView(userWindowLayout, 0);

        // The display rotation at configure time becomes the transcoder's starting orientation.
        int initOrientation = activity.getWindowManager().getDefaultDisplay().getRotation();

        transcoder = Transcoder.getTranscoder(initOrientation, userWindowLayout, cfg,
                new CameraProducerFactory(),
                consumerFactory,
                new MediaCodecConsumerFactory(activity));

        // Tagging the camera view with the creator's window lets onClick and window lookups
        // resolve it the same way as peer views.
        transcoder.getViewContainer().setTag(winManager.obtainWindow(myUid, false));

        transcoder.addPreviewCallback(previewCallback);
        statsText = Utils.createDebugView(layoutCfg.rootLayout());
    }

    /**
     * Only views tagged with a UserWindow report clicks; any other view is ignored.
     */
    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag instanceof UserWindow) {
            UserWindow win = (UserWindow) tag;
            callback.onUserWindowClicked(view, win.getUid());
        }
    }

    /**
     * Builds the creator's push, link and encode URLs from the config and registers the network
     * listener, so configure must already have set config and activity. For example, roomId 42
     * gives "<push base>/mlinkm/42?<main param>". The id is returned unchanged.
     */
    @SuppressLint("DefaultLocale")
    @android.support.annotation.AnyThread
    public long createiRoom(long roomId) {

        this.roomId = roomId;
        PSLog.s(TAG, "createiRoom " + this.roomId);

        pushUrl = String.format("%s/mlinkm/%s?%s", config.pushBaseUrl(), String.valueOf(this.roomId), config.pushMainUrlParam());
        String linkUrl = String.format("%s/mlinkm/%s?%s", config.linkBaseUrl(), String.valueOf(this.roomId), config.linkMainUrlParam());
        String encUrl = String.format("%s/mlinkm/%s?%s", config.encBaseUrl(), String.valueOf(this.roomId), config.encMainUrlParam());

        PeerInfo creatorInfo = new PeerInfo(myUid, 0, pushUrl, linkUrl, encUrl);
        // The creator's entry takes slot 0, which acquireSlot never hands out.
        peerInfos.put(myUid, creatorInfo);

        networkChangeListener.register(activity);
        return this.roomId;
    }

    @android.support.annotation.AnyThread
    public void startPush() {
        PSLog.s(TAG, "startPush");

        // Moves to STATE_ON only from STATE_OFF; a failed switch is just logged, and streaming
        // still starts.
        switchState(RoomCreatorStateMachine.STATE_OFF, RoomCreatorStateMachine.STATE_ON);
        if (transcoder != null) {
            transcoder.startStreaming(pushUrl);
            // Peers receive the creator's URLs once the push has begun.
            notifyPeersUpdate();
        } else {
            PSLog.e(TAG, "startPush transcoder null");
        }
    }

    /**
     * Parses a JSON room message and drops it when its room id is not this room's. Exit and
     * become-viewer messages both remove the sender through the same kick path, which broadcasts
     * PEER_LEFT.
     */
    @UiThread
    public void onMessageInput(String msg) {
        PSLog.s(TAG, "onMessageInput state = " + mStateMachine.getState() + ", msg = " + msg);
        if (rejectIfUnsupported("onMessageInput")) {
            return;
        }
        final PSiRoomMessage message = JSON.parseObject(msg, PSiRoomMessage.class);
        int type = message.getType();

        if (message.getRoomId() != roomId) {
            return;
        }

        switch (type) {
            case PSiRoomMessage.PEER_EXIT: {
                kickoutParticipant(message.getPeerInfo().getUid());
                break;
            }
            case PSiRoomMessage.PEER_BECOME_VIEWER: {
                kickoutParticipant(message.getPeerInfo().getUid());
            }
            default: {
                break;
            }
        }
    }

    /**
     * Reserves a slot and builds a peer player before the peer confirms, then returns the accept
     * message as JSON for the caller to send. It returns an empty string and reports ERR_ROOM_FULL
     * when no slot in 1..8 is free, or ERR_ALREADY_JOINED when the uid already has a player.
     */
    @UiThread
    public String acceptNewParticipant(String uid) {
        PSLog.s(TAG, "acceptNewParticipant " + uid);
        if (rejectIfUnsupported("acceptNewParticipant")) {
            return "";
        }

        final PSiRoomMessage message;
        boolean suc = false;
        synchronized (this) {
            suc = !players.containsKey(uid);
            if (suc) {
                int slot;
                slot = acquireSlot();

                // acquireSlot returns -1 when every slot is taken, and slot 0 is never free, so
                // any value above zero is a peer slot.
                if (slot <= 0) {
                    callback.onError(PSiRoom.ERR_ROOM_FULL, uid);
                    return "";
                }

                // The accept message carries the new peer's slot URLs plus every PeerInfo known so
                // far, the creator included.
                message = PSiRoomMessage.acceptJoinRequest(roomId, uid, slot, config, peerInfos.values());
                PSiRoomPeerPlayer player = new PSiRoomPeerPlayer(myUid, message.getPeerInfo(), true, activity, userWindowLayout,
                        this, winManager);
                players.put(uid, player);
                peerInfos.put(uid, message.getPeerInfo());
            } else {
                message = null;
            }
        }

        if (suc) {
            return JSON.toJSONString(message);
        } else {
            callback.onError(PSiRoom.ERR_ALREADY_JOINED, uid);
            return "";
        }
    }

    /**
     * Completes the handshake started by acceptNewParticipant. On true it starts playback and,
     * only if that succeeds, broadcasts PEER_JOINED and the new peer list. On false it drops the
     * player and its info and frees the slot for the next request.
     */
    @UiThread
    public void onParticipantConfirmResult(String uid, boolean result) {
        PSLog.s(TAG, "onParticipantConfirmResult " + uid + ", " + result);
        if (rejectIfUnsupported("onParticipantConfirmResult")) {
            return;
        }

        PSiRoomPeerPlayer player;
        synchronized (this) {
            player = players.get(uid);
        }
        if (player != null) {
            if (result == true) {
                boolean started = player.doStartPlay();

                if (started) {
                    String outMsg = JSON.toJSONString(PSiRoomMessage.onPeerJoined(roomId, player.peerInfo));
                    PSLog.s(TAG, "onMessageOutput: all, msg = " + outMsg);
                    callback.onMessageOutput("", outMsg);
                    notifyPeersUpdate();
                }

            } else {
                synchronized (this) {
                    players.remove(uid);

                    PeerInfo oldInfo = peerInfos.remove(uid);
                    releaseSlot(oldInfo);
                }
            }
        } else {
            PSLog.e(TAG, "Peer " + uid + " not exist");
        }
    }

    @UiThread
    public void onResume() {
        PSLog.s(TAG, "onResume");
        // Targets STATE_ON from whatever the current state is.
        switchState(mStateMachine.getState(), RoomCreatorStateMachine.STATE_ON);
    }

    @UiThread
    public void onPause() {
        PSLog.s(TAG, "onPause : stopPlayOnPause " + config.stopPlayOnPause());
        switchState(mStateMachine.getState(), RoomCreatorStateMachine.STATE_SUSPENDING);
    }

    /**
     * Turning the state machine off with true marks the teardown as local; the id is only logged,
     * and the result is -1 in every case.
     */
    @android.support.annotation.AnyThread
    public int destroyiRoom(long id) {
        PSLog.s(TAG, "destroyiRoom " + id);

        mStateMachine.turnOff(true);
        return -1;
    }

    @android.support.annotation.AnyThread
    public Transcoder getTranscoder() {
        return transcoder;
    }

    /**
     * Audio routing changes before the transcoder's AEC switch, and transcoder must be non-null
     * when this runs.
     */
    @UiThread
    public void toggleAec(boolean enable) {
        if (enable) {
            enableAudioRouting();
        } else {
            disableAudioRouting();
        }

        // set aec switch
        transcoder.toggleAec(enable);
    }


    @android.support.annotation.AnyThread
    public void registerPlayerListener(String uid, IjkVideoView.IjkVideoViewListener listener) {
        PSiRoomBasePlayer player = null;
        synchronized (this) {
            player = players.get(uid);
        }
        if (player != null) {
            player.addVideoViewListener(listener);
        } else {
            PSLog.e(TAG, "registerPlayerListener when PSiRoomBasePlayer is null");
        }
    }

    /**
     * Returns null when the uid has no player, which includes the creator's own uid.
     */
    public IjkVideoView getPlayer(String uid) {
        PSiRoomBasePlayer player = null;
        synchronized (this) {
            player = players.get(uid);
        }

        return player != null ? player.getVideoView() : null;
    }

    /**
     * Removes the peer and, only if a player existed, broadcasts PEER_LEFT to all, reports
     * onPeerLeft and sends the new peer list.
     */
    @UiThread
    public void kickoutParticipant(String uid) {
        PSLog.s(TAG, "kickoutParticipant " + uid);
        boolean kicked = removePeer(uid);
        if (kicked) {

            String msg = JSON.toJSONString(PSiRoomMessage.onPeerLeft(roomId, uid));

            PSLog.s(TAG, "onMessageOutput: all, msg = " + msg);

            callback.onMessageOutput("", msg);
            callback.onPeerLeft(uid);
            notifyPeersUpdate();
        }
    }

    @UiThread
    public List<UserWindow> getUsedUserWindows() {
        return winManager.getUsedWindows();
    }

    /**
     * Restores a saved window set; the caller must pass the uid that is full screen in that set,
     * since it is stored unchecked.
     */
    @UiThread
    public void resetUserWindows(List<UserWindow> oldUserWindows, String newFsUid) {
        winManager.setWindows(oldUserWindows, userWindowLayout);
        fullscreenUid = newFsUid;
    }

    /**
     * Does nothing when the target already fills the screen or the camera view is gone;
     * fullscreenUid changes only when the switch reports success.
     */
    @UiThread
    public void toggleFullscreen(String targetUid) {
        PSLog.s(TAG, "toggleFullscreen " + targetUid);
        if (transcoder == null || transcoder.getViewContainer() == null
                || TextUtils.equals(fullscreenUid, targetUid)) {
            return;
        }

        boolean switched = false;
        synchronized (this) {
            switched = WindowLayoutUtils.switchFullscreen(winManager, userWindowLayout,
                    myUid, transcoder, players, targetUid);

            if (switched) {
                fullscreenUid = targetUid;
            }
        }
    }

    @UiThread
    public void switchCamera(int targetFace) {
        if (transcoder == null) {
            return;
        }

        WindowLayoutUtils.relayout(userWindowLayout);

        transcoder.switchCamera(targetFace);
    }

    @android.support.annotation.AnyThread
    public void toggleMute(boolean mute) {
        PSLog.s(TAG, "toggleMute " + mute);
        if (transcoder != null) {
            transcoder.toggleMute(mute);
        } else {
            PSLog.e(TAG, "toggleMute when mTranscoder is null");
        }
    }

    /**
     * The creator's uid takes a frame from the transcoder, and any other uid takes one from that
     * peer's video view; the result is null when that source does not exist.
     */
    @UiThread
    public Bitmap screenshot(String targetUid) {
        PSLog.s(TAG, "screenshot " + targetUid);
        if (TextUtils.equals(myUid, targetUid)) {
            if (transcoder == null) {
                return null;
            } else {
                return transcoder.saveFrame();
            }
        } else {
            PSiRoomPeerPlayer player = null;
            synchronized (this) {
                player = players.get(targetUid);
            }

            if (player == null || player.getVideoView() == null) {
                return null;
            } else {
                return player.getVideoView().getScreenShot();
            }
        }
    }

    @Override
    public void onReceiveSuccess(PeerInfo info) {
        PSLog.s(TAG, "onReceiveSuccess " + info);
        callback.onReceivePeerSuccess(info.getUid());
    }

    /**
     * Resets both failure counters so a resume starts counting from zero, then restarts the
     * transcoder, the one-second check and every peer video view.
     */
    void resumeStreaming() {
        badCheckCount = 0;
        timeoutCount = 0;

        if (transcoder != null) {
            transcoder.start();
        }

        startStateCheckTask();

        synchronized (this) {
            for (PSiRoomPeerPlayer p : players.values()) {
                IjkVideoView videoView = p.getVideoView();
                if (videoView != null) {
                    videoView.start();
                }
            }
        }
    }

    /**
     * Stops the check before the transcoder. Peers pause only when stopPlayOnPause is set;
     * otherwise they keep playing.
     */
    void pauseStreaming() {
        stopStateCheckTask();

        if (transcoder != null) {
            transcoder.stop();
        }

        synchronized (this) {
            if (config.stopPlayOnPause()) {
                for (PSiRoomPeerPlayer p : players.values()) {
                    IjkVideoView videoView = p.getVideoView();
                    if (videoView != null) {
                        videoView.pause();
                    }
                }
            }

        }

    }

    /**
     * Tears the room down. The timer, AEC and network listener stop on the calling thread, while
     * transcoder destruction, stopping every peer and the IROOM_DESTROYED broadcast run on the UI
     * thread. A cancelled Timer accepts no new tasks, so this instance cannot restart its checks
     * afterwards.
     */
    void releaseRoom(final boolean localCall) {
        stopStateCheckTask();
        timer.cancel();
        // toggleAec reads transcoder, so it runs here before the UI-thread task sets it to null.
        toggleAec(false);
        timeoutCount = 0;

        networkChangeListener.unregister(activity);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (transcoder != null) {
                    transcoder.stop();
                    transcoder.destroy();
                    transcoder = null;
                }

                synchronized (PSiRoomCreator.this) {
                    for (PSiRoomPeerPlayer p : players.values()) {
                        p.doStopPlay();
                    }
                    players.clear();
                }

                String outMsg = JSON.toJSONString(PSiRoomMessage.onRoomDestroyed(roomId));
                PSLog.s(TAG, "onMessageOutput: all, msg = " + outMsg);
                callback.onMessageOutput("", outMsg);

                callback.oniRoomDestroyed(localCall);
            }
        });
    }


    /**
     * The task first runs after 1000 ms and then every 1000 ms on the Timer's own thread.
     */
    private void startStateCheckTask() {
        Log.d(TAG, "startStateCheckTask");
        // A TimerTask can be scheduled only once, so stopStateCheckTask clears this field and the
        // next start builds a fresh task.
        if (stateCheckTask == null) {
            stateCheckTask = new TimerTask() {
                @Override
                public void run() {
                    checkState();
                }
            };
        }
        timer.schedule(stateCheckTask, 1000, 1000);
    }

    private void stopStateCheckTask() {
        Log.d(TAG, "stopStateCheckTask");
        if (stateCheckTask != null) {
            stateCheckTask.cancel();
            stateCheckTask = null;
        }
    }

    /**
     * Runs on the Timer thread. Peers past their warning limit are collected under the lock and
     * kicked on the UI thread, because kickoutParticipant is a UI-thread call. After that, while
     * streaming, push delay and bitrate drive the state machine.
     */
    private void checkState() {
        int state = mStateMachine.getState();
        PSLog.d(TAG, "stateCheck " + RoomCreatorStateMachine.stateName(state));

        synchronized (this) {
            final List<String> peersToKick = new ArrayList<>();
            for (String uid : players.keySet()) {
                PSiRoomPeerPlayer player = players.get(uid);
                if (!player.checkWarningLimit()) {
                    peersToKick.add(uid);
                }
            }
            if (!peersToKick.isEmpty()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (String uid : peersToKick) {
                            kickoutParticipant(uid);
                        }
                    }
                });
            }
        }

        final Transcoder tx = transcoder;
        if (tx == null || !tx.streaming()) {
            return;
        }

        Transcoder.Status s = null;
        switch (state) {
            case RoomCreatorStateMachine.STATE_ON:
                s = tx.getStatus();
                // A check is good only if delay is below pushDelayThreshold and bitrate is above
                // zero. With a warning timeout of 3, checks bad, bad, good, bad leave the count at
                // 1, while three bad checks in a row switch to STATE_WARNING.
                if (s.delayMs < PSiRoom.pushDelayThreshold && s.netBr > 0) {
                    badCheckCount = 0;
                } else {
                    ++badCheckCount;
                }
                if (badCheckCount >= PSiRoom.creatorPushWarningTimeout) {
                    switchState(RoomCreatorStateMachine.STATE_ON, RoomCreatorStateMachine.STATE_WARNING);
                }
                break;
            case RoomCreatorStateMachine.STATE_WARNING:
                s = tx.getStatus();
                boolean recovered = s.delayMs < PSiRoom.pushDelayThreshold && s.netBr > 0;
                if (recovered) {
                    switchState(RoomCreatorStateMachine.STATE_WARNING, RoomCreatorStateMachine.STATE_ON);
                    badCheckCount = 0;
                    timeoutCount = 0;
                } else {
                    ++timeoutCount;
                }
                // The test is strict: with creatorPushFailTimeout 3, the fourth straight bad check
                // in warning turns the room off with a non-local flag.
                if (timeoutCount > PSiRoom.creatorPushFailTimeout) {
                    PSLog.s(TAG, "push timeout, shutdown :(");
                    mStateMachine.turnOff(false);

                    badCheckCount = 0;
                    timeoutCount = 0;
                }
                break;
        }
        // s stays null in other states, so the stats view updates only in ON and WARNING; the text
        // is built here and set on the UI thread.
        if (statsText != null && s != null) {
            final String finalStatsText = "audioLatency: " + DeviceUtil.getAudioLatency(activity)
                    + ", " + (LibAecNative.GetPlayerDelay() + 10) + "\n" + " netBr： " + s.netBr + " kb/s\n" + " delay: " + s.delayMs + " ms";

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    statsText.setText(finalStatsText);
                }
            });
        }
    }

    /**
     * Returns false for an empty uid or a uid without a player. The slot is freed and playback
     * stopped before any full-screen change, and if the removed peer filled the screen, the
     * creator's view takes it back on the UI thread.
     */
    private boolean removePeer(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return false;
        }

        PSiRoomPeerPlayer player;
        PeerInfo oldInfo;
        synchronized (this) {
            player = players.remove(uid);
            oldInfo = peerInfos.remove(uid);
        }

        if (player == null) {
            return false;
        }

        releaseSlot(oldInfo);

        // first, do stop, then possibly modify fs uid
        player.doStopPlay();

        if (!TextUtils.equals(fullscreenUid, uid)) {
            return true;
        }

        final Activity activity = this.activity;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowLayoutUtils.switchFullscreen(winManager, userWindowLayout,
                        myUid, transcoder, players, myUid);
                fullscreenUid = myUid;
            }
        });

        return true;
    }

    private void enableAudioRouting() {
        if (DeviceUtil.supportModifyAudioSetting(activity)) {
            audioDeviceManager.start(new AudioDeviceManager.AudioDevicesListener() {
                @Override
                public void onAudioDevicesChanged(AudioDeviceManager.AudioDevice activeDevice, Set<AudioDeviceManager.AudioDevice> listDevice) {
                    PSLog.s(TAG, "onAudioManagerDevicesChanged: " + listDevice + ", selected: " + activeDevice);
                }
            });
        } else {
            // On devices that cannot change audio settings, enabling only turns the speakerphone
            // on, and disabling leaves it as it is.
            final AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            am.setSpeakerphoneOn(true);
        }
    }

    private void disableAudioRouting() {
        if (DeviceUtil.supportModifyAudioSetting(activity)) {
            // audioDeviceManager.stop always runs on the main thread; from another thread it is
            // posted through the layout.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                audioDeviceManager.stop();
            } else {
                userWindowLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        audioDeviceManager.stop();
                    }
                });
            }
        }
    }

    /**
     * Reports ERR_FEATURE_GROUP_CHAT with an empty uid and returns true when the device lacks
     * group chat, so the caller returns at once.
     */
    private boolean rejectIfUnsupported(String msg) {
        if (!Utils.supportGroupChat(activity)) {
            PSLog.s(TAG, msg + ": device not supportGroupChat " + DeviceUtil.getDeviceId(true) + ", early return");
            callback.onError(PSiRoom.ERR_FEATURE_GROUP_CHAT, "");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Synchronized so a Timer-thread switch and a UI-thread switch do not interleave; a refused
     * switch is only logged.
     */
    private synchronized void switchState(int from, int to) {
        if (mStateMachine.switchState(from, to)) {
            PSLog.s(TAG, "switchTo success from " + RoomCreatorStateMachine.stateName(from) + " to " + RoomCreatorStateMachine.stateName(to));
        } else {
            PSLog.s(TAG, "switchTo fail mState " + mStateMachine.getStateName() + " from "
                    + RoomCreatorStateMachine.stateName(from) + " to " + RoomCreatorStateMachine.stateName(to));
        }
    }

    private long now() {
        return System.currentTimeMillis();
    }

    /**
     * Ignores null info, a null slot and values outside 1..8, so the creator's slot 0 is never
     * freed and a bad slot cannot touch the table.
     */
    private synchronized void releaseSlot(PeerInfo oldInfo) {
        if (oldInfo == null || oldInfo.getSlot() == null ||
                oldInfo.getSlot() < 1 || oldInfo.getSlot() >= slotFree.length) {
            return;
        }

        slotFree[oldInfo.getSlot()] = true;
    }

    /**
     * Scans from index 0 and takes the lowest free slot; since slot 0 starts taken, the first peer
     * gets 1 and a ninth concurrent request gets -1.
     */
    private synchronized int acquireSlot() {
        int slot = -1;
        for (int i = 0; i < slotFree.length; i++) {
            if (slotFree[i]) {
                slotFree[i] = false;
                slot = i;
                break;
            }
        }
        return slot;
    }

    /**
     * Copies the map under the lock, splits out the creator, and reports the creator's link and
     * encode URLs plus the JSON of the creator and of the other peers. Nothing is sent if the
     * creator entry is missing, as before createiRoom, or if any of those strings is empty.
     */
    private void notifyPeersUpdate() {
        // minimize synchronization
        Map<String, PeerInfo> tmpInfos;
        synchronized (this) {
            tmpInfos = new HashMap<>(peerInfos);
        }

        PeerInfo creatorInfo = tmpInfos.get(myUid);
        if (creatorInfo == null) {
            PSLog.e(TAG, "notifyPeersUpdate null creator, " + tmpInfos);
            return;
        }

        List<PeerInfo> pInfos = new ArrayList<>(tmpInfos.values());
        pInfos.remove(creatorInfo);
        String linkUrl = creatorInfo.getLinkUrl();
        String encUrl = creatorInfo.getEncUrl();
        String creator = JSON.toJSONString(creatorInfo);
        String peers = JSON.toJSONString(pInfos);
        if (Utils.anyEmpty(linkUrl, encUrl, creator, peers)) {
            PSLog.e(TAG, "notifyPeersUpdate empty str found, " + linkUrl + ", " + encUrl + ", " + creator + ", " + peers);
            return;
        }
        callback.onPeersUpdate(linkUrl, encUrl, creator, peers);
    }

    /**
     * Returns the live map, not a copy.
     */
    @VisibleForTesting
    /* package */ Map<String, PeerInfo> getPeerInfos() {
        return peerInfos;
    }

    @VisibleForTesting
    /* package */ Map<String, PSiRoomPeerPlayer> getPlayers() {
        return players;
    }

}
