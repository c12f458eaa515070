/*
 * Runs an Android live-broadcast screen in one of two modes. MODE_TRANSCODER publishes the camera
 * through a Transcoder. MODE_ROOM creates a PSiRoom as its creator and places link-mic
 * participants in small video windows over the main one. The hosting Activity builds the
 * controller, calls setup with its layouts and then start, forwards its pause and resume, and
 * calls stopSession and release at the end. Incoming and outgoing link-mic requests appear as
 * pending views in windowContainer, kept by uid in linkViews with their messages in linkMessages.
 * Server agree, receive and hangup calls go through Retrofit and RxJava, and accepted users get a
 * room window at topPoint or bottomPoint chosen by an overlap test. Transcoder and room callbacks
 * update this shared state, and the suppressKick flag marks kicks that the controller starts
 * itself.
 */
package com.elvivio.boluojie.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.TranscoderCallbacks;
import com.ixnefen.libp31.TranscoderConfig;
import com.ixnefen.libp31.consumer.MediaCodecConsumerFactory;
import com.ixnefen.libp31.consumer.PreviewConsumerFactory;
import com.ixnefen.libp31.producer.CameraProducerFactory;
import com.ixnefen.pi_iroom.PSiRoom;
import com.ixnefen.pi_iroom.PSiRoomCreator;
import com.ixnefen.pi_iroom.PSiRoomMessage;
import com.ixnefen.pi_iroom.window.UserWindow;
import com.ixnefen.pi_iroom.window.UserWindowUpdateListener;
import com.sensetime.STPreprocessor;
import com.sensetime.STPreviewConsumerFactory;
import com.sensetime.utils.FileUtils;
import com.sensetime.utils.STLicenseUtils;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.LivePublishActivity;
import com.elvivio.boluojie.entity.Gpmsg;
import com.elvivio.boluojie.entity.LinkMicInfo;
import com.elvivio.boluojie.entity.LinkMicMessageInfo;
import com.elvivio.boluojie.entity.LinkMicPeerInfo;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.BaseModule;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.utils.CameraUtils;
import com.elvivio.boluojie.utils.ClickUtils;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.widget.LinkMicActionDialog2;
import com.elvivio.boluojie.widget.LiveCameraSettingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Subscription;

/**
 * One instance serves as the preview and status callback for the Transcoder and as the creator and
 * window callback for the PSiRoomCreator, so the callback methods below read and change the same
 * fields as the public methods.
 */
public class LinkMicLiveController implements TranscoderCallbacks.PreviewCallback, TranscoderCallbacks.StatusCallback,
        PSiRoom.CreatorCallback, UserWindowUpdateListener {

    /* --- Constants --- */
    public static final int MODE_TRANSCODER = 0;
    /**
     * setup builds a Transcoder for mode 0 and a PSiRoomCreator for mode 1, and most methods
     * branch on mode to pick whichever exists.
     */
    public static final int MODE_ROOM = 1;
    public static final String PUBLISH_URL_FORMAT = "http://push.live.example:7788/publish/trans/%s";
    public static final String LIVE_PUSH_URL_FORMAT = "pzsp://push.live.example:7788/live/ld/trans/%s";
    public static final String PLAY_URL_FORMAT = "pzsp://flv.live.example:8000/live/ld/trans/%s";
    private static final int MAX_LINK_WINDOWS = 5;
    /* --- Members --- */
    private Context context;
    /**
     * The caller supplies both the handler and the task. The task is posted 1000 ms after
     * streaming starts or the camera switches, and stopSession removes it.
     */
    private Handler handler;
    private Runnable streamCheckTask;
    private ViewGroup rootLayout;

    /**
     * Holds 1 or 2, the values handed to the transcoder's camera switch; setup seeds it from the
     * built config.
     */
    private int cameraFacing;
    private boolean beautyEnabled = true;
    private Transcoder transcoder;
    private PSiRoomCreator roomCreator;
    private ViewGroup windowContainer;
    /**
     * True from startPublish, or from the first room preview callback, until stopSession. It gates
     * pause and resume in MODE_ROOM, keeps onPreviewSizeChanged from starting the push twice, and
     * is what isStreaming reports.
     */
    private boolean streaming;
    /**
     * Set by stopSession or by oniRoomDestroyed, whichever comes first, so destroyiRoom is not
     * called a second time.
     */
    private boolean roomDestroyed = false;
    private boolean torchOn;
    private int mode = MODE_TRANSCODER;
    private int roomIndex = 0;
    private long roomId;
    private PSiRoom.Config roomConfig;
    /**
     * Set once createiRoom has been called in joinRoom; stopSession only destroys a room when this
     * is true.
     */
    private boolean roomJoined = false;
    private int spareCounter = 0;
    /**
     * Keeps the SDP string that acceptNewParticipant returned for each accepted uid.
     */
    private Map<String, String> participantSdps = new HashMap<>();

    /**
     * The single outgoing-call countdown. showCallingWindow unsubscribes any earlier one before
     * starting a new one, and every view removal calls cancelTimer regardless of which uid the
     * view belongs to.
     */
    private Subscription timerSubscription;
    /**
     * Pending link-mic views keyed by uid. linkMessages holds the Gpmsg carrying each uid's link
     * id and type for server calls. Both maps are created in joinRoom.
     */
    private Map<String, View> linkViews;
    private Map<String, Gpmsg> linkMessages;
    /**
     * Goes up in onWindowAdded and down in onWindowRemoved.
     */
    private int windowCount = 0;

    /**
     * Pixel size of a 122 x 171 dp window, the same size that pending views and player overlays
     * are laid out with.
     */
    private int windowWidth;
    private int windowHeight;
    /**
     * Read from preferences with 0 as the fallback. If both are 0, the slot points computed below
     * come out negative, for example x = -122 - 8 = -130 at density 1.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * The two slots for small windows along the right edge. bottomPoint has the smaller y, so it
     * sits 180 dp higher on screen than topPoint.
     */
    private Point topPoint;
    private Point bottomPoint;

    /**
     * True only while this class itself confirms or kicks a participant. onPeerLeft skips its
     * hangup request while the flag is set, so a departure that the room reports during such a
     * call does not send a second hangup.
     */
    private boolean suppressKick = false;

    /* 美颜 */
    private STPreviewConsumerFactory beautyConsumerFactory;
    /**
     * Taken from beautyConsumerFactory. Both stay null when beauty is off, and every
     * beauty-related method checks for null before using them.
     */
    private STPreprocessor beautyPreprocessor;
    /**
     * The last sticker path given with index 1, which restoreSticker applies again.
     */
    private String currentSticker;

    /**
     * Built in setup and reused by joinRoom, so setup has to run before a room can be joined.
     */
    private TranscoderConfig transcoderConfig;

    /* --- Public methods --- */

    public LinkMicLiveController(Context context, Handler handler, Runnable streamCheckTask, int mode, int roomIndex) {
        // Only stores its arguments and derives sizes and slots. Nothing is created for either
        // mode until setup is called.
        this.mode = mode;
        this.context = context;
        this.streamCheckTask = streamCheckTask;
        this.handler = handler;
        this.roomIndex = roomIndex;

        screenWidth = Prefs.getInt("display_width", 0);
        screenHeight = Prefs.getInt("display_height", 0);
        windowWidth = DensityUtils.dpToPx(context, 122);
        windowHeight = DensityUtils.dpToPx(context, 171);

        // Both slots are 8 dp in from the right edge and 75 dp plus one window height above the
        // bottom, and bottomPoint is a further 180 dp up. Example at density 1 on a 720 x 1280
        // screen: topPoint is (720-122-8, 1280-75-171) = (590, 1034), and bottomPoint is (590,
        // 854).
        topPoint = new Point(screenWidth - windowWidth - DensityUtils.dpToPx(context, 8),
                screenHeight - DensityUtils.dpToPx(context, 75) - windowHeight);
        bottomPoint = new Point(screenWidth - windowWidth - DensityUtils.dpToPx(context, 8),
                screenHeight - DensityUtils.dpToPx(context, 75) - windowHeight - DensityUtils.dpToPx(context, 180));

        // Beauty needs API 16 or later and the setting_beauty preference, which defaults to true.
        // createTranscoder and joinRoom test the same condition before passing
        // beautyConsumerFactory, which is only created here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Prefs.getBoolean("setting_beauty", true)) {
            FileUtils.copyModelFiles(context);
            STLicenseUtils.checkLicense(context);
            beautyConsumerFactory = new STPreviewConsumerFactory(context);
            beautyPreprocessor = (STPreprocessor) beautyConsumerFactory.getPreprocessor();
        }

        switch (mode) {
            default:
                break;
        }
    }

    public void setup(ViewGroup rootLayout, ViewGroup windowContainer, int cameraFacing) {
        this.rootLayout = rootLayout;
        this.windowContainer = windowContainer;
        // Camera 1 is used unless hasBackCamera is false and hasFrontCamera is true, in which case
        // camera 2 is used.
        int cameraFace = 1;
        if (!CameraUtils.hasBackCamera() && CameraUtils.hasFrontCamera()) {
            cameraFace = 2;
        }
        // The preview is captured at 1280 x 720 and output at 640 x 360 with a bit rate of 600;
        // both modes share this config.
        transcoderConfig = TranscoderConfig
                .builder()
                .orientation(1)
                .defaultCamera(cameraFace)
                .previewWidth(1280).previewHeight(720)
                .outputWidth(640).outputHeight(360)
                .bitRate(600)
                .build();
        this.cameraFacing = transcoderConfig.defaultCamera();
        switch (mode) {
            case MODE_TRANSCODER:
                // Callbacks are registered only if a transcoder was returned, so this instance
                // then gets its preview and status events.
                transcoder = createTranscoder(this.rootLayout, transcoderConfig);
                if (null != transcoder) {
                    transcoder.addStatusCallback(this);
                    transcoder.addPreviewCallback(this);
                }
                break;
            case MODE_ROOM:
                // The creator gets roomIndex as a string and this instance as its callback. The
                // room itself is configured and created later, in joinRoom.
                roomCreator = new PSiRoomCreator("" + roomIndex, this);
                break;
        }
    }

    /**
     * Replaces mode. startPublish needs the transcoder, which setup creates only in
     * MODE_TRANSCODER, and joinRoom needs the roomCreator, which setup creates only in MODE_ROOM.
     * A room is joined only when roomInfo and its live info are both present; otherwise this call
     * does nothing.
     */
    public void start(int mode, String url, LinkMicInfo roomInfo) {
        this.mode = mode;
        switch (mode) {
            case MODE_TRANSCODER:
                startPublish(url);
                break;
            case MODE_ROOM:
                if (null != roomInfo && null != roomInfo.getLive_info()) {
                    joinRoom(roomInfo);
                }
                break;
        }
    }

    /**
     * Both beauty setters do nothing when beauty was off at construction.
     */
    public void initBeauty(int[] param) {
        if (null != beautyPreprocessor) {
            beautyPreprocessor.onBeautyDataInit(param);
        }
    }

    public void setBeautyParam(int type, float param) {
        if (null != beautyPreprocessor) {
            beautyPreprocessor.setBeautifyParam(type, param);
        }
    }

    public Transcoder getTranscoder() {
        return transcoder;
    }

    /**
     * Counts used room windows plus pending views in windowContainer. For example, one used window
     * and one pending view make 2, so another may be added, while 3 is refused. Needs roomCreator,
     * so it works only after setup in MODE_ROOM.
     */
    public boolean canAddWindow() {
        int size = roomCreator.getUsedUserWindows().size();
        return size + windowContainer.getChildCount() < 3;
    }

    /**
     * linkViews and linkMessages are created here. Until joinRoom has run, the link-mic methods
     * that read them without a null check will throw, and only release guards against them being
     * null.
     */
    public void joinRoom(LinkMicInfo roomInfo) {
        LinkMicPeerInfo peerInfo = roomInfo.getLive_info();
        // The room id is reused later for createiRoom, destroyiRoom and the peer-exit messages
        // built in handlePeerExit.
        roomId = peerInfo.getRoom_id();
        linkViews = new HashMap<>();
        linkMessages = new HashMap<>();
        // Push and link URLs carry the push ndselect value in both their main and sub parameters,
        // while the enc URLs carry the pull value.
        roomConfig = PSiRoom.Config.builder()
                .pushBaseUrl(peerInfo.getPushUrl())            // 推流 URL
                .linkBaseUrl(peerInfo.getLinkUrl())            // 连麦 URL
                .encBaseUrl(peerInfo.getEncUrl())
                .pushMainUrlParam("ndselect=" + peerInfo.getPush_ndselect())
                .pushSubUrlParam("ndselect=" + peerInfo.getPush_ndselect())
                .linkMainUrlParam("ndselect=" + peerInfo.getPush_ndselect())
                .linkSubUrlParam("ndselect=" + peerInfo.getPush_ndselect())
                .encMainUrlParam("ndselect=" + peerInfo.getPull_ndselect())
                .encSubUrlParam("ndselect=" + peerInfo.getPull_ndselect())
                .joinResponseTimeout(20)
                .joinConfirmTimeout(20)
                .pushDelayThreshold(1000)
                .creatorPushWarningTimeout(60)
                .creatorPushFailTimeout(60)
                .participantPushFailTimeout(30)
                .receiveFailTimeout(30)
                .stopPlayOnPause(false)
                .build();

        // Recomputed with the same dp values as in the constructor, so it matches the default
        // windows built next from topPoint and bottomPoint.
        windowWidth = DensityUtils.dpToPx(context, 122);
        windowHeight = DensityUtils.dpToPx(context, 171);

        // The room lays out its video windows inside rootLayout, starting from the five default
        // windows, and reports later changes through the UserWindowUpdateListener methods of this
        // class.
        PSiRoom.LayoutConfig layoutConfig = PSiRoom.LayoutConfig.builder()
                .activity(((Activity) context))
                .rootLayout(rootLayout)
                .initWindows(createDefaultWindows())
                .userWindowUpdateListener(this)
                .build();
        // The same beauty condition as in the constructor, so beautyConsumerFactory is passed only
        // when it was created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Prefs.getBoolean("setting_beauty", true)) {
            roomCreator.configure(roomConfig, transcoderConfig, layoutConfig, beautyConsumerFactory, this);
        } else {
            roomCreator.configure(roomConfig, transcoderConfig, layoutConfig, this);
        }
        // The room is created, then marked as joined so stopSession can destroy it, and then
        // resumed.
        roomCreator.createiRoom(roomId);
        roomJoined = true;
        roomCreator.onResume();
    }

    /**
     * Requires the transcoder from a MODE_TRANSCODER setup. The stream check runs once, 1000 ms
     * later, on the caller's handler.
     */
    public void startPublish(String url) {
        transcoder.startStreaming(url);
        streaming = true;
        handler.postDelayed(streamCheckTask, 1000);
    }

    /**
     * In MODE_ROOM the creator is resumed only once streaming has begun, since joinRoom already
     * calls onResume itself. In MODE_TRANSCODER the transcoder is started again.
     */
    public void resumeStream() {
        if (null != beautyPreprocessor) {
            beautyPreprocessor.onActivityResume();
        }
        switch (mode) {
            case MODE_ROOM:
                if (null != roomCreator) {
                    if (streaming) {
                        roomCreator.onResume();
                    }
                }
                break;
            case MODE_TRANSCODER:
                if (null != transcoder) {
                    transcoder.start();
                }
                break;
        }
    }

    /**
     * Mirrors resumeStream: in MODE_ROOM the creator is paused only while streaming, and in
     * MODE_TRANSCODER the transcoder is stopped.
     */
    public void pauseStream() {
        if (null != beautyPreprocessor) {
            beautyPreprocessor.onActivityPause();
        }
        switch (mode) {
            case MODE_ROOM:
                if (null != roomCreator) {
                    if (streaming) {
                        roomCreator.onPause();
                    }
                }
                break;
            case MODE_TRANSCODER:
                if (null != transcoder) {
                    transcoder.stop();
                }
                break;
        }
    }

    /**
     * Both modes finish the hosting activity in the same way; context has to be an Activity.
     */
    public void finishActivity() {
        switch (mode) {
            case MODE_TRANSCODER:
                ((Activity) context).finish();
                break;
            case MODE_ROOM:
                ((Activity) context).finish();
                break;
        }
    }

    /**
     * Clears the link maps, which stay null until joinRoom, stops the countdown and removes every
     * pending view. The Transcoder is destroyed only in MODE_TRANSCODER. In MODE_ROOM nothing more
     * is released here; the room is torn down by stopSession.
     */
    public void release() {
        if (null != linkViews) {
            linkViews.clear();
        }
        if (null != linkMessages) {
            linkMessages.clear();
        }
        cancelTimer();
        windowContainer.removeAllViews();
        if (null != beautyPreprocessor) {
            beautyPreprocessor.onDestroy();
        }
        switch (mode) {
            case MODE_ROOM:
                break;
            case MODE_TRANSCODER:
                if (null != transcoder) {
                    transcoder.destroy();
                }
                break;
        }
    }

    /**
     * Picks the slot for the next window from the number of pending views plus used room windows.
     * With 1, it returns topPoint and sets layout mode 0. With 2, it returns the slot that
     * overlaps the existing second window less, with mode 1. With any other count it returns null
     * and leaves the mode unchanged, and callers then skip adding their view.
     */
    public Point findFreePosition() {
        Point point = null;
        if (windowContainer.getChildCount() + roomCreator.getUsedUserWindows().size() == 1) {
            point = topPoint;
            setLayoutMode(0);
        } else if (windowContainer.getChildCount() + roomCreator.getUsedUserWindows().size() == 2) {
            setLayoutMode(1);
            int left = 0;
            int top = 0;
            // With one pending view, its position is read from the margins it was added with.
            // Otherwise, when the room has two windows, it is read from the second window's left
            // and top.
            if (windowContainer.getChildCount() == 1) {
                // the margins it was added with: a view added in this same pass is not laid out yet (left 0)
                left = ((FrameLayout.LayoutParams) windowContainer.getChildAt(0).getLayoutParams()).leftMargin;
                top = ((FrameLayout.LayoutParams) windowContainer.getChildAt(0).getLayoutParams()).topMargin;
            } else if (roomCreator.getUsedUserWindows().size() == 2) {
                left = roomCreator.getUsedUserWindows().get(1).getLeft();
                top = roomCreator.getUsedUserWindows().get(1).getTop();
            }
            // 已有窗口与topPoint位置的重叠宽高
            int ew = Math.min(topPoint.x, left) + windowWidth - Math.max(topPoint.x, left);
            int eh = Math.min(topPoint.y, top) + windowHeight - Math.max(topPoint.y, top);

            int areaE = (ew < 0 || eh < 0) ? -1 : ew * eh;

            // 已有窗口与bottomPoint位置的重叠宽高
            int fw = Math.min(bottomPoint.x, left) + windowWidth - Math.max(bottomPoint.x, left);
            int fh = Math.min(bottomPoint.y, top) + windowHeight - Math.max(bottomPoint.y, top);

            int areaF = (fw < 0 || fh < 0) ? -1 : fw * fh;
            // Ties, including both areas being -1, fall to topPoint.
            if (areaE > areaF) {
                point = bottomPoint;
            } else {
                point = topPoint;
            }
        }
        return point;
    }

    //	======================== Link Mic =========================
    public void showLinkRequestWindow(final Gpmsg item) {
        // Shows or refreshes the incoming request view for the sender's uid. An existing view in
        // linkViews is reused, so a repeated request updates that view instead of adding a second
        // one. Requires the maps that joinRoom creates.
        final View container;
        if (linkViews.get(item.getLinkMic().getUid()) == null) {
            container = LayoutInflater.from(context).inflate(R.layout.layout_link_mic_accept, null);
        } else {
            container = linkViews.get(item.getLinkMic().getUid());
        }
        TextView text_title = (TextView) container.findViewById(R.id.tv_nickname);
        TextView tv_text = (TextView) container.findViewById(R.id.tv_text);
        ImageView iv_avatar = (ImageView) container.findViewById(R.id.iv_avatar);
        ImageView iv_close = (ImageView) container.findViewById(R.id.iv_close);
        ImageView iv_link = (ImageView) container.findViewById(R.id.iv_link);

        com.bumptech.glide.Glide.with(context).load(item.getAvatar())
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)}).into(iv_avatar);
        text_title.setText(item.getNickName());
        iv_link.setVisibility(View.VISIBLE);
        tv_text.setText("请求与你连线");

        // Before acceptance, closing asks for confirmation, refuses through the activity, and then
        // drops the view and both map entries. The view is only removed if it is actually in the
        // container.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LinkMicActionDialog2(context).done()
                        .setActionName("挂断连麦申请")
                        .setAvatar(item.getAvatar())
                        .setActionText("确定挂断" + item.getNickName() + "连麦申请?")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((LivePublishActivity)context).refuseLinkMic(item.getLinkMic().getId(), item.getLinkMic().getUid());
                                if (windowContainer.indexOfChild(container) != -1) {
                                    cancelTimer();
                                    windowContainer.removeView(container);
                                    rearrangeWindows();
                                }
                                // Both entries go even when the view was never added, for example
                                // when no free slot was found.
                                linkViews.remove(item.getLinkMic().getUid());
                                linkMessages.remove(item.getLinkMic().getUid());
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }
        });
        // Accepting hides the link button, reports state 1 to the activity and swaps the close
        // action. After acceptance, closing removes the view and entries first and then confirms
        // and kicks the uid in the room.
        iv_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (windowContainer.indexOfChild(container) != -1) {
                            windowContainer.removeView(container);
                            rearrangeWindows();
                        }
                        linkMessages.remove(item.getLinkMic().getUid());
                        linkViews.remove(item.getLinkMic().getUid());
                        // The entries are already gone and suppressKick is set, so onPeerLeft
                        // sends no hangup for this kick.
                        suppressKick = true;
                        roomCreator.onParticipantConfirmResult(item.getLinkMic().getUid(), true);
                        roomCreator.kickoutParticipant(item.getLinkMic().getUid());
                        suppressKick = false;
                    }
                });
                ((LivePublishActivity)context).onLinkMicStateChanged(item.getLinkMic().getId(), item.getLinkMic().getUid(), 1);
            }
        });

        // findFreePosition runs three times here. Each call repeats the count and the
        // setLayoutMode call and returns the same point, since nothing changes in between. When it
        // returns null, the view is neither added nor recorded.
        if (findFreePosition() != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    DensityUtils.dpToPx(context, 122),
                    DensityUtils.dpToPx(context, 171));
            layoutParams.setMargins(findFreePosition().x, findFreePosition().y, 0, 0);
            if (windowContainer.indexOfChild(container) == -1) {
                windowContainer.addView(container, layoutParams);
            }
            linkViews.put(item.getLinkMic().getUid(), container);
            linkMessages.put(item.getLinkMic().getUid(), item);
        }
    }

    /**
     * The connecting view is shown first. The wrapping Gpmsg is recorded afterwards, so that the
     * view's close button, which reads linkMessages when clicked, finds the link id to hang up.
     */
    public void acceptLinkMic(LinkMicMessageInfo message) {
        showConnectingWindow(message);
        Gpmsg gpmsg = new Gpmsg();
        gpmsg.setLinkMic(message);
        linkMessages.put(message.getUid(), gpmsg);
    }

    /**
     * Shows the connecting state for a uid, reusing its view if one exists, with the link button
     * hidden.
     */
    public void showConnectingWindow(final LinkMicMessageInfo message) {
        final View container;
        if (linkViews.get(message.getUid()) == null) {
            container = LayoutInflater.from(context).inflate(R.layout.layout_link_mic_accept, null);
        } else {
            container = linkViews.get(message.getUid());
        }
        TextView text_title = (TextView) container.findViewById(R.id.tv_nickname);
        TextView tv_text = (TextView) container.findViewById(R.id.tv_text);
        ImageView iv_avatar = (ImageView) container.findViewById(R.id.iv_avatar);
        ImageView iv_close = (ImageView) container.findViewById(R.id.iv_close);
        ImageView iv_link = (ImageView) container.findViewById(R.id.iv_link);

        com.bumptech.glide.Glide.with(context).load(message.getUser().getAvatar())
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)}).into(iv_avatar);
        text_title.setText(message.getUser().getNickname());
        tv_text.setText("连线中...");
        iv_link.setVisibility(View.GONE);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button only sends a hangup when this uid has a linkMessages entry.
                // Local cleanup waits for a successful response, and on error a toast says so.
                if (null != linkMessages.get(message.getUid())) {
                    LinkMicMessageInfo messageInfo = linkMessages.get(message.getUid()).getLinkMic();
                    RetrofitNetwork.retrofitAPI.create(API.LiveApi.class).linkMicLiveHangup(messageInfo.getId(),
                            messageInfo.getUid())
                            .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new rx.Subscriber<BaseModule>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    ((BaseActivity) context).showCustomToast("挂断失败，请重试");
                                }

                                @Override
                                public void onNext(BaseModule bmModle) {
                                    onAgreeResponse(bmModle);
                                }

                                // On an accepted response, the view is removed first so
                                // rearrangeWindows counts without it. The uid is then confirmed
                                // before being kicked, the same order kickPeer uses.
                                private void onAgreeResponse(BaseModule bmModle) {
                                    if (((BaseActivity) context).isCorrectRet(bmModle)) {
                                        if (windowContainer.indexOfChild(container) != -1) {
                                            windowContainer.removeView(container);
                                            rearrangeWindows();
                                        }
                                        linkMessages.remove(message.getUid());
                                        linkViews.remove(message.getUid());
                                        suppressKick = true;
                                        roomCreator.onParticipantConfirmResult(message.getUid(), true);
                                        roomCreator.kickoutParticipant(message.getUid());
                                        suppressKick = false;
                                    }
                                }
                            });
                }
            }
        });
        if (findFreePosition() != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    DensityUtils.dpToPx(context, 122),
                    DensityUtils.dpToPx(context, 171));
            layoutParams.setMargins(findFreePosition().x, findFreePosition().y, 0, 0);
            if (windowContainer.indexOfChild(container) == -1) {
                windowContainer.addView(container, layoutParams);
            }
            linkViews.put(message.getUid(), container);
        }
    }

    /**
     * Does nothing when no countdown exists or it has already been unsubscribed.
     */
    public void cancelTimer() {
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
        }
    }

    /**
     * Five windows: zIndex 0 at the origin with -1 width and height, and zIndex 1 to 4 alternating
     * between topPoint and bottomPoint. The arguments are top, left, width, height and zIndex, the
     * order addWindowForUser also uses, which is why y comes before x.
     */
    public List<UserWindow> createDefaultWindows() {
        List<UserWindow> initial = new ArrayList<>();
        //创建默认的用户view布局配置项
        initial.add(new UserWindow(0, 0, -1, -1, 0));
        initial.add(new UserWindow(topPoint.y, topPoint.x, windowWidth, windowHeight, 1));
        initial.add(new UserWindow(bottomPoint.y, bottomPoint.x, windowWidth, windowHeight, 2));
        initial.add(new UserWindow(topPoint.y, topPoint.x, windowWidth, windowHeight, 3));
        initial.add(new UserWindow(bottomPoint.y, bottomPoint.x, windowWidth, windowHeight, 4));
        return initial;
    }

    /**
     * Shows an outgoing-call view for the invited uid with a 60 second countdown. Its close button
     * withdraws the invite through the activity and removes the view and the entries.
     */
    public void showCallingWindow(final LinkMicMessageInfo message) {
        final View container;
        if (linkViews.get(message.getUid()) == null) {
            container = LayoutInflater.from(context).inflate(R.layout.layout_link_mic_accept, null);
        } else {
            container = linkViews.get(message.getUid());
        }
        TextView text_title = (TextView) container.findViewById(R.id.tv_nickname);
        TextView tv_text = (TextView) container.findViewById(R.id.tv_text);
        ImageView iv_avatar = (ImageView) container.findViewById(R.id.iv_avatar);
        ImageView iv_close = (ImageView) container.findViewById(R.id.iv_close);
        ImageView iv_link = (ImageView) container.findViewById(R.id.iv_link);
        tv_text.setText("正在请求连接...");
        iv_link.setVisibility(View.GONE);

        com.bumptech.glide.Glide.with(context).load(message.getUser().getAvatar())
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)}).into(iv_avatar);
        text_title.setText(message.getUser().getNickname());
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LivePublishActivity)context).deleteLinkMicInvite(message.getId(), message.getUid());
                if (windowContainer.indexOfChild(container) != -1) {
                    cancelTimer();
                    windowContainer.removeView(container);
                    rearrangeWindows();
                }
                linkViews.remove("" + message.getUid());
                linkMessages.remove("" + message.getUid());
            }
        });

        // The countdown starts only when the view is not already in the container, so refreshing a
        // view already on screen keeps its running timer.
        if (windowContainer.indexOfChild(container) == -1) {
            //启动计时器监听并显示
            tv_text.setText("连线中..." + 60 + "s");
            if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
                timerSubscription.unsubscribe();
            }
            // Ticks arrive once a second on the main thread, starting at 0 after the first second.
            // For example, tick 0 shows 60s, tick 59 shows 1s, and tick 60 and later show the
            // no-answer text. The subscription keeps ticking until cancelTimer runs or a new call
            // replaces it.
            timerSubscription = rx.Observable
                    .interval(1000L, TimeUnit.MILLISECONDS)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber<Long>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Long aLong) {
                            updateCountdown(aLong);
                        }

                        private void updateCountdown(Long aLong) {
                            if (aLong >= 60) {
                                tv_text.setText("对方无应答");
                            } else {
                                tv_text.setText("连线中..." + (60 - aLong) + "s");
                            }
                        }
                    });
        }
        if (findFreePosition() != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    DensityUtils.dpToPx(context, 122),
                    DensityUtils.dpToPx(context, 171));
            layoutParams.setMargins(findFreePosition().x, findFreePosition().y, 0, 0);
            if (windowContainer.indexOfChild(container) == -1) {
                windowContainer.addView(container, layoutParams);
            }
            linkViews.put("" + message.getUid(), container);
        }
    }

    /**
     * Recomputes only the layout mode after a view is removed, using the same counts and overlap
     * test as findFreePosition. Here the remaining view's laid-out getLeft and getTop are read
     * rather than its margins. With two windows, mode 0 is set when the existing one overlaps
     * topPoint more, and mode 1 otherwise; other counts leave the mode as it was.
     */
    private void rearrangeWindows() {
        if (windowContainer.getChildCount() + roomCreator.getUsedUserWindows().size() == 1) {
            setLayoutMode(0);
        } else if (windowContainer.getChildCount() + roomCreator.getUsedUserWindows().size() == 2) {
            int left = 0;
            int top = 0;
            if (windowContainer.getChildCount() == 1) {
                left = windowContainer.getChildAt(0).getLeft();
                top = windowContainer.getChildAt(0).getTop();
            } else if (roomCreator.getUsedUserWindows().size() == 2) {
                left = roomCreator.getUsedUserWindows().get(1).getLeft();
                top = roomCreator.getUsedUserWindows().get(1).getTop();
            }
            // 已有窗口与topPoint位置的重叠宽高
            int ew = Math.min(topPoint.x, left) + windowWidth - Math.max(topPoint.x, left);
            int eh = Math.min(topPoint.y, top) + windowHeight - Math.max(topPoint.y, top);

            int areaE = (ew < 0 || eh < 0) ? -1 : ew * eh;

            // 已有窗口与bottomPoint位置的重叠宽高
            int fw = Math.min(bottomPoint.x, left) + windowWidth - Math.max(bottomPoint.x, left);
            int fh = Math.min(bottomPoint.y, top) + windowHeight - Math.max(bottomPoint.y, top);

            int areaF = (fw < 0 || fh < 0) ? -1 : fw * fh;
            if (areaE > areaF) {
                setLayoutMode(0);
            } else {
                setLayoutMode(1);
            }
        }
    }

    /**
     * 布局模式
     *
     * @param layoutMode 布局模式
     */
    private void setLayoutMode(int layoutMode) {
        ((LivePublishActivity) context).updateLinkMicMargin(layoutMode);
    }

    /**
     * Adds an overlay to the room's player view for uid, but only if that player exists. The
     * overlay has an exit button that reveals a confirm row, a confirm button that hangs up
     * through the server, and a cancel button that brings back the exit button.
     */
    private void showPlayerControls(final String uid) {
        if (null != roomCreator.getPlayer(uid)) {
            View container = LayoutInflater.from(context).inflate(R.layout.layout_link_mic_close, null);
            final ImageView iv_exit = (ImageView) container.findViewById(R.id.iv_exit);
            ImageView iv_sure = (ImageView) container.findViewById(R.id.iv_sure);
            ImageView iv_no = (ImageView) container.findViewById(R.id.iv_no);
            final LinearLayout linear_close = (LinearLayout) container.findViewById(R.id.linear_close);
            linear_close.setVisibility(View.GONE);
            iv_exit.setVisibility(View.VISIBLE);
            iv_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != roomCreator.getPlayer(uid)) {
                        // Pins the player at its current left and top with the fixed 122 x 171 dp
                        // size while the overlay switches between its two states.
                        int leftRight[] = new int[]{roomCreator.getPlayer(uid).getLeft(), roomCreator.getPlayer(uid).getTop()};
                        iv_exit.setVisibility(View.GONE);
                        linear_close.setVisibility(View.VISIBLE);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                DensityUtils.dpToPx(context, 122),
                                DensityUtils.dpToPx(context, 171));
                        layoutParams.setMargins(leftRight[0], leftRight[1], 0, 0);
                        roomCreator.getPlayer(uid).setLayoutParams(layoutParams);
                    }
                }
            });
            iv_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rapid repeated taps, as judged by ClickUtils, are ignored so only one hangup
                    // request is sent.
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    if (null != linkMessages.get(uid)) {
                        LinkMicMessageInfo messageInfo = linkMessages.get(uid).getLinkMic();
                        RetrofitNetwork.retrofitAPI.create(API.LiveApi.class).linkMicLiveHangup(messageInfo.getId(),
                                messageInfo.getUid())
                                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new rx.Subscriber<BaseModule>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        ((BaseActivity) context).showCustomToast("挂断失败，请重试");
                                    }

                                    @Override
                                    public void onNext(BaseModule bmModle) {
                                        onAgreeResponse(bmModle);
                                    }

                                    // On success, the entries are dropped and the uid is kicked
                                    // under suppressKick; unlike the connecting window,
                                    // onParticipantConfirmResult is not called first. Failures
                                    // only show a toast.
                                    private void onAgreeResponse(BaseModule bmModle) {
                                        if (((BaseActivity) context).isCorrectRet(bmModle)) {

                                            linkMessages.remove(uid);
                                            linkViews.remove(uid);
                                            suppressKick = true;
                                            roomCreator.kickoutParticipant(uid);
                                            suppressKick = false;
                                        }
                                    }
                                });
                    }
                }
            });
            iv_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != roomCreator.getPlayer(uid)) {
                        int leftRight[] = new int[]{roomCreator.getPlayer(uid).getLeft(), roomCreator.getPlayer(uid).getTop()};
                        linear_close.setVisibility(View.GONE);
                        iv_exit.setVisibility(View.VISIBLE);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                DensityUtils.dpToPx(context, 122),
                                DensityUtils.dpToPx(context, 171));
                        layoutParams.setMargins(leftRight[0], leftRight[1], 0, 0);
                        roomCreator.getPlayer(uid).setLayoutParams(layoutParams);
                    }
                }
            });
            if (null != roomCreator.getPlayer(uid)) {
                roomCreator.getPlayer(uid).addView(container);
            }
        }
    }

    /**
     * Action 1 shows the incoming request. Action 2 only records the message and reports state 2
     * to the activity. Other values are ignored.
     */
    public void handleLinkMicAction(final Gpmsg item, int action) {
        switch (action) {
            case 1:
                showLinkRequestWindow(item);
                break;
            case 2:
                linkMessages.put(item.getLinkMic().getUid(), item);
                ((LivePublishActivity)context).onLinkMicStateChanged(item.getLinkMic().getId(), item.getLinkMic().getUid(), 2);
                break;
            default:
                break;
        }
    }

    public void showOutgoingCall(LinkMicMessageInfo message) {
        showCallingWindow(message);
    }

    /**
     * Accepts a participant into the room and tells the server which slot it got. A false accepted
     * value returns at once.
     */
    public void acceptParticipant(String uid, boolean accepted) {
        if (!accepted) {
            return;
        }
        // Three used windows is the limit. Below it, a uid that already has a window is refused
        // with a toast.
        if (roomCreator.getUsedUserWindows().size() < 3) {
            for (UserWindow userWindow : roomCreator.getUsedUserWindows()) {
                if (userWindow.getUid().equals(uid)) {
                    ((BaseActivity) context).showCustomToast("用户已在房间!!");
                    return;
                }
            }
        } else {
            ((BaseActivity) context).showCustomToast("窗口数异常!!");
            return;
        }
        // The window is reserved before the SDP is requested. An empty SDP returns early and
        // leaves that window in place.
        addWindowForUser(uid);
        String sdp = roomCreator.acceptNewParticipant(uid);
        if (TextUtils.isEmpty(sdp)) {
            return;
        }
        participantSdps.put(uid, sdp);
        // The SDP is parsed with fastjson to read the peer's slot. The agree request sends that
        // slot together with the link id, uid and type from linkMessages; if the uid has no
        // message entry, no request is made.
        PSiRoomMessage sdpMessage = JSON.parseObject(sdp, PSiRoomMessage.class);
        final Gpmsg gpmsg = linkMessages.get(uid);
        if (gpmsg != null) {
            RetrofitNetwork.retrofitAPI.create(API.LiveApi.class).linkMicLiveAgree(gpmsg.getLinkMic().getId(), gpmsg.getLinkMic().getUid(), gpmsg.getLinkMic().getLink_mic_type(), sdpMessage.getPeerInfo().getSlot())
                    .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber<BaseModule>() {
                        @Override
                        public void onCompleted() {
                        }

                        // A failed agree request, or one that the activity's isCorrectRet rejects,
                        // leads to confirm and then kick under suppressKick, so onPeerLeft adds no
                        // hangup request.
                        @Override
                        public void onError(Throwable e) {
                            suppressKick = true;
                            roomCreator.onParticipantConfirmResult(uid, true);
                            roomCreator.kickoutParticipant(uid);
                            suppressKick = false;
                        }

                        @Override
                        public void onNext(BaseModule bmModle) {
                            onAgreeResponse(bmModle);
                        }

                        private void onAgreeResponse(BaseModule bmModle) {
                            if (!((BaseActivity) context).isCorrectRet(bmModle)) {
                                suppressKick = true;
                                roomCreator.onParticipantConfirmResult(uid, true);
                                roomCreator.kickoutParticipant(uid);
                                AppLogger.logInfo("kickoutParticipant" + uid);
                                suppressKick = false;
                            }

                        }
                    });
        }
    }

    /**
     * When the uid has a pending view, the countdown stops and the view switches to the connected
     * text, with a close button that only shows a warning. The room is told the result in either
     * case.
     */
    public void confirmParticipant(String uid, boolean confirmed) {
        View linkView = linkViews.get(uid);
        if (linkView != null) {
            cancelTimer();
            TextView tv_text = (TextView) linkView.findViewById(R.id.tv_text);
            ImageView iv_close = (ImageView) linkView.findViewById(R.id.iv_close);
            ImageView iv_link = (ImageView) linkView.findViewById(R.id.iv_link);
            tv_text.setText("连线中...");
            iv_link.setVisibility(View.GONE);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity) context).showCustomToast("已接通，请勿关闭!!");
                }
            });
        }
        roomCreator.onParticipantConfirmResult(uid, confirmed);
    }

    /**
     * Handles a peer leaving as reported from outside the room. The view and entries go first;
     * then the uid is confirmed and a peer-exit message, serialized with fastjson, is fed into the
     * room. With the entry already removed, onPeerLeft does not hang up again.
     */
    public void handlePeerExit(Gpmsg bill) {
        if (windowContainer.indexOfChild(linkViews.get(bill.getLinkMic().getUid())) != -1) {
            cancelTimer();
            windowContainer.removeView(linkViews.get(bill.getLinkMic().getUid()));
            rearrangeWindows();
        }
        linkMessages.remove(bill.getLinkMic().getUid());
        linkViews.remove(bill.getLinkMic().getUid());
        roomCreator.onParticipantConfirmResult(bill.getLinkMic().getUid(), true);
        roomCreator.onMessageInput(JSON.toJSONString(PSiRoomMessage.newPeerExit(roomId, bill.getLinkMic().getUid())));
    }

    /**
     * Here the entries are removed only after the kick, so suppressKick is what stops onPeerLeft
     * from calling hangUpParticipant during it.
     */
    public void kickPeer(Gpmsg bill) {
        if (windowContainer.indexOfChild(linkViews.get(bill.getLinkMic().getUid())) != -1) {
            cancelTimer();
            windowContainer.removeView(linkViews.get(bill.getLinkMic().getUid()));
            rearrangeWindows();
        }
        suppressKick = true;
        roomCreator.onParticipantConfirmResult(bill.getLinkMic().getUid(), true);
        roomCreator.kickoutParticipant(bill.getLinkMic().getUid());
        suppressKick = false;
        linkViews.remove(bill.getLinkMic().getUid());
        linkMessages.remove(bill.getLinkMic().getUid());
    }

    /**
     * Removes only the view and its linkViews entry. The linkMessages entry stays, so later
     * hangups can still find the link id.
     */
    public void removeWindow(Gpmsg bill) {
        if (windowContainer.indexOfChild(linkViews.get(bill.getLinkMic().getUid())) != -1) {
            cancelTimer();
            windowContainer.removeView(linkViews.get(bill.getLinkMic().getUid()));
            rearrangeWindows();
        }
        linkViews.remove(bill.getLinkMic().getUid());
    }

    /**
     * Every path is applied, but only a path given with index 1 is remembered for restoreSticker.
     * Until such a call, currentSticker is null and restoreSticker passes that null on.
     */
    public void applyStickerPath(String stickerPath, int index) {
        if (index == 1) {
            currentSticker = stickerPath;
        }
        if (null != beautyPreprocessor) {
            beautyPreprocessor.setSticker(stickerPath);
        }
    }

    public void restoreSticker() {
        if (null != beautyPreprocessor) {
            beautyPreprocessor.setSticker(currentSticker);
        }
    }

    public boolean isTorchOn() {
        return torchOn;
    }

    /**
     * Flips torchOn and passes it to the transcoder. The dialog's light icon is updated only when
     * cameraFacing is not 1.
     */
    public void toggleLight(LiveCameraSettingDialog dialog) {
        torchOn = !torchOn;
        transcoder.toggleTorch(torchOn);
        if (1 != cameraFacing) {
            if (!torchOn) {
                dialog.setLightStyle(R.drawable.ic_publish_light_disable, context.getResources().getColor(R.color.white_7F));
            } else {
                dialog.setLightStyle(R.drawable.ic_publish_light, context.getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Flips cameraFacing between 1 and 2 and updates the dialog. Before switching, the torch flag
     * and its icon are reset to off. The stream check is then rescheduled 1000 ms ahead, replacing
     * any pending one.
     */
    public void toggleCamera(LiveCameraSettingDialog dialog) {
        if (cameraFacing == 1) {
            cameraFacing = 2;
            dialog.setTranslateStyle(R.drawable.ic_publish_rotate, context.getResources().getColor(R.color.white));
        } else {
            cameraFacing = 1;
            dialog.setTranslateStyle(R.drawable.ic_publish_rotate_disable, context.getResources().getColor(R.color.white_7F));
        }
        torchOn = false;
        dialog.setLightStyle(R.drawable.ic_publish_light_disable, context.getResources().getColor(R.color.white_7F));
        transcoder.switchCamera(cameraFacing);
        handler.removeCallbacks(streamCheckTask);
        handler.postDelayed(streamCheckTask, 1000);
    }

    @Override
    public void onFatalError(int errorCode) {
        switch (errorCode) {
            default:
                break;
        }
    }

    @Override
    public void onCaptureStatusChanged(int newStatus) {

    }

    @Override
    public void onNetworkStatusChanged(int newStatus) {
    }

    /**
     * In MODE_ROOM, pushing starts here. The first preview size reported while not streaming takes
     * the room's transcoder, registers for its status, starts the push with AEC on and schedules
     * the stream check. streaming then blocks repeats until stopSession clears it. In
     * MODE_TRANSCODER roomCreator is null, so nothing happens.
     */
    @Override
    public void onPreviewSizeChanged(final int width, final int height) {
        if (null != roomCreator && !streaming) {
            transcoder = roomCreator.getTranscoder();
            transcoder.addStatusCallback(this);
            roomCreator.startPush();
            roomCreator.toggleAec(true);
            streaming = true;
            handler.postDelayed(streamCheckTask, 1000);
        }
    }

    @Override
    public void onStreamingEvent(int streamingEvent) {
        switch (streamingEvent) {
            default:
                break;
        }
    }

    /**
     * Safe to call more than once: it only acts while streaming is true, or in MODE_ROOM while a
     * joined room is not yet destroyed. In MODE_ROOM the room is
     * destroyed at most once, and only if it was joined and was not already destroyed, including
     * by oniRoomDestroyed.
     */
    public void stopSession() {
        if (streaming || (mode == MODE_ROOM && roomJoined && !roomDestroyed)) {
            // Cleared first, so resumeStream and pauseStream stop forwarding to the room creator
            // after this point.
            streaming = false;
            switch (mode) { // Destroy iRoom
                case MODE_ROOM:
                    if (roomJoined && !roomDestroyed) {
                        roomCreator.destroyiRoom(roomId);
                        roomDestroyed = true;
                    }
                    break;
                case MODE_TRANSCODER:
                    transcoder.stopStreaming();
                    break;
            }
            // The pending stream check is removed in both modes.
            handler.removeCallbacks(streamCheckTask);
        }
    }

    /**
     * Adds a room window for uid. If the uid has a pending view, the new window copies that view's
     * laid-out bounds. Otherwise it takes topPoint or bottomPoint by the same counts and overlap
     * test as findFreePosition, and with any count other than 1 or 2 nothing is added.
     */
    public void addWindowForUser(String uid) {
        if (linkViews.get(uid) != null) {
            View container = linkViews.get(uid);
            List<UserWindow> userWindows = roomCreator.getUsedUserWindows();
            // The new zIndex is one above the highest one in use. For example, used zIndexes 0 and
            // 1 give 2, and an empty list gives 1.
            int index = 0;
            for (UserWindow userWindow : userWindows) {
                if (index < userWindow.getZIndex()) {
                    index = userWindow.getZIndex();
                }
            }
            // The new window is appended to the list from getUsedUserWindows, windows with a
            // duplicate zIndex are pruned, and the list is handed back with roomIndex as a string.
            userWindows.add(new UserWindow(container.getTop(), container.getLeft(), container.getWidth(), container.getHeight(), index + 1));
            removeDuplicateWindows(userWindows);
            roomCreator.resetUserWindows(userWindows, "" + roomIndex);
            return;
        }
        int x;
        int y;
        int width;
        int height;
        if (windowContainer.getChildCount() + roomCreator.getUsedUserWindows().size() == 1) {
            x = topPoint.x;
            y = topPoint.y;
            width = windowWidth;
            height = windowHeight;
        } else if (windowContainer.getChildCount() + roomCreator.getUsedUserWindows().size() == 2) {
            int left = 0;
            int top = 0;
            if (windowContainer.getChildCount() == 1) {
                left = windowContainer.getChildAt(0).getLeft();
                top = windowContainer.getChildAt(0).getTop();
            } else if (roomCreator.getUsedUserWindows().size() == 2) {
                left = roomCreator.getUsedUserWindows().get(1).getLeft();
                top = roomCreator.getUsedUserWindows().get(1).getTop();
            }
            // 已有窗口与topPoint位置的重叠宽高
            int ew = Math.min(topPoint.x, left) + windowWidth - Math.max(topPoint.x, left);
            int eh = Math.min(topPoint.y, top) + windowHeight - Math.max(topPoint.y, top);

            int areaE = (ew < 0 || eh < 0) ? -1 : ew * eh;

            // 已有窗口与bottomPoint位置的重叠宽高
            int fw = Math.min(bottomPoint.x, left) + windowWidth - Math.max(bottomPoint.x, left);
            int fh = Math.min(bottomPoint.y, top) + windowHeight - Math.max(bottomPoint.y, top);

            int areaF = (fw < 0 || fh < 0) ? -1 : fw * fh;
            if (areaE > areaF) {
                x = bottomPoint.x;
                y = bottomPoint.y;
                width = windowWidth;
                height = windowHeight;
            } else {
                x = topPoint.x;
                y = topPoint.y;
                width = windowWidth;
                height = windowHeight;
            }
        } else {
            return;
        }
        List<UserWindow> userWindows = roomCreator.getUsedUserWindows();
        int index = 0;
        for (UserWindow userWindow1 : userWindows) {
            if (index < userWindow1.getZIndex()) {
                index = userWindow1.getZIndex();
            }
        }
        userWindows.add(new UserWindow(y, x, width, height, index + 1));
        removeDuplicateWindows(userWindows);
        roomCreator.resetUserWindows(userWindows, "" + roomIndex);
    }

    /**
     * Keeps the first window for each zIndex and removes later ones in place. j runs from the end
     * downwards, so a removal never shifts an index still to be checked, and the size is read
     * again on each pass. For example, zIndexes [0, 1, 2, 2] lose the last entry and become [0, 1,
     * 2].
     */
    public void removeDuplicateWindows(List<UserWindow> userWindows) {
        //去掉 zIndex 重复的窗口
        for (int i = 0; i < userWindows.size() - 1; i++) {
            for (int j = userWindows.size() - 1; j > i; j--) {
                if (userWindows.get(j).getZIndex() == userWindows.get(i).getZIndex()) {
                    userWindows.remove(j);
                }
            }
        }
    }

    public boolean isStreaming() {
        return streaming;
    }

    /* --- Private methods --- */
    private Transcoder createTranscoder(ViewGroup layer, TranscoderConfig config) {
        // Uses the activity's display rotation. With beauty on, preview frames go through
        // beautyConsumerFactory; otherwise they go through a plain PreviewConsumerFactory. Both
        // branches use the same CameraProducerFactory and MediaCodecConsumerFactory.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Prefs.getBoolean("setting_beauty", true)) ?
                Transcoder.getTranscoder(((Activity) context).getWindowManager().getDefaultDisplay().getRotation(),
                        layer,
                        config,
                        new CameraProducerFactory(),
                        beautyConsumerFactory,
                        new MediaCodecConsumerFactory(context)) :
                Transcoder.getTranscoder(((Activity) context).getWindowManager().getDefaultDisplay().getRotation(),
                        layer,
                        config,
                        new CameraProducerFactory(),
                        new PreviewConsumerFactory(context),
                        new MediaCodecConsumerFactory(context));
    }

    /**
     * Sends a hangup when a link message exists but does not act on the response. The view and
     * both entries are removed right away whatever the result. onPeerLeft calls this when a
     * participant leaves without being kicked from here.
     */
    public void hangUpParticipant(String uid) {
        if (null != linkMessages.get(uid)) {
            LinkMicMessageInfo messageInfo = linkMessages.get(uid).getLinkMic();
            RetrofitNetwork.retrofitAPI.create(API.LiveApi.class).linkMicLiveHangup(messageInfo.getId(),
                    uid)
                    .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber<BaseModule>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(BaseModule bmModle) {
                            onAgreeResponse(bmModle);
                        }

                        private void onAgreeResponse(BaseModule bmModle) {
                            if (((BaseActivity) context).isCorrectRet(bmModle)) {

                            }
                        }
                    });
        }
        // cancelTimer runs only when the view is actually on screen; an entry whose view was
        // already taken off is simply dropped.
        if (null != linkViews.get(uid)) {
            if (windowContainer.indexOfChild(linkViews.get(uid)) != -1) {
                cancelTimer();
                windowContainer.removeView(linkViews.get(uid));
                rearrangeWindows();
            }
            linkViews.remove("" + uid);
        }
        linkMessages.remove("" + uid);
    }

    //	======================== iRoom Callback =========================
    @Override
    public void onReceivePeerSuccess(String uid) {
        // When the room starts receiving a peer, its pending view is taken off the screen, though
        // the linkViews entry stays, and the player overlay is attached. The receive report goes
        // to the server only when a link message exists, and its response is not acted on.
        if (windowContainer.indexOfChild(linkViews.get(uid)) != -1) {
            cancelTimer();
            windowContainer.removeView(linkViews.get(uid));
            rearrangeWindows();
        }
        showPlayerControls(uid);
        Gpmsg bill = linkMessages.get(uid);
        if (bill != null && bill.getLinkMic() != null) {
            RetrofitNetwork.retrofitAPI.create(API.LiveApi.class).linkMicLiveReceive(linkMessages.get(uid).getLinkMic().getId(),
                    linkMessages.get(uid).getLinkMic().getUid(),
                    linkMessages.get(uid).getLinkMic().getLink_mic_type())
                    .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber<BaseModule>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(BaseModule bmModle) {
                            onAgreeResponse(bmModle);
                        }

                        private void onAgreeResponse(BaseModule bmModle) {
                            if (((BaseActivity) context).isCorrectRet(bmModle)) {
                            }
                        }
                    });
        }
    }

    @Override
    public void onUserWindowClicked(View container, String uid) {
    }

    @Override
    public void onPeerLeft(final String uid) {
        // Hangs up only for uids still in linkMessages, and only when the departure was not caused
        // by one of this class's own kicks.
        if (linkMessages.get(uid) != null) {
            if (!suppressKick) {
                hangUpParticipant(uid);
            }
        }
    }

    @Override
    public void oniRoomDestroyed(boolean byUser) {
        // Marks the room as gone so stopSession does not destroy it again. A destroy not started
        // by the user shows a toast and finishes the activity, unless the activity is already
        // finishing.
        roomDestroyed = true;
        if (!byUser) {
            if (!((BaseActivity) context).isFinishing()) {
                ((BaseActivity) context).showCustomToast("推流超时请确保网络重新开播");
                ((BaseActivity) context).finish();
            }
        }
    }

    @Override
    public void onPeersUpdate(String creatorLinkUrl, String creatorEncUrl, String creatorPeerInfo, String peerInfos) {
    }

    @Override
    public void onMessageOutput(final String creatorUid, final String message) {
    }

    @Override
    public void onError(int code, String uid) {
        // Code 1001 shows a long toast, code 2002 kicks the reported uid under suppressKick, and
        // any other code is ignored.
        switch (code) {
            case 1001:
                Toast.makeText(context, "设备不支持", Toast.LENGTH_LONG).show();
                break;
            case 2002:
                suppressKick = true;
                roomCreator.kickoutParticipant(uid);
                suppressKick = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onWindowAdded(UserWindow userWindow) {
        windowCount++;
    }

    @Override
    public void onWindowRemoved(UserWindow userWindow) {
        // After a removal, layout mode is 1 while any used window still has zIndex 2, and 0
        // otherwise.
        windowCount--;
        boolean isDualWindow = false;
        for (UserWindow userWindow2 : roomCreator.getUsedUserWindows()) {
            if (userWindow2.getZIndex() == 2) {
                isDualWindow = true;
                break;
            }
        }
        if (isDualWindow) {
            setLayoutMode(1);
        } else {
            setLayoutMode(0);
        }
    }

    @Override
    public void onWindowMoved(UserWindow old, UserWindow cur) {
    }
}
