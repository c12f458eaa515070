/*
 * Shared base for the publish, player and record screens, which the instanceof checks tell apart.
 * Room messages come in through the connection helper and reach dispatchMessage, which drops
 * repeats and turns each one into a chat row, a queued effect, a state change or a call to a
 * subclass hook. Two polling threads play the queues. startChatScheduler wakes every 500 ms, asks
 * emitAnimSteps which queues may play, and hands each step code to dispatchAnimStep on the main
 * thread; startCarScheduler does the same every 200 ms for the entry vehicles. Gifts the user
 * sends are collected in pendingGiftMap and pendingGiftList and sent in one request by
 * sendDealingGifts after two idle seconds. The init* methods must bind the views before the
 * schedulers start, because the polling code reads those views without null checks.
 */
package com.elvivio.boluojie;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.DbException;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.elvivio.boluojie.activity.LivePlayerActivity;
import com.elvivio.boluojie.activity.LivePublishActivity;
import com.elvivio.boluojie.activity.LiveRecordActivity;
import com.elvivio.boluojie.adapter.LiveChatAdapter;
import com.elvivio.boluojie.common.MessageSender;
import com.elvivio.boluojie.entity.AnimConfig;
import com.elvivio.boluojie.entity.AnimFrameConfig;
import com.elvivio.boluojie.entity.DrawGiftInfo;
import com.elvivio.boluojie.entity.GiftInfo;
import com.elvivio.boluojie.entity.Gpmsg;
import com.elvivio.boluojie.entity.HeatInfo;
import com.elvivio.boluojie.entity.LinkMicMessageInfo;
import com.elvivio.boluojie.entity.LiveActiveInfo;
import com.elvivio.boluojie.entity.LiveChat;
import com.elvivio.boluojie.entity.LiveFamilyInfo;
import com.elvivio.boluojie.entity.LiveFamilyUserInfo;
import com.elvivio.boluojie.entity.LiveRedPackageInfo;
import com.elvivio.boluojie.entity.LiveUserInfo;
import com.elvivio.boluojie.entity.LiveWatcherInfo;
import com.elvivio.boluojie.entity.RecommendInfo;
import com.elvivio.boluojie.entity.UserGradeInfo;
import com.elvivio.boluojie.entity.db.TbCommonWord;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.login.QqLoginHelper;
import com.elvivio.boluojie.msg.NimMessageReceiver;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.BaseSelfModule;
import com.elvivio.boluojie.network.retrofitmodule.UserInfoModule;
import com.elvivio.boluojie.network.retrofitmodule.UserRedPacketModule;
import com.elvivio.boluojie.recycle.adapter.CommonWordAdapter;
import com.elvivio.boluojie.recycle.adapter.HorizontalAvatarAdapter;
import com.elvivio.boluojie.recycle.adapter.LiveFamilyAdapter;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.AppSqlite;
import com.elvivio.boluojie.util.CacheDirs;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.utils.FileUtils2;
import com.elvivio.boluojie.utils.FrameAnimUtil;
import com.elvivio.boluojie.utils.MessageUtils;
import com.elvivio.boluojie.utils.StringUtils;
import com.elvivio.boluojie.widget.AirPlaneJoinLayout;
import com.elvivio.boluojie.widget.BroadDanmuLayout;
import com.elvivio.boluojie.widget.BroadcastDialog;
import com.elvivio.boluojie.widget.BroadcastingLayout;
import com.elvivio.boluojie.widget.Car2AnimLayout;
import com.elvivio.boluojie.widget.CarAnimLayout;
import com.elvivio.boluojie.widget.CarJoinOneLayout;
import com.elvivio.boluojie.widget.CarJoinThreeLayout;
import com.elvivio.boluojie.widget.CarJoinTwoLayout;
import com.elvivio.boluojie.widget.CustomAlertDialog;
import com.elvivio.boluojie.widget.DanmuLayout;
import com.elvivio.boluojie.widget.DividerItemDecoration;
import com.elvivio.boluojie.widget.EffectLayout;
import com.elvivio.boluojie.widget.ErnieLayout;
import com.elvivio.boluojie.widget.FavorActiveLayout;
import com.elvivio.boluojie.widget.FavorLayout;
import com.elvivio.boluojie.widget.HandGiftDrawLayout;
import com.elvivio.boluojie.widget.HandGiftShowLayout;
import com.elvivio.boluojie.widget.HeatLayout;
import com.elvivio.boluojie.widget.LevelUpThemeLayout;
import com.elvivio.boluojie.widget.LinkMicSuccessDialog;
import com.elvivio.boluojie.widget.LiveGiftDialog;
import com.elvivio.boluojie.widget.LiveRedPacketDialog;
import com.elvivio.boluojie.widget.LiveShareDialog;
import com.elvivio.boluojie.widget.LiveUserDialog;
import com.elvivio.boluojie.widget.MagicBallFullBroadcastingLayout;
import com.elvivio.boluojie.widget.MagicBallLayout;
import com.elvivio.boluojie.widget.PlaneAnimLayout;
import com.elvivio.boluojie.widget.PreciousGiftInfoLayout;
import com.elvivio.boluojie.widget.RedPackageLayout;
import com.elvivio.boluojie.widget.RedPacketBroadcastLayout;
import com.elvivio.boluojie.widget.RewordGiftLayout;
import com.elvivio.boluojie.widget.VenusAnimLayout;
import com.elvivio.boluojie.widget.YachtAnimLayout;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Abstract base class. Subclasses must supply getLiveUid, onUserFollowUpdate and the four share
 * actions. They may also override the empty hooks that dispatchMessage and the red-packet flow
 * call, such as onSendStart, the onLinkMic* family and onRedPacketResult.
 */
public abstract class BaseLiveActivity extends BaseActivity {

    /**
     * Step codes emitted by emitAnimSteps and matched in dispatchAnimStep's switch. Being final
     * constants lets them serve as case labels there. Code 8 drains redPacketQueue; code 9 drains
     * preciousQueue through playOnlineAnimQueue.
     */
    protected final int typeRedPacketAnim = 8;
    protected final int typeOnlineAnim = 9;

    /**
     * Digit drawables read by index: renderGiftNumber and renderGiftNumberSmall pick
     * giftAnimFrames[d] for each decimal digit d, and both ErnieLayouts receive the same array.
     * The order must follow the digit values 0 to 9, or counts would render the wrong digits.
     */
    protected static final int[] giftAnimFrames = new int[]{R.drawable.ic_live_gift_anim_0,
            R.drawable.ic_live_gift_anim_1, R.drawable.ic_live_gift_anim_2,
            R.drawable.ic_live_gift_anim_3, R.drawable.ic_live_gift_anim_4,
            R.drawable.ic_live_gift_anim_5, R.drawable.ic_live_gift_anim_6,
            R.drawable.ic_live_gift_anim_7, R.drawable.ic_live_gift_anim_8,
            R.drawable.ic_live_gift_anim_9};

    /***
     * request
     */
    protected final int requestAddManage = 1012;
    /**
     * Request codes passed to sendDataNoBlock so the reply can be matched to its call. manageUser
     * uses requestManage, unmanageUser uses requestUnmanage, and requestManageList uses
     * requestManageList.
     */
    protected final int requestManage = 1013;
    protected final int requestUnmanage = 1014;
    protected final int requestManageList = 1015;
    protected final int requestFollow = 65;
    protected final int requestGiftList = 1000;
    protected final int requestUserDetail = 1020;

    protected int maxBoxCount = 10;

    protected int typeHeat = 9;
    protected int typeFavor = 12;
    protected int typeLinkMic = 11;
    protected int typeLiveStop = 14;
    protected int typeLiveCount = 13;

    /**
     * Input modes, also used as indexes into chatStateViews. setChatMode colours the tab whose
     * index equals the mode, and bindChatListeners passes each tab's index as its mode, so the
     * values must stay 0, 1 and 2.
     */
    protected final int modeNormal = 0;
    protected final int modeDanmu = 1;
    protected final int modeAllDanmu = 2;

    /**
     * Upper bound refreshChatList keeps on liveChatList. Rows are trimmed only while autoScroll is
     * on, so the list can grow past this while the user reads older rows.
     */
    protected final int maxChatCount = 100;
    protected final int maxNameLength = 15;
    protected final String maskText = "*";
    protected final int minGiftNumber = 1;

    public String userName;
    public String userId;
    public String roomId;
    public String roomName;
    public String sourceTag = "";
    public String shareTitle = "";
    public String shareUrl = "";

    protected TextView giftUserName1, giftUserName2;
    protected TextView giftText1, giftText2;
    protected ImageView giftImage1, giftImage2;
    protected ImageView onlineAnimImage;
    protected LinearLayout giftNumLayout1, giftNumLayout2;
    protected ErnieLayout giftErnieLayout1, giftErnieLayout2;
    protected View giftLayout1, giftLayout2;
    protected ImageView fireImage, levelUpImage, redPacketImage;
    protected TextView liveTitleText;
    protected LinearLayout topInfoLayout;
    protected RewordGiftLayout rewardLayout1, rewardLayout2;
    protected DanmuLayout danmuLayout1, danmuLayout2, danmuLayout3;
    protected EffectLayout effectLayout;
    protected MagicBallFullBroadcastingLayout magicFullLayout;
    protected Car2AnimLayout car2AnimLayout;
    protected CarAnimLayout carAnimLayout;
    protected PlaneAnimLayout planeAnimLayout;
    protected VenusAnimLayout venusAnimLayout;
    protected YachtAnimLayout yachtAnimLayout;
    protected RedPackageLayout redPackageLayout;
    protected BroadcastingLayout broadcastingLayout;
    protected BroadDanmuLayout broadDanmuLayout;
    protected RedPacketBroadcastLayout redPacketBroadcastLayout;
    protected PreciousGiftInfoLayout preciousGiftLayout;
    protected HandGiftShowLayout handGiftShowLayout;
    protected CarJoinOneLayout carJoinOneLayout;
    protected CarJoinTwoLayout carJoinTwoLayout;
    protected CarJoinThreeLayout carJoinThreeLayout;
    protected AirPlaneJoinLayout airPlaneJoinLayout;
    protected FavorLayout favorLayout;
    protected LevelUpThemeLayout levelUpLayout1, levelUpLayout2, levelUpLayout3;
    protected MagicBallLayout magicBallLayout;
    protected HeatLayout heatLayout;
    protected FavorActiveLayout favorActiveLayout;
    protected LiveActiveInfo liveActiveInfo;
    protected FrameLayout chatFrame;
    protected ListView chatListView;
    protected TextView viewerCountText;
    protected TextView creditText;
    protected LinearLayout familyLayout;
    protected LiveFamilyAdapter familyAdapter;
    protected RecyclerView userRecycler;
    protected TextView familyText;
    protected LiveChatAdapter chatAdapter;
    protected TextView unreadChatText;
    protected HorizontalAvatarAdapter userListAdapter;
    protected Button sendButton;
    protected EditText inputEdit;
    protected TextView inputSizeHint;
    protected LinearLayout bottomNormalLayout, bottomChatLayout;
    protected TextView[] chatStateViews;
    protected RelativeLayout selfGiftAnimLayout;
    protected HandGiftDrawLayout handGiftDrawLayout;
    protected ImageView followIcon;
    protected LiveFamilyInfo familyInfo;
    public LiveUserDialog userInfoDialog;
    protected LiveGiftDialog goldDialog;
    protected LiveShareDialog rechargeDialog;
    protected CustomAlertDialog redPacketSendDialog;
    protected LiveRedPacketDialog redPacketDialog;
    protected boolean isLoaded;
    /**
     * Time the last folding chat row was added. addChatMessage replaces the previous row with a
     * new folding row when less than 1000 ms have passed since this time.
     */
    protected long lastFoldTime;
    protected long liveStartTime;
    /**
     * Whether new rows scroll the list to the end. The scroll listener clears it when the user
     * drags up and sets it again when the last row comes into view.
     */
    protected boolean autoScroll;
    /**
     * Set when a jump to the bottom was asked for, either by tapping the unread badge or after 100
     * unread rows. It keeps onScroll from clearing autoScroll while the smooth scroll is still
     * passing the middle rows.
     */
    protected boolean hasScrollPending;
    protected int unreadCount;
    /**
     * First visible row at the previous onScroll. refreshChatList lowers it by one for each row it
     * trims from the front, so the next comparison in onScroll is made against the same row.
     */
    protected int lastFirstItem;
    protected int scrollState;
    /**
     * Current input mode. sendDanmu applies it again after a successful purchase, so the hint
     * shows the new free count.
     */
    protected int chatMode;

    protected PopupWindow commonPopup;
    protected boolean commonVisible;
    protected RecyclerView commonRecycler;
    protected TextView commonText;
    protected LinearLayout commonContainer;
    protected Button commonShowButton;
    /**
     * True while the common words panel is the active bottom panel. The toggle button calls
     * setInputVisible(!commonOpen), and setInputVisible sets this to true for the panel and false
     * for the keyboard.
     */
    protected boolean commonOpen = true;
    public boolean isLinkMic;
    /**
     * Decides the branch onTimeoutHook takes: RedPackageLayout.MODE_RAIN or
     * RedPackageLayout.MODE_SHARE.
     */
    protected int actionCode;
    /**
     * Subscriptions of the two polling loops. onDestroy unsubscribes both, and each loop returns
     * at its next isUnsubscribed check.
     */
    protected rx.Subscription chatScheduler, animScheduler;
    protected QqLoginHelper qqLoginHelper;
    /**
     * emitAnimSteps emits a praise step only when at least 800 ms have passed since this time.
     */
    protected long lastAnimTime;

    /**
     * Position and text of the last common word that was long-pressed. The delete popup is built
     * once and reused, so its button reads these fields to know which word to remove.
     */
    private int selectedWordIndex;
    private ArrayList<String> commonWords;
    private CommonWordAdapter commonWordAdapter;
    private String selectedWord;

    /**
     * Ids and uids the user has hidden. Both lists are created in onCreate; blockId and blockUid
     * add each value once, and the is*Blocked methods test membership.
     */
    private List<String> blockedIds, blockedUids;

    /**
     * Gold and free gold spent on batched gifts that have not been sent yet. sendGift adds to
     * these to check the balance locally, and sendDealingGifts sets both back to zero when the
     * batch goes out.
     */
    protected long goldSpent = 0;
    protected long freeGoldSpent = 0;
    /**
     * Single-count sends, keyed by gift id. A repeated tap on the same gift raises the count of
     * the stored message instead of adding an entry, so five taps go out as one pair [id,5].
     */
    private Map<Integer, Gpmsg> pendingGiftMap = new HashMap<>();
    /**
     * Sends with a count above one. Each tap keeps its own entry and is never merged with the
     * others.
     */
    private ArrayList<Gpmsg> pendingGiftList = new ArrayList<>();
    /**
     * Time the last gift was added to the batch. The chat loop sends the batch once more than 2000
     * ms have passed since this time.
     */
    private long lastGiftTime = 0;
    private boolean hasPendingGift = false;

    protected ArrayList<LiveFamilyUserInfo> familyUsers = new ArrayList<>();
    protected LiveChat currentChat = new LiveChat();
    protected List<LiveRedPackageInfo> redPackageList = new ArrayList<>();
    /**
     * Ids of the most recent messages, at most 50, oldest first. dispatchMessage drops a message
     * whose id is already in this list.
     */
    protected List<String> handledMsgIds = new ArrayList<>();
    protected ArrayList<LiveChat> liveChatList = new ArrayList<>();
    /**
     * Gifts waiting for one of the two sliding banners. showNextGiftAnim reads the head, and
     * playGiftAnim removes it.
     */
    protected List<Gpmsg> giftDisplayQueue = new ArrayList<>();
    /**
     * Per-effect queues. dispatchMessage fills them and the play* methods drain them from the
     * head. Most play methods check that their target view is idle before removing the head, so
     * while the view is busy the message waits for a later tick.
     */
    protected List<Gpmsg> drawGiftQueue = new ArrayList<>();
    protected List<Gpmsg> danmuQueue = new ArrayList<>();
    protected List<Gpmsg> effectQueue = new ArrayList<>();
    protected List<Gpmsg> magicFullQueue = new ArrayList<>();
    protected List<Gpmsg> broadcastQueue = new ArrayList<>();
    protected List<Gpmsg> redPacketBroadcastQueue = new ArrayList<>();
    protected List<LiveUserInfo> userList = new ArrayList<>();
    protected List<String> watcherNames = new ArrayList<>();
    protected List<Gpmsg> carGiftQueue = new ArrayList<>();
    protected List<Gpmsg> fireQueue = new ArrayList<>();
    protected List<Gpmsg> redPacketQueue = new ArrayList<>();
    protected List<Gpmsg> redPacketQueueOther = new ArrayList<>();
    protected List<Gpmsg> preciousQueue = new ArrayList<>();
    protected List<Gpmsg> onlineAnimQueue = new ArrayList<>();
    /**
     * Entry-vehicle queues. Car types 1 to 3 go to carQueue1 to carQueue3 and type 4 goes to
     * planeQueue. startCarScheduler drains these, not the chat loop.
     */
    protected List<Gpmsg> carQueue1 = new ArrayList<>();
    protected List<Gpmsg> carQueue2 = new ArrayList<>();
    protected List<Gpmsg> carQueue3 = new ArrayList<>();
    protected List<Gpmsg> planeQueue = new ArrayList<>();
    protected List<Gpmsg> levelUpThemeQueue = new ArrayList<>();
    protected List<Gpmsg> themeLevelUpQueue = new ArrayList<>();
    protected List<Gpmsg> levelUpFrameQueue = new ArrayList<>();
    protected List<Gpmsg> magicBallQueue = new ArrayList<>();
    /**
     * Parsed config.txt of each downloaded precious gift, keyed by gift id, so that
     * playOnlineAnimQueue reads and parses a gift's file only once.
     */
    public Map<String, AnimConfig> animConfigs = new HashMap<>();
    /**
     * True while the publish screen shows a sticker gift. While it is set, emitAnimSteps holds
     * back the whole full-screen chain; step 21 clears it after animDuration.
     */
    protected boolean isPublishingGift = false;
    /** in milliseconds */
    protected long animStartTime;
    /** in milliseconds */
    protected long animDuration;
    protected Gpmsg animGpmsg;
    /**
     * Screen size saved in prefs, used to centre the fire animation. Both stay 0 if nothing was
     * saved under these keys.
     */
    protected int displayHeight = 0;
    protected int displayWidth = 0;
    protected int viewerCount = 0;
    protected long totalCredit = 0L;
    /**
     * Praise animations still to play. Message type 11 adds its count, and each step 1 emitted by
     * emitAnimSteps takes one away.
     */
    protected int pendingPraiseCount = 0;
    /**
     * Kept as a string. sendPraise sends only while it equals "False"; message type 12 sets it to
     * "True".
     */
    protected String praiseEnabled = "False";
    protected boolean heatEnabled = true;
    /**
     * Whether this class last toggled the soft keyboard open. showInputMethod and hideInputMethod
     * toggle only when this disagrees with the state they want. showShareDialog and showGoldDialog
     * do not open while it is true.
     */
    public boolean inputShown;
    protected boolean isMuted = false;
    protected boolean isFirstEnter = true;
    protected boolean isExiting = false;
    protected String liveTitle = "";
    protected boolean canSendGift = true;
    /**
     * Loop flag of both polling threads. onDestroy clears it, so each while loop ends after its
     * current sleep.
     */
    protected boolean isRunning = true;
    /**
     * Price shown in the room danmu hint. onCreate replaces the default 20 with the preload
     * setting when that setting is positive.
     */
    protected int danmuGold = 20;
    protected int allDanmuGold = 8888;
    /**
     * Sent to addDanmu as 1 when set and 0 otherwise; modeAllDanmu sets it.
     */
    protected boolean allDanmuSelected = false;
    protected boolean danmuEnabled = false;
    public int maxLinkMicCount = 5;
    public int linkMicCount = 0;
    public boolean isRoomManager;
    public boolean isFollowing;
    public boolean isShared;
    /**
     * True while a type-3 car sequence runs. Once carQueue3 is empty and 2000 ms have passed since
     * the last step, the car loop emits step 5 and clears the flag.
     */
    public boolean carThreePlaying = false;
    private long lastRapidClickTime = 0L;
    /**
     * Times of the last steps for car queues 1, 2 and 3, used by the spacing checks in
     * startCarScheduler.
     */
    protected long lastSendTime1 = 0, lastSendTime2 = 0, lastSendTime4 = 0;
    /**
     * Time the last plane entry was shown; the car loop keeps plane entries at least 1000 ms
     * apart.
     */
    private long lastDisplayTime;
    private boolean isFirstResume = true;
    /**
     * When false, entry notices and praise messages do not add chat rows.
     */
    protected boolean roleFilterEnabled = true;
    public UserGradeInfo userGrade = new UserGradeInfo();
    /**
     * Chat room id. enterChatRoom and exitChatRoom use it, buildBaseMessage writes it into
     * outgoing messages, and the form requests send it.
     */
    public String neteaseTid = "";
    /** begin_live of this room's broadcast, to tell its close notice from another broadcast's. */
    protected String beginLiveTime;
    protected LinearLayout publisherUidLayout;
    protected TextView publisherUidText;
    protected ImageView userAvatarView;
    /** True while a panel (gift, share...) has replaced the bottom bar; see hideChatInput. */
    protected boolean inputPanelOpen;
    protected boolean filterEnabled;
    /** True while the video view plays a live stream, false while it plays a recording. */
    protected boolean isLiveStream;
    /** How many room admins the anchor may name, and how many the last admin list held. */
    public int maxAdminCount;
    public int adminCount;
    /** Time of the last accepted tap, for the 500 ms double-tap guards of the subclasses. */
    protected long lastClickTime;
    /**
     * Entries of mPreload.getShare_format() used to share this room: a live room's texts (12) and
     * its Weibo text (11); a replay's texts (14) and its Weibo text (13). Set in onCreate.
     */
    protected int shareFormatIndex = 12;
    protected int weiboFormatIndex = 11;
    /** Share texts and links of this room, built by the subclass from the share formats. */
    public String shareTitleTimeline, shareTitleFriend, shareTitleWeibo;
    public String shareUrlTimeline, shareUrlFriend, shareUrlWeibo;
    public String shareAvatarUrl;
    /** The share asked for through onRedPacketResult (1001-1003), and its server share type. */
    protected int redPacketResult;
    protected int shareType;
    /**
     * One instance shared by both gift banners. showNextGiftAnim writes the sender uid into each
     * banner's tag, and the listener reads it from there.
     */
    private GiftClickListener giftClickListener = new GiftClickListener();

    /**
     * Share callback. Each of its three outcomes shows a snackbar on this screen.
     */
    protected IUiListener shareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            MessageUtils.showSnackbar(BaseLiveActivity.this, "\u5206\u4eab\u6210\u529f");
        }

        @Override
        public void onError(UiError uiError) {
            MessageUtils.showSnackbar(BaseLiveActivity.this, "\u5206\u4eab\u5931\u8d25");
        }

        @Override
        public void onCancel() {
            MessageUtils.showSnackbar(BaseLiveActivity.this, "\u53d6\u6d88\u5206\u4eab");
        }
    };

    /**
     * Second share callback with the same three snackbars, used for the other share call.
     */
    protected IUiListener qzoneShareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            MessageUtils.showSnackbar(BaseLiveActivity.this, "\u5206\u4eab\u6210\u529f");
        }

        @Override
        public void onError(UiError uiError) {
            MessageUtils.showSnackbar(BaseLiveActivity.this, "\u5206\u4eab\u5931\u8d25");
        }

        @Override
        public void onCancel() {
            MessageUtils.showSnackbar(BaseLiveActivity.this, "\u53d6\u6d88\u5206\u4eab");
        }
    };

    /**
     * Registers the message listener first, so room messages reach dispatchMessage from the start.
     * It then reads the saved display size and the danmu price and creates the blocked lists. The
     * share format indexes are switched for the record screen here, so a subclass that builds
     * share texts must do so after super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerMessageListener();
        displayHeight = Prefs.getInt("display_height", 0);
        displayWidth = Prefs.getInt("display_width", 0);
        // A price of 0 or less in the preload keeps the default of 20.
        if (mApplication.mPreload.getSetting().getDanmu_gold() > 0) {
            danmuGold = mApplication.mPreload.getSetting().getDanmu_gold();
        }
        blockedIds = new ArrayList<>();
        blockedUids = new ArrayList<>();
        if (isRecordMode()) {
            shareFormatIndex = 14;
            weiboFormatIndex = 13;
        }
    }

    /**
     * Each time the screen returns it shows the normal bottom bar, which also clears
     * inputPanelOpen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showChatInput();
    }

    protected void initMagicBallLayout() {
        magicBallLayout = (MagicBallLayout) findViewById(R.id.magic_ball_layout);
    }

    /**
     * Binds the chat list and, except on the record screen, the input bar, the common words panel
     * and the red-packet icon, together with their listeners. bindChatListeners and setChatMode
     * use these views, so this must run first. On the record screen the input fields stay null.
     */
    protected void initChatViews() {
        chatFrame = (FrameLayout) findViewById(R.id.fl_chat);
        chatListView = (ListView) findViewById(R.id.lv_chat);
        unreadChatText = (TextView) findViewById(R.id.tv_unread_chat);
        selfGiftAnimLayout = (RelativeLayout) findViewById(R.id.rl_self_gift_anim);
        handGiftDrawLayout = (HandGiftDrawLayout) findViewById(R.id.hand_gift_draw_layout);
        if (!isRecordMode()) {
            sendButton = (Button) findViewById(R.id.bt_send);
            inputEdit = (EditText) findViewById(R.id.edt_word);
            inputSizeHint = (TextView) findViewById(R.id.edt_word_size_hint);
            bottomNormalLayout = (LinearLayout) findViewById(R.id.ll_bottom_normal);
            bottomChatLayout = (LinearLayout) findViewById(R.id.ll_bottom_chat);
            // On key-down of Enter it closes the keyboard and runs the two send hooks. Returning
            // false lets the EditText still handle the key.
            inputEdit.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                        hideInputMethod();
                        onSendStart();
                        onSendEnd();
                    }
                    return false;
                }
            });

            inputEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // Switches the send button between its idle and active look, depending on whether
                // the box holds any text.
                @Override
                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(s)) {
                        sendButton.setTextColor(getResources().getColor(R.color.text_color_grayb6));
                        sendButton.setBackgroundResource(R.drawable.shape_drawable_live_send_normal);
                    } else {
                        sendButton.setTextColor(Color.parseColor("#0ac3ff"));
                        sendButton.setBackgroundResource(R.drawable.shape_drawable_live_send);
                    }
                }
            });
            // Indexes 0 to 2 match modeNormal, modeDanmu and modeAllDanmu.
            chatStateViews = new TextView[3];
            chatStateViews[0] = (TextView) findViewById(R.id.tv_chat_state_1);
            chatStateViews[1] = (TextView) findViewById(R.id.tv_chat_state_2);
            chatStateViews[2] = (TextView) findViewById(R.id.tv_chat_state_3);

            commonContainer = (LinearLayout) findViewById(R.id.ll_common_container);
            commonRecycler = (RecyclerView) findViewById(R.id.rv_common);
            DividerItemDecoration decoration = new DividerItemDecoration(this, 1);
            commonRecycler.addItemDecoration(decoration);

            commonText = (TextView) findViewById(R.id.tv_common);
            // Opens a dialog to add a common word, unless more than 50 words exist already. A new
            // word is saved to the local database and put at the front of the list. A word already
            // in the list is not added again; the list scrolls to it instead.
            commonText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commonWords.size() > 50) {
                        MessageUtils.showSnackbar(BaseLiveActivity.this, "常用语过多!");
                    } else {
                        View view = View.inflate(BaseLiveActivity.this, R.layout.dialog_common_add, null);
                        final EditText editText = (EditText) view.findViewById(R.id.edit_comment_detail);
                        CustomAlertDialog customAlertDialog = new CustomAlertDialog(BaseLiveActivity.this).centerMessage()
                                .setTitle("添加常用语").addContentView(view)
                                .setContentMargins(DensityUtils.dip2px(BaseLiveActivity.this, 15),
                                        DensityUtils.dip2px(BaseLiveActivity.this, 8),
                                        DensityUtils.dip2px(BaseLiveActivity.this, 15), 0)
                                .setPosButton("确认添加", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String commentContent = editText.getText().toString();
                                if (commonWords.contains(commentContent)) {
                                    MessageUtils.showSnackbar(BaseLiveActivity.this, "常用语已存在!");
                                    commonRecycler.smoothScrollToPosition(commonWords.indexOf(commentContent));
                                } else {
                                    MobclickAgent.onEvent(BaseLiveActivity.this, "live_common", "添加常用语");
                                    TbCommonWord commonWord = new TbCommonWord();
                                    commonWord.setWord(commentContent);
                                    // A database failure is only printed. The word is still added
                                    // to the list in memory, so it shows on this screen anyway.
                                    try {
                                        AppSqlite.saveCommonWord(commonWord);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    // Inserted at index 0 so the newest word appears first.
                                    commonWords.add(0, commentContent);
                                    if (commonWordAdapter != null) {
                                        commonWordAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }).setNegButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        customAlertDialog.show();
                    }
                }
            });
            commonRecycler.setLayoutManager(new LinearLayoutManager(this));
            commonShowButton = (Button) findViewById(R.id.btn_common_show);
            commonShowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setInputVisible(!commonOpen);
                }
            });
            // Starts with a copy of the preload's word list, so adding or removing words here does
            // not change the preload's own list.
            commonWords = new ArrayList<>();
            ArrayList<String> temp = (ArrayList<String>) mApplication.mPreload.getChat_language();
            if (temp != null) {
                for (String s : temp) {
                    commonWords.add(s);
                }
            }
            commonWordAdapter = new CommonWordAdapter(this, commonWords);
            commonWordAdapter.setItemClickListener(new CommonWordAdapter.OnCommonWordClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Fills the input box with the tapped word; the word is not sent.
                    if (inputEdit != null) {
                        MobclickAgent.onEvent(BaseLiveActivity.this, "live_common", "发送常用语");
                        inputEdit.setText(((TextView) view.getTag()).getText().toString());
                    }
                }

                // The index and word are stored before the preInstalled check, so the popup's
                // delete reads the right entry. Preinstalled words return false and get no popup.
                @Override
                public boolean onItemLongClick(View view, int position, String word, int x, int y, boolean preInstalled) {
                    selectedWordIndex = position;
                    selectedWord = word;
                    if (preInstalled) {
                        return false;
                    }
                    // The popup is built once. Later long presses reuse it and only move it.
                    if (commonPopup == null) {
                        View contentView = View.inflate(BaseLiveActivity.this, R.layout.pw_common, null);
                        TextView delView = (TextView) contentView.findViewById(R.id.tv_commom_pw_del);
                        delView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Removes the word from the database by its text and from the list
                                // by the stored index.
                                AppSqlite.deleteCommonWord(selectedWord);
                                commonWords.remove(selectedWordIndex);
                                commonWordAdapter.notifyDataSetChanged();
                                if (commonPopup.isShowing()) {
                                    commonPopup.dismiss();
                                }
                            }
                        });
                        commonPopup = new PopupWindow(contentView, DensityUtils.dip2px(BaseLiveActivity.this, 52),
                                DensityUtils.dip2px(BaseLiveActivity.this, 41));
                        // A background drawable, here transparent, lets setOutsideTouchable
                        // dismiss the popup when the user taps outside it.
                        commonPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
                        commonPopup.setOutsideTouchable(true);
                    }
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    // Places the popup's right edge at the touch point: window x plus touch x
                    // minus the 52 dp width, and half the row height above the row's top. Example:
                    // a row at window (0, 400), 60 px tall, touched at x 300 on a 3x screen puts
                    // the popup at (144, 370).
                    commonPopup.showAtLocation(view, Gravity.LEFT | Gravity.TOP,
                            location[0] + x - DensityUtils.dip2px(BaseLiveActivity.this, 52),
                            location[1] - view.getHeight() / 2);
                    return true;
                }
            });

            // When the input box gains focus, the screen switches to the keyboard through
            // setInputVisible(false), which hides the common words panel.
            inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        setInputVisible(false);
                    }
                }
            });

            commonRecycler.setAdapter(commonWordAdapter);
            redPacketImage = (ImageView) findViewById(R.id.iv_redpacket);
            // Builds a message from the first stored packet and opens the share dialog for it,
            // only while the packet overlay is GONE. The type is 36 when isOverall is set and 35
            // otherwise, the reverse of how dispatchMessage sets isOverall from type 36.
            redPacketImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (redPackageList != null && redPackageList.size() > 0
                            && redPackageLayout.getVisibility() == View.GONE) {
                        LiveRedPackageInfo info = redPackageList.get(0);
                        Gpmsg gpmsg = new Gpmsg();
                        gpmsg.setRedpocketAvatar(info.getAvatar());
                        gpmsg.setRedpocketId("" + info.getId());
                        gpmsg.setRedpocketGold(info.getGold());
                        gpmsg.setRedpocketName(info.getNickname());
                        gpmsg.setType(info.isOverall() ? "36" : "35");
                        showRedPacketDialog(gpmsg);
                    }
                }
            });
        }
    }

    /**
     * Installs the scroll logic that decides autoScroll and the unread badge's jump. Outside the
     * record screen it also wires the mode tabs and the length counter. Must run after
     * initChatViews and after chatAdapter is set, because the badge click reads chatAdapter.
     */
    protected void bindChatListeners() {
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                BaseLiveActivity.this.scrollState = scrollState;
            }

            // Decides autoScroll from how the list moved. A locked chat on the player keeps it on.
            // A move of more than one row upward turns it off. Showing the last row resets the
            // unread state. A pending jump keeps it on while the jump runs. Any other drag by the
            // finger turns it off.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (isPlayerMode() && ((LivePlayerActivity) BaseLiveActivity.this).isChatLocked()) {
                    autoScroll = true;
                } else {
                    // The threshold is more than one row, so a shift of one row caused by trimming
                    // does not count. Example: with lastFirstItem 40, firstVisibleItem 38 clears
                    // autoScroll but 39 does not.
                    if (firstVisibleItem < lastFirstItem - 1) {
                        AppLogger.logError("OnScrollListener: " + "手动上滑 firstVisibleItem = " + firstVisibleItem +
                                ", mLastFirstItem = " + lastFirstItem);
                        autoScroll = false;
                    } else if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                        autoScroll = true;
                        hasScrollPending = false;
                        unreadCount = 0;
                        unreadChatText.setVisibility(View.GONE);
                    } else if (hasScrollPending) {
                        autoScroll = true;
                        unreadCount = 0;
                    } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                        AppLogger.logError("OnScrollListener: " + "滚动状态 firstVisibleItem = " + firstVisibleItem +
                                ", visibleItemCount = " + visibleItemCount + ", totalItemCount = " + totalItemCount);
                        autoScroll = false;
                    }
                }
                // Stored after every branch, so the next call compares against this position.
                lastFirstItem = firstVisibleItem;
            }
        });
        unreadChatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasScrollPending keeps onScroll from clearing autoScroll while the smooth scroll
                // passes the middle rows.
                hasScrollPending = true;
                unreadCount = 0;
                unreadChatText.setVisibility(View.GONE);
                chatListView.smoothScrollToPosition(chatAdapter.getCount());
            }
        });

        if (!isRecordMode()) {
            for (int i = 0; i < chatStateViews.length; i++) {
                final int mode = i;
                chatStateViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setChatMode(mode);
                    }
                });
            }
            // An empty click listener makes the chat bar consume taps, so they do not reach the
            // views behind it.
            bottomChatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            inputEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    // Shows the current length over 40.
                    inputSizeHint.setText(charSequence.length() + "/40");
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }
    }

    /**
     * Removes any fragment already tagged redpacket_dialog in the same transaction before showing
     * the new dialog, so a second call replaces the earlier dialog instead of stacking another.
     */
    protected void showGiftRedPacket(GiftInfo giftInfo, int number) {
        redPacketDialog = LiveRedPacketDialog.newInstance(isPlayerMode(), giftInfo.getId(), number);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("redpacket_dialog");
        if (fragment != null) {
            transaction.remove(fragment);
        }
        redPacketDialog.show(transaction, "redpacket_dialog");
    }

    /**
     * Connects the helper and routes each incoming message to dispatchMessage. Does nothing when
     * the application or its connection helper is missing. unregisterMessageListener clears the
     * listener again in onDestroy.
     */
    protected void registerMessageListener() {
        if (mApplication != null && mApplication.connectionHelper != null) {
            mApplication.connectionHelper.connect();
            mApplication.connectionHelper.setGpmsgListener(new NimMessageReceiver.GpmsgListener() {

                @Override
                public void onGpmsg(Gpmsg gpmsg) {
                    dispatchMessage(gpmsg);
                }
            });
        }
    }

    protected void unregisterMessageListener() {
        if (mApplication != null && mApplication.connectionHelper != null) {
            mApplication.connectionHelper.setGpmsgListener(null);
        }
    }

    /**
     * Skipped on the record screen.
     */
    protected void setCreditText(long credit) {
        if (!isRecordMode()) {
            creditText.setText("" + credit);
        }
    }

    /**
     * Binds the two gift banners. They share one layout, so each child is looked up inside its own
     * banner. Both start INVISIBLE, and showNextGiftAnim takes an INVISIBLE banner as free, so
     * this starting state matters.
     */
    protected void initGiftAnimViews() {
        giftLayout1 = findViewById(R.id.layout_anim1);
        giftImage1 = (ImageView) giftLayout1.findViewById(R.id.iv_live_gift);
        giftUserName1 = (TextView) giftLayout1.findViewById(R.id.tv_user_name);
        giftText1 = (TextView) giftLayout1.findViewById(R.id.tv_gift_text);
        giftNumLayout1 = (LinearLayout) giftLayout1.findViewById(R.id.linear_gift_num);
        giftErnieLayout1 = (ErnieLayout) giftLayout1.findViewById(R.id.gift_ernie_layout);
        // The count images use 13 dp cells with 13 × 17 dp digits, the same sizes renderGiftNumber
        // uses.
        giftErnieLayout1.setPlaceholderResource(R.drawable.ic_live_gift_anim_x);
        giftErnieLayout1.setDigitResources(giftAnimFrames);
        giftErnieLayout1.setLayoutSize(dpToPx(13), dpToPx(13));
        giftErnieLayout1.setDigitSize(dpToPx(13), dpToPx(17));

        giftLayout2 = findViewById(R.id.layout_anim2);
        giftImage2 = (ImageView) giftLayout2.findViewById(R.id.iv_live_gift);
        giftUserName2 = (TextView) giftLayout2.findViewById(R.id.tv_user_name);
        giftText2 = (TextView) giftLayout2.findViewById(R.id.tv_gift_text);
        giftNumLayout2 = (LinearLayout) giftLayout2.findViewById(R.id.linear_gift_num);
        giftErnieLayout2 = (ErnieLayout) giftLayout2.findViewById(R.id.gift_ernie_layout);
        giftErnieLayout2.setPlaceholderResource(R.drawable.ic_live_gift_anim_x);
        giftErnieLayout2.setDigitResources(giftAnimFrames);
        giftErnieLayout2.setLayoutSize(dpToPx(13), dpToPx(13));
        giftErnieLayout2.setDigitSize(dpToPx(13), dpToPx(17));

        giftLayout1.setOnClickListener(giftClickListener);
        giftLayout2.setOnClickListener(giftClickListener);
        giftLayout1.setVisibility(View.INVISIBLE);
        giftLayout2.setVisibility(View.INVISIBLE);
    }

    /**
     * Empty hook, called before onSendEnd when Enter is pressed; subclasses do the actual sending.
     */
    public void onSendStart() {
    }

    public void onSendEnd() {
    }

    protected void initRewardLayouts() {
        rewardLayout1 = (RewordGiftLayout) findViewById(R.id.reward_layout1);
        rewardLayout2 = (RewordGiftLayout) findViewById(R.id.reward_layout2);
    }

    protected void initDanmuLayouts() {
        danmuLayout1 = (DanmuLayout) findViewById(R.id.danmu_layout1);
        danmuLayout2 = (DanmuLayout) findViewById(R.id.danmu_layout2);
        danmuLayout3 = (DanmuLayout) findViewById(R.id.danmu_layout3);
    }

    protected void initEffectLayout() {
        effectLayout = (EffectLayout) findViewById(R.id.effect_layout);
    }

    protected void initMagicFullLayout() {
        magicFullLayout = (MagicBallFullBroadcastingLayout) findViewById(R.id.magic_full_layout);
    }

    protected void initCarJoinLayouts() {
        carJoinOneLayout = (CarJoinOneLayout) findViewById(R.id.car_join_one_layout);
        carJoinTwoLayout = (CarJoinTwoLayout) findViewById(R.id.car_join_two_layout);
        carJoinThreeLayout = (CarJoinThreeLayout) findViewById(R.id.car_join_three_layout);
        airPlaneJoinLayout = (AirPlaneJoinLayout) findViewById(R.id.air_join_layout);
    }

    protected void initLevelUpLayouts() {
        levelUpImage = (ImageView) findViewById(R.id.iv_level_up);
        levelUpLayout1 = (LevelUpThemeLayout) findViewById(R.id.level_up_theme_layout1);
        levelUpLayout2 = (LevelUpThemeLayout) findViewById(R.id.level_up_theme_layout2);
        levelUpLayout3 = (LevelUpThemeLayout) findViewById(R.id.level_up_theme_layout3);
    }

    /**
     * Must run after initAnimLayouts, because it hands the shared info strip to the animation
     * layouts bound there.
     */
    protected void initPreciousGiftLayout() {
        preciousGiftLayout = (PreciousGiftInfoLayout) findViewById(R.id.precious_gift_layout);

        car2AnimLayout.setGiftInfoLayout(preciousGiftLayout);
        carAnimLayout.setGiftInfoLayout(preciousGiftLayout);
        planeAnimLayout.setGiftInfoLayout(preciousGiftLayout);
        venusAnimLayout.setGiftInfoLayout(preciousGiftLayout);
        yachtAnimLayout.setGiftInfoLayout(preciousGiftLayout);
        handGiftShowLayout.setGiftInfoLayout(preciousGiftLayout);
    }

    /**
     * Puts the head of giftDisplayQueue on the first free banner, trying banner 1 and then banner
     * 2. When both are VISIBLE the gift waits. The head is not removed here; playGiftAnim removes
     * it, and only when the gift count is above zero.
     */
    public void showNextGiftAnim() {
        if (giftDisplayQueue.size() > 0) {
            if (giftLayout1.getVisibility() == View.INVISIBLE) {
                giftLayout1.setVisibility(View.VISIBLE);
                // The tag holds the sender uid, which GiftClickListener parses to open that user's
                // profile.
                giftLayout1.setTag(giftDisplayQueue.get(0).getUid());
                Glide.with(this).load(giftDisplayQueue.get(0).getGiftImage()).diskCacheStrategy(DiskCacheStrategy.ALL).into(giftImage1);
                giftUserName1.setText(giftDisplayQueue.get(0).getNickName());
                giftText1.setText(giftDisplayQueue.get(0).getGiftName());
                playGiftAnim(giftLayout1, giftNumLayout1, giftImage1, giftDisplayQueue.get(0), rewardLayout1,
                        giftErnieLayout1);
            } else {
                if (giftLayout2.getVisibility() == View.INVISIBLE) {
                    giftLayout2.setVisibility(View.VISIBLE);
                    giftLayout2.setTag(giftDisplayQueue.get(0).getUid());
                    Glide.with(this).load(giftDisplayQueue.get(0).getGiftImage()).diskCacheStrategy(DiskCacheStrategy.ALL).into(giftImage2);
                    giftUserName2.setText(giftDisplayQueue.get(0).getNickName());
                    giftText2.setText(giftDisplayQueue.get(0).getGiftName());
                    playGiftAnim(giftLayout2, giftNumLayout2, giftImage2, giftDisplayQueue.get(0), rewardLayout2,
                            giftErnieLayout2);
                }
            }
        }
    }

    /**
     * Binds the full-screen gift views and the red-packet overlay and hides most of them. Must run
     * before initPreciousGiftLayout.
     */
    protected void initAnimLayouts() {
        car2AnimLayout = (Car2AnimLayout) findViewById(R.id.car2_anim);
        carAnimLayout = (CarAnimLayout) findViewById(R.id.car_anim);
        planeAnimLayout = (PlaneAnimLayout) findViewById(R.id.plane_anim);
        venusAnimLayout = (VenusAnimLayout) findViewById(R.id.venus_anim);
        yachtAnimLayout = (YachtAnimLayout) findViewById(R.id.yacht_anim);
        redPackageLayout = (RedPackageLayout) findViewById(R.id.red_package);
        handGiftShowLayout = (HandGiftShowLayout) findViewById(R.id.hand_gift_show);

        car2AnimLayout.setVisibility(View.GONE);
        carAnimLayout.setVisibility(View.GONE);
        planeAnimLayout.setVisibility(View.GONE);
        venusAnimLayout.setVisibility(View.GONE);
        redPackageLayout.setVisibility(View.GONE);
        handGiftShowLayout.setVisibility(View.GONE);
    }

    protected void initFireViews() {
        fireImage = (ImageView) findViewById(R.id.iv_fire);
        onlineAnimImage = (ImageView) findViewById(R.id.online_anim);
    }

    /**
     * Back to normal mode, except on the record screen, where the mode tabs are not bound.
     */
    protected void resetChatMode() {
        if (!isRecordMode()) {
            setChatMode(modeNormal);
        }
    }

    /**
     * Applies an input mode: hint text and price, the danmu flags that sendDanmu reads, which
     * panel shows, and the tab colours. In the danmu modes the hint shows the free count from
     * knapsack slot 1 or 2 when it is positive, and the per-message price otherwise. Example:
     * danmuGold 20 with 3 free uses gives a hint quoting 20 gold and 3 uses left.
     */
    protected void setChatMode(int mode) {
        chatMode = mode;
        switch (mode) {
            case modeNormal:
                if (commonShowButton != null && !(this instanceof LivePublishActivity)) {
                    commonShowButton.setVisibility(View.VISIBLE);
                }
                inputEdit.setHint("说点什么吧...");
                danmuEnabled = false;
                allDanmuSelected = false;
                if (commonContainer != null) {
                    // Normal mode weighs the common panel against the keyboard. With the keyboard
                    // shown it passes false and keeps the keyboard; otherwise it opens the common
                    // words.
                    setInputVisible(!inputShown);
                }
                break;
            case modeDanmu:
                if (commonShowButton != null && !(this instanceof LivePublishActivity)) {
                    commonShowButton.setVisibility(View.GONE);
                }
                if (commonContainer != null) {
                    commonContainer.setVisibility(View.GONE);
                }
                if (mApplication.mUserInfo.getKnapsackNumber(1) > 0) {
                    inputEdit.setHint("直播间弹幕 " + danmuGold + " 金币，剩余免费 " + mApplication.mUserInfo.getKnapsackNumber(1)
                            + " 次");
                } else {
                    inputEdit.setHint("发送直播间弹幕 " + danmuGold + " 金币/条");
                }
                danmuEnabled = true;
                allDanmuSelected = false;
                // requestFocus can fire the input box's focus listener, which closes the common
                // panel through setInputVisible(false).
                if (!inputShown) {
                    inputEdit.requestFocus();
                    inputShown = true;
                }
                break;
            case modeAllDanmu:
                if (commonShowButton != null) {
                    commonShowButton.setVisibility(View.GONE);
                }
                if (commonContainer != null) {
                    commonContainer.setVisibility(View.GONE);
                }
                if (mApplication.mUserInfo.getKnapsackNumber(2) > 0) {
                    inputEdit.setHint("全区弹幕 " + allDanmuGold + " 金币，剩余免费 " + mApplication.mUserInfo.getKnapsackNumber(2)
                            + " 次");
                } else {
                    inputEdit.setHint("发送全区弹幕 " + allDanmuGold + " 金币/条");
                }
                danmuEnabled = true;
                allDanmuSelected = true;
                if (!inputShown) {
                    inputEdit.requestFocus();
                    inputShown = true;
                }
                break;
            default:
                break;
        }
        // The tab whose index equals the mode turns blue; the other tabs get the border colour.
        for (int i = 0; i < chatStateViews.length; i++) {
            if (mode == i) {
                chatStateViews[i].setTextColor(getResources().getColor(R.color.text_color_blue));
            } else {
                chatStateViews[i].setTextColor(getResources().getColor(R.color.live_chat_border));
            }
        }
    }

    /**
     * Sets the info strip, then starts the animation for the head's gift id and removes the head.
     * dispatchMessage adds only these five ids to carGiftQueue, so the default branch is not
     * reached from there.
     */
    protected void playCarGiftQueue() {
        if (carGiftQueue.size() > 0) {
            preciousGiftLayout.setData(carGiftQueue.get(0));
            switch (carGiftQueue.get(0).getGiftId() + "") {
                case "59":
                    car2AnimLayout.show(carGiftQueue.get(0));
                    carGiftQueue.remove(0);
                    break;
                case "74":
                    carAnimLayout.startCarAnimation(carGiftQueue.get(0));
                    carGiftQueue.remove(0);
                    break;
                case "75":
                    planeAnimLayout.startAnim(carGiftQueue.get(0));
                    carGiftQueue.remove(0);
                    break;
                case "92":
                    yachtAnimLayout.show(carGiftQueue.get(0));
                    carGiftQueue.remove(0);
                    break;
                case "93":
                    venusAnimLayout.show(carGiftQueue.get(0));
                    carGiftQueue.remove(0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on the polling thread. It only decides which queues may play; each code it emits is
     * handled on the main thread by dispatchAnimStep. Independent queues each emit when non-empty,
     * magic-full comes before effect, and redPacketQueue before redPacketQueueOther. The
     * full-screen group is one else-if chain: car gifts, online stickers, precious frames, theme
     * level-ups, level-up frames, fire. Only its first non-empty queue is tried, and only when no
     * full-screen view shows and no sticker plays.
     */
    protected void emitAnimSteps(rx.Subscriber<? super Integer> observable) {
        // Step 21 ends a sticker gift on the publish screen once animDuration has passed since
        // animStartTime.
        if (isPublishingGift && System.currentTimeMillis() - animStartTime >= animDuration
                && this instanceof LivePublishActivity) {
            observable.onNext(21);
        }
        // Uses isShown, so a drawn gift waits while the hand-drawn gift view is on screen.
        if (drawGiftQueue != null && drawGiftQueue.size() > 0 && !handGiftShowLayout.isShown()) {
            observable.onNext(12);
        }
        if (danmuQueue != null && danmuQueue.size() > 0) {
            observable.onNext(4);
        }
        if (magicFullQueue != null && magicFullQueue.size() > 0) {
            observable.onNext(17);
        } else if (effectQueue != null && effectQueue.size() > 0) {
            observable.onNext(11);
        }
        if (broadcastQueue != null && broadcastQueue.size() > 0) {
            observable.onNext(5);
        }
        if (redPacketQueue != null && redPacketQueue.size() > 0) {
            observable.onNext(typeRedPacketAnim);
        } else if (redPacketQueueOther != null && redPacketQueueOther.size() > 0) {
            observable.onNext(19);
        }
        if (redPacketBroadcastQueue != null && redPacketBroadcastQueue.size() > 0) {
            observable.onNext(10);
        }
        if (giftDisplayQueue.size() > 0) {
            observable.onNext(6);
        }
        // The count is lowered here on the polling thread, before the main thread plays the step.
        if (pendingPraiseCount > 0 && System.currentTimeMillis() - lastAnimTime >= 800L) {
            pendingPraiseCount--;
            observable.onNext(1);
        }
        if (levelUpThemeQueue.size() > 0 && levelUpThemeQueue != null) {
            observable.onNext(13);
        }
        if (magicBallQueue.size() > 0 && magicBallQueue != null) {
            observable.onNext(18);
        }
        if (carGiftQueue != null && carGiftQueue.size() > 0) {
            // Example: with a car in carGiftQueue while the plane animation plays, nothing is
            // emitted. The online, precious and fire queues wait too, because the chain stops at
            // the first non-empty queue.
            if (!carAnimLayout.isShown() && !planeAnimLayout.isShown() && !car2AnimLayout.isShown() && !yachtAnimLayout.isShown() && !venusAnimLayout.isShown() &&
                    !levelUpImage.isShown() && !onlineAnimImage.isShown() && !isPublishingGift) {
                observable.onNext(3);
            }
        } else if (onlineAnimQueue != null && onlineAnimQueue.size() > 0) {
            if (!carAnimLayout.isShown() && !planeAnimLayout.isShown() && !car2AnimLayout.isShown() && !yachtAnimLayout.isShown() && !venusAnimLayout.isShown() &&
                    !levelUpImage.isShown() && !onlineAnimImage.isShown() && !isPublishingGift) {
                observable.onNext(20);
            }
        } else if (preciousQueue != null && preciousQueue.size() > 0) {
            if (!carAnimLayout.isShown() && !planeAnimLayout.isShown() && !car2AnimLayout.isShown() && !yachtAnimLayout.isShown() && !venusAnimLayout.isShown() &&
                    !levelUpImage.isShown() && !onlineAnimImage.isShown() && !isPublishingGift) {
                observable.onNext(typeOnlineAnim);
            }
        } else if (themeLevelUpQueue != null && themeLevelUpQueue.size() > 0) {
            if (!carAnimLayout.isShown() && !planeAnimLayout.isShown() && !car2AnimLayout.isShown() && !yachtAnimLayout.isShown() && !venusAnimLayout.isShown() &&
                    !levelUpImage.isShown() && !onlineAnimImage.isShown() && !isPublishingGift) {
                observable.onNext(15);
            }
        } else if (levelUpFrameQueue != null && levelUpFrameQueue.size() > 0) {
            if (!carAnimLayout.isShown() && !planeAnimLayout.isShown() && !car2AnimLayout.isShown() && !yachtAnimLayout.isShown() && !venusAnimLayout.isShown() &&
                    !levelUpImage.isShown() && !onlineAnimImage.isShown() && !isPublishingGift) {
                observable.onNext(16);
            }
        } else if (fireQueue != null && fireQueue.size() > 0 && !carAnimLayout.isShown() && !planeAnimLayout.isShown()
                && !car2AnimLayout.isShown() && !yachtAnimLayout.isShown() && !venusAnimLayout.isShown()
                && !levelUpImage.isShown() && !onlineAnimImage.isShown() && !isPublishingGift) {
            observable.onNext(7);
        }
    }

    /**
     * Main-thread side of the chat loop: maps each step code to its play method. The danmu,
     * effect, broadcast and red-packet methods check their views again, since the views may have
     * changed after emitAnimSteps looked. Step 1 animates only when isPlayer is true.
     */
    protected void dispatchAnimStep(Integer integer, boolean isPlayer) {
        switch (integer) {
            case 1:
                if (isPlayer) {
                    favorLayout.addFavor();
                }
                break;
            case 3:
                playCarGiftQueue();
                break;
            case 4:
                playDanmuQueue();
                break;
            case 5:
                playDanmuBroadcast();
                break;
            case 6:
                showNextGiftAnim();
                break;
            case 7:
                playFireGiftQueue();
                break;
            case typeRedPacketAnim:
                playRedPacketQueue();
                break;
            case typeOnlineAnim:
                playOnlineAnimQueue();
                break;
            case 10:
                playRedPacketBroadcast();
                break;
            case 11:
                playEffectQueue();
                break;
            case 12:
                playDrawGiftQueue();
                break;
            case 13:
                playLevelUpThemeQueue();
                break;
            case 15:
                playThemeLevelUpQueue();
                break;
            case 16:
                playLevelUpQueue();
                break;
            case 17:
                playMagicFullQueue();
                break;
            case 18:
                playMagicBallQueue();
                break;
            case 19:
                playRedPacketQueueOther();
                break;
            case 20:
                playPublishGiftQueue();
                break;
            // Ends the sticker gift: clears the flag that holds back the full-screen steps, hides
            // the info strip if it still shows this gift, and restores the publisher's sticker.
            case 21:
                isPublishingGift = false;
                preciousGiftLayout.hideIfSameGift(animGpmsg);
                ((LivePublishActivity) this).livePusher.restoreSticker();
                break;
            default:
                break;
        }
    }

    /**
     * Polls every 200 ms on a new thread; the subscriber plays each step and removes the queue
     * head on the main thread. Type-3 cars run as a sequence. Step 3 starts a car when 4400 ms
     * have passed since the last step. Step 4 plays the next car if one is queued between 1000 and
     * 2000 ms after a step. Step 5 closes the sequence once the queue has been empty for 2000 ms.
     * Queues 1 and 2 emit at most every 800 ms, planes every 1000 ms.
     */
    protected void startCarScheduler() {
        animScheduler = rx.Observable.create(new rx.Observable.OnSubscribe<Integer>() {
            @Override
            public void call(rx.Subscriber<? super Integer> subscriber) {
                while (isRunning) {
                    if (subscriber.isUnsubscribed()) {
                        return;
                    }
                    long nowTimeMillis = System.currentTimeMillis();
                    // Example: step 3 at t=0 with two cars queued; at about t=1200 the second car
                    // gets step 4. With the queue now empty, step 5 follows on the first tick from
                    // about t=3200.
                    if (carQueue3.size() > 0) {
                        carThreePlaying = true;
                        if (nowTimeMillis - lastSendTime4 < 2000L && nowTimeMillis - lastSendTime4 > 1000L) {
                            lastSendTime4 = nowTimeMillis;
                            subscriber.onNext(4);
                        } else if (nowTimeMillis - lastSendTime4 >= 4400L) {
                            lastSendTime4 = nowTimeMillis;
                            subscriber.onNext(3);
                        }
                    } else if (nowTimeMillis - lastSendTime4 >= 2000L && carThreePlaying) {
                        carThreePlaying = false;
                        subscriber.onNext(5);
                    }
                    if (carQueue2.size() > 0 && nowTimeMillis - lastSendTime2 >= 800L) {
                        lastSendTime2 = nowTimeMillis;
                        subscriber.onNext(2);
                    }
                    if (carQueue1.size() > 0 && nowTimeMillis - lastSendTime1 >= 800L) {
                        lastSendTime1 = nowTimeMillis;
                        subscriber.onNext(1);
                    }
                    if (planeQueue.size() > 0 && nowTimeMillis - lastDisplayTime >= 1000L) {
                        lastDisplayTime = nowTimeMillis;
                        subscriber.onNext(6);
                    }
                    // The 200 ms sleep sets how often the loop polls and so how closely the timing
                    // windows above are met.
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Reached once onDestroy clears isRunning.
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.newThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<Integer>() {
            @Override
            public void onNext(Integer integer) {
                AppLogger.logInfo("integer:" + integer);
                switch (integer) {
                    case 1:
                        // The polling thread only saw a non-empty queue. The head is read and
                        // removed here on the main thread.
                        carJoinOneLayout.startCarAnimation(carQueue1.get(0));
                        carQueue1.remove(0);
                        break;
                    case 2:
                        carJoinTwoLayout.startCarAnimation(carQueue2.get(0));
                        carQueue2.remove(0);
                        break;
                    case 3:
                        carJoinThreeLayout.playStep(1, carQueue3.get(0));
                        carQueue3.remove(0);
                        break;
                    case 4:
                        carJoinThreeLayout.playStep(2, carQueue3.get(0));
                        carQueue3.remove(0);
                        break;
                    case 5:
                        carJoinThreeLayout.playStep(3, null);
                        break;
                    case 6:
                        airPlaneJoinLayout.showMessage(planeQueue.get(0));
                        planeQueue.remove(0);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCompleted() {
                unsubscribe();
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Shows an empty profile dialog at once, with isManager set to true, and fills it when the
     * user request returns. For a uid of 0 or below no request is made and the empty dialog stays.
     * The response binds to whichever dialog userInfoDialog holds at that moment, because
     * showUserInfoDialog replaces the field on each call.
     */
    public void openUserInfo(int uid) {
        if (uid > 0) {
            RetrofitNetwork.retrofitAPI.create(API.UserApi.class).getInfo("" + uid)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber<UserInfoModule>() {
                        @Override
                        public void onNext(UserInfoModule module) {
                            // A reply that fails isCorrectRet leaves the dialog empty.
                            if (isCorrectRet(module)) {
                                com.elvivio.boluojie.entity.UserInfo info = module.getInfo();
                                info.setFollow(module.isFollow());
                                info.setMost_dealing(module.getMost_dealing());
                                userInfoDialog.bindUser(info);
                                userInfoDialog.setLiveUid(getLiveUid());
                                onUserFollowUpdate(info);
                            }
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the dialog is dismissed and the error text shown.
                            dismissDialog(userInfoDialog);
                            Toast.makeText(BaseLiveActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
        }
        // The reply is delivered on the main thread, which is busy with this method, so the dialog
        // exists before onNext binds it.
        showUserInfoDialog((com.elvivio.boluojie.entity.UserInfo) null, true);
    }

    /**
     * Same flow as openUserInfo, but the caller's isManager value goes to the dialog instead of
     * true.
     */
    public void requestUserInfo(int uid, boolean isManager) {
        if (uid > 0) {
            RetrofitNetwork.retrofitAPI.create(API.UserApi.class).getInfo("" + uid)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber<UserInfoModule>() {
                        @Override
                        public void onNext(UserInfoModule module) {
                            if (isCorrectRet(module)) {
                                com.elvivio.boluojie.entity.UserInfo info = module.getInfo();
                                info.setFollow(module.isFollow());
                                info.setMost_dealing(module.getMost_dealing());
                                userInfoDialog.bindUser(info);
                                userInfoDialog.setLiveUid(getLiveUid());
                                onUserFollowUpdate(info);
                            }
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissDialog(userInfoDialog);
                            Toast.makeText(BaseLiveActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
        }
        showUserInfoDialog((com.elvivio.boluojie.entity.UserInfo) null, isManager);
    }

    /**
     * Dismisses a profile dialog that is showing and replaces it with a new one at the bottom,
     * full width and without dimming.
     */
    public void showUserInfoDialog(com.elvivio.boluojie.entity.UserInfo userInfo, boolean isManager) {
        if (userInfoDialog != null && userInfoDialog.isShowing()) {
            userInfoDialog.dismiss();
        }
        userInfoDialog = new LiveUserDialog(this, mApplication, userInfo, isManager);
        Window dialogWindow = userInfoDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (d.getWidth() * 1.0);
        lp.dimAmount = 0.0f;
        dialogWindow.setAttributes(lp);
        userInfoDialog.show();
    }

    /**
     * Chooses one badge. vipId 2 shows the vip icon. bigUserType 1, 2 or 3 then overrides it with
     * its own icon; any other type keeps the vipId result. Example: vipId 2 with type "1" ends
     * with ic_live_official, and vipId 0 with type "5" ends hidden.
     */
    public void setUserBadge(ImageView levelImage, String bigUserType, int vipId) {
        levelImage.setVisibility(View.GONE);
        if (2 == vipId) {
            levelImage.setVisibility(View.VISIBLE);
            levelImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_live_vip));
        } else {
            levelImage.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(bigUserType)) {
            if ("1".equals(bigUserType)) {
                levelImage.setVisibility(View.VISIBLE);
                levelImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_live_official));
            } else if ("2".equals(bigUserType)) {
                levelImage.setVisibility(View.VISIBLE);
                levelImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_live_sale));
            } else if ("3".equals(bigUserType)) {
                levelImage.setVisibility(View.VISIBLE);
                levelImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_live_vip));
            }
        }
    }

    /**
     * Same choice as setUserBadge, with the home-screen drawables.
     */
    public void setHomeUserBadge(ImageView levelImage, String bigUserType, int vipId) {
        levelImage.setVisibility(View.GONE);
        if (2 == vipId) {
            levelImage.setVisibility(View.VISIBLE);
            levelImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_home_user_vip));
        } else {
            levelImage.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(bigUserType)) {
            if ("1".equals(bigUserType)) {
                levelImage.setVisibility(View.VISIBLE);
                levelImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_home_user_official));
            } else if ("2".equals(bigUserType)) {
                levelImage.setVisibility(View.VISIBLE);
                levelImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_home_user_sale));
            } else if ("3".equals(bigUserType)) {
                levelImage.setVisibility(View.VISIBLE);
                levelImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_home_user_vip));
            }
        }
    }

    protected void initBroadcastLayouts() {
        broadcastingLayout = (BroadcastingLayout) findViewById(R.id.broadcasting_layout);
        redPacketBroadcastLayout = (RedPacketBroadcastLayout) findViewById(R.id.redpacket_broadcast_layout);
        broadDanmuLayout = (BroadDanmuLayout) findViewById(R.id.broaddanmu_layout);
    }

    /**
     * Animates one banner for the gift at the head of giftDisplayQueue, then removes that head.
     * The banner slides in over 500 ms while the gift image moves 104 dp and fades in after 500
     * ms. Gifts with rewards count up through the ErnieLayout and fade out after its end or over
     * callback. Other gifts repeat the count bounce once for each extra gift and fade after a
     * delay worked out from the count. A count of 0 or less skips all of this and leaves the head
     * in place.
     */
    public void playGiftAnim(final View giftLayout, final LinearLayout giftNumLayout, final ImageView giftImage,
                             final Gpmsg gpmsg, final RewordGiftLayout rewardLayout, final ErnieLayout ernieLayout) {
        if (gpmsg.getGiftNumber() > 0) {
            giftLayout.setAlpha(1.0F);
            com.nineoldandroids.animation.ObjectAnimator moveAnim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(giftImage, "translationX",
                    new float[]{0.0F, DensityUtils.dip2px(this, 104)});
            moveAnim.setStartDelay(500L);
            moveAnim.setDuration(700L);
            moveAnim.setInterpolator(new DecelerateInterpolator());
            com.nineoldandroids.animation.ObjectAnimator alphaAnim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(giftImage, "alpha", new float[]{0.0F, 1.0F});
            alphaAnim.setStartDelay(500L);
            alphaAnim.setDuration(700L);
            alphaAnim.setInterpolator(new DecelerateInterpolator());
            com.nineoldandroids.animation.ObjectAnimator slideInAnim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(giftLayout, "translationX",
                    new float[]{-DensityUtils.dip2px(this, 150), 0.0F});
            slideInAnim.setDuration(500L);
            slideInAnim.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                    // Resets the banner parts as the slide starts, so a reused banner does not
                    // show the previous gift's count or image position.
                    rewardLayout.setData(gpmsg);
                    giftNumLayout.setVisibility(View.GONE);
                    ernieLayout.setVisibility(View.GONE);
                    giftImage.setVisibility(View.INVISIBLE);
                    giftImage.setTranslationX(0.0F);
                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    giftImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                }
            });
            com.nineoldandroids.animation.AnimatorSet aSetTogether = new com.nineoldandroids.animation.AnimatorSet();
            aSetTogether.playTogether(slideInAnim, moveAnim);
            aSetTogether.start();
            if (gpmsg.getRewards() != null && gpmsg.getRewards().size() > 0) {
                // Passes the count minus one to startBounce and the full count to setOverCount.
                ernieLayout.startBounce(gpmsg.getGiftNumber() - 1);
                ernieLayout.setOverCount(gpmsg.getGiftNumber());
                rewardLayout.setRewardOverListener(new RewordGiftLayout.RewardOverListener() {
                    @Override
                    public void onRewardOver() {
                        AppLogger.logInfo("GiftVisibleLayoutCount:" + countVisibleGiftLayouts());
                        // Cancels this banner's count-up whenever the number of visible banners is
                        // not exactly one.
                        if (countVisibleGiftLayouts() != 1) {
                            AppLogger.logInfo("GiftVisibleLayoutCount:cancel");
                            ernieLayout.getAnimaObj().cancel();
                        }
                    }
                });
                // Both the end and the over callback fade the banner out after 1500 ms, over 500
                // ms. The banner then becomes INVISIBLE, which frees it for showNextGiftAnim.
                ernieLayout.setErnieEndListener(new ErnieLayout.ErnieEndListener() {
                    @Override
                    public void onEnd() {
                        AppLogger.logInfo("AnimEnd");
                        com.nineoldandroids.animation.ObjectAnimator fadeAnim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(giftLayout, "alpha",
                                new float[]{1.0F, 0.0F});
                        fadeAnim.setStartDelay(1500L);
                        fadeAnim.setDuration(500L);
                        fadeAnim.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                                rewardLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                                giftLayout.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                            }
                        });
                        fadeAnim.start();
                    }
                });

                ernieLayout.setErnieOverListener(new ErnieLayout.ErnieOverListener() {
                    @Override
                    public void onOver() {
                        AppLogger.logInfo("AnimOver");
                        com.nineoldandroids.animation.ObjectAnimator fadeAnim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(giftLayout, "alpha",
                                new float[]{1.0F, 0.0F});
                        fadeAnim.setStartDelay(1500L);
                        fadeAnim.setDuration(500L);
                        fadeAnim.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                                rewardLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                                giftLayout.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                            }
                        });
                        fadeAnim.start();
                    }
                });

            } else {
                int scaleFactor;
                // Mode 10 gifts show their full count at once, so the bounce does not repeat.
                // Other gifts repeat it once for each gift after the first.
                if (gpmsg.getGiftMode() == 10) {
                    scaleFactor = 0;
                } else {
                    scaleFactor = gpmsg.getGiftNumber() - 1;
                }
                com.nineoldandroids.animation.ObjectAnimator scaleAnimX = com.nineoldandroids.animation.ObjectAnimator.ofFloat(giftNumLayout, "scaleX",
                        new float[]{2.5F, 1.0F});
                scaleAnimX.setDuration(500L);
                scaleAnimX.setRepeatCount(scaleFactor);
                com.nineoldandroids.animation.ObjectAnimator scaleAnimY = com.nineoldandroids.animation.ObjectAnimator.ofFloat(giftNumLayout, "scaleY",
                        new float[]{2.5F, 1.0F});
                scaleAnimY.setDuration(500L);
                scaleAnimY.setRepeatCount(scaleFactor);
                com.nineoldandroids.animation.ObjectAnimator alphaAnim2 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(giftNumLayout, "alpha",
                        new float[]{0.0F, 1.0F});
                alphaAnim2.setDuration(500L);
                alphaAnim2.setRepeatCount(scaleFactor);
                // GiftScaleListener raises the shown digit by one on each repeat.
                alphaAnim2.addListener(new GiftScaleListener(giftNumLayout, gpmsg));
                com.nineoldandroids.animation.AnimatorSet aSet = new com.nineoldandroids.animation.AnimatorSet();
                aSet.setStartDelay(1200L);
                aSet.playTogether(scaleAnimX, scaleAnimY, alphaAnim2);
                aSet.setInterpolator(new OvershootInterpolator());
                aSet.setTarget(giftNumLayout);
                aSet.start();
                com.nineoldandroids.animation.ObjectAnimator alphaAnim3 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(giftLayout, "alpha",
                        new float[]{1.0F, 0.0F});
                alphaAnim3.setDuration(500L);
                // The fade starts at 3700 ms plus 500 ms per repeat, so it begins after the last
                // bounce. Example: 4 gifts give scaleFactor 3 and a 5200 ms delay. The bounces
                // start at 1200 ms and end at 3200 ms, leaving the final count on screen for 2000
                // ms.
                alphaAnim3.setStartDelay((long) (scaleFactor * 500 + 3700));
                alphaAnim3.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                        rewardLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                        giftLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                    }
                });
                alphaAnim3.start();
            }
            // The head is removed once the animations have started. showNextGiftAnim passed
            // exactly this head, so the two methods must stay in step.
            giftDisplayQueue.remove(0);
        }
    }

    /**
     * Returns 0, 1 or 2 by counting the VISIBLE banners; an INVISIBLE banner counts as free.
     */
    public int countVisibleGiftLayouts() {
        int giftLayoutCount = 0;
        if (giftLayout1.getVisibility() == View.VISIBLE) {
            giftLayoutCount = 1;
        }
        return giftLayout2.getVisibility() == View.VISIBLE ? giftLayoutCount + 1 : giftLayoutCount;
    }

    protected void setRewardData(RewordGiftLayout rewardLayout, Gpmsg gpmsg) {
        rewardLayout.setData(gpmsg);
    }

    /**
     * Shows the head of broadcastQueue only when all three broadcast views are GONE, so one
     * broadcast plays at a time. Theme 1 goes to broadDanmuLayout, theme 5 to levelUpLayout3, and
     * any other theme to broadcastingLayout.
     */
    protected void playDanmuBroadcast() {
        if (broadcastQueue != null && broadcastQueue.size() > 0 && levelUpLayout3.getVisibility() == View.GONE
                && broadDanmuLayout.getVisibility() == View.GONE && broadcastingLayout.getVisibility() == View.GONE) {
            Gpmsg gpmsg = broadcastQueue.get(0);
            if (gpmsg.getTheme() == 1) {
                broadDanmuLayout.setData(mApplication, gpmsg);
                broadcastQueue.remove(0);
            } else if (gpmsg.getTheme() == 5) {
                levelUpLayout3.setData(gpmsg);
                broadcastQueue.remove(0);
            } else {
                broadcastingLayout.setData(gpmsg);
                broadcastQueue.remove(0);
            }
        }
    }

    /**
     * Shows the head, then calls the onRedPacketReceived hook, and only then removes it.
     */
    protected void playRedPacketBroadcast() {
        if (redPacketBroadcastQueue != null && redPacketBroadcastQueue.size() > 0
                && redPacketBroadcastLayout.getVisibility() == View.GONE) {
            Gpmsg gpmsg = redPacketBroadcastQueue.get(0);
            redPacketBroadcastLayout.setData(mApplication, gpmsg);
            onRedPacketReceived(gpmsg);
            redPacketBroadcastQueue.remove(0);
        }
    }

    protected void onRedPacketReceived(Gpmsg gpmsg) {

    }

    /**
     * Opens the packet overlay through prepareRedPacket. On the player that also closes the gift
     * dialog and the controls.
     */
    public void showRedPacket(Gpmsg gpmsg) {
        prepareRedPacket(gpmsg);
        redPackageLayout.showRedPacket(gpmsg);
    }

    /**
     * Opens the overlay as prepareRedPacket does, then turns off its share option.
     */
    public void showRedPacketNoShare(Gpmsg gpmsg) {
        prepareRedPacket(gpmsg);
        redPackageLayout.setShareEnable(false);
    }

    /**
     * Besides showing the overlay, closes the keyboard and, on the player, the gift dialog and the
     * controls, so nothing covers the packet.
     */
    public void prepareRedPacket(Gpmsg gpmsg) {
        redPackageLayout.showRedPacket(gpmsg);
        hideInputMethod();
        if (isPlayerMode()) {
            ((LivePlayerActivity) this).dismissGoldDialog();
            ((LivePlayerActivity) this).hideControlLayout();
        }
    }

    /**
     * Reuses one dialog, refilled with this packet's gold and sender name. The positive button
     * opens the overlay and asks the subclass for a share through onRedPacketResult. The negative
     * button keeps the packet in redPackageList so the red-packet icon can open it later.
     */
    public void showRedPacketDialog(final Gpmsg gpmsg) {
        if (redPacketSendDialog == null) {
            redPacketSendDialog = new CustomAlertDialog(this).centerMessage();
        }
        redPacketSendDialog.setTitle(gpmsg.getRedpocketGold() + "\u91d1\u5e01\u7ea2\u5305\u6765\u5566")
                .setMessage(gpmsg.getRedpocketName()
                        + "\u5728\u76f4\u64ad\u95f4\u53d1\u4e86\u4e00\u4e2a\u4eba\u6c14\u7ea2\u5305\uff0c\n\u8d76\u5feb\u5206\u4eab\u5230\u670b\u53cb\u5708\u540e\u9886\u53d6\uff5e")
                .setMessageGravity(Gravity.LEFT).setPosButton("\u5206\u4eab\u9886\u7ea2\u5305", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redPackageLayout.showRedPacket(gpmsg);
                onRedPacketResult(RedPackageLayout.MODE_SHARE);
            }
        }, false).setNegButton("\u7ed9\u94b1\u4e5f\u4e0d\u8981", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A message with an id came from the room and is stored as a new entry. One
                // without an id was built by the red-packet icon in initChatViews, which sets no
                // id, so its entry is moved to the end instead and the next tap on the icon shows
                // another packet.
                if (!TextUtils.isEmpty(gpmsg.getId())) {
                    try {
                        LiveRedPackageInfo info = new LiveRedPackageInfo();
                        // If the packet id does not parse, the exception is swallowed and the
                        // packet is not stored.
                        info.setId(Long.parseLong(gpmsg.getRedpocketId()));
                        info.setAvatar(gpmsg.getRedpocketAvatar());
                        info.setGold(gpmsg.getRedpocketGold());
                        info.setNickname(gpmsg.getRedpocketName());
                        info.setOverall(gpmsg.getType().equals("36"));
                        redPackageList.add(info);
                        if (redPackageList.size() > 0) {
                            redPacketImage.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ignored) {
                    }
                } else {
                    // move the dismissed packet to the end of the list
                    try {
                        // Example: with packets [A, B, C] and B dismissed, the list becomes [A, C,
                        // B].
                        for (int i = 0; i < redPackageList.size(); i++) {
                            if (redPackageList.get(i).getId() == Long.parseLong(gpmsg.getRedpocketId())) {
                                LiveRedPackageInfo info = redPackageList.get(i);
                                redPackageList.remove(i);
                                redPackageList.add(info);
                                return;
                            }
                        }
                        return;
                    } catch (Exception ignored) {
                    }
                }
            }
        });
        redPacketSendDialog.show();
        // Closes the keyboard and, on the player, the gift dialog and controls, as
        // prepareRedPacket does.
        hideInputMethod();
        if (isPlayerMode()) {
            ((LivePlayerActivity) this).dismissGoldDialog();
            ((LivePlayerActivity) this).hideControlLayout();
        }
    }

    /**
     * Waits while the overlay is open or the share dialog is showing, so packets appear one at a
     * time.
     */
    public void playRedPacketQueue() {
        if (redPacketQueue != null && redPacketQueue.size() > 0 && redPackageLayout.getVisibility() == View.GONE
                && (redPacketSendDialog == null || !redPacketSendDialog.isShowing())) {
            prepareRedPacket(redPacketQueue.get(0));
            redPacketQueue.remove(0);
        }
    }

    /**
     * Same waiting rule as playRedPacketQueue, but opens the share dialog instead of the overlay.
     */
    public void playRedPacketQueueOther() {
        if (redPacketQueueOther != null && redPacketQueueOther.size() > 0 && redPackageLayout.getVisibility() == View.GONE
                && (redPacketSendDialog == null || !redPacketSendDialog.isShowing())) {
            showRedPacketDialog(redPacketQueueOther.get(0));
            redPacketQueueOther.remove(0);
        }
    }

    /**
     * Needs levelUpLayout1 GONE and no danmu lane in the placeholder state. playDanmuQueue checks
     * levelUpLayout1.isPlaceholder in turn, so the banner and the danmu lanes do not start over
     * each other.
     */
    protected void playLevelUpThemeQueue() {
        if (levelUpThemeQueue != null && levelUpThemeQueue.size() > 0 && levelUpLayout1.getVisibility() == View.GONE
                && !danmuLayout2.isPlaceholder() && !danmuLayout3.isPlaceholder() && !danmuLayout1.isPlaceholder()) {
            levelUpLayout1.setData(levelUpThemeQueue.get(0));
            levelUpThemeQueue.remove(0);
        }
    }

    /**
     * Plays the frame animation on levelUpImage and hides the image again in the second callback.
     * While the image is visible, the full-screen chain in emitAnimSteps is held back as well.
     */
    protected void playLevelUpQueue() {
        if (levelUpFrameQueue.size() > 0 && levelUpImage.getVisibility() == View.GONE) {
            levelUpImage.setVisibility(View.VISIBLE);
            FrameAnimUtil.playFrameAnim(R.drawable.level_up_frame, levelUpImage, new Runnable() {
                @Override
                public void run() {
                }
            }, new Runnable() {
                @Override
                public void run() {
                    levelUpImage.setImageDrawable(null);
                    levelUpImage.setVisibility(View.GONE);
                }
            });
            levelUpFrameQueue.remove(0);
        }
    }

    /**
     * Shows the theme banner in levelUpLayout2 along with the frame animation on levelUpImage;
     * both views must be GONE to start.
     */
    protected void playThemeLevelUpQueue() {
        if (themeLevelUpQueue != null && themeLevelUpQueue.size() > 0 && levelUpImage.getVisibility() == View.GONE
                && levelUpLayout2.getVisibility() == View.GONE) {
            levelUpImage.setVisibility(View.VISIBLE);
            Gpmsg gpmsg = themeLevelUpQueue.get(0);
            levelUpLayout2.setData(gpmsg);
            FrameAnimUtil.playFrameAnim(R.drawable.level_up_frame, levelUpImage, new Runnable() {
                @Override
                public void run() {
                }
            }, new Runnable() {
                @Override
                public void run() {
                    levelUpImage.setImageDrawable(null);
                    levelUpImage.setVisibility(View.GONE);
                }
            });
            themeLevelUpQueue.remove(0);
        }
    }

    /**
     * Plays two frame animations one after the other, then hides the view and the info strip. The
     * first is placed 125 dp left of centre and 80 dp above it, the second 150 dp above centre.
     * Example: on a 1080 × 1920 screen at 3x, the first sits at (165, 720) and the second at (165,
     * 510).
     */
    protected void playFireGiftQueue() {
        if (fireQueue != null && fireQueue.size() > 0 && fireImage.getVisibility() == View.GONE) {
            fireImage.setVisibility(View.VISIBLE);
            final Gpmsg gpmsg = fireQueue.get(0);
            preciousGiftLayout.setData(gpmsg);
            FrameAnimUtil.playFrameAnim(R.drawable.gift_fire1, fireImage, new Runnable() {
                @Override
                public void run() {
                    fireImage.setX(displayWidth / 2 - DensityUtils.dip2px(BaseLiveActivity.this, 125));
                    fireImage.setY(displayHeight / 2 - DensityUtils.dip2px(BaseLiveActivity.this, 80));
                }
            }, new Runnable() {
                @Override
                public void run() {
                    FrameAnimUtil.playFrameAnim(R.drawable.gift_fire2, fireImage, new Runnable() {
                        @Override
                        public void run() {
                            fireImage.setX(displayWidth / 2 - DensityUtils.dip2px(BaseLiveActivity.this, 125));
                            fireImage.setY(displayHeight / 2 - DensityUtils.dip2px(BaseLiveActivity.this, 150));
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            preciousGiftLayout.hideIfSameGift(gpmsg);
                            fireImage.setImageDrawable(null);
                            fireImage.setVisibility(View.GONE);
                        }
                    });

                }
            });
            // The head is removed as soon as the animation starts, not when it ends.
            fireQueue.remove(0);
        }
    }

    /**
     * On the publish screen, applies a downloaded gift zip as a sticker and sets isPublishingGift
     * until animDuration has passed. A gift whose zip is not on disk is removed from the queue
     * without being shown.
     */
    protected void playPublishGiftQueue() {
        if (this instanceof LivePublishActivity && onlineAnimQueue.size() > 0 && onlineAnimQueue != null
                && !isPublishingGift) {
            Gpmsg gpmsg = onlineAnimQueue.get(0);
            File file = new File(FileUtils2.getFilePath(this, gpmsg.getGiftId() + ".zip"));
            if (file.exists()) {
                String filePath = FileUtils2.getFilePath(this, file.getName());
                animStartTime = System.currentTimeMillis();
                isPublishingGift = true;
                preciousGiftLayout.setData(gpmsg);
                // Show time × 1.2 + 2 is cut to whole seconds before the × 1000. Example: a show
                // time of 5 gives 8000 ms, and 4 gives 6.8, cut to 6000 ms.
                animDuration = (long) (gpmsg.getGiftShowTime() * 1.2 + 2.0) * 1000L;
                animGpmsg = gpmsg;
                ((LivePublishActivity) this).livePusher.applyStickerPath(filePath, 2);
            }
            onlineAnimQueue.remove(0);
        }
    }

    /**
     * Plays a precious gift from its cached frame folder, parsing config.txt once per gift id. A
     * config with no frames sends the gift to giftDisplayQueue as a normal banner instead. While
     * the gift folder is missing, the head stays and is tried again on later ticks. An exception
     * or OutOfMemoryError hides the view, and the head is removed.
     */
    protected void playOnlineAnimQueue() {
        if (preciousQueue != null && preciousQueue.size() > 0 && onlineAnimImage.getVisibility() == View.GONE) {
            String giftId = "" + preciousQueue.get(0).getGiftId();
            if (new File(CacheDirs.getGiftDir(giftId)).exists()) {
                try {
                    final Gpmsg gpmsg = preciousQueue.get(0);
                    if (animConfigs.get(giftId) == null) {
                        String configContent = FileUtils2.readFile(CacheDirs.getGiftDir(giftId) + "config.txt");
                        AnimFrameConfig parsedConfig = new Gson().fromJson(configContent, AnimFrameConfig.class);
                        animConfigs.put(giftId, parsedConfig);
                    }
                    AnimConfig config = animConfigs.get(giftId);
                    // Only frame configs are played; any other config kind is removed without
                    // being shown.
                    if (config instanceof AnimFrameConfig) {
                        AnimFrameConfig.AnimFrame[] frames = ((AnimFrameConfig) config).getFrames();
                        if (frames == null || frames.length <= 0) {
                            giftDisplayQueue.add(gpmsg);
                            preciousQueue.remove(0);
                            return;
                        }
                        onlineAnimImage.setVisibility(View.VISIBLE);
                        preciousGiftLayout.setData(gpmsg);
                        FrameAnimUtil.playFrames(frames, CacheDirs.getGiftDir(giftId), onlineAnimImage, new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                preciousGiftLayout.hideIfSameGift(gpmsg);
                                onlineAnimImage.setImageDrawable(null);
                                onlineAnimImage.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception | OutOfMemoryError ignored) {
                    onlineAnimImage.setVisibility(View.GONE);
                }
                preciousQueue.remove(0);
            }
        }
    }

    /**
     * Reads the drawn points from the message's gift-extension JSON and animates them. If parsing
     * fails, the error is logged and the head is still removed, so the queue moves on.
     */
    public void playDrawGiftQueue() {
        if (drawGiftQueue != null && drawGiftQueue.size() > 0 && !handGiftShowLayout.isShown()) {
            Gpmsg gpmsg = drawGiftQueue.get(0);
            try {
                preciousGiftLayout.setData(gpmsg);
                handGiftShowLayout.setVisibility(View.VISIBLE);
                handGiftShowLayout.setImageUrl(gpmsg);
                handGiftShowLayout.setDrawInfo(gson.fromJson(gpmsg.getGiftExtension(), DrawGiftInfo.class));
                handGiftShowLayout.setVisibility(View.VISIBLE);
                handGiftShowLayout.animatePoints();
            } catch (Exception e) {
                AppLogger.logInfo("error:" + e.getMessage());
            }
            drawGiftQueue.remove(0);
        }
    }

    /**
     * Uses three lanes and fills the first lane that is GONE, as long as no other lane and not
     * levelUpLayout1 is in the placeholder state. With every lane busy, the danmu stays queued for
     * the next tick.
     */
    protected void playDanmuQueue() {
        if (danmuQueue != null && danmuQueue.size() > 0) {
            if (danmuLayout1.getVisibility() == View.GONE && !danmuLayout2.isPlaceholder() && !danmuLayout3.isPlaceholder()
                    && !levelUpLayout1.isPlaceholder()) {
                danmuLayout1.setData(mApplication, danmuQueue.get(0));
                danmuQueue.remove(0);
            } else if (danmuLayout2.getVisibility() == View.GONE && !danmuLayout1.isPlaceholder() && !danmuLayout3.isPlaceholder()
                    && !levelUpLayout1.isPlaceholder()) {
                danmuLayout2.setData(mApplication, danmuQueue.get(0));
                danmuQueue.remove(0);
            } else if (danmuLayout3.getVisibility() == View.GONE && !danmuLayout2.isPlaceholder() && !danmuLayout1.isPlaceholder()
                    && !levelUpLayout1.isPlaceholder()) {
                danmuLayout3.setData(mApplication, danmuQueue.get(0));
                danmuQueue.remove(0);
            }
        }
    }

    /**
     * Effects and the magic-full view share the screen; each waits until both views are GONE.
     */
    protected void playEffectQueue() {
        if (effectQueue != null && effectQueue.size() > 0 && effectLayout.getVisibility() == View.GONE
                && magicFullLayout.getVisibility() == View.GONE) {
            effectLayout.setData(effectQueue.get(0));
            effectQueue.remove(0);
        }
    }

    protected void playMagicFullQueue() {
        if (magicFullQueue != null && magicFullQueue.size() > 0 && magicFullLayout.getVisibility() == View.GONE
                && effectLayout.getVisibility() == View.GONE) {
            magicFullLayout.setData(magicFullQueue.get(0));
            magicFullQueue.remove(0);
        }
    }

    /**
     * Removes the head only when the layout accepts the add animation, so a refused ball is tried
     * again on the next tick. A message with no ball stays at the head.
     */
    protected void playMagicBallQueue() {
        if (magicBallQueue != null && magicBallQueue.size() > 0) {
            Gpmsg message = magicBallQueue.get(0);
            if (message.getBall() != null && magicBallLayout.playAddAnimation(message.getBall())) {
                magicBallQueue.remove(0);
            }
        }
    }

    /**
     * Rebuilds the digit images after the layout's first child, which it keeps. It finds the
     * highest power of ten not above the number, then adds one digit for each power. Example: 305
     * gives scale 100 and the digits 3, 0, 5. A number of 0 or less adds no digits. The catch
     * draws up to five digits with fixed branches instead.
     */
    private void renderGiftNumber(LinearLayout layout, int giftNumber) {
        LinearLayout.LayoutParams numParams = new LinearLayout.LayoutParams(dpToPx(13), dpToPx(17));
        numParams.gravity = Gravity.BOTTOM;
        View view = layout.getChildAt(0);
        layout.removeAllViews();
        layout.addView(view);
        int scale = 1;
        int temp = giftNumber;
        try {
            while (temp > 0) {
                scale = scale * 10;
                temp = temp / 10;
            }
            scale = scale / 10;
            temp = giftNumber;
            while (scale > 0) {
                ImageView image = new ImageView(this);
                image.setLayoutParams(numParams);
                image.setImageResource(giftAnimFrames[temp / scale]);
                layout.addView(image);
                temp = temp % scale;
                scale = scale / 10;
            }
        } catch (Exception e) {
            ImageView num1 = new ImageView(this);
            num1.setLayoutParams(numParams);
            ImageView num2 = new ImageView(this);
            num2.setLayoutParams(numParams);
            ImageView num3 = new ImageView(this);
            num3.setLayoutParams(numParams);
            ImageView num4 = new ImageView(this);
            num4.setLayoutParams(numParams);
            ImageView num5 = new ImageView(this);
            num5.setLayoutParams(numParams);
            if (giftNumber < 10) {
                num1.setImageResource(giftAnimFrames[giftNumber]);
                layout.addView(num1);
            } else if (giftNumber < 100) {
                num1.setImageResource(giftAnimFrames[giftNumber / 10]);
                num2.setImageResource(giftAnimFrames[giftNumber % 10]);
                layout.addView(num1);
                layout.addView(num2);
            } else if (giftNumber < 1000) {
                num1.setImageResource(giftAnimFrames[giftNumber / 100]);
                layout.addView(num1);
                num2.setImageResource(giftAnimFrames[(giftNumber / 10) % 10]);
                layout.addView(num2);
                num3.setImageResource(giftAnimFrames[giftNumber % 10]);
                layout.addView(num3);
            } else if (giftNumber < 10000) {
                num1.setImageResource(giftAnimFrames[giftNumber / 1000]);
                layout.addView(num1);
                num2.setImageResource(giftAnimFrames[(giftNumber / 100) % 10]);
                layout.addView(num2);
                num3.setImageResource(giftAnimFrames[(giftNumber / 10) % 10]);
                layout.addView(num3);
                num4.setImageResource(giftAnimFrames[giftNumber % 10]);
                layout.addView(num4);
            } else {
                num1.setImageResource(giftAnimFrames[giftNumber / 10000]);
                layout.addView(num1);
                num2.setImageResource(giftAnimFrames[(giftNumber / 1000) % 10]);
                layout.addView(num2);
                num3.setImageResource(giftAnimFrames[(giftNumber / 100) % 10]);
                layout.addView(num3);
                num4.setImageResource(giftAnimFrames[(giftNumber / 10) % 10]);
                layout.addView(num4);
                num5.setImageResource(giftAnimFrames[giftNumber % 10]);
                layout.addView(num5);
            }
        }
    }

    /**
     * toggleSoftInput flips the keyboard's state, so the inputShown check is what stops a second
     * call from closing the keyboard. This method leaves the flag as it is; setInputVisible
     * updates it.
     */
    public void showInputMethod() {
        if (!inputShown) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Uses the same toggle as showInputMethod, so it acts only when inputShown says the keyboard
     * is up. Callers such as setInputVisible reset the flag.
     */
    public void hideInputMethod() {
        if (inputShown) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * The screen kind comes from the concrete subclass; the three is*Mode checks are used
     * throughout instead of a stored field.
     */
    private boolean isRecordMode() {
        return this instanceof LiveRecordActivity;
    }

    private boolean isPlayerMode() {
        return this instanceof LivePlayerActivity;
    }

    private boolean isPublishMode() {
        return this instanceof LivePublishActivity;
    }

    /**
     * Converts with the display density and cuts off the fraction: 13 dp at density 2.75 gives 35
     * px.
     */
    public int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                (getResources().getDisplayMetrics()));
    }

    public void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Always true on the record screen. Elsewhere true only when the target is non-empty and
     * equals the room's uid.
     */
    private boolean isSameLiveUser(String to, String other) {
        return isRecordMode() || !TextUtils.isEmpty(to) && to.equals(other);
    }

    /**
     * Entry point for every room message. Repeats are dropped by id first. Messages for this room,
     * plus a few kinds accepted for any room, go to a switch on the type string. Each case adds a
     * chat row, fills a play queue, updates state such as the viewer list, the admin flag or the
     * family list, or calls a subclass hook.
     */
    public void dispatchMessage(Gpmsg gpmsg) {
        String taskId = gpmsg.getId();
        // Messages without an id skip the repeat check. Example: with 50 ids stored, a new id
        // pushes out the oldest, so a very old id can be accepted again.
        if (!TextUtils.isEmpty(taskId)) {
            if (handledMsgIds.contains(taskId)) {
                return;
            }
            if (handledMsgIds.size() >= 50) {
                handledMsgIds.remove(0);
            }
            handledMsgIds.add(taskId);
        }
        String msgType = gpmsg.getType();
        gpmsg.getFrom();
        String toId = gpmsg.getTo();
        String liveUid = getLiveUid();
        // Types 20, 24, 26, 27, 36, 37 and gift mode 7 pass even when addressed to another room;
        // the cases that care compare the target with the room again.
        if (!TextUtils.isEmpty(msgType) && isSameLiveUser(toId, liveUid)
                || msgType.equals("20")
                || msgType.equals("36")
                || msgType.equals("37")
                || gpmsg.getGiftMode() == 7
                || msgType.equals("27")
                || msgType.equals("26")
                || gpmsg.getType().equals("24")) {
            switch (msgType) {
                case "1":
                    addChatMessage(gpmsg);
                    break;
                // Gift message. Modes above 2, except 12, take the mode-specific routes below; the
                // rest are routed by gift id.
                case "4": {
                    int giftIdGot = gpmsg.getGiftId();
                    if (gpmsg.getGiftMode() > 2 && gpmsg.getGiftMode() != 12) {
                        // Mode 7 gifts reach every room and are shown only when their live uid is
                        // this room's. A car id is queued in carGiftQueue and also, through the
                        // else of the id-90 check, in giftDisplayQueue. No chat row is added for
                        // mode 7.
                        if (gpmsg.getGiftMode() == 7) {
                            AppLogger.logInfo("收到了全区礼物");
                            if (getLiveUid().equals(gpmsg.getLiveUid())) {
                                if (gpmsg.getGiftId() == 74 || gpmsg.getGiftId() == 75 || gpmsg.getGiftId() == 59
                                        || gpmsg.getGiftId() == 93 || gpmsg.getGiftId() == 92) {
                                    // With isGiftOnebyone, a count of N becomes N copies of the
                                    // message in the queue, so each copy plays separately.
                                    // Otherwise a single entry plays once.
                                    if (!gpmsg.isGiftOnebyone()) {
                                        carGiftQueue.add(gpmsg);
                                    } else {
                                        for (int i = 0; i < gpmsg.getGiftNumber(); i++) {
                                            carGiftQueue.add(gpmsg);
                                        }
                                    }
                                }
                                if (gpmsg.getGiftId() == 90) {
                                    if (!gpmsg.isGiftOnebyone()) {
                                        fireQueue.add(gpmsg);
                                    } else {
                                        for (int i = 0; i < gpmsg.getGiftNumber(); i++) {
                                            fireQueue.add(gpmsg);
                                        }
                                    }
                                } else {
                                    giftDisplayQueue.add(gpmsg);
                                }
                                addCreditFromGift(giftIdGot, gpmsg);
                            }
                            break;
                        }
                        // Mode 10 (drawn gifts): the drawing goes to drawGiftQueue, with a chat
                        // row and credit.
                        if (gpmsg.getGiftMode() == 10) {
                            drawGiftQueue.add(gpmsg);
                            addChatMessage(gpmsg);
                            addCreditFromGift(giftIdGot, gpmsg);
                            break;
                        }
                        // Mode 11 goes to the precious frame queue; mode 16 below goes to the
                        // sticker queue. Both use the same one-by-one expansion.
                        if (gpmsg.getGiftMode() == 11) {
                            if (!gpmsg.isGiftOnebyone()) {
                                preciousQueue.add(gpmsg);
                            } else {
                                for (int i = 0; i < gpmsg.getGiftNumber(); i++) {
                                    preciousQueue.add(gpmsg);
                                }
                            }
                            addChatMessage(gpmsg);
                            addCreditFromGift(giftIdGot, gpmsg);
                            break;
                        }
                        if (gpmsg.getGiftMode() == 15) {
                            giftDisplayQueue.add(gpmsg);
                            addChatMessage(gpmsg);
                            addCreditFromGift(giftIdGot, gpmsg);
                            break;
                        }
                        if (gpmsg.getGiftMode() == 16) {
                            if (!gpmsg.isGiftOnebyone()) {
                                onlineAnimQueue.add(gpmsg);
                            } else {
                                for (int i = 0; i < gpmsg.getGiftNumber(); i++) {
                                    onlineAnimQueue.add(gpmsg);
                                }
                            }
                            addChatMessage(gpmsg);
                            addCreditFromGift(giftIdGot, gpmsg);
                        }
                        // Any other mode above 2 ends here, with no queue entry, chat row or
                        // credit.
                        break;
                    }
                    // Modes 0 to 2 and 12: car ids go to carGiftQueue, id 90 to fireQueue and any
                    // other id to a banner. Each adds a chat row and credit.
                    if (gpmsg.getGiftId() != 74 && gpmsg.getGiftId() != 75 && gpmsg.getGiftId() != 59
                            && gpmsg.getGiftId() != 93 && gpmsg.getGiftId() != 92) {
                        if (gpmsg.getGiftId() == 90) {
                            if (!gpmsg.isGiftOnebyone()) {
                                fireQueue.add(gpmsg);
                            } else {
                                for (int i = 0; i < gpmsg.getGiftNumber(); i++) {
                                    fireQueue.add(gpmsg);
                                }
                            }
                        } else {
                            giftDisplayQueue.add(gpmsg);
                        }
                    } else if (!gpmsg.isGiftOnebyone()) {
                        carGiftQueue.add(gpmsg);
                    } else {
                        for (int i = 0; i < gpmsg.getGiftNumber(); i++) {
                            carGiftQueue.add(gpmsg);
                        }
                    }
                    addChatMessage(gpmsg);
                    addCreditFromGift(giftIdGot, gpmsg);
                    break;
                }
                // Entry, leave and close notices. A LiveUserInfo is built from the message first,
                // so the entry and leave branches can store it or compare against it.
                case "10": {
                    AppLogger.logInfo("ACTION = " + gpmsg.getActionType());
                    LiveUserInfo liveUserInfo = new LiveUserInfo();
                    LiveWatcherInfo liveWatcherInfo = new LiveWatcherInfo();
                    liveWatcherInfo.setAvatar(gpmsg.getAvatar());
                    liveWatcherInfo.setUid(StringUtils.toInt(gpmsg.getUid()));
                    liveWatcherInfo.setRole_id(StringUtils.toInt(gpmsg.getRole_id()));
                    liveWatcherInfo.setNickname(gpmsg.getNickName());
                    liveWatcherInfo.setIcon(gpmsg.getIcon());
                    UserGradeInfo userGradeInfo = new UserGradeInfo();
                    userGradeInfo.setId(StringUtils.toInt(gpmsg.getGrade()));
                    userGradeInfo.setLv(StringUtils.toInt(gpmsg.getLevel()));
                    liveWatcherInfo.setGrade(userGradeInfo);
                    liveUserInfo.setUser(liveWatcherInfo);
                    int iconInt = StringUtils.toInt(gpmsg.getIcon());
                    String action = gpmsg.getActionType();
                    switch (action) {
                        // Entry. Queues the vehicle by car type, queues a VIP effect when the vip
                        // type is not 0, and adds a chat row. When the preload's ShowLiveRole1 is
                        // "1", any entry with an id gets a row if roleFilterEnabled is set;
                        // otherwise only role 2 gets one.
                        case "1":
                            if (gpmsg.getCar() != null) {
                                switch (gpmsg.getCar().getType()) {
                                    case 1:
                                        carQueue1.add(gpmsg);
                                        break;
                                    case 2:
                                        carQueue2.add(gpmsg);
                                        break;
                                    case 3:
                                        carQueue3.add(gpmsg);
                                        break;
                                    case 4:
                                        planeQueue.add(gpmsg);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            if (gpmsg.getVip() != null && gpmsg.getVip().getType() != 0) {
                                effectQueue.add(gpmsg);
                            }
                            if ("1".equals(mApplication.mPreload.getShowLiveRole1())) {
                                if (!TextUtils.isEmpty(gpmsg.getId())) {
                                    AppLogger.logInfo("有人进入直播室，role=" + gpmsg.getRole_id() + ",uid=" + gpmsg.getUid() + "name = " + gpmsg.getNickName());
                                    if (roleFilterEnabled) {
                                        addChatMessage(gpmsg);
                                    }
                                }
                            } else if (!TextUtils.isEmpty(gpmsg.getRole_id()) && gpmsg.getRole_id().equals("2")) {
                                addChatMessage(gpmsg);
                            }
                            if (!isRecordMode()) {
                                // The viewer count text changes only when the total parses to a
                                // positive number.
                                if (StringUtils.toInt(gpmsg.getActionTotalNum()) > 0) {
                                    viewerCountText.setText(gpmsg.getActionTotalNum() + " 观众");
                                }
                                boolean contains = false;
                                for (LiveUserInfo liveUserInfo1 : userList) {
                                    if (liveUserInfo1.getUser().getUid() == StringUtils.toInt(gpmsg.getUid())) {
                                        contains = true;
                                        break;
                                    }
                                }
                                // Adds a new uid with icon 0 or above. The first 30 entrants
                                // always raise viewerCount. After that, only a newcomer whose
                                // level beats entry 30's raises it; others are still stored up to
                                // 200 entries, with a refresh if their level is above 1. Example:
                                // with 30 viewers and entry 30 at level 5, a level-8 newcomer
                                // raises viewerCount and a level-3 newcomer is added without
                                // raising it.
                                if (!contains && iconInt >= 0) {
                                    if (userList.size() < 30) {
                                        userList.add(liveUserInfo);
                                        viewerCount++;
                                        userListAdapter.notifyDataSetChanged();
                                        userListAdapter.notifyDataSetChanged();
                                    } else if (userList.get(29).getUser().getGrade().getLv()
                                            < liveUserInfo.getUser().getGrade().getLv()) {
                                        userList.add(liveUserInfo);
                                        viewerCount++;
                                        userListAdapter.notifyDataSetChanged();
                                        userListAdapter.notifyDataSetChanged();
                                    } else if (userList.size() < 200) {
                                        userList.add(liveUserInfo);
                                        if (liveUserInfo.getUser().getGrade().getLv() > 1) {
                                            userListAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                            break;
                        // Leave. Removes the first viewer with the same uid. The break right after
                        // the removal keeps the for-each loop from failing on the changed list.
                        case "2":
                            if (!isRecordMode()) {
                                if (StringUtils.toInt(gpmsg.getActionTotalNum()) > 0) {
                                    viewerCountText.setText(gpmsg.getActionTotalNum() + " 观众");
                                }
                                for (LiveUserInfo liveUserInfo1 : userList) {
                                    if (liveUserInfo1.getUser().getUid() == liveUserInfo.getUser().getUid()) {
                                        userList.remove(liveUserInfo1);
                                        break;
                                    }
                                }
                                userListAdapter.notifyDataSetChanged();
                            }
                            break;
                        case "3":
                            showUserBody(gpmsg.getDateLine(), gpmsg.getBody());
                            break;
                        default:
                            break;
                    }
                    break;
                }
                // Praise: adds the count to pendingPraiseCount for the chat loop to animate one
                // step at a time.
                case "11":
                    if (!isRecordMode()) {
                        pendingPraiseCount = gpmsg.getPraiseNum() + pendingPraiseCount;
                        if (roleFilterEnabled) {
                            addChatMessage(gpmsg);
                        }
                    }
                    break;
                // Sets praiseEnabled to "True", which stops sendPraise, and shows a snackbar.
                case "12":
                    if (!isRecordMode()) {
                        praiseEnabled = "True";
                        MessageUtils.showSnackbar(this, "\u60a8\u5df2\u88ab\u7981\u8a00");
                    }
                    break;
                case "15":
                    addChatMessage(gpmsg);
                    break;
                case "16":
                    addChatMessage(gpmsg);
                    break;
                case "17":
                    AppLogger.logInfo("DANMU = " + gpmsg.getBody());
                    danmuQueue.add(gpmsg);
                    break;
                // The body is replaced with a fixed text before the row is added. isRoomManager is
                // set only when the uid is the current user's.
                case "18":
                    gpmsg.setBody("被设置为管理员");
                    addChatMessage(gpmsg);
                    if (gpmsg.getUid().equals("" + mApplication.mUserInfo.getUid())) {
                        isRoomManager = true;
                    }
                    break;
                case "19":
                    if (gpmsg.getUid().equals("" + mApplication.mUserInfo.getUid())) {
                        isRoomManager = false;
                    }
                    break;
                // Broadcasts. Theme 4 addressed to another room goes to the broadcast queue; for
                // this room it adds a chat row and N red packets. Themes up to 5 other than 4 go
                // to broadcastQueue, and higher themes are ignored.
                case "20":
                    if (!isRecordMode()) {
                        AppLogger.logInfo("gpmsg:" + gpmsg.getBody().trim());
                        if (gpmsg.getTheme() == 4) {
                            if (!TextUtils.isEmpty(toId) && !toId.equals(liveUid)) {
                                broadcastQueue.add(gpmsg);
                                break;
                            }
                            addChatMessage(gpmsg);
                            for (int i = 0; i < gpmsg.getGiftNumber(); i++) {
                                redPacketQueue.add(gpmsg);
                            }
                            break;
                        }
                        if (gpmsg.getTheme() <= 5) {
                            broadcastQueue.add(gpmsg);
                        }
                    }
                    break;
                // The body is a JSON list of heat entries. The panel is shown on the first list
                // only if heatEnabled is set.
                case "21":
                    if (!isRecordMode()) {
                        AppLogger.logInfo("heats");
                        ArrayList list = (ArrayList) gson.fromJson(gpmsg.getBody(),
                                new TypeToken<ArrayList<HeatInfo>>() {
                                }.getType());
                        if (heatLayout.getVisibility() == View.GONE && heatEnabled) {
                            heatLayout.setVisibility(View.VISIBLE);
                        }
                        heatLayout.setData(list);
                    }
                    break;
                // Adds a chat row and queues the packet once per gift in the count.
                case "22":
                    if (!isRecordMode()) {
                        addChatMessage(gpmsg);
                        for (int i = 0; i < gpmsg.getGiftNumber(); i++) {
                            redPacketQueue.add(gpmsg);
                        }
                    }
                    break;
                case "25":
                    if (!isRecordMode()) {
                        addChatMessage(gpmsg);
                        if (gpmsg.getUid().equals("" + mApplication.mUserInfo.getUid())) {
                            isRoomManager = true;
                        }
                    }
                    break;
                // Same split as theme 4 of type 20: another room's packet goes to the red-packet
                // broadcast, and this room's adds a row and N packets.
                case "24":
                    if (!isRecordMode()) {
                        if (!TextUtils.isEmpty(toId) && !toId.equals(liveUid)) {
                            redPacketBroadcastQueue.add(gpmsg);
                            break;
                        }
                        addChatMessage(gpmsg);
                        for (int i = 0; i < gpmsg.getGiftNumber(); i++) {
                            redPacketQueue.add(gpmsg);
                        }
                    }
                    break;
                // On the player, adds the live uid to the family list unless an entry with that
                // uid is already there.
                case "26":
                    if (isPlayerMode() && !TextUtils.isEmpty(gpmsg.getLiveUid())) {
                        boolean hasMessgae = false;
                        if (familyUsers != null) {
                            for (LiveFamilyUserInfo liveFamilyUserInfo : familyUsers) {
                                if (liveFamilyUserInfo.getUid() == StringUtils.toInt(gpmsg.getLiveUid())) {
                                    hasMessgae = true;
                                    break;
                                }
                            }
                        }
                        if (!hasMessgae) {
                            LiveFamilyUserInfo liveFamilyUserInfo = new LiveFamilyUserInfo();
                            liveFamilyUserInfo.setRtmp(gpmsg.getLiveRtmp());
                            liveFamilyUserInfo.setUid(StringUtils.toInt(gpmsg.getLiveUid()));
                            liveFamilyUserInfo.setNetease_tid(gpmsg.getLiveTid());
                            liveFamilyUserInfo.setAvatar(gpmsg.getLiveAvatar());
                            familyUsers.add(liveFamilyUserInfo);
                            familyAdapter.notifyDataSetChanged();
                            familyAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // Removes the matching family entry. Breaking right after the removal keeps the
                // for-each loop valid.
                case "27":
                    if (isPlayerMode() && familyUsers != null) {
                        for (LiveFamilyUserInfo liveFamilyUser : familyUsers) {
                            if (liveFamilyUser.getUid() == StringUtils.toInt(gpmsg.getLiveUid())) {
                                familyUsers.remove(liveFamilyUser);
                                familyAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    break;
                // Active event. A null payload hides the panel. Otherwise the panel is filled once
                // when it first appears, and every message updates the member state and, for
                // members, the praise count.
                case "29":
                    if (!isRecordMode()) {
                        if (gpmsg.getLiveActive() == null) {
                            if (favorActiveLayout.getVisibility() == View.VISIBLE) {
                                favorActiveLayout.setVisibility(View.GONE);
                                liveActiveInfo = null;
                            }
                            break;
                        }
                        if (favorActiveLayout.getVisibility() == View.GONE) {
                            liveActiveInfo = gpmsg.getLiveActive();
                            favorActiveLayout.setVisibility(View.VISIBLE);
                            favorActiveLayout.setData(gpmsg.getLiveActive());
                        }
                        if (!gpmsg.getLiveActive().isMember()) {
                            favorActiveLayout.setMember(false);
                        } else {
                            favorActiveLayout.setMember(true);
                            favorActiveLayout.setNumber(gpmsg.getLiveActive().getPraise());
                        }
                        addChatMessage(gpmsg);
                    }
                    break;
                // Level change. Updates the matching viewer's avatar and grade, then routes by
                // theme: 1 to chat, 2 and 3 to the theme banner, 4 to the banner with frame
                // animation, 5 to the frame animation alone.
                case "30":
                    if (gpmsg.getLiveLevel() != null) {
                        for (LiveUserInfo liveUserInfo1 : userList) {
                            if (liveUserInfo1.getUser().getUid() == StringUtils.toInt(gpmsg.getUid())) {
                                liveUserInfo1.getUser().setAvatar(gpmsg.getAvatar());
                                liveUserInfo1.getUser().getGrade().setLv(StringUtils.toInt(gpmsg.getLevel()));
                                liveUserInfo1.getUser().getGrade().setId(StringUtils.toInt(gpmsg.getGrade()));
                                userListAdapter.notifyDataSetChanged();
                                userListAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                        switch (gpmsg.getLiveLevel().getTheme()) {
                            case 1:
                                addChatMessage(gpmsg);
                                break;
                            case 2:
                            case 3:
                                levelUpThemeQueue.add(gpmsg);
                                break;
                            case 4:
                                themeLevelUpQueue.add(gpmsg);
                                break;
                            case 5:
                                levelUpFrameQueue.add(gpmsg);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                // Posts a status event. A status that is not a number makes Integer.parseInt throw
                // here.
                case "31":
                    DefaultStatusHolder.getDefaultStatus().post(new RecommendInfo(Integer.parseInt(gpmsg.getAudit_status()),
                            gpmsg.getFail_reason(), gpmsg.getExpire_date(), gpmsg.getApply_limit_text()));
                    break;
                // Link-mic signals, routed by status and then by hangup or launch type to the
                // subclass hooks. Many branches fire only when the message's uid or live uid is
                // the current user's.
                case "32":
                    if (!isRecordMode() && gpmsg.getLinkMic() != null) {
                        LinkMicMessageInfo linkMicMessageInfo = gpmsg.getLinkMic();
                        switch (linkMicMessageInfo.getStatus()) {
                            case -4:
                                switch (linkMicMessageInfo.getHangup_type()) {
                                    case 1:
                                        if (linkMicMessageInfo.getLive_uid().equals("" + mApplication.mUserInfo.getUid())) {
                                            onLinkMicCut(gpmsg);
                                        } else {
                                            onLinkMicOther(gpmsg);
                                        }
                                        break;
                                    case 2:
                                        if (linkMicMessageInfo.getUid().equals("" + mApplication.mUserInfo.getUid())) {
                                            onLinkMicEnd(gpmsg);
                                        } else {
                                            onLinkMicOther(gpmsg);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case -2:
                                switch (linkMicMessageInfo.getLaunch_type()) {
                                    case 1:
                                        onLinkMicRefused(gpmsg);
                                        break;
                                    case 2:
                                        if (linkMicMessageInfo.getUid().equals("" + mApplication.mUserInfo.getUid())) {
                                            onLinkMicAccept(gpmsg);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case -1:
                                switch (linkMicMessageInfo.getLaunch_type()) {
                                    case 1:
                                        onLinkMicJoin(gpmsg);
                                        break;
                                    case 2:
                                        if (linkMicMessageInfo.getUid().equals("" + mApplication.mUserInfo.getUid())) {
                                            onLinkMicTimeout(gpmsg);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 0:
                                onLinkMicStart(gpmsg, gpmsg.getLinkMic().getLink_mic_type());
                                break;
                            case 1:
                                switch (linkMicMessageInfo.getLaunch_type()) {
                                    case 1:
                                        onGiftMessage(gpmsg);
                                        break;
                                    case 2:
                                        if (linkMicMessageInfo.getUid().equals("" + mApplication.mUserInfo.getUid())) {
                                            onLinkMicUpdate(gpmsg, linkMicMessageInfo.getLink_mic_type());
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 2:
                                switch (linkMicMessageInfo.getLaunch_type()) {
                                    case 1:
                                        onMicOpenMsg(gpmsg);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            // For another user's uid this reports busy; for the current user it
                            // shows the success dialog.
                            case 3:
                                if (!linkMicMessageInfo.getUid().equals("" + mApplication.mUserInfo.getUid())) {
                                    onLinkMicBusy(gpmsg);
                                    break;
                                }
                                new LinkMicSuccessDialog(this).show();
                                break;
                            case 8:
                                if (linkMicMessageInfo.getUid().equals("" + mApplication.mUserInfo.getUid())) {
                                    onLinkMicAccepted(gpmsg);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case "33":
                    if (!isRecordMode()) {
                        redPacketQueue.add(gpmsg);
                    }
                    break;
                // Sets the ball on the layout at once and queues the add animation for the chat
                // loop.
                case "34":
                    if (!isRecordMode() && gpmsg.getBall() != null) {
                        magicBallLayout.setMagic(gpmsg.getBall());
                        magicBallQueue.add(gpmsg);
                    }
                    break;
                case "37":
                    if (!isRecordMode()) {
                        magicFullQueue.add(gpmsg);
                    }
                    break;
                // On the player, N packets are queued for the share dialog. On the other screens
                // they are stored in redPackageList behind the icon.
                case "35":
                    if (!isRecordMode()) {
                        addChatMessage(gpmsg);
                        if (this instanceof LivePlayerActivity) {
                            for (int i = 0; i < gpmsg.getGiftNumber(); i++) {
                                redPacketQueueOther.add(gpmsg);
                            }
                            break;
                        }
                        for (int i = 0; i < gpmsg.getGiftNumber(); i++) {
                            try {
                                LiveRedPackageInfo info = new LiveRedPackageInfo();
                                info.setId(Long.parseLong(gpmsg.getRedpocketId()));
                                info.setAvatar(gpmsg.getRedpocketAvatar());
                                info.setGold(gpmsg.getRedpocketGold());
                                info.setNickname(gpmsg.getRedpocketName());
                                info.setOverall(gpmsg.getType().equals("36"));
                                redPackageList.add(info);
                                if (redPackageList.size() > 0) {
                                    redPacketImage.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception ignored) {

                            }
                        }
                    }
                    break;
                // Same as type 35, except that a packet addressed to another room goes to
                // broadcastQueue.
                case "36":
                    if (!isRecordMode()) {
                        if (!TextUtils.isEmpty(toId) && !toId.equals(liveUid)) {
                            broadcastQueue.add(gpmsg);
                            break;
                        }
                        addChatMessage(gpmsg);
                        if (this instanceof LivePlayerActivity) {
                            for (int i = 0; i < gpmsg.getGiftNumber(); i++) {
                                redPacketQueueOther.add(gpmsg);
                            }
                            break;
                        }
                        for (int i = 0; i < gpmsg.getGiftNumber(); i++) {
                            try {
                                LiveRedPackageInfo info = new LiveRedPackageInfo();
                                info.setId(Long.parseLong(gpmsg.getRedpocketId()));
                                info.setAvatar(gpmsg.getRedpocketAvatar());
                                info.setGold(gpmsg.getRedpocketGold());
                                info.setNickname(gpmsg.getRedpocketName());
                                info.setOverall(gpmsg.getType().equals("36"));
                                redPackageList.add(info);
                                if (redPackageList.size() > 0) {
                                    redPacketImage.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception ignored) {

                            }
                        }
                    }
                    break;
                // Removes the stored packet whose id matches the one open in the overlay, and
                // hides the icon when none are left.
                case "38":
                    if (!isRecordMode() && redPackageList != null && redPackageList.size() > 0) {
                        for (LiveRedPackageInfo info : redPackageList) {
                            if (("" + info.getId()).equals(redPackageLayout.getCurrentPacketId())) {
                                redPackageList.remove(info);
                                if (redPackageList.size() <= 0) {
                                    redPacketImage.setVisibility(View.GONE);
                                }
                                break;
                            }
                        }
                    }
                    break;
                case "14":
                default:
                    break;
            }
        }
    }

    /**
     * Joins the chat room named by neteaseTid. Failures are logged; only failure code 302 is shown
     * to the user.
     */
    protected void enterChatRoom() {
        AppLogger.logInfo("mNeteaseTid = " + neteaseTid);
        EnterChatRoomData data = new EnterChatRoomData(neteaseTid);
        NIMClient.getService(ChatRoomService.class).enterChatRoom(data).setCallback(new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                AppLogger.logInfo("Nim enterChatroom onSuccess");
            }

            @Override
            public void onFailed(int i) {
                AppLogger.logError("Nim enterChatroom onFailed = " + i);
                if (i == 302) {
                    MessageUtils.showSnackbarWithFallback(BaseLiveActivity.this, "数据接收异常，请重新登入", false);
                }
            }

            @Override
            public void onException(Throwable throwable) {

            }
        });
    }

    protected void exitChatRoom() {
        NIMClient.getService(ChatRoomService.class).exitChatRoom(neteaseTid);
    }

    /**
     * Trimmed, so a box holding only spaces yields an empty string.
     */
    protected String getInputText() {
        return inputEdit.getText().toString().trim();
    }

    /**
     * Adds the credits per gift times the count to the running total; 10 credits × 5 gifts adds
     * 50. The giftId argument plays no part in the sum.
     */
    protected void addCreditFromGift(int giftId, Gpmsg gpmsg) {
        if (gpmsg != null) {
            int creditGift = gpmsg.getGiftToCredits() * gpmsg.getGiftNumber();
            AppLogger.logInfo("creditall:" + totalCredit + "creditgift:" + creditGift);
            totalCredit += creditGift;
            AppLogger.logInfo("mCredit=" + totalCredit);
            AppLogger.logInfo("credit-dt=" + creditGift);
            setCreditText(totalCredit);
        }
    }

    /**
     * Adds a local type-16 row built from the current user; nothing goes over the network here.
     */
    protected void sendEnterRoomMessage() {
        Gpmsg chatMessage = buildBaseMessage();
        chatMessage.setType("16");
        addChatMessage(chatMessage);
    }

    /**
     * Only when the room being left is this one.
     */
    protected void sendLeaveRoomMessage(String liveUid) {
        if (getLiveUid().equals(liveUid)) {
            Gpmsg chatMessage = buildBaseMessage();
            chatMessage.setType("15");
            addChatMessage(chatMessage);
        }
    }

    /**
     * Adds a plain text row, text type 1, with nothing but a body.
     */
    protected void addChatText(String content) {
        Gpmsg gpmsg = new Gpmsg();
        gpmsg.setBody(content);
        currentChat = new LiveChat();
        currentChat.setTextType(1);
        currentChat.setGpmsg(gpmsg);
        liveChatList.add(currentChat);
        AppLogger.logInfo("mLiveChatList.size=" + liveChatList.size());
        refreshChatList();
    }

    /**
     * With autoScroll on, drops the oldest rows down to maxChatCount and scrolls to the end. With
     * it off, rows are kept and counted as unread, and at 100 unread the list jumps to the end
     * anyway and following resumes. Example: a 101st row while following removes one row and
     * lowers lastFirstItem by one.
     */
    protected void refreshChatList() {
        if (autoScroll) {
            while (liveChatList.size() > maxChatCount && autoScroll) {
                liveChatList.remove(0);
                lastFirstItem--;
            }
            unreadChatText.setVisibility(View.GONE);
            chatAdapter.notifyDataSetChanged();
            chatListView.smoothScrollToPosition(chatAdapter.getCount());
        } else {
            unreadCount++;
            unreadChatText.setVisibility(View.VISIBLE);
            unreadChatText.setText(unreadCount + "未读消息");
            chatAdapter.notifyDataSetChanged();
            if (unreadCount >= 100) {
                autoScroll = true;
                hasScrollPending = true;
                unreadCount = 0;
                unreadChatText.setVisibility(View.GONE);
                chatListView.smoothScrollToPosition(chatAdapter.getCount());
            }
        }
    }

    /**
     * Returns true for a call within 500 ms of the last accepted one, and only accepted calls move
     * the time. Example: after a tap at 0 ms, a tap at 300 ms is rejected and one at 600 ms is
     * accepted.
     */
    protected boolean isRapidClick() {
        long current = System.currentTimeMillis();
        if (current - lastRapidClickTime > 500L) {
            lastRapidClickTime = current;
            return false;
        } else {
            return true;
        }
    }

    /**
     * Wraps the message as a chat row. For types other than 4 and 14, a folding message replaces
     * the last row when that row also folds and less than 1000 ms have passed since the last
     * folding row. Rows of type 4 and 14 never fold.
     */
    protected void addChatMessage(Gpmsg gpmsg) {
        String msgType = gpmsg.getType();
        currentChat = new LiveChat();
        currentChat.setGpmsg(gpmsg);
        gpmsg.getGiftNumber();

        if (!"4".equals(msgType) && !"14".equals(msgType)) {
            if (gpmsg.isFolding()) {
                long current = new Date().getTime();
                try {
                    // The catch covers an empty list, where get(size - 1) throws.
                    if (current - lastFoldTime < 1000L
                            && liveChatList.get(liveChatList.size() - 1).getGpmsg().isFolding()) {
                        liveChatList.remove(liveChatList.size() - 1);
                    }
                } catch (Exception ignored) {

                }
                lastFoldTime = current;
            }
            liveChatList.add(currentChat);
            refreshChatList();
        } else {
            currentChat.setGpmsg(gpmsg);
            liveChatList.add(currentChat);
            refreshChatList();
        }
    }

    /**
     * Template for outgoing room messages: sender fields from the current user, target the room's
     * uid, type 1. The other builders change the type and body.
     */
    protected Gpmsg buildBaseMessage() {
        Gpmsg gpmsg = new Gpmsg();
        gpmsg.setNetease_to(neteaseTid);
        gpmsg.setFrom("" + mApplication.mUserInfo.getUid());
        gpmsg.setTo("" + getLiveUid());
        gpmsg.setType("1");
        gpmsg.setIcon(mApplication.mUserInfo.getMessageIcon());
        gpmsg.setUid("" + mApplication.mUserInfo.getUid());
        gpmsg.setNickName(mApplication.mUserInfo.getNickname());
        gpmsg.setAvatar(mApplication.mUserInfo.getAvatar());
        gpmsg.setRole_id("" + mApplication.mUserInfo.getRole_id());
        gpmsg.setGrade("" + mApplication.mUserInfo.getGrade().getId());
        gpmsg.setLevel("" + mApplication.mUserInfo.getGrade().getLv());
        return gpmsg;
    }

    protected Gpmsg buildChatMessage(String chat) {
        Gpmsg message = buildBaseMessage();
        message.setBody(chat);
        return message;
    }

    protected Gpmsg buildDanmuMessage(String chat) {
        Gpmsg message = buildBaseMessage();
        message.setBody(chat);
        message.setType("17");
        return message;
    }

    /**
     * Builds a gift message without the chat room id; a count of 0 or less becomes 1.
     */
    protected Gpmsg buildGiftMessage(GiftInfo giftInfo, int number) {
        Gpmsg gpmsg = new Gpmsg();
        gpmsg.setFrom("" + mApplication.mUserInfo.getUid());
        gpmsg.setTo("" + getLiveUid());
        gpmsg.setType("4");
        gpmsg.setUid("" + mApplication.mUserInfo.getUid());
        gpmsg.setNickName(mApplication.mUserInfo.getNickname());
        gpmsg.setAvatar(mApplication.mUserInfo.getAvatar());
        gpmsg.setRole_id("" + mApplication.mUserInfo.getRole_id());
        gpmsg.setIcon(mApplication.mUserInfo.getMessageIcon());
        gpmsg.setGrade("" + mApplication.mUserInfo.getGrade().getId());
        gpmsg.setLevel("" + mApplication.mUserInfo.getGrade().getLv());
        gpmsg.setGiftId(giftInfo.getId());
        gpmsg.setGiftMode(giftInfo.getMode());
        gpmsg.setGiftImage(giftInfo.getImage());
        gpmsg.setGiftName(giftInfo.getName());
        gpmsg.setGiftNumber(number <= 0 ? 1 : number);
        return gpmsg;
    }

    protected Gpmsg buildPraiseMessage(int number) {
        Gpmsg message = buildBaseMessage();
        message.setType("11");
        message.setPraiseNum(number);
        return message;
    }

    /**
     * Sends only while praiseEnabled is "False"; message type 12 sets it to "True".
     */
    protected void sendPraise(int number) {
        if ("False".equals(praiseEnabled)) {
            MessageSender.send(buildPraiseMessage(number), this);
        }
    }

    /**
     * Posts a follow request as a form string built with addSome, tagged with requestCodeStatus so
     * the reply can be told apart.
     */
    public void followUser(int requestCodeStatus, String followId) {
        StringBuilder builder = new StringBuilder();
        builder.append("appsecret=");
        builder.append("YOUR_APP_SECRET");
        addSome(builder, "uid", "" + self.getUid());
        addSome(builder, "follow_uid", followId);
        addSome(builder, "live_uid", getLiveUid());
        addSome(builder, "netease_tid", "" + neteaseTid);
        addSome(builder, "live", "1");
        sendDataNoBlock("user/add_follow", builder.toString(), requestCodeStatus);
    }

    /**
     * Charges a danmu on the server, for all areas or just this room depending on
     * allDanmuSelected. On success it stores the returned user, saves both balances to prefs,
     * refreshes the gift dialog and applies the current mode again so the free-count hint is up to
     * date.
     */
    public void sendDanmu(String uid, String level) {
        RetrofitNetwork.retrofitAPI.create(API.UserApi.class).addDanmu(uid, level, allDanmuSelected ? 1 : 0)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<BaseSelfModule>() {
                    @Override
                    public void onNext(BaseSelfModule baseModule) {
                        if (isCorrectRet(baseModule)) {
                            mApplication.mUserInfo = baseModule.getSelf();
                            Prefs.putLong("user_gold", mApplication.mUserInfo.getGold());
                            Prefs.putLong("user_free_gold", mApplication.mUserInfo.getFree_gold());
                            refreshGoldDisplay();
                            setChatMode(chatMode);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * manageUser and unmanageUser differ only in manage 1 or 0 and in their request codes.
     */
    public void manageUser(String uid) {
        StringBuilder builder = new StringBuilder();
        builder.append("appsecret=");
        builder.append("YOUR_APP_SECRET");
        addSome(builder, "uid", "" + uid);
        addSome(builder, "live_uid", getLiveUid());
        addSome(builder, "netease_tid", "" + neteaseTid);
        addSome(builder, "manage", "1");
        sendDataNoBlock("live/manage_user", builder.toString(), requestManage);
    }

    public void unmanageUser(String uid) {
        StringBuilder builder = new StringBuilder();
        builder.append("appsecret=");
        builder.append("YOUR_APP_SECRET");
        addSome(builder, "uid", "" + uid);
        addSome(builder, "live_uid", getLiveUid());
        addSome(builder, "netease_tid", "" + neteaseTid);
        addSome(builder, "manage", "0");
        sendDataNoBlock("live/manage_user", builder.toString(), requestUnmanage);
    }

    /**
     * Asks for this room's admin list under requestManageList.
     */
    public void requestManageList() {
        StringBuilder builder = new StringBuilder();
        builder.append("appsecret=");
        builder.append("YOUR_APP_SECRET");
        addSome(builder, "live_uid", "" + getLiveUid());
        addSome(builder, "netease_tid", "" + neteaseTid);
        sendDataNoBlock("live/get_user_manage", builder.toString(), requestManageList);
    }

    /**
     * Uses the fixed request code 9 rather than a named field.
     */
    public void unfollowUser(String uid) {
        StringBuilder builder = new StringBuilder();
        builder.append("appsecret=");
        builder.append("YOUR_APP_SECRET");
        addSome(builder, "uid", "" + self.getUid());
        addSome(builder, "follow_uid", "" + uid);
        addSome(builder, "live_uid", getLiveUid());
        addSome(builder, "netease_tid", "" + neteaseTid);
        addSome(builder, "live", "1");
        sendDataNoBlock("user/del_follow", builder.toString(), 9);
    }

    /**
     * Adds each id at most once; blockUid below does the same for uids.
     */
    public void blockId(String id) {
        if (!isIdBlocked(id)) {
            blockedIds.add(id);
        }
    }

    public void blockUid(String uid) {
        if (!isUidBlocked(uid)) {
            blockedUids.add(uid);
        }
    }

    public boolean isIdBlocked(String id) {
        return blockedIds.contains(id);
    }

    public boolean isUidBlocked(String uid) {
        return blockedUids.contains(uid);
    }

    /**
     * Asks the server for the result of grabbing this packet and hands it to the overlay. A
     * returned user replaces the stored one; on error the overlay closes.
     */
    public void loadRedPacketInfo(Gpmsg gpmsg) {
        RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
                .getRedPocketInfo(gpmsg.getRedpocketId(), gpmsg.getUid(), gpmsg.getLiveNickName(),
                        gpmsg.getRedpocketTid(), gpmsg.getLiveUid())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<UserRedPacketModule>() {
                    @Override
                    public void onNext(UserRedPacketModule userRedPacketModule) {
                        redPackageLayout.onRobResult(userRedPacketModule);
                        if (userRedPacketModule.getSelf() != null) {
                            mApplication.mUserInfo = userRedPacketModule.getSelf();
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (redPackageLayout != null) {
                            redPackageLayout.close();
                        }
                    }
                });
    }

    /**
     * Uid 0 or below sends nothing; otherwise it uses the fixed request code 8.
     */
    public void loadUserInfo(int uid) {
        if (uid > 0) {
            StringBuilder userBuilder = new StringBuilder();
            userBuilder.append("appsecret=");
            userBuilder.append("YOUR_APP_SECRET");
            addSome(userBuilder, "uid", "" + uid);
            sendDataNoBlock("user/get_info", userBuilder.toString(), 8);
        }
    }

    /**
     * Error code 9016 closes the red-packet overlay; other codes only reach the base class.
     */
    @Override
    protected void onError(int errCode, int iCode) {
        super.onError(errCode, iCode);
        switch (iCode) {
            case 9016:
                redPackageLayout.close();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDataRecv(JSONObject json, int iCode) {
    }

    /**
     * Starts the main polling loop on a new thread. Every 500 ms it asks emitAnimSteps for ready
     * steps, and it sends the gift batch once no gift has been added for over 2 seconds.
     * onBackpressureBuffer holds step codes the main thread has not handled yet instead of
     * failing. isPlayer is passed on to dispatchAnimStep.
     */
    protected void startChatScheduler(final boolean isPlayer) {
        chatScheduler = rx.Observable.create(new rx.Observable.OnSubscribe<Integer>() {
            @Override
            public void call(rx.Subscriber<? super Integer> subscriber) {
                while (isRunning) {
                    if (subscriber.isUnsubscribed()) {
                        return;
                    }
                    emitAnimSteps(subscriber);
                    // Example: gifts tapped at t=0 and t=1500 go out together on the first tick
                    // after t=3500.
                    if (hasPendingGift && System.currentTimeMillis() - lastGiftTime > 2000L) {
                        sendDealingGifts();
                    }
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.newThread()).onBackpressureBuffer().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<Integer>() {
            @Override
            public void onNext(Integer integer) {
                dispatchAnimStep(integer, isPlayer);
            }

            @Override
            public void onCompleted() {
                AppLogger.logInfo("unsubscribe");
                unsubscribe();
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Sends the whole batch as one list of [id, count] pairs, resets the local spend counters and
     * clears both containers. The list string is built as the request's argument before the clear,
     * so clearing does not change what is sent. On success the server's balances replace the local
     * ones.
     */
    public synchronized void sendDealingGifts() {
        if (pendingGiftList != null || pendingGiftList.size() > 0 || pendingGiftMap != null || pendingGiftMap.size() > 0) {
            hasPendingGift = false;
            goldSpent = 0L;
            freeGoldSpent = 0L;
            RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
                    .addDealingLive("" + mApplication.mUserInfo.getUid(), getLiveUid(),
                            buildGiftList(pendingGiftMap, pendingGiftList))
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber<BaseSelfModule>() {
                        @Override
                        public void onNext(BaseSelfModule baseModule) {
                            if (isCorrectRet(baseModule)) {
                                mApplication.mUserInfo = baseModule.getSelf();
                                mApplication.mUserInfo.setFree_gold(baseModule.getSelf().getFree_gold());
                                mApplication.mUserInfo.setGold(baseModule.getSelf().getGold());
                                mApplication.mUserInfo.setGrade(baseModule.getSelf().getGrade());
                                Prefs.putLong("user_gold", baseModule.getSelf().getGold());
                                Prefs.putLong("user_free_gold", baseModule.getSelf().getFree_gold());
                                refreshGoldDisplay();
                            }
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(BaseLiveActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
            pendingGiftMap.clear();
            pendingGiftList.clear();
        }
    }

    /**
     * Wraps one pair in a list: gift 7 with 12 points gives [[7,12]].
     */
    private String buildPair(int giftId, int giftNumber) {
        return "[[" + giftId + "," + giftNumber + "]]";
    }

    /**
     * Writes the map entries first, then the list entries, as [id,count] joined by commas, and
     * drops the trailing comma. Example: a map entry for gift 5 with count 3 and a list entry of
     * gift 8 × 10 give [[5,3],[8,10]]; both empty give [].
     */
    private String buildGiftList(Map<Integer, Gpmsg> pendingGiftMap, ArrayList<Gpmsg> pendingGiftList) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        if (pendingGiftMap != null && pendingGiftMap.size() > 0) {
            for (Map.Entry<Integer, Gpmsg> gifts : pendingGiftMap.entrySet()) {
                int id = gifts.getValue().getGiftId();
                int count = gifts.getValue().getGiftNumber();
                builder.append("[");
                builder.append(id);
                builder.append(",");
                builder.append(count);
                builder.append("]");
                builder.append(",");
            }
        }
        if (pendingGiftList != null && pendingGiftList.size() > 0) {
            for (Gpmsg giftMessage : pendingGiftList) {
                int id = giftMessage.getGiftId();
                int count = giftMessage.getGiftNumber();
                builder.append("[");
                builder.append(id);
                builder.append(",");
                builder.append(count);
                builder.append("]");
                builder.append(",");
            }
        }
        if (builder.length() > 1) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.append("]").toString();
    }

    /**
     * Does nothing until the gift dialog has been created.
     */
    public void refreshGoldDisplay() {
        if (goldDialog != null) {
            goldDialog.setNumText("" + mApplication.mUserInfo.getGold());
            goldDialog.setFreeNumText("" + mApplication.mUserInfo.getFree_gold());
        }
    }

    /**
     * Does nothing while the activity is finishing, or when the dialog is missing or not shown.
     */
    public void dismissGoldDialog() {
        if (!isFinishing() && goldDialog != null && goldDialog.isShowing()) {
            goldDialog.dismiss();
        }
    }

    public void dismissRechargeDialog() {
        if (!isFinishing() && rechargeDialog != null && rechargeDialog.isShowing()) {
            rechargeDialog.dismiss();
        }
    }

    /**
     * Called by sendGift when the gold balance, less the unsent spend, cannot cover a gift.
     */
    public void onGoldNotEnough() {

    }

    /**
     * Empty link-mic hooks called from the type-32 branch of dispatchMessage; the live screens
     * override the ones they need.
     */
    public void onLinkMicStart(Gpmsg gpmsg, int type) {

    }

    public void onLinkMicUpdate(Gpmsg gpmsg, int type) {

    }

    public void onLinkMicAccept(Gpmsg gpmsg) {

    }

    public void onLinkMicAccepted(Gpmsg gpmsg) {

    }

    public void onGiftMessage(Gpmsg gpmsg) {

    }

    public void onLinkMicRefused(Gpmsg gpmsg) {

    }

    public void onMicOpenMsg(Gpmsg gpmsg) {

    }

    public void onLinkMicCut(Gpmsg gpmsg) {

    }

    public void onLinkMicEnd(Gpmsg gpmsg) {

    }

    public void onLinkMicJoin(Gpmsg gpmsg) {

    }

    public void onLinkMicTimeout(Gpmsg gpmsg) {

    }

    public void onLinkMicBusy(Gpmsg gpmsg) {

    }

    public void onLinkMicOther(Gpmsg gpmsg) {

    }

    /**
     * Routes a gift by mode: 10 opens the drawing panel, 13 the red-packet dialog, 15 spends free
     * gold, 8 opens the broadcast dialog, and the rest spend gold. Gifts that spend are only added
     * to the local batch, with the balance shown minus the unsent spend; sendDealingGifts sends
     * them. A count below 1 becomes 1.
     */
    public synchronized void sendGift(GiftInfo giftInfo, int number) {
        if (number < 1) {
            number = 1;
        }
        if (giftInfo != null) {
            MobclickAgent.onEvent(this, "live_player_gift", giftInfo.getName());
        }
        if (giftInfo.getMode() == 10) {
            dismissGoldDialog();
            handGiftDrawLayout.showGift(giftInfo);
            handGiftDrawLayout.setUrl(giftInfo.getImage(), giftInfo.getId());
        } else if (giftInfo.getMode() == 13) {
            showGiftRedPacket(giftInfo, number);
        } else if (giftInfo.getMode() == 15) {
            // The 1L factor makes price × count long arithmetic. Example: free gold 100 with 40
            // spent and a price of 10 × 7 gives 110 > 100, so the toast shows and nothing is
            // added.
            if (freeGoldSpent + giftInfo.getFrom_gold() * 1L * number > mApplication.mUserInfo.getFree_gold()) {
                showCustomToast("\u83e0\u841d\u4e0d\u591f\u54af\uff0c\u5b8c\u6210\u4efb\u52a1\u53ef\u514d\u8d39\u83b7\u5f97\u3002\u4e5f\u53ef\u4ee5\u5145\u503c\u91d1\u5e01\u9001\u4e3b\u64ad\u793c\u7269\u54e6\uff5e");
            } else {
                freeGoldSpent += (long) (giftInfo.getFrom_gold() * number);
                goldDialog.setFreeNumText("" + (mApplication.mUserInfo.getFree_gold() - freeGoldSpent));
                hasPendingGift = true;
                // Single taps merge into the map entry for the gift, so the combo shows the
                // running total. A send with a larger count stays separate and shows its own
                // count.
                if (number == 1) {
                    if (pendingGiftMap.containsKey(giftInfo.getId())) {
                        int num = pendingGiftMap.get(giftInfo.getId()).getGiftNumber();
                        pendingGiftMap.get(giftInfo.getId()).setGiftNumber(num + number);
                    } else {
                        Gpmsg comboGiftMessage = buildGiftMessage(giftInfo, number);
                        pendingGiftMap.put(giftInfo.getId(), comboGiftMessage);
                    }
                    Gpmsg gpmsg = pendingGiftMap.get(giftInfo.getId());
                    if (gpmsg != null) {
                        showComboAnim(giftInfo.getImage(), gpmsg.getGiftNumber());
                    }
                } else if (number > 1) {
                    Gpmsg comboGiftMessage = buildGiftMessage(giftInfo, number);
                    pendingGiftList.add(comboGiftMessage);
                    if (comboGiftMessage != null) {
                        showComboAnim(giftInfo.getImage(), comboGiftMessage.getGiftNumber());
                    }
                }
                lastGiftTime = System.currentTimeMillis();
            }
        } else if (goldSpent + giftInfo.getFrom_gold() * 1L * number > mApplication.mUserInfo.getGold()) {
            onGoldNotEnough();
        } else if (giftInfo.getMode() == 8) {
            showGiftDialog(giftInfo);
        } else {
            goldSpent += (long) (giftInfo.getFrom_gold() * number);
            goldDialog.setNumText("" + (mApplication.mUserInfo.getGold() - goldSpent));
            hasPendingGift = true;
            if (number == 1) {
                if (pendingGiftMap.containsKey(giftInfo.getId())) {
                    int num = pendingGiftMap.get(giftInfo.getId()).getGiftNumber();
                    pendingGiftMap.get(giftInfo.getId()).setGiftNumber(num + number);
                } else {
                    Gpmsg comboGiftMessage = buildGiftMessage(giftInfo, number);
                    pendingGiftMap.put(giftInfo.getId(), comboGiftMessage);
                }
                Gpmsg gpmsg = pendingGiftMap.get(giftInfo.getId());
                if (gpmsg != null) {
                    showComboAnim(giftInfo.getImage(), gpmsg.getGiftNumber());
                }
            } else if (number > 1) {
                Gpmsg comboGiftMessage = buildGiftMessage(giftInfo, number);
                pendingGiftList.add(comboGiftMessage);
                if (comboGiftMessage != null) {
                    showComboAnim(giftInfo.getImage(), comboGiftMessage.getGiftNumber());
                }
            }
            lastGiftTime = System.currentTimeMillis();
        }
    }

    /**
     * Closes the gift dialog and shows a full-width, centred broadcast dialog for this gift.
     */
    public void showGiftDialog(GiftInfo giftInfo) {
        goldDialog.dismiss();

        BroadcastDialog dialog = new BroadcastDialog(this, giftInfo);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.dialogBroadCastAnim);

        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = d.getWidth();
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * Builds the gift image, an × sign and the count digits in selfGiftAnimLayout. The group grows
     * to 1.3× and back within 200 ms, fades at 700 ms and is removed when the set ends. The start
     * listener clears the container first, so a new combo replaces one still fading.
     */
    public void showComboAnim(String imgUrl, int number) {
        final LinearLayout itemLayout = new LinearLayout(this);
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        itemParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        itemLayout.setLayoutParams(itemParams);

        ImageView imageView = new ImageView(this);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(dpToPx(80), dpToPx(80));
        imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        imageView.setLayoutParams(imgParams);
        Glide.with(this).load(imgUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        itemLayout.addView(imageView);

        ImageView xView = new ImageView(this);
        xView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(40), dpToPx(54)));
        xView.setImageResource(R.drawable.ic_live_gift_anim_x);
        itemLayout.addView(xView);
        renderGiftNumberSmall(itemLayout, number);

        com.nineoldandroids.animation.ObjectAnimator scaleAnimXEnlarge = com.nineoldandroids.animation.ObjectAnimator.ofFloat(itemLayout, "scaleX",
                new float[]{1.0F, 1.3F});
        scaleAnimXEnlarge.setDuration(100L);

        com.nineoldandroids.animation.ObjectAnimator scaleAnimYEnlarge = com.nineoldandroids.animation.ObjectAnimator.ofFloat(itemLayout, "scaleY",
                new float[]{1.0F, 1.3F});
        scaleAnimYEnlarge.setDuration(100L);

        com.nineoldandroids.animation.ObjectAnimator scaleAnimXShrink = com.nineoldandroids.animation.ObjectAnimator.ofFloat(itemLayout, "scaleX",
                new float[]{1.3F, 1.0F});
        scaleAnimXShrink.setDuration(100L);
        scaleAnimXShrink.setStartDelay(100L);

        com.nineoldandroids.animation.ObjectAnimator scaleAnimYShrink = com.nineoldandroids.animation.ObjectAnimator.ofFloat(itemLayout, "scaleY",
                new float[]{1.3F, 1.0F});
        scaleAnimYShrink.setDuration(100L);
        scaleAnimYShrink.setStartDelay(100L);
        com.nineoldandroids.animation.ObjectAnimator alphaAnim3 = com.nineoldandroids.animation.ObjectAnimator.ofFloat(itemLayout, "alpha",
                new float[]{1.0F, 0.0F});
        alphaAnim3.setDuration(100L);
        alphaAnim3.setStartDelay(700L);
        com.nineoldandroids.animation.AnimatorSet animSet = new com.nineoldandroids.animation.AnimatorSet();
        animSet.setInterpolator(new LinearInterpolator());
        animSet.setTarget(itemLayout);
        animSet.playTogether(scaleAnimXEnlarge, scaleAnimYEnlarge, scaleAnimXShrink, scaleAnimYShrink, alphaAnim3);
        animSet.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                super.onAnimationEnd(animation);
                ViewGroup viewParent = (ViewGroup) itemLayout.getParent();
                if (viewParent != null) {
                    viewParent.removeView(itemLayout);
                }
            }

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                super.onAnimationStart(animation);
                selfGiftAnimLayout.removeAllViews();
                selfGiftAnimLayout.addView(itemLayout);
            }
        });
        animSet.start();
    }

    /**
     * Adds the count digits as renderGiftNumber does, but without clearing the layout, at 40 × 54
     * dp each.
     */
    private void renderGiftNumberSmall(LinearLayout layout, int giftNumber) {
        RelativeLayout.LayoutParams numParams = new RelativeLayout.LayoutParams(dpToPx(40), dpToPx(54));
        numParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        int scale = 1;
        int temp = giftNumber;
        try {
            while (temp > 0) {
                scale = scale * 10;
                temp = temp / 10;
            }
            scale = scale / 10;
            temp = giftNumber;
            while (scale > 0) {
                ImageView image = new ImageView(this);
                image.setLayoutParams(numParams);
                image.setImageResource(giftAnimFrames[temp / scale]);
                layout.addView(image);
                temp = temp % scale;
                scale = scale / 10;
            }
        } catch (Exception e) {
            ImageView num1 = new ImageView(this);
            num1.setLayoutParams(numParams);
            ImageView num2 = new ImageView(this);
            num2.setLayoutParams(numParams);
            ImageView num3 = new ImageView(this);
            num3.setLayoutParams(numParams);
            ImageView num4 = new ImageView(this);
            num4.setLayoutParams(numParams);
            ImageView num5 = new ImageView(this);
            num5.setLayoutParams(numParams);
            if (giftNumber < 10) {
                num1.setImageResource(giftAnimFrames[giftNumber]);
                layout.addView(num1);
            } else if (giftNumber < 100) {
                num1.setImageResource(giftAnimFrames[giftNumber / 10]);
                num2.setImageResource(giftAnimFrames[giftNumber % 10]);
                layout.addView(num1);
                layout.addView(num2);
            } else if (giftNumber < 1000) {
                num1.setImageResource(giftAnimFrames[giftNumber / 100]);
                layout.addView(num1);
                num2.setImageResource(giftAnimFrames[(giftNumber / 10) % 10]);
                layout.addView(num2);
                num3.setImageResource(giftAnimFrames[giftNumber % 10]);
                layout.addView(num3);
            } else if (giftNumber < 10000) {
                num1.setImageResource(giftAnimFrames[giftNumber / 1000]);
                layout.addView(num1);
                num2.setImageResource(giftAnimFrames[(giftNumber / 100) % 10]);
                layout.addView(num2);
                num3.setImageResource(giftAnimFrames[(giftNumber / 10) % 10]);
                layout.addView(num3);
                num4.setImageResource(giftAnimFrames[giftNumber % 10]);
                layout.addView(num4);
            } else {
                num1.setImageResource(giftAnimFrames[giftNumber / 10000]);
                layout.addView(num1);
                num2.setImageResource(giftAnimFrames[(giftNumber / 1000) % 10]);
                layout.addView(num2);
                num3.setImageResource(giftAnimFrames[(giftNumber / 100) % 10]);
                layout.addView(num3);
                num4.setImageResource(giftAnimFrames[(giftNumber / 10) % 10]);
                layout.addView(num4);
                num5.setImageResource(giftAnimFrames[giftNumber % 10]);
                layout.addView(num5);
            }
        }
    }

    /**
     * Sends one gift together with a text, line breaks removed, directly and outside the batch.
     */
    public void sendGiftWithText(GiftInfo giftInfo, String text) {
        RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
                .addDealingLive("" + mApplication.mUserInfo.getUid(), getLiveUid(),
                        "" + giftInfo.getId(), 1, text.replaceAll("\n", ""))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<BaseSelfModule>() {
                    @Override
                    public void onNext(BaseSelfModule baseModule) {
                        if (isCorrectRet(baseModule)) {
                            mApplication.mUserInfo = baseModule.getSelf();
                            mApplication.mUserInfo.setFree_gold(baseModule.getSelf().getFree_gold());
                            mApplication.mUserInfo.setGold(baseModule.getSelf().getGold());
                            mApplication.mUserInfo.setGrade(baseModule.getSelf().getGrade());
                            Prefs.putLong("user_gold", baseModule.getSelf().getGold());
                            Prefs.putLong("user_free_gold", baseModule.getSelf().getFree_gold());
                            refreshGoldDisplay();
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(BaseLiveActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
        hideInputMethod();
    }

    /**
     * Builds the share dialog once, with the first giftId given; later calls reuse it unchanged.
     * It opens only while the keyboard is not shown. Opening hides the bottom bar, and dismissing
     * brings it back.
     */
    protected void showShareDialog(String giftId) {
        if (rechargeDialog == null) {
            rechargeDialog = new LiveShareDialog(mApplication, this, giftId);
            rechargeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showChatInput();
                }
            });
            Window dialogWindow = rechargeDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
            Display d = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = d.getWidth() * 1;
            dialogWindow.setAttributes(lp);
        }
        if (!inputShown) {
            hideChatInput();
            rechargeDialog.show();
        }
    }

    /**
     * Built once like the share dialog. Each opening resets it and refreshes the balances before
     * showing.
     */
    protected void showGoldDialog() {
        if (goldDialog == null) {
            goldDialog = new LiveGiftDialog(this, mApplication);
            goldDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showChatInput();
                }
            });
            Window dialogWindow = goldDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
            Display d = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = d.getWidth() * 1;
            dialogWindow.setAttributes(lp);
        }
        if (!inputShown) {
            hideChatInput();
            goldDialog.reset();
            refreshGoldDisplay();
            goldDialog.show();
        }
    }

    /**
     * The two methods switch between the normal bottom bar and an open panel; the bar becomes
     * INVISIBLE, not GONE, so the layout keeps its space.
     */
    protected void showChatInput() {
        bottomNormalLayout.setVisibility(View.VISIBLE);
        inputPanelOpen = false;
    }

    protected void hideChatInput() {
        bottomNormalLayout.setVisibility(View.INVISIBLE);
        inputPanelOpen = true;
    }

    /**
     * Sends a message to the room's chat room.
     */
    public void sendMessage(Gpmsg gpmsg) {
        MessageSender.send(gpmsg, this);
    }

    /** Shares the room to WeChat. */
    public abstract void shareToTimeline();

    /** Shares the room to Weibo. */
    public abstract void shareToWeibo();

    /** Shares the room to QQ friends. */
    public abstract void shareQQ();

    /** Shares the room to QQ zone. */
    public abstract void shareQzone();

    /**
     * Sends a drawn gift: the pair uses the number of points as the count, and the draw info
     * carries the points, width and radius as JSON.
     */
    public void sendDrawGift(int giftId, List<Point> points, int width, int radius) {
        RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
                .addDrawGiftLive("" + mApplication.mUserInfo.getUid(), getLiveUid(),
                        buildPair(giftId, points.size()), buildDrawInfo(points, width, radius))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<BaseSelfModule>() {
                    @Override
                    public void onNext(BaseSelfModule baseModule) {
                        if (isCorrectRet(baseModule)) {
                            mApplication.mUserInfo = baseModule.getSelf();
                            mApplication.mUserInfo.setFree_gold(baseModule.getSelf().getFree_gold());
                            mApplication.mUserInfo.setGold(baseModule.getSelf().getGold());
                            mApplication.mUserInfo.setGrade(baseModule.getSelf().getGrade());
                            Prefs.putLong("user_gold", baseModule.getSelf().getGold());
                            Prefs.putLong("user_free_gold", baseModule.getSelf().getFree_gold());
                            refreshGoldDisplay();
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(BaseLiveActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    private String buildDrawInfo(List<Point> points, int width, int radius) {
        DrawGiftInfo gp = new DrawGiftInfo(points, width, radius);
        return gson.toJson(gp);
    }

    /**
     * showGiftPanel calls magicBallLayout.onResume; hideGiftPanel calls showReachedMax.
     */
    public void showGiftPanel() {
        magicBallLayout.onResume();
    }

    public void hideGiftPanel() {
        magicBallLayout.showReachedMax();
    }

    public void onLiveAction() {
    }

    public void onRedPacketResult(int resultCode) {
    }

    /**
     * Acts on actionCode. Rain mode starts the rush. Share mode closes the share dialog, removes
     * the open packet from redPackageList (hiding the icon when none remain), shows the overlay
     * and starts the rush.
     */
    public void onTimeoutHook() {
        switch (actionCode) {
            case RedPackageLayout.MODE_RAIN:
                redPackageLayout.startRush(null);
                break;
            case RedPackageLayout.MODE_SHARE:
                if (redPacketSendDialog != null && redPacketSendDialog.isShowing()) {
                    redPacketSendDialog.dismiss();
                }
                if (redPackageList != null && redPackageList.size() > 0) {
                    for (LiveRedPackageInfo info : redPackageList) {
                        if (("" + info.getId()).equals(redPackageLayout.getCurrentPacketId())) {
                            redPackageList.remove(info);
                            if (redPackageList.size() <= 0) {
                                redPacketImage.setVisibility(View.GONE);
                            }
                            break;
                        }
                    }
                }
                redPackageLayout.setVisibility(View.VISIBLE);
                redPackageLayout.startRush(null);
                break;
            default:
                break;
        }
    }

    public void onFamilyClick() {
    }

    public void onHeatClick() {
    }

    public void onRankClick() {
    }

    /**
     * Stops both loops by clearing isRunning and unsubscribing, then removes the message listener.
     * A polling thread in the middle of a sleep sees the change only when it wakes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (qqLoginHelper != null) {
            qqLoginHelper.release();
        }
        isRunning = false;
        if (magicBallLayout != null) {
            magicBallLayout.dispose();
        }
        if (redPackageLayout != null) {
            redPackageLayout.reset();
        }
        if (animScheduler != null && !animScheduler.isUnsubscribed()) {
            animScheduler.unsubscribe();
            animScheduler = null;
        }
        if (chatScheduler != null && !chatScheduler.isUnsubscribed()) {
            chatScheduler.unsubscribe();
            chatScheduler = null;
        }
        unregisterMessageListener();
    }

    /**
     * true shows the common words panel and closes the keyboard; false does the reverse. On the
     * player, the chat list's bottom margin is set in a posted runnable: 53 dp if the chat bar has
     * no height yet, else 365 dp, and 100 dp with the keyboard.
     */
    public void setInputVisible(boolean visible) {
        if (visible) {
            if (inputEdit != null) {
                inputEdit.clearFocus();
            }
            commonVisible = false;
            commonOpen = true;
            commonShowButton.setBackgroundResource(R.drawable.show_keyborad);
            commonContainer.setVisibility(View.VISIBLE);
            if (inputShown) {
                hideInputMethod();
                inputShown = false;
            }
            if (this instanceof LivePlayerActivity) {
                chatFrame.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams chatParams = (RelativeLayout.LayoutParams) chatFrame.getLayoutParams();
                        // Posting waits for layout, so the chat bar's height is measured and not
                        // still 0 from before layout.
                        chatParams.bottomMargin = bottomChatLayout.getHeight() == 0
                                ? DensityUtils.dip2px(BaseLiveActivity.this, 53)
                                : DensityUtils.dip2px(BaseLiveActivity.this, 365);
                        chatFrame.setLayoutParams(chatParams);
                    }
                });
                chatFrame.invalidate();
            }
        } else {
            if (inputEdit != null) {
                inputEdit.requestFocus();
            }
            commonVisible = true;
            commonOpen = false;
            commonShowButton.setBackgroundResource(R.drawable.show_common);
            commonContainer.setVisibility(View.GONE);
            if (!inputShown) {
                showInputMethod();
                inputShown = true;
            }
            if (this instanceof LivePlayerActivity) {
                chatFrame.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams chatParams = (RelativeLayout.LayoutParams) chatFrame.getLayoutParams();
                        chatParams.bottomMargin = DensityUtils.dip2px(BaseLiveActivity.this, 100);
                        chatFrame.setLayoutParams(chatParams);
                    }
                });
                chatFrame.invalidate();
            }
        }
    }

    /**
     * Counts the type-33 entries in redPacketQueue.
     */
    public int countRedPacketMessages() {
        int counter = 0;
        synchronized (redPacketQueue) {
            for (Gpmsg gpmsg : redPacketQueue) {
                counter = gpmsg.getType().equals("33") ? counter + 1 : counter;
            }
            return counter;
        }
    }

    public abstract String getLiveUid();

    protected abstract void onUserFollowUpdate(com.elvivio.boluojie.entity.UserInfo userInfo);

    /**
     * A live-closed notice (gpmsg type 10, action 3) with its dateline and text. By default the
     * text is shown as a chat row; the live screens override this to end the room.
     */
    protected void showUserBody(String dateLine, String body) {
        addChatText(body);
    }

    /**
     * Drives the banner count during the bounce. The start shows 1, or the full count for mode 10
     * gifts, and each repeat adds one. Example: 3 gifts repeat twice and show 1, 2, 3.
     */
    class GiftScaleListener implements com.nineoldandroids.animation.Animator.AnimatorListener {
        private int step = 1;
        private LinearLayout layout;
        private Gpmsg gpmsg;

        public GiftScaleListener(LinearLayout numberLayout, Gpmsg gpmsg) {
            this.layout = numberLayout;
            this.gpmsg = gpmsg;
        }

        @Override
        public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
        }

        @Override
        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
        }

        @Override
        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
            step++;
            renderGiftNumber(layout, step);
        }

        @Override
        public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
            layout.setVisibility(View.VISIBLE);
            renderGiftNumber(layout, gpmsg.getGiftMode() == 10 ? gpmsg.getGiftNumber() : 1);
        }
    }

    /**
     * At the start of the animation it hides the count and resets the gift image to hidden,
     * unmoved and transparent; at the end it shows the image again.
     */
    class GiftFadeListener implements com.nineoldandroids.animation.Animator.AnimatorListener {
        private LinearLayout layout;
        private ImageView imageView;

        public GiftFadeListener(LinearLayout numberLayout, ImageView giftImage) {
            this.layout = numberLayout;
            this.imageView = giftImage;
        }

        @Override
        public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
            layout.setVisibility(View.GONE);
            imageView.setVisibility(View.INVISIBLE);
            imageView.setTranslationX(0.0F);
            imageView.setAlpha(0.0F);
        }

        @Override
        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
            imageView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
        }

        @Override
        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
        }
    }

    /**
     * Opens the profile of the uid in the banner's tag; a missing or non-numeric tag is ignored.
     */
    class GiftClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                BaseLiveActivity.this.openUserInfo(Integer.parseInt(v.getTag().toString()));
            } catch (Exception ignored) {

            }
        }
    }
}
