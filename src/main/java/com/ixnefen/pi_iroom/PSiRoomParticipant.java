/*
 * Runs one client's side of a multi-party live room, either as a participant who publishes a
 * camera stream and plays the others, or as a viewer who only plays them. The host app drives it
 * in a fixed order: construct, configure, then join. After that it feeds in room messages and
 * lifecycle events, and the object reports results through the participant callback. Players are
 * kept in a uid-keyed map guarded by the object's own monitor. A one-second timer checks the
 * publisher's push health and drives a state machine that can demote or shut down the participant.
 * Only participants get a state machine and a transcoder; viewers have neither.
 */
package com.ixnefen.pi_iroom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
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

public class PSiRoomParticipant implements View.OnClickListener, TranscoderCallbacks.PreviewCallback, PSiRoomBasePlayer.PlayerCallback {
  private static final String logTag = "PSiRoomParticipant";

  /**
   * Registered once the room id is first set, and unregistered in exitRoom.
   */
  private final NetworkChangeListener roomHelper;
  private PeerInfo selfPeerInfo;

  /**
   * Keyed by peer uid and guarded by synchronized(this), because the timer thread in stateCheck
   * reads it while the UI thread adds and removes players.
   */
  private final Map<String, PSiRoomBasePlayer> players = new HashMap<>();

  private final String userId;
  private final String creatorUid;
  private final PeerInfo creatorPeerInfo;
  /**
   * Written by the polling runnable in startPeerPlayers and read when later PEER_JOINED messages
   * create players. Zero means the creator player has not yet reported a value.
   */
  private volatile long creatorStartTime;
  private volatile int role;
  private volatile boolean isPublisher;
  /**
   * Null for viewers. It is volatile because applyRole can clear it on the UI thread while
   * stateCheck reads it on the timer thread.
   */
  private volatile ParticipantStateMachine stateMachine;
  private final PSiRoom.ParticipantCallback participantCallback;
  private Activity activity;
  private MediaLayout windowLayout;
  private UserWindowManager userWindowManager;
  private TranscoderConfig transcoderConfig;
  private PrimaryConsumerFactory primaryConsumerFactory;
  private TranscoderCallbacks.PreviewCallback previewCallback;
  private Transcoder transcoder;
  private PSiRoom.Config roomConfig;
  private TextView statsView;
  private AudioDeviceManager audioDeviceManager;
  private TimerTask stateCheckTask;
  private final Timer timer = new Timer();
  /**
   * Consecutive bad push samples in the ON state and in the WARNING state. Only stateCheck touches
   * them, on the timer thread.
   */
  private int lowBitrateCount = 0;
  private int highDelayCount = 0;
  /**
   * Zero means no room has been joined; setRoomId accepts only the first non-zero assignment.
   */
  private long roomId = 0;
  /**
   * Set by startPush and consumed by the next onPreviewSizeChanged, which is where streaming
   * actually begins.
   */
  private boolean pushStarted;
  /**
   * Starts as the creator, so the creator's window is fullscreen until toggleFullscreen or
   * removePeerPlayer moves it.
   */
  private String fullscreenUid;

  /**
   * @param userId         the room unique id of client
   * @param creatorUid     creator of the room
   * @param role           2 for participant, 3 for viewer
   * @param creatorInfo    peer info of the creator, as JSON
   * @param eventCallbacks callbacks for getting message/error...
   * @param context        for underlying initializing
   */
  @UiThread
  public PSiRoomParticipant(String userId,
                            String creatorUid,
                            int role,
                            String creatorInfo,
                            PSiRoom.ParticipantCallback eventCallbacks,
                            Context context) {
    this.userId = userId;
    this.creatorUid = creatorUid;
    // The creator info must parse into a PeerInfo, or construction fails before any other state is
    // set.
    this.creatorPeerInfo = JSON.parseObject(creatorInfo, PeerInfo.class);
    if (creatorPeerInfo == null) {
      throw new IllegalArgumentException("invalid creator info: " + creatorInfo);
    }
    this.participantCallback = ThreadedCallbacks.create(PSiRoom.ParticipantCallback.class,
                                                        eventCallbacks);
    this.fullscreenUid = creatorUid;
    this.roomHelper = new NetworkChangeListener();
    // The requested role is validated before the device fallback below, so an invalid role throws
    // even on a device that would be forced to viewer.
    if (role != PSiRoom.ROLE_NORMAL && role != PSiRoom.ROLE_VIEWER) {
      throw new IllegalArgumentException("invalid role: " + role);
    }
    // On devices without group chat a requested participant becomes a viewer. It then gets no
    // state machine and is not a publisher, and the error is reported once the fields are set.
    if (!Utils.supportGroupChat(context)) {
      this.role = PSiRoom.ROLE_VIEWER;
      PSLog.s(logTag, "<init>: device not supportGroupChat " + DeviceUtil.getDeviceId(true) + ", fallback to viewer.");
    } else {
      this.role = role;
    }
    this.isPublisher = this.role == PSiRoom.ROLE_NORMAL;
    if (this.role == PSiRoom.ROLE_NORMAL) {
      this.stateMachine = new ParticipantStateMachine(this);
    }
    if (!Utils.supportGroupChat(context)) {
      participantCallback.onError(PSiRoom.ERR_FEATURE_GROUP_CHAT, "");
    }
  }

  /**
   * Sets up the layout and, for a participant, the transcoder.
   *
   * @param roomConfig    room config
   * @param txConfig      config for {@link Transcoder}
   * @param layoutConfig  windows and their listener
   * @param previewCB     preview callback added to the transcoder
   */
  @UiThread
  public void configure(PSiRoom.Config roomConfig,
                        TranscoderConfig txConfig,
                        PSiRoom.LayoutConfig layoutConfig,
                        TranscoderCallbacks.PreviewCallback previewCB) {
    // Uses the default preview consumer built on the layout's activity.
    configure(roomConfig,
              txConfig,
              layoutConfig,
              new PreviewConsumerFactory(layoutConfig.activity()),
              previewCB);
  }

  @UiThread
  public void configure(PSiRoom.Config roomConfig,
                        TranscoderConfig txConfig,
                        PSiRoom.LayoutConfig layoutConfig,
                        PrimaryConsumerFactory primaryConsumerFactory,
                        TranscoderCallbacks.PreviewCallback previewCB) {
    PSLog.s(logTag, "configure:\n" + roomConfig + ",\n" + txConfig + ",\n" + layoutConfig);
    this.roomConfig = roomConfig;
    PSiRoom.applyConfig(roomConfig);
    this.activity = layoutConfig.activity();

    // Order matters: the window manager must exist before MediaLayout is built around it, and
    // setupTranscoder below needs activity, windowLayout, transcoderConfig, primaryConsumerFactory
    // and previewCallback to be assigned first.
    audioDeviceManager = AudioDeviceManager.create(activity);
    userWindowManager = new UserWindowManager(layoutConfig.userWindowUpdateListener());
    windowLayout = new MediaLayout(activity, userWindowManager, this);
    userWindowManager.setWindows(layoutConfig.initWindows(), windowLayout);
    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                           ViewGroup.LayoutParams.MATCH_PARENT);
    windowLayout.setLayoutParams(lp);
    // Inserted at index 0 so the media layout sits beneath the root's existing children.
    layoutConfig.rootLayout().addView(windowLayout, 0);

    this.transcoderConfig = txConfig;
    this.primaryConsumerFactory = primaryConsumerFactory;
    this.previewCallback = previewCB;
    statsView = Utils.createDebugView(layoutConfig.rootLayout());
    if (role == PSiRoom.ROLE_NORMAL) {
      setupTranscoder();
    }
  }

  @Override
  public void onClick(View v) {
    // Only views tagged with a UserWindow (peer windows and the transcoder's own container)
    // produce a click callback carrying that window's uid.
    if (v.getTag() instanceof UserWindow) {
      UserWindow userWindow = (UserWindow) v.getTag();
      participantCallback.onUserWindowClicked(v, userWindow.getUid());
    }
  }

  /**
   * Call this method to join a room.
   *
   * @param roomId room id of the room which you want to join
   * @return -1 when the room id was set or was already set, -2 for wrong role, -3 for start creator player fail
   */
  @UiThread
  public int joiniRoom(long roomId) {
    PSLog.s(logTag, "joiniRoom(viewer): " + this.roomId + ", " + roomId);
    // Checks run in order, so a second call returns -1 before the role is checked. The room id is
    // stored before the creator player starts, so after a -3 failure any retry also returns -1.
    if (this.roomId != 0) {
      return -1;
    }
    if (role != PSiRoom.ROLE_VIEWER) {
      return -2;
    }
    int ret = setRoomId(roomId);
    // Viewers play only the creator at first, with a zero start time. Other peers arrive later
    // through PEER_JOINED or startPlayers.
    if (getOrCreatePlayer(creatorPeerInfo, 0) == null) {
      PSLog.e(logTag, "joiniRoom: play creator stream fail");
      return -3;
    } else {
      PSLog.e(logTag, "joiniRoom: creatorPlayer started");
    }
    startStateCheckTask();
    return ret;
  }

  @UiThread
  public int joiniRoom(String creatorOrParticipant) {
    PSLog.s(logTag, "joiniRoom(participant): " + creatorOrParticipant);
    // A participant role guarantees a state machine, so the log below does not hit a null. Joining
    // is accepted only from STATE_OFF, which makes a repeated join return -5.
    if (role != PSiRoom.ROLE_NORMAL || ensureGroupChat("joiniRoom")) {
      return -4;
    }
    PSLog.s(logTag, "joiniRoom: " + creatorOrParticipant + " @ " + stateMachine.getStateName());
    if (!switchState(ParticipantStateMachine.STATE_OFF, ParticipantStateMachine.STATE_ON)) {
      return -5;
    }

    // The join message carries the room id, this client's own PeerInfo (whose push URL is used
    // later) and the list of peers to play.
    PSiRoomMessage psiRoomMessage = JSON.parseObject(creatorOrParticipant, PSiRoomMessage.class);
    setRoomId(psiRoomMessage.getRoomId());
    applyJoinResult(psiRoomMessage.getPeerInfo(), psiRoomMessage.getPeers());
    return 0;
  }

  @UiThread
  public void startPlayers(String peersJson) {
    PSLog.e(logTag, "startPlayers(str): " + peersJson);
    List<PeerInfo> peers = JSON.parseObject(peersJson, new TypeReference<List<PeerInfo>>() {});
    // A null or empty list is ignored, so a list that lacks the creator while no creator player
    // exists is rejected later in startPeerPlayers.
    if (peers == null || peers.isEmpty()) {
      PSLog.e(logTag, "startPlayers invalid input: " + peersJson);
      return;
    }
    startPeerPlayers(peers);
  }

  @UiThread
  public void changeRole(int role, String joinInfo) {
    applyRole(role, joinInfo, true);
  }

  @UiThread
  private void applyRole(int role, String joinInfo, boolean callback) {
    PSLog.s(logTag, "changeRole " + role);
    if (ensureGroupChat("changeRole")) {
      return;
    }
    if (role == this.role) {
      PSLog.s(logTag, "changeRole for the same role: " + role);
      return;
    }
    if (role != PSiRoom.ROLE_NORMAL && role != PSiRoom.ROLE_VIEWER) {
      throw new IllegalArgumentException("invalid role: " + role);
    }
    this.role = role;
    WindowLayoutUtils.relayout(windowLayout);
    if (this.role == PSiRoom.ROLE_NORMAL) {
      this.stateMachine = new ParticipantStateMachine(this);
      setupTranscoder();
      // joinInfo goes straight to joiniRoom(String), so it must be the same join JSON that method
      // parses. Its return code is not checked here.
      joiniRoom(joinInfo);
    } else {
      toggleAec(false);
      isPublisher = false;
      if (callback) {
        String message = JSON.toJSONString(PSiRoomMessage.newPeerBecomeViewer(roomId, userId));
        PSLog.s(logTag, "onMessageOutput: " + creatorUid + ", msg = " + message);
        participantCallback.onMessageOutput(creatorUid, message);
      }

      // Clearing the state machine first makes stateCheck's lookup fail and end its tick, so the
      // timer stops driving participant states.
      stateMachine = null;
      if (transcoder != null) {
        transcoder.stop();
        transcoder.destroy();
        transcoder = null;
      }
      // The self preview has just been destroyed, so if it held fullscreen, the creator takes it.
      if (TextUtils.equals(fullscreenUid, userId)) {
        toggleFullscreen(creatorUid);
      }
      // Switches every player, creator included, out of link mode.
      setPlayersMode(false);
    }
  }

  @UiThread
  public void onMessageInput(String message) {
    if (stateMachine != null) {
      PSLog.s(logTag, "onMessageInput state = " + stateMachine.getState() + ", msg = " + message);
    } else {
      PSLog.s(logTag, "onMessageInput VIEWER, msg = " + message);
    }
    PSiRoomMessage psiRoomMessage = JSON.parseObject(message, PSiRoomMessage.class);
    int msgType = psiRoomMessage.getType();
    // Messages for another room are dropped. On a device without group chat every type except
    // IROOM_DESTROYED is also dropped (with an error callback), so the room can still be closed.
    if (psiRoomMessage.getRoomId() != roomId || checkGroupChatSupport("onMessageInput", msgType != PSiRoomMessage.IROOM_DESTROYED)) {
      return;
    }
    switch (msgType) {
      case PSiRoomMessage.PEER_JOINED:
        // A join notice about this client itself is ignored. Other peers start at the creator
        // start time recorded by startPeerPlayers.
        if (!TextUtils.equals(psiRoomMessage.getPeerInfo().getUid(), userId)) {
          getOrCreatePlayer(psiRoomMessage.getPeerInfo(), creatorStartTime);
        }
        break;
      case PSiRoomMessage.PEER_LEFT:
        // Being removed: a publishing participant is turned off as kicked, a non-publishing
        // participant is quietly demoted to viewer, and a viewer changes nothing. onPeerLeft fires
        // in every case.
        if (TextUtils.equals(userId, psiRoomMessage.getPeerInfo().getUid())) {
          if (role == PSiRoom.ROLE_NORMAL) {
            if (isPublisher) {
              stateMachine.turnOff(PSiRoom.ParticipantCallback.KICKOUT_BY_CREATOR);
            } else {
              applyRole(PSiRoom.ROLE_VIEWER, "", false);
            }
          }
        } else {
          removePeerPlayer(psiRoomMessage.getPeerInfo().getUid());
        }
        participantCallback.onPeerLeft(psiRoomMessage.getPeerInfo().getUid());
        break;
      case PSiRoomMessage.IROOM_DESTROYED:
        if (role == PSiRoom.ROLE_NORMAL) {
          stateMachine.turnOff(PSiRoom.ParticipantCallback.IROOM_DESTROYED_BY_CREATOR);
        } else {
          exitRoom(PSiRoom.ParticipantCallback.IROOM_DESTROYED_BY_CREATOR);
        }
        break;
    }
  }

  /**
   * Call this method when its container activity/fragment resumes.
   */
  @UiThread
  public void onResume() {
    PSLog.s(logTag, "onResume");
    if (role == PSiRoom.ROLE_NORMAL) {
      // Participants leave suspension through the state machine. Viewers restart the timer and
      // their players directly.
      switchState(ParticipantStateMachine.STATE_SUSPENDING, ParticipantStateMachine.STATE_ON);
    } else {
      resumeAll();
    }
  }

  /**
   * Call this method when its container activity/fragment pauses.
   */
  @UiThread
  public void onPause() {
    PSLog.s(logTag, "onPause : stopPlayOnPause " + roomConfig.stopPlayOnPause());
    if (role == PSiRoom.ROLE_NORMAL) {
      // Passing the current state as "from" lets suspension be requested from whatever state the
      // machine is in, subject to its own transition rules.
      switchState(stateMachine.getState(), ParticipantStateMachine.STATE_SUSPENDING);
    } else {
      pauseAll();
    }
  }

  @UiThread
  public void leaveiRoom() {
    if (role == PSiRoom.ROLE_NORMAL) {
      PSLog.s(logTag, "leaveiRoom @ " + stateMachine.getStateName());
      // The creator is told of the exit before the state machine is turned off. Viewers leave
      // without sending any message.
      String message = JSON.toJSONString(PSiRoomMessage.newPeerExit(roomId, userId));
      PSLog.s(logTag, "onMessageOutput: " + creatorUid + ", msg = " + message);
      participantCallback.onMessageOutput(creatorUid, message);
      stateMachine.turnOff(PSiRoom.ParticipantCallback.LEFT_IROOM_MANUALLY);
    } else {
      PSLog.s(logTag, "leaveiRoom @ VIEWER");
      exitRoom(PSiRoom.ParticipantCallback.LEFT_IROOM_MANUALLY);
    }
  }

  @android.support.annotation.AnyThread
  public Transcoder getTranscoder() {
    return transcoder;
  }

  @UiThread
  public void toggleAec(boolean enable) {
    if (enable) {
      enableSpeaker();
    } else {
      releaseAudio();
    }
    if (transcoder != null) {
      transcoder.toggleAec(enable);
    }
  }

  @android.support.annotation.AnyThread
  public void registerPlayerListener(String playerUid, IjkVideoView.IjkVideoViewListener listener) {
    // The map lookup happens under the lock, but the listener is added outside it. An unknown uid
    // is ignored.
    PSiRoomBasePlayer player;
    synchronized (this) {
      player = players.get(playerUid);
    }
    if (player != null) {
      player.addVideoViewListener(listener);
    }
  }

  public IjkVideoView getPlayer(String playerUid) {
    PSiRoomBasePlayer player;
    synchronized (this) {
      player = players.get(playerUid);
    }
    return player == null ? null : player.getVideoView();
  }

  @UiThread
  public List<UserWindow> getUsedUserWindows() {
    return userWindowManager.getUsedWindows();
  }

  @UiThread
  public void resetUserWindows(List<UserWindow> windows, String fullscreen) {
    userWindowManager.setWindows(windows, windowLayout);
    fullscreenUid = fullscreen;
  }

  @UiThread
  public void toggleFullscreen(String targetUid) {
    PSLog.s(logTag, "toggleFullscreen " + targetUid);
    // Already fullscreen is a no-op. fullscreenUid changes only when switchFullscreen reports
    // success, and the lock is held because that call walks the players map.
    if (TextUtils.equals(fullscreenUid, targetUid)) {
      return;
    }
    synchronized (this) {
      if (WindowLayoutUtils.switchFullscreen(userWindowManager, windowLayout, userId, transcoder, players, targetUid)) {
        fullscreenUid = targetUid;
      }
    }
  }

  @UiThread
  public void switchCamera(int cameraId) {
    if (transcoder != null) {
      WindowLayoutUtils.relayout(windowLayout);
      transcoder.switchCamera(cameraId);
    }
  }

  @android.support.annotation.AnyThread
  public void toggleMute(boolean muted) {
    PSLog.s(logTag, "toggleMute " + muted);
    if (transcoder != null) {
      transcoder.toggleMute(muted);
    } else {
      PSLog.e(logTag, "toggleMute when mTranscoder is null");
    }
  }

  @UiThread
  public Bitmap screenshot(String targetUid) {
    PSLog.s(logTag, "screenshot " + targetUid);
    Bitmap result = null;
    // Your own frame comes from the transcoder; peers' frames come from their video views. Null is
    // returned when the source does not exist.
    if (TextUtils.equals(userId, targetUid)) {
      result = transcoder == null ? null : transcoder.saveFrame();
    } else {
      PSiRoomBasePlayer player;
      synchronized (this) {
        player = players.get(targetUid);
      }
      if (player != null && player.getVideoView() != null) {
        result = player.getVideoView().getScreenShot();
      }
    }
    return result;
  }

  void startPush() {
    PSLog.s(logTag, "startPush");
    // Set before the post so that a preview size change arriving soon after still starts
    // streaming. It is cleared again if there turns out to be no transcoder.
    pushStarted = true;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (transcoder == null) {
          pushStarted = false;
          PSLog.e(logTag, "call startPush when mTranscoder is null");
          return;
        }
        // setupTranscoder hides the container, so the self preview only appears once pushing
        // starts.
        transcoder.getViewContainer().setVisibility(View.VISIBLE);
        transcoder.start();
      }
    });
  }

  @Override
  public void onPreviewSizeChanged(int width, int height) {
    // on API 19 and below the relayout is delayed
    int time = Build.VERSION.SDK_INT == 19 ? 50 : Build.VERSION.SDK_INT < 19 ? 200 : 0;
    if (time == 0) {
      WindowLayoutUtils.relayout(windowLayout);
      WindowLayoutUtils.updatePreviewLayout(transcoder);
    } else {
      windowLayout.postDelayed(new Runnable() {
        @Override
        public void run() {
          WindowLayoutUtils.relayout(windowLayout);
          WindowLayoutUtils.updatePreviewLayout(transcoder);
        }
      }, time);
    }
    // The push URL comes from selfPeerInfo, which is set by the join result, so a push must follow
    // a successful joiniRoom(String).
    if (pushStarted) {
      transcoder.startStreaming(selfPeerInfo.getPushUrl());
      pushStarted = false;
    }
  }

  void resumeAll() {
    // Only participants restart the transcoder. The timer restart is a no-op if the task is
    // already scheduled.
    if (role == PSiRoom.ROLE_NORMAL && transcoder != null) {
      transcoder.start();
    }
    startStateCheckTask();

    synchronized (this) {
      for (PSiRoomBasePlayer player : players.values()) {
        IjkVideoView videoView = player.getVideoView();
        if (videoView != null) {
          videoView.start();
        }
      }
    }
  }

  void pauseAll() {
    stopStateCheckTask();
    // The transcoder stops whenever one exists. Players pause only when the room config asks for
    // it, otherwise they keep playing in the background.
    if (transcoder != null) {
      transcoder.stop();
    }
    synchronized (this) {
      if (roomConfig.stopPlayOnPause()) {
        for (PSiRoomBasePlayer player : players.values()) {
          IjkVideoView videoView = player.getVideoView();
          if (videoView != null) {
            videoView.pause();
          }
        }
      }
    }
  }

  void exitRoom(final int reason) {
    // Audio, timer and network listener are released on the calling thread. Transcoder and player
    // teardown goes to the UI thread, and onLeftiRoom is called last, after the map is emptied.
    toggleAec(false);
    stopStateCheckTask();
    roomHelper.unregister(activity);
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (transcoder != null) {
          transcoder.stop();
          transcoder.destroy();
          transcoder = null;
        }
        synchronized (PSiRoomParticipant.this) {
          for (PSiRoomBasePlayer player : players.values()) {
            player.stopPlay();
          }
          players.clear();
        }
        participantCallback.onLeftiRoom(reason);
      }
    });
  }

  private void setupTranscoder() {
    // Display rotation is read once here, at creation time.
    transcoder =
            Transcoder.getTranscoder(activity.getWindowManager().getDefaultDisplay().getRotation(),
                                     windowLayout,
                                     transcoderConfig,
                                     new CameraProducerFactory(),
                                     primaryConsumerFactory,
                                     new MediaCodecConsumerFactory(activity));
    // The container is tagged with a window obtained for this client's uid, so clicks on the self
    // preview report userId through onClick.
    transcoder.getViewContainer().setTag(userWindowManager.obtainWindow(userId, true));
    transcoder.addPreviewCallback(this);
    transcoder.addPreviewCallback(previewCallback);
    transcoder.getViewContainer().setVisibility(View.INVISIBLE);
  }

  private int setRoomId(long roomId) {
    int ret = -1;
    // Only the first non-zero id is stored and registers the network listener. Later calls keep
    // the old id.
    if (this.roomId == 0) {
      this.roomId = roomId;
      roomHelper.register(activity);
    }
    return ret;
  }

  private void applyJoinResult(PeerInfo peerInfo, List<PeerInfo> peers) {
    this.selfPeerInfo = peerInfo;
    startPeerPlayers(peers);
    startStateCheckTask();
  }

  private void setPlayersMode(boolean linkMode) {
    synchronized (this) {
      PSiRoomBasePlayer creatorPlayer = players.get(creatorUid);
      // With no creator player, none of the players changes mode.
      if (creatorPlayer == null) {
        PSLog.e(logTag, "setPlayersMode: creator null");
        return;
      }
      creatorPlayer.setLinkMode(linkMode);
      for (String peerUid : players.keySet()) {
        if (!TextUtils.equals(creatorUid, peerUid)) {
          players.get(peerUid).setLinkMode(linkMode);
        }
      }
    }
  }

  private void startStateCheckTask() {
    PSLog.s(logTag, "startStateCheckTask");
    if (stateCheckTask != null) {
      PSLog.s(logTag, "startStateCheckTask: task already started");
      return;
    }
    // Runs stateCheck on the Timer's own thread, first after one second and then every second.
    // That is why stateCheck posts UI work and role changes to the UI thread.
    stateCheckTask = new TimerTask() {
      @Override
      public void run() {
        stateCheck();
      }
    };
    timer.schedule(stateCheckTask, 1_000, 1_000);
  }

  private void stopStateCheckTask() {
    PSLog.s(logTag, "stopStateCheckTask");
    if (stateCheckTask != null) {
      // Only the task is cancelled; the Timer stays alive, so startStateCheckTask can schedule a
      // new task later.
      stateCheckTask.cancel();
      stateCheckTask = null;
    }
  }

  private void stateCheck() {
    PSLog.d(logTag, "stateCheck");
    synchronized (this) {
      List<String> top = new ArrayList<>();
      for (String peer : players.keySet()) {
        PSiRoomBasePlayer player = players.get(peer);
        // Every tick calls each player's checkWarningLimit under the lock.
        if (!player.checkWarningLimit()) {
          top.add(peer);
        }
      }
    }
    Transcoder.Status status = null;
    final Transcoder tx = transcoder;
    // The push checks run only while the transcoder is streaming. The transcoder is copied to a
    // local so a concurrent teardown cannot null it mid-tick.
    if (tx != null && tx.streaming()) {
      int state;
      try {
        state = stateMachine.getState();
      } catch (NullPointerException npe) {
        return;
      }
      PSLog.d(logTag, "stateCheck: " + ParticipantStateMachine.stateName(state));
      switch (state) {
        case ParticipantStateMachine.STATE_ON:
          status = tx.getStatus();
          // A sample is good only when delay is below the threshold and the bitrate is positive.
          // With a warning limit of 3, three bad seconds in a row move ON to WARNING, and any good
          // second resets the count.
          if (status.delayMs < PSiRoom.pushDelayThreshold && status.netBr > 0) {
            lowBitrateCount = 0;
          } else {
            ++lowBitrateCount;
          }
          if (lowBitrateCount >= PSiRoom.creatorPushWarningTimeout) {
            switchState(ParticipantStateMachine.STATE_ON, ParticipantStateMachine.STATE_WARNING);
          }
          break;
        case ParticipantStateMachine.STATE_WARNING:
          status = tx.getStatus();
          // A good sample returns to ON and clears both counters. Otherwise, with a fail limit of
          // 5, the sixth bad second in WARNING ends publishing, because the test is strictly
          // greater.
          if (status.delayMs < PSiRoom.pushDelayThreshold && status.netBr > 0) {
            switchState(ParticipantStateMachine.STATE_WARNING, ParticipantStateMachine.STATE_ON);
            lowBitrateCount = 0;
            highDelayCount = 0;
          } else {
            ++highDelayCount;
          }
          if (highDelayCount > PSiRoom.creatorPushFailTimeout) {
            if (isPublisher) {
              PSLog.s(logTag, "push timeout, shutdown :(");
              stateMachine.turnOff(PSiRoom.ParticipantCallback.LEFT_IROOM_BY_FAILURE);
            } else {
              // applyRole touches views and the transcoder, so the demotion is posted to the UI
              // thread instead of running on the timer thread.
              activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  applyRole(PSiRoom.ROLE_VIEWER, "", false);
                }
              });
            }
            lowBitrateCount = 0;
            highDelayCount = 0;
          }
          break;
      }
      // The debug text updates only on ticks that read a status, that is in the ON or WARNING
      // state.
      if (statsView != null && status != null) {
        final String audioLatencyInfo = "audioLatency: " + DeviceUtil.getAudioLatency(activity) + ", " + (LibAecNative.GetPlayerDelay() + 10)
                + "\n netBr\uff1a " + status.netBr + " kb/s\n delay: " + status.delayMs
                + " ms";
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            statsView.setText(audioLatencyInfo);
          }
        });
      }
    }
  }

  private void startPeerPlayers(List<PeerInfo> peers) {
    // A one-element array lets the anonymous runnable read and the method write the creator player
    // reference.
    final PSiRoomBasePlayer[] creatorPlayer = new PSiRoomBasePlayer[1];
    PSLog.s(logTag, "startPlayers(peers): " + peers);
    if (ensureGroupChat("startPlayers")) {
      return;
    }
    synchronized (this) {
      creatorPlayer[0] = players.get(creatorUid);
    }
    // Without a running creator player, the creator must be in the list. It is removed from the
    // list so the loop below starts only the other peers, and it is started with a zero start
    // time.
    if (creatorPlayer[0] == null) {
      PSLog.s(logTag, "startPlayers: creator player null, start it");
      PeerInfo creator = null;
      for (PeerInfo peer : peers) {
        if (TextUtils.equals(creatorUid, peer.getUid())) {
          creator = peer;
          break;
        }
      }
      if (creator == null) {
        PSLog.e(logTag, "startPlayers: creator info not included in JOIN_REQUEST_RESULT");
        return;
      } else {
        peers.remove(creator);
        creatorPlayer[0] = getOrCreatePlayer(creator, 0);
        if (creatorPlayer[0] == null) {
          PSLog.e(logTag, "startPlayers: play creator stream fail");
          return;
        } else {
          PSLog.s(logTag, "startPlayers: creatorPlayer started");
        }
      }
    }
    // poll until the creator player reports a non-zero start time
    new Runnable() {
      @Override
      public void run() {
        synchronized (PSiRoomParticipant.this) {
          // Polling stops if the creator player was removed or replaced, for example when exitRoom
          // clears the map.
          if (players.get(creatorUid) != creatorPlayer[0]) {
            return;
          }
        }
        creatorStartTime = creatorPlayer[0].getPsdemux();
        if (creatorStartTime == 0) {
          // The first attempt runs on the calling thread. Retries go through the layout every 10
          // ms with no upper bound while the creator player stays in the map, so the other peers
          // never start while getPsdemux keeps returning 0.
          windowLayout.postDelayed(this, 10);
        } else {
          for (PeerInfo peer : peers) {
            getOrCreatePlayer(peer, creatorStartTime);
          }
          PSLog.s(logTag, "startPlayers: subPlayers started");
        }
      }
    }.run();
  }

  @UiThread
  private PSiRoomBasePlayer getOrCreatePlayer(PeerInfo peerInfo, long creatorPts) {
    PSiRoomBasePlayer ret;
    synchronized (this) {
      if (!players.containsKey(peerInfo.getUid())) {
        // A new player is started before it is published in the map. An existing player only has
        // its link mode updated to match the current role, with link mode on for participants.
        PSiRoomBasePlayer playerLoc = new PSiRoomBasePlayer(creatorUid, creatorPts,
                                                            peerInfo,
                                                            role == PSiRoom.ROLE_NORMAL, activity,
                                                            windowLayout,
                                                            this,
                                                            userWindowManager);
        playerLoc.startPlay();
        players.put(peerInfo.getUid(), playerLoc);
      } else {
        PSiRoomBasePlayer playerLoc = players.get(peerInfo.getUid());
        playerLoc.setLinkMode(role == PSiRoom.ROLE_NORMAL);
      }
      ret = players.get(peerInfo.getUid());
    }
    return ret;
  }

  private void removePeerPlayer(String userId) {
    PSLog.s(logTag, "removePeerPlayer " + userId);
    // The parameter shadows the field, hence the qualified PSiRoomParticipant.this.userId below.
    // An empty uid is ignored.
    if (TextUtils.isEmpty(userId)) {
      return;
    }
    PSiRoomBasePlayer peerPlayer;
    synchronized (this) {
      peerPlayer = players.remove(userId);
    }
    if (peerPlayer != null) {
      peerPlayer.stopPlay();
      // If the departed peer held fullscreen, the self preview takes it on the UI thread. This is
      // skipped when there is no transcoder, as for viewers.
      if (TextUtils.equals(fullscreenUid, userId)) {
        PSLog.s(logTag, "removePeerPlayer make self fullscreen");
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (transcoder == null) {
              return;
            }
            WindowLayoutUtils.switchFullscreen(userWindowManager,
                                               windowLayout,
                                               PSiRoomParticipant.this.userId,
                                               transcoder,
                                               players,
                                               PSiRoomParticipant.this.userId);
            fullscreenUid = PSiRoomParticipant.this.userId;
          }
        });
      }
    }
  }

  @Override
  public void onReceiveSuccess(PeerInfo peerInfo) {
    PSLog.s(logTag, "onReceiveSuccess " + peerInfo);
    participantCallback.onReceivePeerSuccess(peerInfo.getUid());
  }

  private void enableSpeaker() {
    // Devices that allow audio-setting changes route audio through AudioDeviceManager, whose
    // listener only logs. Others simply force the speakerphone on.
    if (DeviceUtil.supportModifyAudioSetting(activity)) {
      audioDeviceManager.start(new AudioDeviceManager.AudioDevicesListener() {
        @Override
        public void onAudioDevicesChanged(AudioDeviceManager.AudioDevice selectedAudioDevice,
                                          Set<AudioDeviceManager.AudioDevice> availableAudioDevices) {
          PSLog.s(logTag, "onAudioManagerDevicesChanged: " + availableAudioDevices + ", selected: " + selectedAudioDevice);
        }
      });
    } else {
      AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
      audioManager.setSpeakerphoneOn(true);
    }
  }

  private void releaseAudio() {
    if (DeviceUtil.supportModifyAudioSetting(activity)) {
      // AudioDeviceManager is stopped only on the main thread; calls from other threads, such as
      // the timer path, are posted through the layout.
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
        audioDeviceManager.stop();
      } else {
        windowLayout.post(new Runnable() {
          @Override
          public void run() {
            audioDeviceManager.stop();
          }
        });
      }
    }
  }

  private boolean ensureGroupChat(String method) {
    return checkGroupChatSupport(method, true);
  }

  /**
   * Returns true, meaning the caller must stop, only when group chat is unsupported and the caller
   * asked for an early return. Each such case also fires an error callback.
   */
  private boolean checkGroupChatSupport(String method, boolean earlyReturn) {
    if (!Utils.supportGroupChat(activity) && earlyReturn) {
      PSLog.s(logTag, method + ": device not supportGroupChat " + DeviceUtil.getDeviceId(true) + ", early return");
      participantCallback.onError(PSiRoom.ERR_FEATURE_GROUP_CHAT,
                                  "");
      return true;
    }
    return false;
  }

  /**
   * Synchronized on the same monitor as the players map. It requires a state machine, so only the
   * participant paths call it.
   */
  private synchronized boolean switchState(int from, int to) {
    if (stateMachine.switchState(from, to)) {
      PSLog.s(logTag, "switchTo success from " + ParticipantStateMachine.stateName(from) + " to " + ParticipantStateMachine.stateName(to));
      return true;
    }
    PSLog.s(logTag, "switchTo fail mState " + stateMachine
            .getStateName() + " from " + ParticipantStateMachine.stateName(from) + " to " + ParticipantStateMachine.stateName(to));
    return false;
  }

  @VisibleForTesting
  Map<String, PSiRoomBasePlayer> getPlayers() {
    // Returns the live map itself, so callers must hold this object's lock while iterating it.
    return players;
  }

  @VisibleForTesting
  int getState() {
    // Valid only while a state machine exists, which is in the participant role.
    return stateMachine.getState();
  }

}
