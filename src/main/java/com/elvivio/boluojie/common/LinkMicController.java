/*
 * Plays a live room either as a plain stream player or as a participant in a multi-user mic-link
 * room, and switches between the two. The constructor picks the mode. attachToRoot must come next:
 * it sets the root layout, creates the STPreprocessor and, in link mode, configures the room.
 * After that, startPlayback plays the stream or joins the room. The peer lists, the per-uid Gpmsg
 * map and the role value are shared by the join, leave and hang-up paths, which turn Gpmsg events
 * into PSiRoomMessage JSON fed to the participant. The context must be a LivePlayerActivity,
 * because callbacks and UI updates cast to it.
 */
package com.elvivio.boluojie.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.TranscoderCallbacks;
import com.ixnefen.libp31.TranscoderConfig;
import com.ixnefen.pi_iroom.PSiRoom;
import com.ixnefen.pi_iroom.PSiRoomMessage;
import com.ixnefen.pi_iroom.PSiRoomParticipant;
import com.ixnefen.pi_iroom.PeerInfo;
import com.ixnefen.pi_iroom.window.UserWindow;
import com.ixnefen.pi_iroom.window.UserWindowUpdateListener;
import com.sensetime.STPreprocessor;
import com.sensetime.STPreviewConsumerFactory;
import com.sensetime.utils.FileUtils;
import com.sensetime.utils.STLicenseUtils;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.LivePlayerActivity;
import com.elvivio.boluojie.entity.Gpmsg;
import com.elvivio.boluojie.entity.LinkMicInfo;
import com.elvivio.boluojie.entity.LinkMicMessageInfo;
import com.elvivio.boluojie.entity.LinkMicPeerInfo;
import com.elvivio.boluojie.entity.LiveInfo;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.BaseModule;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.utils.CameraUtils;
import com.elvivio.boluojie.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import www.powersmarttv.com.ijkvideoview.IjkVideoView;

public class LinkMicController implements
        TranscoderCallbacks.PreviewCallback,
        TranscoderCallbacks.StatusCallback,
        PSiRoom.ParticipantCallback,
        UserWindowUpdateListener {
    /**
     * Room client built by initParticipant and used by every link-mode path. It stays null in
     * player mode until a switch into link mode.
     */
    private PSiRoomParticipant participant;
    /**
     * Taken from the participant in onPreviewSizeChanged, so it stays null until the preview has
     * started.
     */
    private Transcoder transcoder;
    private STPreprocessor preprocessor;
    /**
     * Both are created in attachToRoot, and only on JELLY_BEAN or later. When the factory is null,
     * configureRoom calls the configure overload without a preview consumer.
     */
    private STPreviewConsumerFactory previewConsumerFactory;
    //上麦信息
    private LinkMicMessageInfo linkMicMessage;
    /**
     * User list from the last updateLinkMicUsers call; reset clears it.
     */
    private List<LinkMicPeerInfo> linkMicUserList;
    /**
     * Built by configureRoom. updateLinkMicUsers and the message builders read its URL parameters,
     * so configureRoom must have run before them.
     */
    private PSiRoom.Config roomConfig;
    /**
     * After construction only switchMode changes it, and only as its final step.
     */
    private int mode = MODE_PLAYER;
    /**
     * Read from Prefs. When nothing is stored, both are 0 and the window positions computed from
     * them come out negative.
     */
    private int displayWidth;
    private int displayHeight;
    private int windowWidth;
    private int windowHeight;
    /**
     * Known peers in order: initParticipant puts the local creator with slot 0 first, then
     * addPeerInfo and updateLinkMicUsers append remote peers.
     */
    private List<PeerInfo> peerInfos = new ArrayList<>();
    /**
     * Remote peers only, passed whole to startPlayers. Each entry is the same object that was
     * added to peerInfos, so removePeer can drop it from both lists.
     */
    private List<PeerInfo> playerPeerInfos = new ArrayList<>();
    private Point firstWindowPos;
    private Point secondWindowPos;
    /**
     * Gpmsg stored under its link-mic uid by onLinkMicRequest and handleJoinResult, and dropped by
     * removePeer. showCloseDialog looks up the local user id here.
     */
    private Map<String, Gpmsg> gpmsgByUid;
    public static final int MODE_PLAYER = 2001;
    public static final int MODE_LINK_MIC = 2002;
    // role value handed to changeRole, toggled between 3 and 2
    private int role = 3;
    private Context context;
    /**
     * Set when handleJoinResult accepts a join; cleared by endLinkMic and reset.
     */
    private boolean linking = false;
    private IjkVideoView playerView;
    /**
     * Supplies the base push, link and enc URLs and the ndselect values read by initParticipant
     * and configureRoom.
     */
    private LinkMicPeerInfo localPeerInfo;
    /**
     * Filled from user_id in the constructor. It is the id string handed to PSiRoomParticipant and
     * the key showCloseDialog looks up.
     */
    private String roomIdString = "";
    private long roomId;
    private ViewGroup rootLayout;

    /**
     * In MODE_LINK_MIC, info and its live_info must be non-null because initParticipant reads
     * localPeerInfo at once. Nothing is added to a layout here; attachToRoot does that.
     */
    public LinkMicController(Context context, int mode, int user_id, long room_id, LinkMicInfo info) {
        this.mode = mode;
        this.context = context;
        roomIdString = "" + user_id;
        if (info != null && info.getLive_info() != null)
            roomId = info.getLive_info().getRoom_id();
        displayWidth = Prefs.getInt("display_width", 0);
        displayHeight = Prefs.getInt("display_height", 0);
        windowWidth = DensityUtils.dip2px(this.context, 122);
        windowHeight = DensityUtils.dip2px(this.context, 171);
        // Both small windows sit 8 dp from the right edge, and the first one's bottom is 75 dp
        // above the display bottom. For example, on a 1080x1920 display where dip2px gives 366 for
        // 122, 513 for 171, 24 for 8 and 225 for 75, the first window lands at (690, 1182).
        firstWindowPos = new Point(displayWidth - windowWidth - DensityUtils.dip2px(this.context, 8), displayHeight - DensityUtils.dip2px(this.context, 75) - windowHeight);
        // The second window is 180 dp above the first. Since 180 dp exceeds the 171 dp window
        // height, the two don't overlap. With 540 px for 180 dp in the example, it lands at (690,
        // 642).
        secondWindowPos = new Point(displayWidth - windowWidth - DensityUtils.dip2px(this.context, 8), displayHeight - DensityUtils.dip2px(this.context, 75) - windowHeight - DensityUtils.dip2px(this.context, 180));

        gpmsgByUid = new HashMap<>();
        if (info != null)
            localPeerInfo = info.getLive_info();//发布流信息

        switch (mode) {
            case MODE_PLAYER:
                playerView = new IjkVideoView(this.context);
                playerView.setParams(0, true);
                break;
            case MODE_LINK_MIC:
                initParticipant();
                break;
        }
    }

    /**
     * These three setters only act in player mode. They attach to the current playerView, and
     * switchMode builds a new view that starts without them.
     */
    public void setCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        if (playerView != null)
            playerView.setOnCompletionListener(listener);
    }


    public void setErrorListener(IMediaPlayer.OnErrorListener listener) {
        if (playerView != null) {
            playerView.setOnErrorListener(listener);
        }
    }

    public void setInfoListener(IMediaPlayer.OnInfoListener listener) {
        if (playerView != null) {
            playerView.setOnInfoListener(listener);
        }
    }

    /**
     * The preprocessor is destroyed in both modes. After that, player mode only stops playback,
     * while link mode drops the stored Gpmsgs and leaves the room.
     */
    public void release() {
        if (preprocessor != null) {
            preprocessor.onDestroy();
        }

        switch (mode) {
            case MODE_PLAYER:
                playerView.stopPlayback();
                break;
            case MODE_LINK_MIC:
                if (gpmsgByUid != null)
                    gpmsgByUid.clear();
                participant.leaveiRoom();
                break;
        }
    }

    /**
     * Chooses a branch by comparing the target mode from info with the current one. Every branch
     * that enters link mode rebuilds the participant from info's link_mic live_info and joins that
     * room. rootLayout must already be set by attachToRoot.
     */
    public void switchMode(LiveInfo info) {
        int md = MODE_PLAYER;
        if (info.is_link_mic()) {
            md = MODE_LINK_MIC;
        }
        // Player to player: the old view is stopped and removed, and a fresh view is added and
        // started on the new RTMP URL.
        if (md == mode && mode == MODE_PLAYER) {
            playerView.stopPlayback();
            playerView = null;
            rootLayout.removeAllViews();

            if (playerView == null) {
                playerView = new IjkVideoView(context);
                playerView.setParams(0, true);
            }
            if (rootLayout.indexOfChild(playerView) == -1) {
                rootLayout.addView(playerView);
            }
            ((LivePlayerActivity) context).isPlayerMode();

            playerView.setVideoPath(info.getRtmp());
            playerView.resume();
            playerView.start();
        } else if (md == mode && mode == MODE_LINK_MIC) {
            //上麦=》上麦
            reset();

            localPeerInfo = info.getLink_mic().getLive_info();//发布流信息

            roomId = info.getLink_mic().getLive_info().getRoom_id();

            initParticipant();
            configureRoom();
            participant.joiniRoom(roomId);
        } else {
            // Link to player: reset leaves the room and empties the layout before a player view is
            // added and started.
            if (md != mode && mode == MODE_LINK_MIC) {
                //上麦=》拉流
                reset();

                if (playerView == null) {
                    playerView = new IjkVideoView(context);
                    playerView.setParams(0, true);
                }
                if (rootLayout.indexOfChild(playerView) == -1) {
                    rootLayout.addView(playerView);
                }
                ((LivePlayerActivity) context).isPlayerMode();

                playerView.setVideoPath(info.getRtmp());
                playerView.resume();
                playerView.start();
            } else {
                //拉流=》上麦
                playerView.stopPlayback();
                playerView = null;
                rootLayout.removeAllViews();

                localPeerInfo = info.getLink_mic().getLive_info();//发布流信息

                roomId = info.getLink_mic().getLive_info().getRoom_id();

                // initParticipant must come before configureRoom, which calls
                // participant.configure. joiniRoom comes last, once the room is configured.
                initParticipant();
                configureRoom();
                participant.joiniRoom(roomId);
            }
        }
        // The role returns to 3 after every switch. mode is assigned only here, so the branches
        // above compare against the previous mode.
        role = 3;
        mode = md;
    }

    /**
     * Clears all link state, leaves the room and empties the root layout. It needs a participant,
     * so it is only called from link-mode paths.
     */
    public void reset() {
        linking = false;
        ((LivePlayerActivity) context).updateLinkMicState(0);
        peerInfos.clear();
        playerPeerInfos.clear();
        gpmsgByUid.clear();
        if (linkMicUserList != null)
            linkMicUserList.clear();
        participant.leaveiRoom();
        rootLayout.removeAllViews();
    }

    /**
     * Each URL is the base plus "/mlinkm/<roomId>?ndselect=3". For example, roomId 42 gives
     * "<base>/mlinkm/42?ndselect=3". localPeerInfo must be set before this runs.
     */
    private void initParticipant() {
        String creatorPushUrl = String.format("%s/mlinkm/%s?%s"
                , localPeerInfo.getPushUrl()
                , String.valueOf(roomId)
                , "ndselect=3");
        String creatorLinkUrl = String.format("%s/mlinkm/%s?%s"
                , localPeerInfo.getLinkUrl()
                , String.valueOf(roomId)
                , "ndselect=3");
        String creatorEncUrl = String.format("%s/mlinkm/%s?%s"
                , localPeerInfo.getEncUrl()
                , String.valueOf(roomId)
                , "ndselect=3");
        PeerInfo creatorPeerInfo = new PeerInfo(localPeerInfo.getUid()
                , 0, creatorPushUrl, creatorLinkUrl, creatorEncUrl);
        // The creator entry goes in before the participant is built, so it becomes index 0 of
        // peerInfos.
        peerInfos.add(creatorPeerInfo);

        participant = new PSiRoomParticipant(
                roomIdString,
                localPeerInfo.getUid(),
                3
                , JSON.toJSONString(creatorPeerInfo)
                , this
                , context
        );

    }

    /**
     * Must run after the constructor and before startPlayback. In link mode it calls
     * configureRoom, which needs this rootLayout for the layout config.
     */
    public void attachToRoot(ViewGroup rootLayout) {
        this.rootLayout = rootLayout;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            FileUtils.copyModelFiles(context);
            STLicenseUtils.checkLicense(context);
            previewConsumerFactory = new STPreviewConsumerFactory(context);
            preprocessor = (STPreprocessor) previewConsumerFactory.getPreprocessor();
        }
        switch (mode) {
            case MODE_PLAYER:
                rootLayout.addView(playerView);
                break;
            case MODE_LINK_MIC:
                configureRoom();
                break;
        }
    }

    /**
     * In link mode, joining works only after attachToRoot has configured the room.
     */
    public void startPlayback(String liveUrl) {
        switch (mode) {
            case MODE_PLAYER:
                playerView.setVideoPath(liveUrl);
                playerView.start();
                break;
            case MODE_LINK_MIC:
                participant.joiniRoom(roomId);
                break;
        }

    }

    private void configureRoom() {
        // Passes 2 only when the device has a front camera and no back camera; otherwise it passes
        // 1.
        int defaultCamera = !CameraUtils.hasBackCamera() && CameraUtils.hasFrontCamera() ? 2 : 1;

        final TranscoderConfig transcoderConfig = TranscoderConfig.builder()
                .orientation(1)
                .defaultCamera(defaultCamera)
                .previewWidth(1280)
                .previewHeight(720)
                .outputWidth(640)
                .outputHeight(360)
                .bitRate(600)
                .build();

        // Push and link parameters use push_ndselect and enc parameters use pull_ndselect. For
        // example, push_ndselect 5 makes pushSubUrlParam "ndselect=5", which updateLinkMicUsers
        // later appends to peer URLs.
        roomConfig = PSiRoom.Config.builder()
                .pushBaseUrl(localPeerInfo.getPushUrl())
                .linkBaseUrl(localPeerInfo.getLinkUrl())
                .encBaseUrl(localPeerInfo.getEncUrl())
                .pushMainUrlParam("ndselect=" + localPeerInfo.getPush_ndselect())//push main
                .pushSubUrlParam("ndselect=" + localPeerInfo.getPush_ndselect())//push sub
                .linkMainUrlParam("ndselect=" + localPeerInfo.getPush_ndselect())//link main
                .linkSubUrlParam("ndselect=" + localPeerInfo.getPush_ndselect())//link sub
                .encMainUrlParam("ndselect=" + localPeerInfo.getPull_ndselect())//enc main
                .encSubUrlParam("ndselect=" + localPeerInfo.getPull_ndselect())//enc sub
                .joinResponseTimeout(20)
                .joinConfirmTimeout(20)
                .pushDelayThreshold(1000)
                .creatorPushWarningTimeout(60)
                .creatorPushFailTimeout(60)
                .participantPushFailTimeout(30)
                .receiveFailTimeout(30)
                .stopPlayOnPause(false)
                .build();

        // The context is cast to Activity, so it must be one.
        PSiRoom.LayoutConfig layoutConfig = PSiRoom.LayoutConfig.builder()
                .activity((Activity) context)
                .rootLayout(rootLayout)
                .initWindows(createUserWindows())
                .userWindowUpdateListener(this)
                .build();

        if (previewConsumerFactory != null)
            participant.configure(roomConfig, transcoderConfig, layoutConfig, previewConsumerFactory, this);
        else
            participant.configure(roomConfig, transcoderConfig, layoutConfig, this);
    }

    @Override
    public void onLeftiRoom(int code) {

    }

    @Override
    public void onReceivePeerSuccess(String streamKey) {
        ((LivePlayerActivity) context).onLinkMicPeerReceived();
    }

    @Override
    public void onPeerLeft(String peerId) {

    }

    @Override
    public void onMessageOutput(String receiverUid, String message) {

    }

    @Override
    public void onError(int errorType, String errorMessage) {

    }

    /**
     * The transcoder is only read once the preview has a size. AEC is switched on, this class
     * listens for status events, and the hang-up overlay is offered for the local user id.
     */
    @Override
    public void onPreviewSizeChanged(int previewWidth, int previewHeight) {
        transcoder = participant.getTranscoder();
        participant.toggleAec(true);
        transcoder.addStatusCallback(this);
        showCloseDialog(roomIdString);
    }

    @Override
    public void onFatalError(int errorCode) {

    }

    @Override
    public void onStreamingEvent(int event) {
        switch (event) {
            default:
                return;
        }
    }

    @Override
    public void onCaptureStatusChanged(int oldStatus) {

    }

    @Override
    public void onNetworkStatusChanged(int badReason) {

    }

    @Override
    public void onWindowAdded(UserWindow userWindow) {

    }

    @Override
    public void onWindowRemoved(UserWindow userWindow) {

    }

    @Override
    public void onWindowMoved(UserWindow oldWindow, UserWindow newWindow) {

    }


    /**
     * Builds five windows. Index 0 is given 0, 0, -1, -1. Windows 1 and 3 share the first
     * position, and windows 2 and 4 share the second, all with the same small size.
     */
    public List<UserWindow> createUserWindows() {
        List<UserWindow> windows = new ArrayList<>();
        windows.add(new UserWindow(0, 0, -1, -1, 0));

        int firstWindowLeft = firstWindowPos.x;
        int firstWindowTop = firstWindowPos.y;

        int secondWindowLeft = secondWindowPos.x;
        int secondWindowTop = secondWindowPos.y;

        // The UserWindow constructor receives top before left.
        windows.add(new UserWindow(firstWindowTop, firstWindowLeft, windowWidth, windowHeight, 1));
        windows.add(new UserWindow(secondWindowTop, secondWindowLeft, windowWidth, windowHeight, 2));
        windows.add(new UserWindow(firstWindowTop, firstWindowLeft, windowWidth, windowHeight, 3));
        windows.add(new UserWindow(secondWindowTop, secondWindowLeft, windowWidth, windowHeight, 4));
        return windows;
    }

    /**
     * Flips between 3 and 2. handleJoinResult and endLinkMic act on value 2, so this must be
     * called before them when joining.
     */
    public void toggleRole() {
        role = role == 3 ? 2 : 3;
    }

    public void setLinkMicMessage(LinkMicMessageInfo linkMicMessage) {
        this.linkMicMessage = linkMicMessage;
    }

    public int getRole() {
        return role;
    }

    /**
     * Records the requesting peer and its Gpmsg, then feeds the participant a peer-joined message
     * as if it had come from the room. roomConfig must exist because the message builder reads it.
     */
    public void onLinkMicRequest(Gpmsg gpmsg) {
        addPeerInfo(gpmsg.getLinkMicPush());
        gpmsgByUid.put(gpmsg.getLinkMic().getUid(), gpmsg);

        String input = buildPeerJoinedMessage(gpmsg.getLinkMic().getUid()
                , roomId
                , gpmsg.getLinkMicPush().getSlot()
        );
        participant.onMessageInput(input);
    }

    /**
     * The peer is removed from the local lists before the participant is told that the peer left.
     */
    public void leaveLinkMic(Gpmsg gpmsg) {
        removePeer(gpmsg);
        String input = buildPeerLeftMessage(gpmsg.getLinkMic().getUid()
                , roomId
        );
        participant.onMessageInput(input);
    }

    public boolean isLinking() {
        return linking;
    }

    /**
     * Switches mode if needed and starts players for the users already on the mic.
     */
    public void updateLinkMicUsers(LiveInfo info) {
        // Computes the target mode first so that switchMode runs only on a change. The same-mode
        // branches of switchMode are therefore reached only through other callers.
        int md = info.is_link_mic() ? MODE_LINK_MIC : MODE_PLAYER;

        if (md != mode) {
            switchMode(info);
        }

        LinkMicInfo linkMicInfo = info.getLink_mic();
        if (info.is_link_mic() && linkMicInfo != null) {
            linkMicUserList = linkMicInfo.getUser_list();

            if (linkMicUserList != null) {
                //观众
                for (LinkMicPeerInfo linkMicPeerInfo : linkMicUserList) {
                    if (hasPlayerPeer(linkMicPeerInfo.getUid())) {
                        continue;
                    }
                    // Peer URLs use the peer's own slot. For example, slot 2, roomId 42 and param
                    // "ndselect=5" give "<pushUrl>/mlinks2_1/42?ndselect=5". roomConfig must
                    // already be built.
                    String linkPushUrl = String.format("%s/mlinks%d_1/%s?%s"
                            , linkMicPeerInfo.getPushUrl()
                            , linkMicPeerInfo.getSlot()
                            , String.valueOf(roomId)
                            , roomConfig.pushSubUrlParam());
                    String linkLinkUrl = String.format("%s/mlinks%d_1/%s?%s"
                            , linkMicPeerInfo.getLinkUrl()
                            , linkMicPeerInfo.getSlot()
                            , String.valueOf(roomId)
                            , roomConfig.linkSubUrlParam());
                    String linkEncUrl = String.format("%s/mlinks%d_1/%s?%s"
                            , linkMicPeerInfo.getEncUrl()
                            , linkMicPeerInfo.getSlot()
                            , String.valueOf(roomId)
                            , roomConfig.encSubUrlParam());

                    PeerInfo peerInfoAudience = new PeerInfo();
                    peerInfoAudience.setSlot(linkMicPeerInfo.getSlot());
                    peerInfoAudience.setUid(linkMicPeerInfo.getUid());
                    peerInfoAudience.setLinkUrl(linkLinkUrl);
                    peerInfoAudience.setPushUrl(linkPushUrl);
                    peerInfoAudience.setEncUrl(linkEncUrl);

                    // Entries are appended to what the lists already hold, and only reset() clears
                    // them. Users already listed are skipped on a second call, and startPlayers
                    // receives every accumulated entry.
                    playerPeerInfos.add(peerInfoAudience);
                    peerInfos.add(peerInfoAudience);
                }


                // This runs even when no new user was added, re-sending the full accumulated list.
                participant.startPlayers(JSON.toJSONString(playerPeerInfos));

            }
        }
    }


    /**
     * Compares by uid with equals, so every stored entry needs a non-null uid.
     */
    private boolean hasPlayerPeer(String uid) {
        for (PeerInfo peerInfo : playerPeerInfos) {
            if (peerInfo.getUid().equals(uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always clears the linking flag and the UI state. A left message is sent and the peer removed
     * only when the role is 2, and the role then returns to 3.
     */
    public void endLinkMic(Gpmsg gpmsg) {
        linking = false;
        ((LivePlayerActivity) context).updateLinkMicState(0);
        if (role == 2) {
            role = 3;
            String input = buildPeerLeftMessage(gpmsg.getLinkMic().getUid()
                    , roomId
            );
            participant.onMessageInput(input);
            removePeer(gpmsg);
        }
    }

    /**
     * Has no effect in player mode or before a participant exists.
     */
    public void notifyRoomDestroyed() {
        if (participant != null && mode == MODE_LINK_MIC) {
            String message = JSON.toJSONString(PSiRoomMessage.onRoomDestroyed(roomId));
            participant.onMessageInput(message);
        }
    }

    /**
     * Returns the removed peer's slot, or -1 when no entry matches. For example, with peers at
     * slots 0 and 2, removing the slot-2 uid returns 2. The Gpmsg is dropped from the map even
     * when no peer matches.
     */
    public int removePeer(Gpmsg gpmsg) {
        gpmsgByUid.remove(gpmsg.getLinkMic().getUid());
        int removeStream = -1;
        // Returning right after the removal ends the for-each loop, so the iterator never advances
        // over the modified list.
        for (PeerInfo peerInfo : peerInfos) {
            if (peerInfo.getUid().equals(gpmsg.getLinkMic().getUid())) {
                peerInfos.remove(peerInfo);
                playerPeerInfos.remove(peerInfo);
                removeStream = peerInfo.getSlot();
                return removeStream;
            }
        }
        return removeStream;
    }


    /**
     * acceptJoinRequest gets an empty peer list and is used only to derive the joining peer's info
     * for the given slot. That info is wrapped in onPeerJoined and serialized with fastjson.
     */
    public String buildPeerJoinedMessage(String peerId, long room, int slot) {
        return JSON.toJSONString(PSiRoomMessage.onPeerJoined(room,
                PSiRoomMessage.acceptJoinRequest(room, peerId, slot, roomConfig, Collections.emptyList()).getPeerInfo()));
    }

    public String buildPeerLeftMessage(String peerId, long room) {
        return JSON.toJSONString(PSiRoomMessage.onPeerLeft(room, peerId));
    }

    /**
     * joined = true 上麦 ，false 下麦
     */
    public void handleJoinResult(Gpmsg gpmsg, boolean joined, int position) {
        // On success, a role of 2 sends an accept message carrying every entry of peerInfos,
        // creator included, and any other role sends an empty string. The peer and its Gpmsg are
        // then recorded. A refusal only moves role 2 back to 3.
        if (joined) {
            linking = true;
            participant.changeRole(role
                    , role == 2 ? JSON.toJSONString(PSiRoomMessage.acceptJoinRequest(roomId, roomIdString
                            , gpmsg.getLinkMicPush().getSlot(), roomConfig, peerInfos)) : ""
            );
            ((BaseActivity) context).showCustomToast("连麦正在接通中...");
            if (role == 2) {
                participant.toggleAec(true);
            }

            addPeerInfo(gpmsg.getLinkMicPush());
            gpmsgByUid.put(gpmsg.getLinkMic().getUid(), gpmsg);
            ((LivePlayerActivity) context).onLinkMicConnected(gpmsg, position);
        } else {
            if (role == 2) {
                role = 3;
            }
        }
    }

    // Serializes the peers between the first and the last entry
    private @NonNull
    String serializeSubPeers() {
        // Copies indices 1 to size-2. For example, 4 entries give indices 1 and 2, and 2 or fewer
        // entries give "[]".
        List<PeerInfo> list = new ArrayList<>();
        for (int i = 1; i < peerInfos.size() - 1; i++) {
            list.add(peerInfos.get(i));
        }
        return JSON.toJSONString(list);
    }

    /**
     * Adds the same new object to both lists. Unlike updateLinkMicUsers, it does not skip a uid
     * already present.
     */
    public void addPeerInfo(LinkMicPeerInfo linkMicPeerInfo) {
        PeerInfo peerInfo = new PeerInfo();
        peerInfo.setEncUrl(linkMicPeerInfo.getEncUrl());
        peerInfo.setLinkUrl(linkMicPeerInfo.getLinkUrl());
        peerInfo.setPushUrl(linkMicPeerInfo.getPushUrl());
        peerInfo.setUid(linkMicPeerInfo.getUid());
        peerInfo.setSlot(linkMicPeerInfo.getSlot());
        peerInfos.add(peerInfo);
        playerPeerInfos.add(peerInfo);
    }

    /**
     * The list must not be empty; remove(-1) on an empty ArrayList throws
     * IndexOutOfBoundsException.
     */
    public void removeLastPeer() {
        peerInfos.remove(peerInfos.size() - 1);
    }

    /**
     * Returns the stored message id only when the role is 2 and a message has been set; otherwise
     * it returns -1.
     */
    public int getLinkMicMessageId(String uid) {
        int messageId = role == 2
                && linkMicMessage != null
                ? linkMicMessage.getId() : -1;
        return messageId;
    }

    /**
     * Each used window is tested with a 20 px margin on every side, using the shared window size.
     * For example, a window at left 690 and top 1182 with size 366x513 accepts x from 670 to 1076
     * and y from 1162 to 1715.
     */
    public boolean isTouchInWindow(float x, float y) {
        if (mode == MODE_LINK_MIC && participant != null) {
            for (UserWindow userWindow : participant.getUsedUserWindows()) {
                if (x >= userWindow.getLeft() - 20 && x <= userWindow.getLeft() + windowWidth + 20
                        && y >= userWindow.getTop() - 20 && y <= userWindow.getTop() + windowHeight + 20) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Resume and pause reach the participant only in link mode; player mode only forwards them to
     * the preprocessor.
     */
    public void resumeRoom() {
        if (preprocessor != null) {
            preprocessor.onActivityResume();
        }

        switch (mode) {
            case MODE_LINK_MIC:
                participant.onResume();
                break;
        }
    }

    public void pauseRoom() {
        if (preprocessor != null) {
            preprocessor.onActivityPause();
        }

        switch (mode) {
            case MODE_LINK_MIC:
                participant.onPause();
                break;
        }
    }

    /**
     * The overlay appears only when a Gpmsg is stored under userId, and only if the transcoder
     * exists. It is added into the transcoder's view container. The exit button opens the confirm
     * row, the confirm button sends the hang-up request, and the cancel button closes the row
     * again.
     */
    private void showCloseDialog(String userId) {
        LinearLayout linearClose;
        ImageView ivExit, ivSure, ivNo;
        if (gpmsgByUid.get(userId) != null) {
            final Gpmsg gpmsg = gpmsgByUid.get(userId);
            View view = LayoutInflater.from(context).inflate(R.layout.layout_link_mic_close, null);

            ivExit = (ImageView) view.findViewById(R.id.iv_exit);
            ivSure = (ImageView) view.findViewById(R.id.iv_sure);
            ivNo = (ImageView) view.findViewById(R.id.iv_no);
            linearClose = (LinearLayout) view.findViewById(R.id.linear_close);
            linearClose.setVisibility(View.GONE);
            ivExit.setVisibility(View.VISIBLE);

            // The container's current left and top are read first and re-applied as margins with a
            // fixed 122x171 dp size, so the container keeps its place while the overlay changes.
            ivExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (participant.getTranscoder() != null) {
                        int[] position = new int[]{participant.getTranscoder().getViewContainer().getLeft(),
                                participant.getTranscoder().getViewContainer().getTop()};
                        ivExit.setVisibility(View.GONE);
                        linearClose.setVisibility(View.VISIBLE);

                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtils.dip2px(context, 122), DensityUtils.dip2px(context, 171));
                        params.setMargins(position[0], position[1], 0, 0);
                        participant.getTranscoder().getViewContainer().setLayoutParams(params);
                    }
                }
            });
            // The request runs on the io scheduler, and its result arrives on the main thread,
            // where the toast and endLinkMic update views.
            ivSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // endLinkMic runs only when the server result passes isCorrectRet; on an error
                    // a toast says so and nothing else changes.
                    RetrofitNetwork.retrofitAPI.create(API.LiveApi.class)
                            .linkMicUserHangup(gpmsg.getLinkMic().getId(), gpmsg.getLinkMic().getLive_uid())
                            .subscribeOn(rx.schedulers.Schedulers.io())
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new rx.Subscriber() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    ((BaseActivity) context).showCustomToast("挂断失败，请重试");
                                }

                                @Override
                                public void onNext(Object o) {
                                    handleHangupResult((BaseModule) o);
                                }

                                public void handleHangupResult(BaseModule resultModel) {
                                    if (((BaseActivity) context).isCorrectRet(resultModel)) {
                                        endLinkMic(gpmsg);
                                    }
                                }
                            });
                }
            });
            // Reverses the exit click, hiding the confirm row and showing the exit button, with
            // the same position-preserving layout params.
            ivNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (participant.getTranscoder() != null) {
                        int[] position = new int[]{participant.getTranscoder().getViewContainer().getLeft(),
                                participant.getTranscoder().getViewContainer().getTop()};
                        linearClose.setVisibility(View.GONE);
                        ivExit.setVisibility(View.VISIBLE);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtils.dip2px(context, 122), DensityUtils.dip2px(context, 171));
                        params.setMargins(position[0], position[1], 0, 0);
                        participant.getTranscoder().getViewContainer().setLayoutParams(params);
                    }
                }
            });

            // Without a transcoder the inflated view is never attached.
            if (participant.getTranscoder() != null) {
                participant.getTranscoder().getViewContainer().addView(view);
            }
        }
    }

    /**
     * Window clicks trigger no action in this class.
     */
    @Override
    public void onUserWindowClicked(View view, String peerId) {
    }

}
