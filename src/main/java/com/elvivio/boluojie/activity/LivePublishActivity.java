/*
 * Runs the broadcaster's side of a live room. It registers the broadcast with the server, starts
 * pushing through LinkMicLiveController, then drives chat, danmu, gifts, sharing, recommendation
 * status and link-mic requests. onCreate runs initViews, initEvents and init in that order. init
 * builds livePusher before the beauty dialog and adapters, then calls requestAddLive, whose
 * success path handleLiveInfo fills the room state and starts the stream. A main-looper Runnable
 * polls the transcoder each second to set the status icon and leave the loading layout. Both exit
 * routes confirm first and then call isRecordMode, which closes the room and shows a settlement
 * popup.
 */
package com.elvivio.boluojie.activity;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.google.gson.reflect.TypeToken;
import com.ixnefen.libp31.Transcoder;
import com.sensetime.utils.FileUtils;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.BaseLiveActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.adapter.LiveChatAdapter;
import com.elvivio.boluojie.common.CompareUtils;
import com.elvivio.boluojie.common.LinkMicLiveController;
import com.elvivio.boluojie.common.LocalMessageHandler;
import com.elvivio.boluojie.dialog.LiveStickerDialog;
import com.elvivio.boluojie.entity.GiftInfo;
import com.elvivio.boluojie.entity.Gpmsg;
import com.elvivio.boluojie.entity.LinkMicMessageInfo;
import com.elvivio.boluojie.entity.LiveInfo;
import com.elvivio.boluojie.entity.LiveRedPackageInfo;
import com.elvivio.boluojie.entity.LiveSettleInfo;
import com.elvivio.boluojie.entity.LiveUserInfo;
import com.elvivio.boluojie.entity.RankTagInfo;
import com.elvivio.boluojie.entity.RecommendInfo;
import com.elvivio.boluojie.entity.StickerInfo;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.event.BusProvider;
import com.elvivio.boluojie.event.ShareMessageHolder;
import com.elvivio.boluojie.login.QqLoginHelper;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.BaseModule;
import com.elvivio.boluojie.network.retrofitmodule.BaseSelfModule;
import com.elvivio.boluojie.network.retrofitmodule.LinkMicApplyListModule;
import com.elvivio.boluojie.network.retrofitmodule.LinkMicInviteModule;
import com.elvivio.boluojie.network.retrofitmodule.LiveAddModule;
import com.elvivio.boluojie.network.retrofitmodule.LiveDelPublishModule;
import com.elvivio.boluojie.network.retrofitmodule.LiveManageListModule;
import com.elvivio.boluojie.recycle.adapter.HorizontalAvatarAdapter;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.utils.CommonUtils;
import com.elvivio.boluojie.utils.DateFormatUtils;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.utils.GiftCache;
import com.elvivio.boluojie.utils.JsonUtils;
import com.elvivio.boluojie.utils.MessageUtils;
import com.elvivio.boluojie.widget.ActionSheetDialog;
import com.elvivio.boluojie.widget.CustomAlertDialog;
import com.elvivio.boluojie.widget.EmoticonsEditText;
import com.elvivio.boluojie.widget.FavorActiveLayout;
import com.elvivio.boluojie.widget.FavorLayout;
import com.elvivio.boluojie.widget.HeatLayout;
import com.elvivio.boluojie.widget.KeyboardLayout;
import com.elvivio.boluojie.widget.LiveAdminPopup;
import com.elvivio.boluojie.widget.LiveBeautyDialog;
import com.elvivio.boluojie.widget.LiveCameraSettingDialog;
import com.elvivio.boluojie.widget.LiveLinkMicListDialog;
import com.elvivio.boluojie.widget.LivePublishOverPopup;
import com.elvivio.boluojie.widget.LinkMicActionDialog;
import com.elvivio.boluojie.widget.UserDefenderDialog;
import com.elvivio.boluojie.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * Every view registered with setOnClickListener(this) lands in the single onClick below, which
 * switches on the view id; an id with no case falls to the default and does nothing.
 */
public class LivePublishActivity extends BaseLiveActivity implements OnClickListener {
	private static final int MAX_FAIL_TIMES = 5;
	protected LinearLayout recommendOrdinaryLayout;
	protected LinearLayout recommendErrorLayout;
	protected LinearLayout recommendWaitLayout;
	protected LinearLayout recommendAuditLayout;

	protected TextView auditStatusText;
	public LinkMicLiveController livePusher;
	private TextView userNameText;
	private ImageView exitImage;
	private ImageView cameraImage;
	private ImageView lightImage;
	private ImageView moreImage;
	private ImageView stickerImage;
	private ImageView beautyImage;
	private ImageView giftImage;
	private ImageView shareImage;
	private RelativeLayout mainLayout;
	private LiveInfo liveInfo;
	private LinearLayout creditLayout;
	private LiveBeautyDialog beautyDialog;
	private FrameLayout linkStateLayout;
	private String notice = "";
	private SimpleDateFormat timeFormat;
	private TextView timerText;
	private String applyLimitText;
	private String failReason;
	private SoundPool soundPool;
	/**
	 * Set by the exit button and by back on the publishing layout. showUserBody shows no close
	 * dialog while it is true. Nothing here clears it, so once set it stays true even after the
	 * user chooses to keep broadcasting.
	 */
	private boolean exiting = false;
	/**
	 * Epoch millis at which the recommendation wait ends, parsed in updateRecommendState. onResume
	 * recomputes remainMillis from it because onPause drops the pending tick.
	 */
	private long auditTimeMillis;
	/**
	 * Milliseconds left on the recommendation countdown. updateRecommendState and each MSG_TIMER
	 * tick subtract 1000 before the value is shown.
	 */
	private long remainMillis;
	private LinearLayout animLayout;
	private RelativeLayout rewardAnimLayout;
	private TextView liveTimeText;
	/**
	 * Overwritten in init from the bitrate extra, whose default there is 600, before initAdapters
	 * hands it to livePusher.setup.
	 */
	private int bitrate = 800;
	private LinearLayout liveLayout;
	private RelativeLayout publishLayout;
	private ImageView linkMicImage;
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private ImageView loadExitImage;
	private RelativeLayout rootLayout;
	private RelativeLayout contentLayout;
	private KeyboardLayout keyboardLayout;
	private UserDefenderDialog defenderDialog;
	private LiveAdminPopup adminPopup;
	private ActionSheetDialog actionSheetDialog;
	private RelativeLayout loadingLayout;
	private RelativeLayout.LayoutParams topLayoutParams;
	private RelativeLayout.LayoutParams centerLayoutParams;
	private LiveCameraSettingDialog cameraSettingDialog;
	private LiveStickerDialog stickerDialog;
	private ImageView publishStatusImage;
	private LivePublishOverPopup livePublishPopup;
	private Transcoder transcoder;
	private boolean streamReady;
	private boolean publishing;
	private int reconnectCount;
	/**
	 * Counts polls that report status 31, 32 or 40 in pushStatusChecker.
	 */
	private int failCount;
	private LiveLinkMicListDialog linkMicListDialog;

	/**
	 * Seconds shown in liveTimeText. The one-second ticker created in handleLiveInfo adds one per
	 * tick, so counting starts only after the add request succeeds.
	 */
	private int liveSeconds = 0;
	public boolean publishStarted = false;
	/**
	 * Set once the server confirms the close in isRecordMode; after that onKeyDown passes back to
	 * the default handling instead of showing exit dialogs.
	 */
	private boolean liveEnded = false;
	private String rtmpUrl = "";
	private String chatId = "";
	private final int REQUEST_NONE = 0;
	private final int STATUS_REVIEW = 1;
	private final int STATUS_ERROR = 2;
	private final int STATUS_WAIT = 3;
	private final int STATUS_RECOMMEND = 4;
	/**
	 * True while the recommendation countdown runs; onResume restarts the tick only when it is
	 * set, and the tick clears it when the wait ends.
	 */
	private boolean countdownActive = false;

	public final int MSG_TIMER = 1;

	/**
	 * Drives the recommendation countdown one second at a time. The no-argument Handler binds to
	 * the looper of the thread that constructs the activity, which is the main thread, so the view
	 * updates below run there.
	 */
	public Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIMER:
				// The countdown ends when the wait layout was hidden by another state change or
				// less than a second remains. Example with 3500 ms left in updateRecommendState:
				// it shows 2500, ticks show 1500 and 500, and the next tick sees 500 < 1000 and
				// switches to the audit layout.
				if (recommendWaitLayout.getVisibility() == View.GONE
						|| remainMillis < 1000) {
					countdownActive = false;
					recommendWaitLayout.setVisibility(View.GONE);

					recommendAuditLayout.setVisibility(View.VISIBLE);
					auditStatusText.setText("已被推荐");
				} else {

					// Subtracts before formatting, so the shown value is the time left after this
					// tick.
					timerText.setText(DateFormatUtils.second2Str(remainMillis -= 1000));

					// Reposting keeps one message in flight; onPause removes it and onResume sends
					// a fresh one.
					sendEmptyMessageDelayed(MSG_TIMER, 1000);
				}

				break;

			default:
				break;
			}

		}
	};

	private SsoHandler ssoHandler;
	private boolean soundLoaded = false;
	private int loadedSoundId;
	private int soundStreamId;
	/**
	 * Counts warning statuses passed to updatePublishStatus; a toast appears on every fifth, that
	 * is the 5th, 10th, 15th and so on.
	 */
	private int networkWarnCount = 0;

	private volatile boolean closing = false;

	private boolean paused = false;

	private String liveTitle = "";

	/**
	 * Cancelled in onDestroy. handleLiveInfo adds the live-time ticker here; the network calls
	 * made elsewhere subscribe without being added.
	 */
	private ArrayList<Subscription> subscriptions = new ArrayList<>();

	private boolean initialized = true;

	private int liveType = 0;

	private List<String> stickerFiles = null;

	/**
	 * A nonzero beauty slider sets this and onAllZero clears it.
	 */
	private boolean needBeautify = true;

	/**
	 * Main-looper handler that init passes to livePusher together with pushStatusChecker;
	 * onActivityResult also posts the checker through it.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	// Polls the push status every second while streaming
	private Runnable pushStatusChecker = new Runnable() {

		@Override
		public void run() {
			// Re-read from livePusher on each poll. When it is null or not streaming, nothing is
			// reposted and polling stops until something posts the runnable again.
			transcoder = livePusher.getTranscoder();
			if (transcoder != null && transcoder.streaming()) {
				// Maps the push status onto the icon: -1 and 12 give state 3, 11 and 13 give state
				// 2, and 0 gives state 1. Values with no case leave the icon as it is but still
				// repost.
				switch (transcoder.getStatus().pushStatus) {
				case -1:
				case 12:
					updatePublishStatus(3);
					break;
				case 0:
					// A 0 status or a shown alert clears the failure count. The alert therefore needs more
					// than five counted failures with no 0 status in between.
					failCount = 0;
					// The first 0 status after requestAddLive swaps the loading layout for the
					// publishing layout and skips the icon for that poll; later 0 statuses set
					// icon state 1.
					if (loadingLayout.getVisibility() == View.VISIBLE) {
						loadingLayout.setVisibility(View.GONE);
						publishLayout.setVisibility(View.VISIBLE);
						break;
					}
					updatePublishStatus(1);
					break;
				case 11:
				case 13:
					updatePublishStatus(2);
					break;
				case 31:
				case 32:
				case 40:
					failCount++;
					if (failCount > 5 && !isFinishing()) {
						failCount = 0;
						new CustomAlertDialog(LivePublishActivity.this)
								.centerMessage()
								.setMessage("权限配置错误，请确认正确后重试")
								.setCancelable(false)
								.setPosButton("确认", new OnClickListener() {

									@Override
									public void onClick(View v) {
										finish();
									}
								}).show();
						// The alert's only button closes the screen, so polling stops here
						// rather than stacking another alert.
						return;
					}
					break;
				default:
					break;
				}
				// Reposting happens only inside the streaming branch, so each poll schedules at
				// most one successor.
				mainHandler.postDelayed(pushStatusChecker, 1000);
			}
		}
	};

	public LivePublishActivity() {
	}

	@Override
	public String getLiveUid() {
		// On the publishing screen the room belongs to the current user, so the room uid is the
		// user's own uid; ban, admin, dealing-list and link-mic requests send it as the room.
		return "" + mApplication.mUserInfo.getUid();
	}

	@Override
	protected void showUserBody(String beginLive, String msg) {
		// Only a notice for this broadcast counts: beginLive must match beginLiveTime from
		// handleLiveInfo, no exit dialog may have been opened, the screen must not be finishing
		// and the message must be non-empty.
		if (!exiting && CompareUtils.isEqual(beginLive, beginLiveTime) && !isFinishing()
				&& !TextUtils.isEmpty(msg)) {
			new CustomAlertDialog(this)
					.centerMessage()
					.setTitle(msg)
					.setCancelable(false)
					.setPosButton("确定", new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The only button stops a running stream and then finishes the screen,
							// so the dialog cannot be dismissed any other way.
							if (livePusher.isStreaming()) {
								livePusher.stopSession();
							}
							finish();
						}
					}).show();
		}
	}

	@Override
	protected void onUserFollowUpdate(UserInfo info) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on for as long as this window lasts.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_live_publish);
		// Order matters: initViews finds every view that initEvents then wires, and init creates
		// livePusher and fires requestAddLive, whose callbacks use those views.
		initViews();
		initEvents();
		init();
		// Registered on the bus last; onResponseEvent and onRecommend receive events from here
		// until onDestroy unregisters.
		BusProvider.getInstance().register(this);
	}

	@Override
	protected void initViews() {

		initChatViews();
		initMagicBallLayout();
		recommendOrdinaryLayout = (LinearLayout) findViewById(R.id.linear_recommend_ordinary);
		recommendErrorLayout = (LinearLayout) findViewById(R.id.linear_recommend_error);
		recommendWaitLayout = (LinearLayout) findViewById(R.id.linear_recommend_wait);
		recommendAuditLayout = (LinearLayout) findViewById(R.id.linear_recommend_audit);
		auditStatusText = (TextView) recommendAuditLayout
				.findViewById(R.id.tv_audit_text);
		timerText = (TextView) findViewById(R.id.tv_timer);

		// All four recommendation panels start hidden; updateRecommendState or hideRecommendViews
		// decides which one shows once the server answers.
		recommendOrdinaryLayout.setVisibility(View.GONE);
		recommendErrorLayout.setVisibility(View.GONE);
		recommendWaitLayout.setVisibility(View.GONE);

		recommendAuditLayout.setVisibility(View.GONE);
		bottomChatLayout.setVisibility(View.GONE);
		unreadChatText.setVisibility(View.GONE);
		liveTimeText = (TextView) findViewById(R.id.tv_live_time);

		creditText = (TextView) findViewById(R.id.tv_credit);
		animLayout = (LinearLayout) findViewById(R.id.linear_anim);
		rewardAnimLayout = (RelativeLayout) findViewById(R.id.rl_reward_anim);
		favorLayout = (FavorLayout) findViewById(R.id.favor_zan);
		loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
		loadExitImage = (ImageView) findViewById(R.id.iv_load_exit);
		publishStatusImage = (ImageView) findViewById(R.id.iv_publish_status);
		creditLayout = (LinearLayout) findViewById(R.id.linear_credit);
		heatLayout = (HeatLayout) findViewById(R.id.heat_layout);
		publisherUidText = (TextView) findViewById(R.id.tv_publisher_uid);
		publisherUidLayout = (LinearLayout) findViewById(R.id.linear_publisher_uid);
		favorActiveLayout = (FavorActiveLayout) findViewById(R.id.favor_active_layout);
		linkMicImage = (ImageView) findViewById(R.id.iv_link_mic);
		linkStateLayout = (FrameLayout) findViewById(R.id.frame_link_state);
		// findPublishViews must run here, before initEvents, because it sets liveLayout,
		// keyboardLayout, mainLayout and the buttons that receive listeners next.
		findPublishViews();
		initGiftAnimViews();
		initRewardLayouts();
		initAnimLayouts();
		initDanmuLayouts();
		initEffectLayout();
		initMagicFullLayout();
		initBroadcastLayouts();
		initFireViews();
		initCarJoinLayouts();
		initPreciousGiftLayout();
		initLevelUpLayouts();
	}

	@Override
	protected void initEvents() {
		bindChatListeners();
		liveLayout.setOnClickListener(this);
		creditLayout.setOnClickListener(this);
		publisherUidLayout.setOnClickListener(this);

		linkMicImage.setOnClickListener(this);

		keyboardLayout
				.setOnkbdStateListener(new KeyboardLayout.OnKeyboardStateListener() {

					@Override
					public void onKeyboardStateChanged(int state) {
						// On -3 inputShown becomes true and hideChatInput2 brings up the chat
						// input bar; on -2 it becomes false and showChatInput restores the normal
						// bottom bar. showInputMethod and hideInputMethod decide whether to toggle
						// from this flag.
						switch (state) {

						case -3:
							inputShown = true;

							hideChatInput2();

							break;
						case -2:
							inputShown = false;
							showChatInput();
							break;
						default:
							break;
						}
					}
				});
		recommendOrdinaryLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the apply panel first shows the rules dialog; only its positive button
				// sends the recommendation request, and the negative button just closes the
				// dialog.
				new CustomAlertDialog(LivePublishActivity.this)
				.centerMessage()
						.setTitle("我要上推荐")
						.setSpannedMessage(Html
										.fromHtml("<br>1.直播内容优质，封面漂亮更容易被推荐哦!<br>2.每个主播每周只能被推荐一次哦。"))
						.setMessageStyle(2).setTitleBold()
						.setNegButton("再等等", new OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						}).setPosButton("申请", new OnClickListener() {

							@Override
							public void onClick(View v) {

								RetrofitNetwork.retrofitAPI
										.create(API.LiveApi.class)
										.recommendation()
										.subscribeOn(Schedulers.io())
										.observeOn(AndroidSchedulers.mainThread())
										.subscribe(new Subscriber<BaseModule>() {

											// Success is handled in onNext once the return code is
											// correct. The views switch to the audit layout with an
											// "under review" label.
											@Override
											public void onNext(BaseModule module) {
												if (!isCorrectRet(module)) {
													return;
												}
												new CustomAlertDialog(LivePublishActivity.this)
								.centerMessage()
														.setTitle("申请已提交")
														.setMessage("请调整状态,等待审核!")
														.setPadding(dpToPx(0),
																dpToPx(0),
																dpToPx(0),
																dpToPx(10))
														.setMessageGravity(3).hideButtons().show();

												auditStatusText
														.setText("审核中...");

												recommendOrdinaryLayout
														.setVisibility(View.GONE);
												recommendAuditLayout
														.setVisibility(View.VISIBLE);

												recommendErrorLayout
														.setVisibility(View.GONE);
												recommendWaitLayout
														.setVisibility(View.GONE);

											}

											@Override
											public void onError(Throwable e) {
												// A failed request only shows an error dialog; the
												// apply panel stays, so the user can try again.
												new CustomAlertDialog(LivePublishActivity.this)
								.centerMessage()
														.setTitle("申请失败")
														.setMessage("网络错误,请重试!")
														.setPadding(dpToPx(0),
																dpToPx(0),
																dpToPx(0),
																dpToPx(20))
														.setMessageGravity(3).hideButtons().show();
											}


											@Override
											public void onCompleted() {

											}



										});

							}
						}).show();

			}
		});
		recommendErrorLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// failReason already holds the numbered list built in updateRecommendState, so
				// this adds the reason label in front and applyLimitText after a line break.
				String msg = "原因："
						+ (failReason == null ? "" : failReason) + "<br>"
						+ applyLimitText;
				new CustomAlertDialog(LivePublishActivity.this)
				.centerMessage()
						.setTitle("申请失败").setSpannedMessage(Html.fromHtml(msg)).show();
			}
		});
		inputEdit.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter sends, so one press sends once.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					onSendStart();
				}
				// Returning false leaves the key to the edit text as well; the danmu paths in
				// onSendStart strip newlines before sending.
				return false;
			}
		});
		setPublishClickListeners();
	}

	/**
	 * Looks up the publishing controls. keyboardLayout is the root view, later used as the anchor
	 * for the settlement and admin popups.
	 */
	private void findPublishViews() {
		publishLayout = (RelativeLayout) findViewById(R.id.rl_publish);
		viewerCountText = (TextView) findViewById(R.id.tv_live_num);
		moreImage = (ImageView) findViewById(R.id.iv_more);
		stickerImage = (ImageView) findViewById(R.id.iv_sticker);
		beautyImage = (ImageView) findViewById(R.id.iv_beauty);
		giftImage = (ImageView) findViewById(R.id.iv_gift);
		shareImage = (ImageView) findViewById(R.id.iv_share);
		mainLayout = (RelativeLayout) findViewById(R.id.rl_main);
		keyboardLayout = (KeyboardLayout) findViewById(R.id.rl_root);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		userNameText = (TextView) findViewById(R.id.tv_user_name);
		cameraImage = (ImageView) findViewById(R.id.iv_publish_camera);
		exitImage = (ImageView) findViewById(R.id.iv_publish_exit);
		lightImage = (ImageView) findViewById(R.id.iv_publish_light);
		liveLayout = (LinearLayout) findViewById(R.id.linear_live);
	}

	@Override
	protected void onDestroy() {
		// Teardown order: the chat listener is dropped, the live-time ticker is cancelled, the
		// controller is released, the settlement popup is dismissed, then the bus and the
		// countdown handler are cleared.
		super.onDestroy();
		unregisterMessageListener();

		for (Subscription s : subscriptions) {
			if (s != null && !s.isUnsubscribed()) {
				s.unsubscribe();
			}
		}
		if (livePusher != null) {
			livePusher.release();
		}
		if (livePublishPopup != null && !livePublishPopup.isDismissed()) {
			livePublishPopup.dismiss();
		}
		BusProvider.getInstance().unregister(this);
		if (timerHandler != null) {
			timerHandler.removeCallbacksAndMessages(null);
			// Nulling the handler is why onResume and onPause check it for null.
			timerHandler = null;
		}
	}

	private void setPublishClickListeners() {
		cameraImage.setOnClickListener(this);
		lightImage.setOnClickListener(this);
		exitImage.setOnClickListener(this);
		loadExitImage.setOnClickListener(this);
		mainLayout.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		moreImage.setOnClickListener(this);
		stickerImage.setOnClickListener(this);

		beautyImage.setOnClickListener(this);
		giftImage.setOnClickListener(this);
		shareImage.setOnClickListener(this);

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setViewBackground(EmoticonsEditText emoticonsEditText,Drawable drawable) {

		// Uses setBackgroundDrawable up to SDK 16 and setBackground above it.
		if (Build.VERSION.SDK_INT <= 16) {
			emoticonsEditText.setBackgroundDrawable(drawable);
		} else {
			emoticonsEditText.setBackground(drawable);
		}
	}

	/**
	 * Pads one digit with a leading zero: 7 becomes "07", 12 stays "12".
	 */
	private String formatTwoDigits(int num) {
		if (num < 10) {
			return "0" + num;
		} else {
			return "" + num;
		}
	}

	/**
	 * Formats seconds as mm:ss. 45 gives "00:45"; 75 gives 1 minute and 15 seconds, "01:15".
	 * Minutes are not capped at 59, so 3725 gives "62:05".
	 */
	private String formatDuration(int seconds) {
		if (seconds < 60) {
			return new StringBuilder().append("00").append(":")
					.append(formatTwoDigits(seconds)).toString();

		} else {
			int min = seconds / 60;
			int sec = seconds % 60;
			return new StringBuilder().append(formatTwoDigits(min)).append(":")
					.append(formatTwoDigits(sec)).toString();

		}
	}

	@Override
	public void showChatInput() {
		// Restores the normal bottom bar and the gift and reward animation areas and sets the chat
		// list margin back to 53 dp. The more and beauty dialogs call this when dismissed.
		bottomNormalLayout.setVisibility(View.VISIBLE);
		bottomChatLayout.setVisibility(View.GONE);

		animLayout.setVisibility(View.VISIBLE);
		rewardAnimLayout.setVisibility(View.VISIBLE);
		 LayoutParams lp = (LayoutParams)
		 chatFrame.getLayoutParams();
		 lp.bottomMargin = DensityUtils.dip2px(this, 53);

	}

	private void hideChatInput2() {

		bottomNormalLayout.setVisibility(View.GONE);
		bottomChatLayout.setVisibility(View.VISIBLE);
		inputEdit.setFocusable(true);
		inputEdit.requestFocus();
		// Every opening of the input bar resets the chat mode to 0.
		setChatMode(0);
		animLayout.setVisibility(View.GONE);
		rewardAnimLayout.setVisibility(View.GONE);
		 LayoutParams lp = (LayoutParams)
		 chatFrame.getLayoutParams();
		 // While the input bar is up the chat list sits 106 dp above the bottom, twice the 53 dp
		 // used by showChatInput, and the animation areas are hidden.
		 lp.bottomMargin = DensityUtils.dip2px(this, 106);

	}

	/**
	 * States 1 and 2 set their icons directly; any other value counts as a warning and shows the
	 * third icon.
	 */
	private void updatePublishStatus(int state) {
		if (state == 1) {
			publishStatusImage
					.setImageResource(R.drawable.ic_live_status1);
		} else if (state == 2) {
			publishStatusImage
					.setImageResource(R.drawable.ic_live_status2);
		} else {
			networkWarnCount++;
			if (networkWarnCount % 5 == 0) {
				showCustomToast("网络状况不稳定,请检查网络设置");
			}
			publishStatusImage
					.setImageResource(R.drawable.ic_live_status3);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void initSoundPool() {
		// Up to 10 simultaneous streams on the system stream. soundLoaded turns true only in the
		// load-complete callback, so playback has to wait for it.
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		loadedSoundId = soundPool.load(this, R.raw.multiple, 0);
		soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				soundLoaded = true;
			}
		});
	}

	private void initBeautyState() {
	}

	private void initAdapters() {

		// Runs after livePusher is created in init(), because setup below needs it.
		chatAdapter = new LiveChatAdapter(mApplication,this, liveChatList);
		
		chatListView.setAdapter(chatAdapter);
		layoutManager = new LinearLayoutManager(this);
		// The audience avatars scroll horizontally.
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		userListAdapter = new HorizontalAvatarAdapter(this, userList,mApplication);

		recyclerView.setAdapter(userListAdapter);

		stickerFiles = FileUtils.copyStickerFiles(this);
		// Hands liveLayout, linkStateLayout and the bitrate read in init to the controller.
		livePusher.setup(liveLayout, linkStateLayout, bitrate);
	}

	@Override
	protected void init() {
		// Reads the launch extras: a title, a type_mode where 1 enables link mic on this screen,
		// and the bitrate.
		liveTitle = getIntent().getStringExtra("title");
		liveType = getIntent().getIntExtra("type_mode", 0);
		bitrate = getIntent().getIntExtra("bitrate", 600);
	
		
		resetChatMode();
		publishLayout.setVisibility(View.GONE);
		totalCredit = mApplication.mUserInfo.getCredits();
		setCreditText(totalCredit);
		shareAvatarUrl = self.getAvatar();
		displayWidth = Prefs.getInt("display_width", 0);

		centerLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		centerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		topLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// topLayoutParams sits 140 dp below the top, converted to pixels with the display metrics.
		topLayoutParams.setMargins(0, (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 140, getResources()
						.getDisplayMetrics()), 0, 0);

		// Only liveType 1 shows the link-mic button and lets a touch on the publishing layout
		// close the keyboard; the listener returns false so the touch still reaches the views
		// underneath.
		if (liveType == 1) {
			linkMicImage.setVisibility(View.VISIBLE);
			publishLayout.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					if (inputShown) {
						hideInputMethod();

					}
					return false;
				}
			});
		} else {
			linkMicImage.setVisibility(View.GONE);
		}
		
		// Must come before initBeautyDialog and initAdapters, which both call into livePusher.
		livePusher = new LinkMicLiveController(this, mainHandler,
				pushStatusChecker, liveType, mApplication.mUserInfo.getUid());
		initBeautyDialog();

		initBeautyState();
		initAdapters();
		// The add request goes last, after the adapters exist, because handleLiveInfo fills
		// userList and notifies userListAdapter.
		requestAddLive();

	}

	private void loadRankTags() {
		StringBuilder sbb = new StringBuilder();
		sbb.append("appsecret=");
		sbb.append("YOUR_APP_SECRET");
		// Tag 1020 routes the reply to the rank-tag branch of onDataRecv.
		sendDataNoBlock("rank/get_most_dealing_tag", sbb.toString(), 1020);
	}

	@Override
	protected void onDataRecv(JSONObject jo, int rev_tag) {

		switch (rev_tag) {
		case 1020:
			// Parses the list field into rank tags and hands them to the defender dialog, creating
			// it with the owner's uid if the tags arrive before the credit panel was opened.
			List<RankTagInfo> rankTagList = gson.fromJson(
					JsonUtils.getString(jo, "list"),
					new TypeToken<ArrayList<RankTagInfo>>() {
					}.getType());

			if (defenderDialog == null) {
				defenderDialog = new UserDefenderDialog();
				defenderDialog.setUid(mApplication.mUserInfo.getUid());
			}

			defenderDialog.setRankTags(rankTagList, false);
			break;
		default:
			break;
		}
	}

	public void isRecordMode() {

		RetrofitNetwork.retrofitAPI
				.create(API.LiveApi.class)
				.del()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(new Action0() {

					@Override
					public void call() {
						// The loading dialog shows when the close request starts, and
						// doOnTerminate hides it on both success and error.
						showLoadingDialog("正在关闭");
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.doOnTerminate(new Action0() {

					@Override
					public void call() {

						dismissLoadingDialog();
					}

				}).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<LiveDelPublishModule>() {

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onNext(LiveDelPublishModule module) {

						// When the check passes the user leaves the chat room before either
						// branch; a ret of 2 then ends with the server message and finish, with no
						// settlement.
						if (isCorrectRet(module)) {

							exitChatRoom();

							if (module.getRet() == 2) {

								new CustomAlertDialog(LivePublishActivity.this)
								.centerMessage()
										.setMessage(module.getMsg()).setCancelable(false)
										.setNegButton("确定", new OnClickListener() {

											@Override
											public void onClick(View v) {
												finish();
											}
										}).show();
								return;
							}

							// Otherwise the response carries the refreshed owner, which replaces
							// the cached user, and the settlement figures for the popup.
							UserInfo roomOwner = module.getSelf();

							mApplication.mUserInfo = roomOwner;

							// From here the back key no longer shows exit dialogs.
							liveEnded = true;



							LiveSettleInfo settleInfo = module.getSettle();

							if (livePusher.isStreaming()) {
								livePusher.stopSession();
							}

							// Falls back to the same default title text that requestAddLive sends
							// when no title was passed in.
							if (!TextUtils.isEmpty(liveTitle)) {
								livePublishPopup.bindSettleInfo(roomOwner,
										settleInfo, liveTitle);
							} else {

								livePublishPopup.bindSettleInfo(roomOwner,
										settleInfo, "我发起了一个直播，快来看看吧！");
							}
							// livePublishPopup is created in handleLiveInfo, so this branch needs
							// the add request to have succeeded. The popup is anchored at the root
							// layout and shown only while the screen is alive.
							if (!isFinishing()) {
								livePublishPopup.showAtLocation(keyboardLayout,Gravity.NO_GRAVITY, 0, 0);
								livePublishPopup.refreshCredits();
							}

						}

					}

				});

	}

	/**
	 * Runs once the add request succeeds. It turns the response into room state: ids and flags,
	 * notice, magic ball, red packets, gifts, share texts and audience, then the recommendation
	 * panels, and finally the stream, live ticker and chat schedulers. getInfo is dereferenced at
	 * once, so a correct response must carry it.
	 */
	private void handleLiveInfo(LiveAddModule module) {

		liveInfo = module.getInfo();

		neteaseTid = liveInfo.getNetease_tid();

		heatEnabled = liveInfo.isDisplay_heats();
		// A value of 0 or less keeps the current maxAdminCount.
		if (liveInfo.getMax_manager() > 0) {
			maxAdminCount = liveInfo.getMax_manager();

		}

		// showUserBody compares against this to ignore close notices for other broadcasts.
		beginLiveTime = liveInfo.getBegin_live();

		notice = module.getNotice();

		addChatText(notice);

		favorLayout.setTheme(liveInfo.getPraise_theme());

		if (module.getBall()!=null&&module.getBall().is_show()) {
			magicBallLayout.setVisibility(View.VISIBLE);
			magicBallLayout.bindBall(module.getBall());
		} else {
			magicBallLayout.setVisibility(View.GONE);
		}

		// The icon shows whenever the list is non-empty, but only type 2 entries are added to
		// redPackageList.
		if (module.getRedpacket()!=null&&module.getRedpacket().size() > 0) {
			redPacketImage.setVisibility(View.VISIBLE);
			for (LiveRedPackageInfo rp : module.getRedpacket()) {
				if (rp.getType() == 2) {
					redPackageList.add(rp);
				}
			}
		} else {
			redPacketImage.setVisibility(View.GONE);

		}

		// A returned self replaces the cached user before the share texts below read its uid.
		if (module.getSelf() != null) {

			mApplication.mUserInfo = module.getSelf();
		}
		ArrayList<GiftInfo> giftList = module.getGift();
		// A non-empty gift list replaces both the preload copy and the GiftCache; an empty or
		// missing list keeps the old ones.
		if (giftList != null && giftList.size() > 0) {
			mApplication.mPreload.setGift_live(giftList);
			GiftCache.getInstance().setGiftList(giftList);
		}
		// Share texts are built only when the template list has at least 13 entries, as it is
		// indexed with shareFormatIndex and weiboFormatIndex; otherwise the share fields keep
		// their earlier values.
		if (mApplication.mPreload.getShare_format() != null
				&& mApplication.mPreload.getShare_format().size() >= 13) {

			// A title holding the default text uses the preload share_default in its place. Each
			// template fills _title_, _nickname_ and _uid_ with that title, the broadcaster's
			// nickname and the current user's getUidOrX.
			if (liveInfo.getTitle().contains("我发起了一个直播，快来看看吧！")) {

				shareTitleTimeline = mApplication.mPreload.getShare_format()
						.get(shareFormatIndex)
						.getContent()
						.replace("_title_", mApplication.mPreload.getShare_default())
						.replace("_nickname_", liveInfo.getUser().getNickname())
						.replace("_uid_",
								"" + mApplication.mUserInfo.getUidOrX());
				shareTitleFriend = mApplication.mPreload.getShare_format()
						.get(shareFormatIndex)
						.getContent()
						.replace("_title_", mApplication.mPreload.getShare_default())
						.replace("_nickname_", liveInfo.getUser().getNickname())
						.replace("_uid_",
								"" + mApplication.mUserInfo.getUidOrX());
				shareTitleWeibo = mApplication.mPreload.getShare_format()
						.get(weiboFormatIndex)
						.getContent()
						.replace("_title_", mApplication.mPreload.getShare_default())
						.replace("_nickname_", liveInfo.getUser().getNickname())
						.replace("_uid_",
								"" + mApplication.mUserInfo.getUidOrX());

			} else {
				shareTitleTimeline = mApplication.mPreload.getShare_format()
						.get(shareFormatIndex)
						.getContent()
						.replace("_title_", liveInfo.getTitle())
						.replace("_nickname_", liveInfo.getUser().getNickname())
						.replace("_uid_",
								"" + mApplication.mUserInfo.getUidOrX());
				shareTitleFriend = mApplication.mPreload.getShare_format()
						.get(shareFormatIndex)
						.getContent()
						.replace("_title_", liveInfo.getTitle())
						.replace("_nickname_", liveInfo.getUser().getNickname())
						.replace("_uid_",
								"" + mApplication.mUserInfo.getUidOrX());
				shareTitleWeibo = mApplication.mPreload.getShare_format()
						.get(weiboFormatIndex)
						.getContent()
						.replace("_title_", liveInfo.getTitle())
						.replace("_nickname_", liveInfo.getUser().getNickname())
						.replace("_uid_",
								"" + mApplication.mUserInfo.getUidOrX());
			}
			// The share links fill _live_uid_ with the broadcaster's getUidOrX.
			shareUrlTimeline = mApplication.mPreload.getShare_format()
					.get(shareFormatIndex).getUrl()
					.replace("_live_uid_", ""+liveInfo.getUser().getUidOrX());
			shareUrlFriend = mApplication.mPreload.getShare_format()
					.get(shareFormatIndex).getUrl()
					.replace("_live_uid_", ""+liveInfo.getUser().getUidOrX());
			shareUrlWeibo = mApplication.mPreload.getShare_format()
					.get(weiboFormatIndex).getUrl()
					.replace("_live_uid_", ""+liveInfo.getUser().getUidOrX());

			// self_uid joins with ? or & depending on whether the link already has a query: a link
			// ending in /live gets ?self_uid=42, one ending in /live?a=1 gets &self_uid=42.
			shareUrlTimeline = shareUrlTimeline.contains("?") ? shareUrlTimeline
					+ "&self_uid=" + mApplication.mUserInfo.getUid()
					: shareUrlTimeline + "?self_uid="
							+ mApplication.mUserInfo.getUid();
			shareUrlFriend = shareUrlFriend.contains("?") ? shareUrlFriend
					+ "&self_uid=" + mApplication.mUserInfo.getUid()
					: shareUrlFriend + "?self_uid="
							+ mApplication.mUserInfo.getUid();
			shareUrlWeibo = shareUrlWeibo.contains("?") ? shareUrlWeibo
					+ "&self_uid=" + mApplication.mUserInfo.getUid()
					: shareUrlWeibo + "?self_uid="
							+ mApplication.mUserInfo.getUid();
		}

		userList.clear();
		// The audience list is replaced, not merged. getUser is iterated directly, so the response
		// is expected to carry a list, possibly empty.
		for (LiveUserInfo u : module.getUser()) {

			userList.add(u);
		}
		for (int i = 0; i < userList.size(); i++) {
			// Each audience user's icon is swapped for its message icon before the avatars are
			// drawn.
			userList.get(i).getUser().setIcon(userList.get(i).getUser().getMessageIcon());
		}
		userListAdapter.notifyDataSetChanged();
		userListAdapter.notifyDataSetChanged();

		userNameText.setText(liveInfo.getUser().getNickname());
		// The count is shown as a number followed by the label; the exit dialogs cut the number
		// back out of this text.
		viewerCountText.setText(liveInfo.getUsers() + " 观众");

		publisherUidText.setText(""+liveInfo.getUser().getUidOrX());

		if (module.getActive()!=null) {
			favorActiveLayout.setVisibility(View.VISIBLE);
			favorActiveLayout.setData(module.getActive());

		} else {
			favorActiveLayout.setVisibility(View.GONE);

		}

		rtmpUrl = liveInfo.getRtmp();
		chatId = liveInfo.getChat_id();
		// Starts pushing to the rtmp address from the response with the room's link-mic data. The
		// loading layout is hidden later by the first 0 status in pushStatusChecker.
		livePusher.start(liveType, rtmpUrl, liveInfo.getLink_mic());
		// The settlement popup and sticker dialog are built here, so isRecordMode and the sticker
		// button depend on this method having run.
		livePublishPopup = new LivePublishOverPopup(this, mApplication);
		stickerDialog = new LiveStickerDialog();
		stickerDialog.setOnStickerSelectListener(new LiveStickerDialog.OnStickerSelectListener() {

			@Override
			public void onStickerSelected(StickerInfo s) {
				
				// A null sticker clears the effect; otherwise its path is applied. Both calls pass
				// the same second argument, 1.
				if (s == null) {
					livePusher.applyStickerPath(null, 1);
				} else {

					livePusher.applyStickerPath(s.getPath(), 1);
				}

			}
		});
		stickerDialog.updateStickers(this, module.getPaster());

		RecommendInfo rec = module.getRec();
		// A recommendation block marked shown picks the panel and keeps the limit text for the
		// error dialog; otherwise every panel is hidden and the uid badge shows instead.
		if (rec != null && rec.getIs_show() == true) {

			updateRecommendState(rec.getAudit_status(),
					rec.getFail_reason(), rec.getExpire_date(),

					rec.getApply_limit_text());
			applyLimitText = rec.getApply_limit_text();
		} else {
			hideRecommendViews();
			publisherUidLayout.setVisibility(View.VISIBLE);

		}

		// Each tick adds one to liveSeconds and redraws the live time. When isRunning is
		// false, the subscriber unsubscribes itself on that tick.
		Subscription liveRefreshTimer = Observable.interval(1L, TimeUnit.SECONDS)
				.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Long>() {

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onNext(Long arg0) {
						AppLogger.logInfo("timer--onNext");
						if (isRunning == false) {
							unsubscribe();
							return;
						} else {
							liveSeconds++;
							liveTimeText.setText(formatDuration(liveSeconds));
						}

					}
				});
		subscriptions.add(liveRefreshTimer);

		// The car and chat schedulers start and the chat room is entered only after the stream has
		// been started above.
		startCarScheduler();
		startChatScheduler(true);
		enterChatRoom();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// After the close is confirmed, back finishes the screen through the default handling.
			if (liveEnded) {
				return super.onKeyDown(keyCode, event);
			}

			// Back closes the topmost thing first: a common popup, then the open input panel, then
			// the hand-drawn gift layout; only then does it ask to leave.
			if (commonPopup != null && commonPopup.isShowing()) {
				commonPopup.dismiss();
				return true;
			}
			if (inputPanelOpen) {
				inputPanelOpen = false;
				showChatInput();
				return true;
			}

			if (publishLayout.getVisibility() == View.VISIBLE) {
				if (handGiftDrawLayout.isShown()) {
					handGiftDrawLayout.setVisibility(View.GONE);
					return true;
				}
				// exiting suppresses the showUserBody dialog while the exit dialog is up.
				exiting = true;
				String title = "";
				try {
					// The count is cut from viewerCountText up to its label, so "37 观众" gives "37
					// ". If the label is missing, indexOf returns -1, subSequence throws, and the
					// dialog shows an empty message.
					title = "<br>当前还有" + " <font color='#fec40c'>"
							+ viewerCountText.getText().subSequence(0,
									viewerCountText.getText().toString().indexOf("观众"))
							+ "</font> 人还在看你的直播呢,<br>你忍心退出吗?";
				} catch (Exception e) {
				}
				new CustomAlertDialog(LivePublishActivity.this)
				.centerMessage()
						.setTitle("真的要退出吗？")
						.setSpannedMessage(Html.fromHtml(title)).setTitleBold()
						.setNegButton("退出直播", new OnClickListener() {

							@Override
							public void onClick(View v) {
								isRecordMode();
							}
						}).setPosButton("继续直播", new OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						}).show();
			} else {
				// Before the publishing layout appears no room is live, so confirming simply
				// finishes.
				new CustomAlertDialog(LivePublishActivity.this)
				.centerMessage()
						.setTitle("您确定关闭直播").setPosButton("确定", new OnClickListener() {

							@Override
							public void onClick(View v) {
								finish();
							}
						}).setNegButton("取消", new OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						}).show();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void prepareShareContent(int type) {

		// Maps a red-packet result to shareType: 1001 to 18, 1002 to 12, 1003 to 19; any other
		// value keeps the current shareType.
		switch (type) {
		case 1001:
			shareType = 18;
			break;
		case 1002:
			shareType = 12;
			break;
		case 1003:
			shareType = 19;
			break;
		default:
			break;
		}

		// Rebuilds only the friend title and link, with the same template rules, 13-entry minimum
		// and self_uid suffix as handleLiveInfo; liveInfo must already be set.
		if (mApplication.mPreload.getShare_format() != null
				&& mApplication.mPreload.getShare_format().size() >= 13) {

			if (liveInfo.getTitle().contains("我发起了一个直播，快来看看吧！")) {

				shareTitleFriend = mApplication.mPreload.getShare_format()
						.get(shareFormatIndex)
						.getContent()
						.replace("_title_", mApplication.mPreload.getShare_default())
						.replace("_nickname_", liveInfo.getUser().getNickname())
						.replace("_uid_",
								"" + mApplication.mUserInfo.getUidOrX());
			} else {

				shareTitleFriend = mApplication.mPreload.getShare_format()
						.get(shareFormatIndex)
						.getContent()
						.replace("_title_", liveInfo.getTitle())
						.replace("_nickname_", liveInfo.getUser().getNickname())
						.replace("_uid_",
								"" + mApplication.mUserInfo.getUidOrX());

			}
			shareUrlFriend = mApplication.mPreload.getShare_format()
					.get(shareFormatIndex).getUrl()
					.replace("_live_uid_", ""+liveInfo.getUser().getUidOrX());
			shareUrlFriend = shareUrlFriend.contains("?") ? shareUrlFriend
					+ "&self_uid=" + mApplication.mUserInfo.getUid()
					: shareUrlFriend + "?self_uid="
							+ mApplication.mUserInfo.getUid();

		}

	}

	@Override
	public void shareToTimeline() {

		// With the settlement popup showing the broadcast is over, so sharing starts at once;
		// during the live a dialog first warns that viewers will see a pause. In that dialog the
		// negative button confirms and the positive one cancels.
		if (livePublishPopup != null && livePublishPopup.isShowing()) {
			Intent intent = new Intent(LivePublishActivity.this,
					WXEntryActivity.class);

			intent.putExtra("issharelive", true);
			intent.putExtra("type", 0);
			intent.putExtra("url", shareUrlTimeline);
			intent.putExtra("title", shareTitleTimeline);
			intent.putExtra("avatar", shareAvatarUrl);

			// Request code 57 makes onActivityResult read the outcome from
			// BaseApplication.mWXErrCode.
			startActivityForResult(intent, 57);
			return;
		}

		new CustomAlertDialog(LivePublishActivity.this)
		.centerMessage().setMessage("你正在离开直播间，观众将看到直播暂停，是否继续?")
				.setNegButton("确定", new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(LivePublishActivity.this,
								WXEntryActivity.class);

						intent.putExtra("issharelive", true);
						intent.putExtra("type", 0);
						intent.putExtra("url", shareUrlTimeline);
						intent.putExtra("title", shareTitleTimeline);
						intent.putExtra("avatar", shareAvatarUrl);

						startActivityForResult(intent, 57);

					}
				}).setPosButton("取消", new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				}).show();
	}

	@Override
	public void onRedPacketResult(int type) {
		redPacketResult = type;
		// Presetting the code to "error" means onActivityResult reports failure unless something
		// sets it to "success" before the result returns.
		BaseApplication.mWXErrCode = "error";

		prepareShareContent(type);

		if (livePublishPopup != null && livePublishPopup.isShowing()) {

			Intent intent = new Intent(LivePublishActivity.this,
					WXEntryActivity.class);

			intent.putExtra("issharelive", true);
			// Uses type 1 with the friend title and link, where shareToTimeline uses type 0 with
			// the timeline ones.
			intent.putExtra("type", 1);
			intent.putExtra("url", shareUrlFriend);
			intent.putExtra("title", shareTitleFriend);
			intent.putExtra("avatar", shareAvatarUrl);

			startActivityForResult(intent, 57);
		} else {
			new CustomAlertDialog(LivePublishActivity.this)
			.centerMessage().setMessage("你正在离开直播间，观众将看到直播暂停，是否继续?")
					.setNegButton("确定", new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(LivePublishActivity.this,
									WXEntryActivity.class);

							intent.putExtra("issharelive", true);
							intent.putExtra("type", 1);
							intent.putExtra("url", shareUrlFriend);
							intent.putExtra("title", shareTitleFriend);
							intent.putExtra("avatar", shareAvatarUrl);

							startActivityForResult(intent, 57);
						}
					}).setPosButton("取消", new OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					}).show();
		}
	}

	@Override
	public void shareToWeibo() {

		if (livePublishPopup != null && livePublishPopup.isShowing()) {
			Intent intent = new Intent(LivePublishActivity.this,
					WeiboActivity.class);
			intent.putExtra("title", shareTitleWeibo);
			intent.putExtra("url", shareUrlWeibo);
			intent.putExtra("resurl", shareAvatarUrl);
			// Started without a result request, so onActivityResult sees nothing from this screen.
			startActivity(intent);
		} else {
			new CustomAlertDialog(LivePublishActivity.this)
			.centerMessage().setMessage("你正在离开直播间，观众将看到直播暂停，是否继续?")
					.setNegButton("确定", new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(LivePublishActivity.this,
									WeiboActivity.class);
							intent.putExtra("title", shareTitleWeibo);
							intent.putExtra("url", shareUrlWeibo);
							intent.putExtra("resurl", shareAvatarUrl);
							startActivity(intent);
						}
					}).setPosButton("取消", new OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					}).show();
		}
	}

	@Override
	public void shareQQ() {
		if (livePublishPopup != null && livePublishPopup.isShowing()) {
			// The QQ helper is created on first use and reused for later QQ and Qzone shares.
			if (qqLoginHelper == null) {
				qqLoginHelper = new QqLoginHelper(mApplication,
						LivePublishActivity.this);
			}
			qqLoginHelper.shareToQQ(shareTitleFriend, shareAvatarUrl,
					shareUrlFriend, shareListener);

		} else {
			new CustomAlertDialog(LivePublishActivity.this)
			.centerMessage().setMessage("你正在离开直播间，观众将看到直播暂停，是否继续?")
					.setNegButton("确定", new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (qqLoginHelper == null) {
								qqLoginHelper = new QqLoginHelper(mApplication,
										LivePublishActivity.this);
							}
							qqLoginHelper.shareToQQ(shareTitleFriend,
									shareAvatarUrl, shareUrlFriend,
									shareListener);
						}
					}).setPosButton("取消", new OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					}).show();
		}
	}

	@Override
	public void shareQzone() {
		if (livePublishPopup != null && livePublishPopup.isShowing()) {
			if (qqLoginHelper == null) {
				qqLoginHelper = new QqLoginHelper(mApplication,
						LivePublishActivity.this);
			}
			// Qzone takes a list of image urls, here just the avatar.
			ArrayList<String> list = new ArrayList<>();
			list.add(shareAvatarUrl);
			qqLoginHelper.shareToQzone(shareTitleFriend, list, shareUrlFriend,
					qzoneShareListener);

		} else {
			new CustomAlertDialog(LivePublishActivity.this)
			.centerMessage().setMessage("你正在离开直播间，观众将看到直播暂停，是否继续?")
					.setNegButton("确定", new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (qqLoginHelper == null) {
								qqLoginHelper = new QqLoginHelper(mApplication,
										LivePublishActivity.this);
							}
							ArrayList<String> list = new ArrayList<>();
							list.add(shareAvatarUrl);
							qqLoginHelper.shareToQzone(shareTitleFriend, list,
									shareUrlFriend, qzoneShareListener);
						}
					}).setPosButton("取消", new OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					}).show();
		}
	}

	public void deleteRecord() {
		// Deletes the record for the chatId from handleLiveInfo and finishes only on a correct
		// return; errors are dropped and the screen stays.
		RetrofitNetwork.retrofitAPI
				.create(API.LiveApi.class)
				.deleteRecord(chatId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<BaseModule>() {

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {

					}



					@Override
					public void onNext(BaseModule module) {
						if (isCorrectRet(module)) {
							finish();
						}

					}

				});
	}

	public void banUser(int userId) {
		// Mutes the user in this room, sending the target uid, the room uid and neteaseTid as
		// strings; a toast confirms success and failures are silent.
		RetrofitNetwork.retrofitAPI
				.create(API.LiveApi.class)
				.banUser(userId + "", getLiveUid(), neteaseTid + "")
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<BaseModule>() {

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {

					}



					@Override
					public void onNext(BaseModule module) {
						if (isCorrectRet(module)) {
							Toast.makeText(LivePublishActivity.this, "已禁言",
									Toast.LENGTH_SHORT).show();
						}

					}

				});
	}

	public void addFollow(int pos, int userId) {
		StringBuilder sbb = new StringBuilder();
		sbb.append("appsecret=");
		sbb.append("YOUR_APP_SECRET");
		// The body starts with appsecret, then the fields added by addSome; pos doubles as the
		// reply tag for onDataRecv.
		addSome(sbb, "uid", self.getUid() + "");
		addSome(sbb, "follow_uid", userId + "");
		addSome(sbb, "live_uid", getLiveUid());
		addSome(sbb, "netease_tid", neteaseTid + "");
		addSome(sbb, "live", 1 + "");
		sendDataNoBlock("user/add_follow", sbb.toString(), pos);
	}

	private void loadDealingList(int pos) {
		StringBuilder sbb = new StringBuilder();
		sbb.append("appsecret=");
		sbb.append("YOUR_APP_SECRET");
		// The dealing list is always asked for the room owner, with pos as the reply tag.
		addSome(sbb, "uid", getLiveUid() + "");



		sendDataNoBlock("user/get_most_dealing_list", sbb.toString(), pos);
	}

	@Override
	public void showInputMethod() {
		// toggleSoftInput flips the keyboard, so the call is made only when inputShown says it
		// is hidden. A stale flag would invert the result.
		if (!inputShown) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}

	@Override
	public void hideInputMethod() {
		// Toggles only while inputShown says the keyboard is up, the mirror of showInputMethod.
		if (inputShown) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}

	public void openKeyboard() {
		// Fast repeat taps, as judged by isRapidClick, are dropped.
		if (isRapidClick()) {
			return;
		}
		showInputMethod();
	}

	public void applyCameraSetting() {
		// Does nothing while closing is set; otherwise the light toggle goes to the controller
		// with the settings dialog.
		if (closing==true) {
			return;
		}
		livePusher
				.toggleLight(cameraSettingDialog);
	}

	public void toggleFilter() {
		// The flag flips first, so an enabled filter shows the disable icon on white_7F and a
		// disabled one shows the normal icon on plain white.
		filterEnabled = !filterEnabled;
		if (filterEnabled) {
			cameraSettingDialog.setFilterStyle(
					R.drawable.ic_publish_filter_disable, getResources()
							.getColor(R.color.white_7F));
		} else {
			cameraSettingDialog.setFilterStyle(
					R.drawable.ic_publish_filter,
					getResources().getColor(R.color.white));
		}
	}

	public void showCameraSetting() {
		if (closing==true) {
			return;
		}
		if (isRapidClick()) {
			return;
		}

		// The camera toggle goes to the controller with the settings dialog, which
		// initCameraSettingDialog must have created.
		livePusher.toggleCamera(cameraSettingDialog);

	}

	public void finishPublish() {
		// Leaving the screen is delegated to the controller.
		livePusher.finishActivity();
	}

	private void dismissCameraSettingDialog() {
		if (cameraSettingDialog != null && !isFinishing()) {
			cameraSettingDialog.dismiss();
		}
	}

	public void showUserActionSheet(final int targetUid) {

		// Builds a four-item sheet for one target user: mute, blacklist, make admin and the admin
		// list. It cannot be cancelled by back or by touching outside.
		actionSheetDialog = new ActionSheetDialog(LivePublishActivity.this)
				.build().setCancelable(false).setCanceledOnTouchOutside(false)
				.addSheetItem("禁言", ActionSheetDialog.SheetItemColor.Default, new ActionSheetDialog.OnSheetItemClickListener() {

					@Override
					public void onItemClick(int which) {

						MobclickAgent.onEvent(LivePublishActivity.this, "live_user",
								"禁言");
						RetrofitNetwork.retrofitAPI
								.create(API.LiveApi.class)
								.banUser(targetUid + "", getLiveUid(),
										neteaseTid + "")
								.subscribeOn(Schedulers.io())
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(new Subscriber<BaseModule>() {

									@Override
									public void onCompleted() {

									}

									@Override
									public void onError(Throwable e) {

									}


									@Override
									public void onNext(
											BaseModule module) {
										if (isCorrectRet(module)) {
											Toast.makeText(
													LivePublishActivity.this, "已禁言",
													Toast.LENGTH_SHORT).show();
										}

									}

								});
					}
				})
				.addSheetItem("拉黑", ActionSheetDialog.SheetItemColor.Default,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onItemClick(int which) {

								MobclickAgent.onEvent(LivePublishActivity.this,
										"live_user", "拉黑");
								RetrofitNetwork.retrofitAPI
										.create(API.UserApi.class)
										.addBlack(targetUid + "", getLiveUid())
										.subscribeOn(Schedulers.io())
										.observeOn(AndroidSchedulers.mainThread())
										.subscribe(new Subscriber<BaseModule>() {

											@Override
											public void onCompleted() {

											}

											@Override
											public void onError(Throwable e) {

											}

											@Override
											public void onNext(
													BaseModule module) {
												if (isCorrectRet(module)) {
													Toast.makeText(
															LivePublishActivity.this,
															"已拉黑",
															Toast.LENGTH_SHORT)
															.show();
												}

											}


										});

							}
						})
				.addSheetItem("设为管理员",
						ActionSheetDialog.SheetItemColor.Default,
						new ActionSheetDialog.OnSheetItemClickListener() {

							@Override
							public void onItemClick(int which) {

								// manageUser with 1 makes the target an admin; a toast confirms
								// and errors are silent.
								RetrofitNetwork.retrofitAPI
										.create(API.LiveApi.class)
										.manageUser(targetUid + "", getLiveUid(),
												neteaseTid, 1)
										.subscribeOn(Schedulers.io())
										.observeOn(AndroidSchedulers.mainThread())
										.subscribe(new Subscriber<BaseModule>() {

											@Override
											public void onCompleted() {

											}

											@Override
											public void onError(Throwable e) {

											}

											@Override
											public void onNext(
													BaseModule module) {
												if (isCorrectRet(module)) {
													Toast.makeText(
															LivePublishActivity.this,
															"已设为管理员",
															Toast.LENGTH_LONG)
															.show();
												}

											}

										});

							}
						}).addSheetItem("管理员列表", ActionSheetDialog.SheetItemColor.Default, new ActionSheetDialog.OnSheetItemClickListener() {
							
							@Override
							public void onItemClick(int which) {
								// On first use the list request starts before the popup exists.
								// Its reply is delivered on the main thread after this handler
								// returns, by which time adminPopup has been created below, so the
								// null check in onNext passes.
								RetrofitNetwork.retrofitAPI
								.create(API.LiveApi.class)
								.getUserManage(getLiveUid(), neteaseTid)
								.subscribeOn(Schedulers.io())
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(new Subscriber<LiveManageListModule>() {
									
									@Override
									public void onCompleted() {
										
									}
									
									@Override
									public void onError(Throwable e) {
										
									}
									
									@Override
									public void onNext(
											LiveManageListModule module) {
										 if (isCorrectRet(module)&& adminPopup!=null) {
											 // adminCount follows the size of the returned list.
											 adminCount=module.getList().size();
											 adminPopup.updateAdminList(module);
										}
										
									}
									
								});
								
								if (adminPopup == null) {
									adminPopup = new LiveAdminPopup(mApplication,LivePublishActivity.this);
								}
								// The user info dialog is closed before the admin popup shows over
								// the root layout.
								if (userInfoDialog!=null) {
									userInfoDialog.dismiss();
								}
								
								adminPopup.showAtLocation(keyboardLayout, Gravity.NO_GRAVITY, 0, 0);
								
							}
						});
		actionSheetDialog.show();
	}

	public int getLiveType() {
		return liveType;
	}

	private void showMoreDialog() {
		if (isFinishing()) {
			return;
		}
		initCameraSettingDialog();
		// The panel opens only while the keyboard is down; the normal bottom bar is hidden while
		// it shows, and its dismiss listener restores it.
		if (!inputShown) {
			hideChatInput();
			cameraSettingDialog.show();
		}
	}

	/** The more panel, built once: the top bar's 翻转 and 闪光灯 style its icons too. */
	private void initCameraSettingDialog() {
		if (cameraSettingDialog == null) {
			cameraSettingDialog = new LiveCameraSettingDialog(this);
			cameraSettingDialog
					.setOnDismissListener(new OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							showChatInput();
						}
					});
			Window window = cameraSettingDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.dialogWindowAnim);
			Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
			WindowManager.LayoutParams p = window.getAttributes();

			// The width is the full display width; the factor 1.0 leaves it unchanged.
			p.width = (int) (d.getWidth() * 1.0);
			window.setAttributes(p);
		}
	}

	protected void bindAvatarClick(final Gpmsg gpmsg) {
		userAvatarView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message uid must parse as an int, or parseInt throws.
				openUserInfo(Integer.parseInt(gpmsg.getUid()));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_publish_exit:
			// Same exit dialog as back on the publishing layout, with the keyboard hidden first.
			exiting = true;
			hideInputMethod();
			String title = "";
			try {
				title = "<br>当前还有" + " <font color='#fec40c'>"
						+ viewerCountText.getText().subSequence(0, viewerCountText.getText().toString().indexOf("观众"))
						+ "</font> 人还在看你的直播呢,<br>你忍心退出吗?";
			} catch (Exception e) {
			}
			new CustomAlertDialog(LivePublishActivity.this)
			.centerMessage()
					.setTitle("真的要退出吗？")
					.setSpannedMessage(Html.fromHtml(title)).setTitleBold()
					.setNegButton("退出直播", new OnClickListener() {

						@Override
						public void onClick(View v) {
							isRecordMode();
						}
					}).setPosButton("继续直播", new OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					}).show();
		
			break;
		
		case R.id.iv_publish_camera:
			// Both top-bar buttons make sure the settings dialog exists before the controller is
			// handed it.
			initCameraSettingDialog();
			showCameraSetting();
			break;
		case R.id.iv_publish_light:
			initCameraSettingDialog();
			applyCameraSetting();
			break;

		case R.id.iv_ready_exit:
			new CustomAlertDialog(LivePublishActivity.this)
			.centerMessage()
					.setTitle("您确定关闭直播").setPosButton("确定", new OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					}).setNegButton("取消", new OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					}).show();
			break;
	
		case R.id.linear_credit:
			// The defender dialog is created lazily and may already exist from onDataRecv. A
			// fragment under the same tag is removed in the same transaction before showing, so
			// only one copy is attached; loadRankTags then refreshes its tags.
			if (defenderDialog == null) {
				defenderDialog = new UserDefenderDialog();
			}
			defenderDialog.setUid(mApplication.mUserInfo.getUid());
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			Fragment prev = getSupportFragmentManager().findFragmentByTag(
					"defender_dialog");
			if (prev != null) {
				ft.remove(prev);
			}

			defenderDialog.show(ft, "defender_dialog");
			loadRankTags();
			break;
	
		case R.id.linear_publisher_uid:
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies the room uid to the clipboard.
			cmb.setText("" + getLiveUid());
			showCustomToast("已复制到剪贴板");
			break;
	
		case R.id.iv_beauty:

			// Beauty needs SDK JELLY_BEAN or later and the setting_beauty preference, which
			// defaults to on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

				if (Prefs.getBoolean("setting_beauty", true)) {
					// Double-tap guard shared through lastClickTime with more, gift, share and
					// toggleKeyboard. A tap within 500 ms of the last is dropped but still moves
					// lastClickTime: taps at 0, 400 and 800 ms open once, since 800 - 400 is under
					// 500.
					long time = System.currentTimeMillis();
					if (time - lastClickTime < 500) {
						lastClickTime = time;
						break;
					}
					lastClickTime = time;
					showBeautyDialog();
				} else {

					showCustomToast("您未开启美颜，请到设置中调整");
				}
			} else {
				showCustomToast("您系统版本低于5.0，无法使用美颜");
			}

			break;

		case R.id.iv_sticker:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

				if (Prefs.getBoolean("setting_beauty", true)) {
					FragmentTransaction ft2 = getSupportFragmentManager()
							.beginTransaction();
					Fragment prev1 = getSupportFragmentManager()
							.findFragmentByTag(
									"live_sticker");
					if (prev1 != null) {
						ft2.remove(prev1);
					}
					// stickerDialog is built in handleLiveInfo, so this needs the add request to
					// have succeeded.
					stickerDialog.show(ft2,
							"live_sticker");
				} else {

					showCustomToast("您未开启美颜，请到设置中调整");
				}
			} else {
				showCustomToast("您系统版本低于5.0，无法使用美颜");
			}
			break;

		case R.id.iv_more:
			long time = System.currentTimeMillis();
			if (time - lastClickTime < 500) {
				lastClickTime = time;
				break;
			}
			lastClickTime = time;

			showMoreDialog();

			break;
		case R.id.iv_gift:
			time = System.currentTimeMillis();
			if (time - lastClickTime < 500) {
				lastClickTime = time;
				break;
			}
			lastClickTime = time;
			showGoldDialog();
			// The gift dialog opens without the recharge button, which only a player room serves.
			goldDialog.setRechargeVisible(false);
			break;
	
		case R.id.iv_share:
			time = System.currentTimeMillis();
			if (time - lastClickTime < 500) {
				lastClickTime = time;
				break;
			}
			lastClickTime = time;
			showShareDialog("分享引更多人来互动");
			break;
	
		case R.id.iv_link_mic:
			if (linkMicListDialog == null) {

				// The list dialog and its two listeners are built once and reused.
				linkMicListDialog = new LiveLinkMicListDialog();
				linkMicListDialog
						.setItemListener(new LiveLinkMicListDialog.OnLinkMicItemListener() {

							@Override
							public void onItemSelected(
									LinkMicMessageInfo data) {
								linkMicListDialog.dismiss();
								// An applicant goes to the action dialog only while the controller
								// can add another window; it uses type 1001 with apply info, where
								// showLinkMicInviteDialog uses 1002 with invite info.
								if (livePusher.canAddWindow()) {
									LinkMicActionDialog linkDialog = new LinkMicActionDialog(
											LivePublishActivity.this,
											1001);
									linkDialog.setApplyInfo(data);
									linkDialog.show();
								} else {
									showCustomToast("最多俩个人参与连麦");
								}

							}
						});
				linkMicListDialog
						.setToggleListener(new LiveLinkMicListDialog.OnLinkMicToggleListener() {

							@Override
							public void onToggle(boolean checked) {
								// The toggle saves the checked state to the user settings as 1 or
								// 0; the reply is not used beyond the return check.
								RetrofitNetwork.retrofitAPI
										.create(API.UserApi.class)
										.editUserSetting(
												checked ? 1 : 0)
										.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
										.subscribe(new Subscriber<BaseModule>() {

											@Override
											public void onCompleted() {

											}

											@Override
											public void onError(Throwable e) {

											}



											@Override
											public void onNext(
													BaseModule module) {
												if (isCorrectRet(module)) {

												}
											}

										});

							}
						});
			}
			FragmentTransaction ft3 = getSupportFragmentManager()
					.beginTransaction();
			Fragment prev2 = getSupportFragmentManager().findFragmentByTag(
					"link_mic_list");
			if (prev2 != null) {
				ft3.remove(prev2);
			}

			linkMicListDialog.show(ft3, "link_mic_list");
			// The apply list is fetched each time the dialog opens and filled in when it arrives.
			RetrofitNetwork.retrofitAPI
					.create(API.LiveApi.class)
					.linkGetLinkMicApplyList(getLiveUid())
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<LinkMicApplyListModule>() {

						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable e) {

						}

				

						@Override
						public void onNext(
								LinkMicApplyListModule module) {
							if (isCorrectRet(module)) {
								linkMicListDialog.setLinkMicList(module.getList());
							}
						}

					});

			break;
		case R.id.iv_load_exit:
			// From the loading screen, exit stops a running stream; with nothing streaming it
			// finishes instead.
			if (livePusher.isStreaming()) {
				livePusher.stopSession();
			} else {
				finish();
			}
			break;
		case R.id.bt_send:
			onSendStart();
			break;
		case R.id.linear_live:

			// A tap on the video area closes the input panel and the keyboard.
			if (inputPanelOpen==true) {
				inputPanelOpen = false;
				showChatInput();
			}


			if (inputShown) {
				hideInputMethod();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onSendStart() {

		
		// Empty text does nothing. There are three paths: a paid danmu that is also posted as
		// chat, the all-area danmu, and plain chat when danmu is off.
		String text = getInputText();
		if (!TextUtils.isEmpty(text)) {

			if (danmuEnabled) {
				if (!allDanmuSelected) {
					// The danmu is paid with bag item 1 or with danmuGold gold. It is sent as a
					// danmu, shown locally through LocalMessageHandler and also sent as a chat
					// message.
					if (mApplication.mUserInfo.getGold() >= danmuGold
							|| mApplication.mUserInfo.getKnapsackNumber(1) > 0) {
						sendDanmu(getLiveUid(),
								text.replaceAll("\n", ""));

						Gpmsg gpmsg = buildChatMessage(text);

						LocalMessageHandler.handle(gpmsg, this);

						sendMessage(gpmsg);

						inputEdit.setText("");

						// A bag item is used up when the user has one; only otherwise is gold
						// charged.
						if (mApplication.mUserInfo.getKnapsackNumber(1) > 0) {
							mApplication.mUserInfo.useKnapsack(1);
						} else {
							if (goldDialog != null) {
								// Only the displayed gold is lowered by danmuGold here; the
								// stored gold is not changed.
								goldDialog.setNumText(""
										+ (mApplication.mUserInfo.getGold() - danmuGold));
							}

						}

					} else {
						Toast.makeText(
								LivePublishActivity.this,
								"发送弹幕需要" + danmuGold + "金币，您的金币不足",
								Toast.LENGTH_SHORT).show();
					}
				} else {

					// The all-area danmu uses bag item 2 or allDanmuGold. It is sent only as a
					// danmu with no chat copy, and it resets the chat mode to 0.
					if (mApplication.mUserInfo.getKnapsackNumber(2) > 0
							|| mApplication.mUserInfo.getGold() >= allDanmuGold) {
						sendDanmu(getLiveUid(),
								text.replaceAll("\n", ""));
						setChatMode(0);
						inputEdit.setText("");
						if (mApplication.mUserInfo.getKnapsackNumber(2) > 0) {
							mApplication.mUserInfo.useKnapsack(2);

						} else {
							refreshGoldDisplay();
						}

					} else {
						Toast.makeText(
								LivePublishActivity.this,
								"发送全区弹幕需要" + allDanmuGold + "金币，您的金币不足",
								Toast.LENGTH_SHORT).show();
					}
				}

			} else {
				// Plain chat is shown locally before it is sent, then the input is cleared.
				Gpmsg gpmsg = buildChatMessage(text);
				LocalMessageHandler.handle(gpmsg, this);
				sendMessage(gpmsg);
				inputEdit.setText("");

			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(LivePublishActivity.this);
		// The stream resumes with the screen, as onPause pauses it.
		livePusher.resumeStream();

		// The countdown restarts from the stored end time since onPause dropped its tick; the
		// message runs at once and subtracts one second before showing.
		if (countdownActive && timerHandler != null) {
			remainMillis = auditTimeMillis - System.currentTimeMillis();
			timerHandler.sendEmptyMessage(MSG_TIMER);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(LivePublishActivity.this);
		livePusher.pauseStream();

		if (timerHandler != null) {
			timerHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The two request codes go to different listeners: 10103 to shareListener, 10104 to
		// qzoneShareListener.
		if (requestCode == 10103) {
			Tencent.onActivityResultData(requestCode, resultCode, data,shareListener);
		} else if (requestCode == 10104) {
			Tencent.onActivityResultData(requestCode, resultCode, data,qzoneShareListener);
		}

		// Code 57 comes from the share methods; the outcome is read from
		// BaseApplication.mWXErrCode, and an empty code ignores the result.
		if (requestCode == 57) {
			if (!TextUtils.isEmpty(BaseApplication.mWXErrCode)) {

				hideInputMethod();
				switch (BaseApplication.mWXErrCode) {
				case "success":
					// After a successful share the status poll is posted again a second later,
					// then the share is reported to the server.
					mainHandler.postDelayed(pushStatusChecker, 1000);


					showCustomToast("分享成功");
					RetrofitNetwork.retrofitAPI
						.create(API.UserApi.class)
						.shareLive(getLiveUid(), neteaseTid)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Subscriber<BaseSelfModule>() {

							@Override
							public void onCompleted() {

							}

							@Override
							public void onError(Throwable e) {

							}



							@Override
							public void onNext(
									BaseSelfModule module) {
								if (isCorrectRet(module)) {

									UserInfo u = module.getSelf();
									// A positive reward in the refreshed user shows a reward
									// toast, and the refreshed user replaces the cached one.
									if ((int) u.getReward().getGold() >0) {
										
										showRewordToast((int) u.getReward().getGold());
									}
									
									mApplication.mUserInfo = u;
								}

							}

						});
					break;

				
				default:
					showCustomToast("分享失败");
					break;
				}
			}

		}

		// The SSO handler, when set, gets every result regardless of request code.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}

	@Subscribe
	public void onResponseEvent(ShareMessageHolder event) {
		if (event == null || event.getShareMessage() == null) {
			return;
		}

		com.sina.weibo.sdk.api.share.BaseResponse weiboResponse = event.getShareMessage();
		// Maps the share response: 0 success, 1 cancelled, 2 failure with the error message; other
		// codes are ignored.
		switch (weiboResponse.errCode) {
		case 0:
			MessageUtils.showSnackbarWithFallback(this,
					"分享成功", true);
			break;
		case 1:

			MessageUtils.showSnackbarWithFallback(this,
					"取消分享", true);
			break;
		case 2:
			MessageUtils.showSnackbarWithFallback(
					this,
					"分享失败" + "Error Message: "
							+ weiboResponse.errMsg, true);
			break;
		default:
			break;
		}
	}

	@Subscribe
	public void onRecommend(RecommendInfo msg) {
		// Recommendation updates from the bus take the same path as the one in the add response.
		updateRecommendState(msg.getAudit_status(),
				msg.getFail_reason(), msg.getExpire_date(),

				msg.getApply_limit_text());
	}

	public void requestAddLive() {
		// The loading layout stays up until the first 0 push status; on a failed request it stays
		// too, and iv_load_exit is the way out.
		loadingLayout.setVisibility(View.VISIBLE);

		String liveTitle_new = !TextUtils.isEmpty(liveTitle) ? liveTitle
				: "我发起了一个直播，快来看看吧！";

		RetrofitNetwork.retrofitAPI
				.create(API.LiveApi.class)
				.add(liveTitle_new, mApplication.mLat + "",
						mApplication.mLng + "", mApplication.mCity, mApplication.mProvince,
						liveType)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<LiveAddModule>() {

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						// On error no room is set up: the recommendation panels are hidden and
						// only the uid badge shows.
						hideRecommendViews();
						publisherUidLayout.setVisibility(View.VISIBLE);
					}

					

					@Override
					public void onNext(LiveAddModule module) {

						if (isCorrectRet(module)) {
							handleLiveInfo(module);
						}
					}

				});
	}

	private void hideRecommendViews() {
		// Returns quietly if any panel is still null, as before initViews has run.
		if (recommendOrdinaryLayout == null || recommendAuditLayout == null
				|| recommendErrorLayout == null
				|| recommendWaitLayout == null) {
			return;
		} else {
			recommendOrdinaryLayout.setVisibility(View.GONE);
			recommendAuditLayout.setVisibility(View.GONE);
			recommendErrorLayout.setVisibility(View.GONE);
			recommendWaitLayout.setVisibility(View.GONE);
		}
	}

	private void updateRecommendState(int auditStatus, String failReason,
			String dateString, String applyLimitText) {

		// Shows one of the four panels from the audit status: 0 under review, 1 waiting with a
		// countdown, 2 failed, 3 recommended, 4 can apply. Any other value changes nothing.
		switch (auditStatus) {
		case 0:
			auditStatusText.setText("审核中...");

			recommendOrdinaryLayout.setVisibility(View.GONE);
			recommendAuditLayout.setVisibility(View.VISIBLE);

			recommendErrorLayout.setVisibility(View.GONE);
			recommendWaitLayout.setVisibility(View.GONE);
			break;
		case 1:

			// A future expire date starts the countdown; a past or current one goes straight to
			// the recommended label.
			auditTimeMillis = CommonUtils.parseDateToMillis(dateString);
			Long currentTimeMillis = System.currentTimeMillis();
			remainMillis = auditTimeMillis - currentTimeMillis;
			System.out.println("dateString " + dateString + " auditTime "
					+ auditTimeMillis + " currentTime " + currentTimeMillis);

			if (remainMillis > 0) {
				countdownActive = true;
				recommendOrdinaryLayout.setVisibility(View.GONE);
				recommendAuditLayout.setVisibility(View.GONE);
				recommendErrorLayout.setVisibility(View.GONE);
				recommendWaitLayout.setVisibility(View.VISIBLE);

				// One second is taken off before the first display, and the first tick follows a
				// second later.
				remainMillis -= 1000;
				timerText
						.setText(DateFormatUtils.second2Str(remainMillis));
				timerHandler.sendEmptyMessageDelayed(MSG_TIMER, 1000);

			} else {
				recommendOrdinaryLayout.setVisibility(View.GONE);
				recommendAuditLayout.setVisibility(View.VISIBLE);

				recommendErrorLayout.setVisibility(View.GONE);
				recommendWaitLayout.setVisibility(View.GONE);
				auditStatusText.setText("已被推荐...");

			}
			break;
		case 2:
			recommendOrdinaryLayout.setVisibility(View.GONE);
			recommendAuditLayout.setVisibility(View.GONE);
			recommendErrorLayout.setVisibility(View.VISIBLE);
			recommendWaitLayout.setVisibility(View.GONE);

			// The reason is split on ';' into a numbered list: "blurry;dark" becomes
			// "<br>1.blurry<br>2.dark". An empty reason still gives one entry, "<br>1.". trim
			// removes only whitespace, so the leading <br> stays.
			failReason = failReason == null ? "" : failReason;
			String[] reasons = failReason.split(";");
			StringBuilder sbd = new StringBuilder();
			for (int i = 0; i < reasons.length; i++) {
				sbd.append("<br>").append(i + 1).append(".").append(reasons[i]);
			}
			this.failReason = sbd.toString().trim();
			// An empty limit text keeps the previous one.
			if (!TextUtils.isEmpty(applyLimitText)) {
				this.applyLimitText = applyLimitText;
			}
			break;
		case 3:
			auditStatusText.setText("已被推荐...");

			recommendOrdinaryLayout.setVisibility(View.GONE);
			recommendAuditLayout.setVisibility(View.VISIBLE);

			recommendErrorLayout.setVisibility(View.GONE);
			recommendWaitLayout.setVisibility(View.GONE);
			break;
		case 4:
			// Status 4 shows the apply panel, the only one whose tap sends a new recommendation
			// request.
			recommendOrdinaryLayout.setVisibility(View.VISIBLE);
			recommendAuditLayout.setVisibility(View.GONE);

			recommendErrorLayout.setVisibility(View.GONE);
			recommendWaitLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void initBeautyDialog() {

		// Built once. init calls this right after creating livePusher, so the saved slider values
		// reach the controller through initBeauty.
		if (beautyDialog == null) {
			beautyDialog = new LiveBeautyDialog(this);

			beautyDialog.setListener(new LiveBeautyDialog.BeautyListener() {

				// Sliders 1 and 2 scale from 0..7 to 0..0.6 for params 1 and 3: a value of 7 gives
				// 0.6, and 3 gives about 0.257.
				@Override
				public void onEffect1Changed(int value) {
					if (value != 0) {
						needBeautify = true;
					}

					livePusher.setBeautyParam(1,
							(value / 7.0f) * (float) 0.6);
				}

				@Override
				public void onEffect2Changed(int value) {
					if (value != 0) {
						needBeautify = true;
					}

					livePusher.setBeautyParam(3, (value / 7.0f)
							* (float) 0.6);
				}

				@Override
				public void onEffect3Changed(int value) {
					if (value != 0) {
						needBeautify = true;
					}

					AppLogger.logInfo("EnlargeEye:" + value);
					// Slider 3 maps to param 5 at 0.02 per step, so 50 gives 1.0.
					livePusher.setBeautyParam(5, value * 2.0F / 100);
				}

				@Override
				public void onEffect4Changed(int value) {
					if (value != 0) {
						needBeautify = true;
					}

					AppLogger.logInfo("ShrinkFace:" + value);
					// Slider 4 maps to param 6 at 0.015 per step, so 50 gives 0.75.
					livePusher.setBeautyParam(6, value * 1.5F / 100);
				}

				@Override
				public void onAllZero() {
					AppLogger.logInfo("needbeautify:" + needBeautify);
					// Only this callback clears needBeautify, and any nonzero slider sets it
					// again.
					needBeautify = false;
				}
			});

			beautyDialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					showChatInput();
					// Closing the dialog restores the bottom bar and saves the slider values.
					beautyDialog.savePreferences();
				}
			});

			Window window = beautyDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.dialogWindowAnim);
			Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
			WindowManager.LayoutParams p = window.getAttributes();

			p.width = (int) (d.getWidth() * 1.0);
			window.setAttributes(p);

			livePusher.initBeauty(beautyDialog.getValues());
		}
	}

	private void showBeautyDialog() {
		initBeautyDialog();
		// Like the more panel, it opens only while the keyboard is down.
		if (!inputShown) {
			hideChatInput();
			beautyDialog.show();
		}
	}

	@Override
	public void onGoldNotEnough() {
		Toast.makeText(this, "您的金币不足", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onLinkMicStart(Gpmsg data, int type) {
		// Link-mic types 1 and 2 both go to the controller unchanged; any other type is ignored.
		switch (type) {
		case 1:
			livePusher.handleLinkMicAction(data, type);
			break;
		case 2:
			livePusher.handleLinkMicAction(data, type);
			break;
		default:
			break;
		}

	}

	@Override
	public void onGiftMessage(Gpmsg data) {

	}

	@Override
	public void onMicOpenMsg(Gpmsg data) {

		// An opened mic confirms that uid as a participant.
		livePusher.confirmParticipant(data.getUid(),
				true);

	}

	@Override
	public void onLinkMicCut(Gpmsg data) {
		new CustomAlertDialog(LivePublishActivity.this)
		.centerMessage()
				.setTitle("连麦已被挂断").setMessage(data.getBody()).setPosButton("知道了", new OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				}).show();
		// The notice dialog is shown, then the controller handles the peer leaving.
		livePusher.handlePeerExit(data);
	}

	@Override
	public void onLinkMicJoin(Gpmsg data) {
		// A join message is passed to the controller's kickPeer.
		livePusher.kickPeer(data);
	}

	@Override
	public void onLinkMicRefused(Gpmsg data) {
		new CustomAlertDialog(LivePublishActivity.this)
		.centerMessage()
				.setTitle("连麦已被拒绝").setMessage(data.getBody()).setPosButton("知道了", new OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				}).show();
		// After a refusal the controller removes the window for that data.
		livePusher.removeWindow(data);

	}

	public void updateLinkMicMargin(int listNum) {
		LayoutParams lp = (LayoutParams) linkMicImage.getLayoutParams();

		// Raises the link-mic button above the link windows: 8 dp from the right, and 230 dp plus
		// 180 dp per window from the bottom, so two windows give 590 dp.
		lp.setMargins(0, 0, DensityUtils.dip2px(this, 8),
				DensityUtils.dip2px(this, 230) + DensityUtils.dip2px(this, 180)
						* listNum);
		linkMicImage.setLayoutParams(lp);
	}

	public void onLinkMicApproved(LinkMicMessageInfo data) {

		// Approval first accepts the link on the controller, then marks the uid as an accepted
		// participant.
		livePusher.acceptLinkMic(data);

		livePusher.acceptParticipant(data.getUid(), true);
	}

	public void onLinkMicStateChanged(int listener_state, String uid,
			int position) {
		// Only the uid is read; the state and position are ignored.
		livePusher.acceptParticipant(uid, true);

	}

	public void deleteLinkMicInvite(final int tId, final String otherUid) {
		// Deletes the invite for tId and the other uid; the reply changes nothing on this screen.
		RetrofitNetwork.retrofitAPI
				.create(API.LiveApi.class)
				.linkMicLiveInviteDel(tId, otherUid)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<BaseModule>() {

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {

					}

				

					@Override
					public void onNext(BaseModule module) {
						if (isCorrectRet(module)) {
						}
					}

				});
	}

	public void refuseLinkMic(final int tId, final String otherUid) {

		RetrofitNetwork.retrofitAPI
				.create(API.LiveApi.class)
				.linkMicLiveRefuse(tId, otherUid)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<BaseModule>() {

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {

					}



					@Override
					public void onNext(BaseModule module) {
						if (isCorrectRet(module)) {
							// A successful refusal marks the uid as not accepted on the
							// controller.
							livePusher.acceptParticipant("" + otherUid, false);
						}
					}

				});
	}

	public void showLinkMicInviteDialog(
			UserInfo user) {
		// Opens the action dialog in invite mode, type 1002, for the chosen user.
		LinkMicActionDialog linkDialog = new LinkMicActionDialog(this,
				1002);
		linkDialog.setInviteInfo(user);
		linkDialog.show();
	}

	public void inviteLinkMic(UserInfo user) {
		RetrofitNetwork.retrofitAPI
				.create(API.LiveApi.class)
				.linkMicLiveInvite(user.getUid() + "")
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<LinkMicInviteModule>() {

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {

					}

				

					@Override
					public void onNext(
							LinkMicInviteModule module) {
						if (isCorrectRet(module)) {

							// On success the controller shows the outgoing call using the invite
							// info from the response.
							livePusher.showOutgoingCall(module
									.getInfo());
						}
					}

				});
	}
	public void toggleKeyboard() {
		long time = System.currentTimeMillis();
		// Shares the lastClickTime guard with the onClick buttons. When it passes, the keyboard is
		// requested and inputPanelOpen is set, which back and taps on the video area read to close
		// the panel.
		if (time - lastClickTime < 500) {
			lastClickTime = time;
			return;
		} else {
			lastClickTime = time;
			showInputMethod();
			inputPanelOpen = true;
		}
	}
}
