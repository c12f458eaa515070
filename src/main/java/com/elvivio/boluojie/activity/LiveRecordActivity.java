/*
 * Plays back a recorded live session along with its chat. The feed entry comes from the intent. A
 * server call registers the viewer and returns the live and record data. The video starts once
 * that reply is applied. Chat replay starts after both the reply has arrived and the loading fade
 * has ended. The recorded chat is split into segment files: DownloadService fetches them,
 * loadDanmakuAt parses one into messageBuffer, and a 500 ms Rx interval hands the messages that
 * fall between playPosition and endPosition to connectionHelper. When the video ends, a settlement
 * and share popup appears. On exit, the activity returns the live uid and posts the edited feed
 * entry on the event bus.
 */
package com.elvivio.boluojie.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.elvivio.boluojie.BaseLiveActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.adapter.LiveChatAdapter;
import com.elvivio.boluojie.entity.FriendCircleCommentInfo;
import com.elvivio.boluojie.entity.FriendCircleInfo;
import com.elvivio.boluojie.entity.FriendCirclePraiseInfo;
import com.elvivio.boluojie.entity.LiveInfo;
import com.elvivio.boluojie.entity.LivePlayerInfo;
import com.elvivio.boluojie.entity.LiveRecordGpmsg;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.FriendCircleHolder;
import com.elvivio.boluojie.event.ShareMessageHolder;
import com.elvivio.boluojie.event.TextFlagHolder;
import com.elvivio.boluojie.media.MyMediaController;
import com.elvivio.boluojie.media.RecordCallback;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.BaseModule;
import com.elvivio.boluojie.network.retrofitmodule.BaseSelfModule;
import com.elvivio.boluojie.network.retrofitmodule.QuanCommentModule;
import com.elvivio.boluojie.network.retrofitmodule.QuanPraiseModule;
import com.elvivio.boluojie.network.retrofitmodule.RecordAddUserModule;
import com.elvivio.boluojie.network.retrofitmodule.UserFollowModule;
import com.elvivio.boluojie.service.DownloadService;
import com.elvivio.boluojie.login.QqLoginHelper;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.CacheDirs;
import com.elvivio.boluojie.utils.FileUtils2;
import com.elvivio.boluojie.utils.MessageUtils;
import com.elvivio.boluojie.utils.StringUtils;
import com.elvivio.boluojie.widget.LiveAvatarLevelLayout;
import com.elvivio.boluojie.widget.LiveCommentDialog;
import com.elvivio.boluojie.widget.LiveRecordOverDialog;
import com.elvivio.boluojie.widget.UserDefenderDialog;
import com.elvivio.boluojie.wxapi.WXEntryActivity;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import www.powersmarttv.com.ijkvideoview.IjkVideoView;

/**
 * 直播回放页面
 */
public class LiveRecordActivity extends BaseLiveActivity implements View.OnClickListener {
	/**
	 * Created in init and added to liveLayout only when the intent carries a record, so it stays
	 * null otherwise; onDestroy checks for that.
	 */
	private IjkVideoView videoView;
	/**
	 * Built on each rendering-start event from the player; null before the first frame, so every
	 * use checks it first.
	 */
	private MyMediaController mediaController;
	//主播用户信息
	private com.elvivio.boluojie.entity.UserInfo user;
	//主播的直播信息
	private LiveInfo liveInfo = new LiveInfo();
	private ImageView avatarImage, authenticateImage;
	private LinearLayout mainLayout;
	private RelativeLayout rootLayout;
	private LiveAvatarLevelLayout levelLayout;
	private LinearLayout animLayout;
	private TextView userNameText;
	private ImageView exitButton;
	private RelativeLayout loadingLayout;
	private RelativeLayout topLayout;
	private LinearLayout loadingLinearLayout;
	private ImageView loadingExitButton;
	private ImageView loadingGifImage;
	
	private ImageView likeImage;
	private ImageView liveBgBottomImage, liveBgTopImage;
	
	private RelativeLayout.LayoutParams avatarLayoutParams, levelLayoutParams;
	
	/**
	 * showLoadingAnim is cleared when the loading fade ends, so later rendering-start events skip
	 * the fade and only rebuild the controller.
	 */
	private boolean firstLoad = true, showLoadingAnim = true;
	private long lastLoadedTime = 0, lastTickTime = 0;
	private boolean showLoadingFlag = false, showControlsFlag = false;
	
	private LinearLayout liveLayout;
	/**
	 * Uid taken from the intent's feed entry; getLiveUid falls back to it until the server reply
	 * fills liveInfo, and finishWithResult passes it to deleteUser.
	 */
	private int publisherUid = 0;
	
	private FriendCircleInfo friendCircleInfo;
	
	private RelativeLayout rewardAnimLayout;
	private FriendCircleInfo.LiveRecordInfo liveRecordInfo;
	/**
	 * recordId comes from the intent and is sent to the server and substituted into share urls;
	 * recordUrl stays empty until applyLiveInfo sets it.
	 */
	private int recordId = 0;
	private String recordUrl = "";
	/**
	 * Absolute times in the record's clock: baseTime is the record's begin time, endPosition is
	 * baseTime plus the controller's progress, and playPosition is the time up to which buffered
	 * messages have already been handed off or skipped.
	 */
	long baseTime = 0, playPosition = 0, endPosition = 0;
	/**
	 * Time of the last accepted like toggle; onLike refuses another within 1000 ms.
	 */
	long lastPraiseClickTime = 0;
	private UserDefenderDialog defenderDialog;
	private Subscription loadSubscription;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen awake for the whole playback.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_live_record);
		
		initViews();
		initEvents();
		init();
		
		mApplication.addDestroyActivity(this, "LiveRecordActivity");
		
		DefaultStatusHolder.getDefaultStatus().register(this);
	}
	
	@Override
	public String getLiveUid() {
		int uid = liveInfo.getUser() == null ? 0 : liveInfo.getUser().getUid();
		return (uid > 0) ? uid + "" : publisherUid + "";
	}
	
	/**获取ID*/
	private String getUidText() {
		int uid = liveInfo.getUser().getUidOrX();
		return (uid > 0) ? uid + "" : publisherUid + "";
	}
	
	protected void uploadNextImage(String sign, String imgPath) {}
	
	@Override
	protected void initViews() {
		initMagicBallLayout();
		
		AppLogger.logInfo("LiveRecordActivity.initViews-------");
		
		viewerCountText = (TextView) findViewById(R.id.tv_live_num);
		avatarImage = (ImageView) findViewById(R.id.civ_main);
		authenticateImage = (ImageView) findViewById(R.id.iv_authenticate);
		mainLayout = (LinearLayout) findViewById(R.id.linear_main);
		rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
		loadingGifImage = (ImageView) findViewById(R.id.giv_loading);
		userNameText = (TextView) findViewById(R.id.tv_user_name);
		exitButton = (ImageView) findViewById(R.id.iv_exit);
		loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
		loadingLinearLayout = (LinearLayout) findViewById(R.id.linear_loading);
		loadingExitButton = (ImageView) findViewById(R.id.iv_load_exit);
		animLayout = (LinearLayout) findViewById(R.id.linear_anim);
		rewardAnimLayout = (RelativeLayout) findViewById(R.id.rl_reward_anim);
		topLayout = (RelativeLayout) findViewById(R.id.rl_top);
		levelLayout = (LiveAvatarLevelLayout) findViewById(R.id.ll_level);
		likeImage = (ImageView) findViewById(R.id.iv_live_like);
		fireImage = (ImageView) findViewById(R.id.iv_fire);
		liveBgTopImage = (ImageView) findViewById(R.id.iv_live_bg_top);
		liveBgBottomImage = (ImageView) findViewById(R.id.iv_live_bg_bottom);
		this.publisherUidText = (TextView) findViewById(R.id.tv_publisher_uid);
		this.publisherUidLayout = (LinearLayout) findViewById(R.id.linear_publisher_uid);
		liveLayout = (LinearLayout) findViewById(R.id.linear_live);
		
		initChatViews();
		initGiftAnimViews();
		
		initCarJoinLayouts();
		initDanmuLayouts();
		initAnimLayouts();
		initRewardLayouts();
		initBroadcastLayouts();
		initFireViews();
		
        initLevelUpLayouts();
        initEffectLayout();
	}
	
	@Override
	protected void onResume() {
    	super.onResume();
    	MobclickAgent.onPageStart(getClass().getSimpleName());
    	MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void initEvents() {
		bindChatListeners();
		mainLayout.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		loadingExitButton.setOnClickListener(this);
		viewerCountText.setOnClickListener(this);
		likeImage.setOnClickListener(this);
		publisherUidLayout.setOnClickListener(this);
	}
	
	@Subscribe
	public void onUpdateFollow(TextFlagHolder flagHolder) {
		if (getLiveUid().equals(flagHolder.getText())) {
			isFollowing = resolveFollowState(flagHolder.getFlag());
			likeImage.setVisibility(isFollowing ? View.GONE : View.VISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DefaultStatusHolder.getDefaultStatus().post(new FriendCircleHolder(friendCircleInfo));
		DefaultStatusHolder.getDefaultStatus().unregister(this);
		activityDestroyed = true;
		if (mediaController != null)
			mediaController.stopTimer();
		// finishWithResult sets playbackStopped, so playback is not stopped a second time here.
		if (!playbackStopped && videoView != null)
			videoView.stopPlayback();
		if (shareDialog != null && shareDialog.isShowing())
			shareDialog.dismiss();

		if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
			loadSubscription.unsubscribe();
		}
		for (Subscription s : subscriptions) {
			if (s != null && !s.isUnsubscribed()) {
				s.unsubscribe();
			}
		}
	}
	
	/**
	 * 回放结束后显示结算与分享弹窗
	 */
	private LiveRecordOverDialog shareDialog;
	/**
	 * Runs once, from onPlaybackEnd. It hides the controller, closes an open comment dialog
	 * together with the keyboard, and shows the settlement popup with the publisher and settle
	 * data set by applyLiveInfo.
	 */
	public void isRecordMode() {
		if (!isFinishing()) {
			if (mediaController != null)
				mediaController.setVisibility(View.GONE);
			if (commentDialog != null && commentDialog.isShowing()) {
				commentDialog.dismiss();
				hideInputMethod();
			}
			
			shareDialog = new LiveRecordOverDialog(mApplication, this);
			
			final View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
			// Showing is posted to the content view so it runs on a later main-thread pass, once
			// the view can anchor a popup.
			contentView.post(new Runnable() {
				@Override
				public void run() {
					shareDialog.showAtLocation(contentView, 0, 0, 0);
				}
			});
			
			shareDialog.showPlayerInfo(livePlayerInfo);
			shareDialog.showSettleInfo(liveRecordInfo.getLive_settle());
			
			shareDialog.setListener(new LiveRecordOverDialog.ShareActionListener() {
				@Override
				public void onExit() {
					finishWithResult();
				}
				@Override
				public void onWeiboClick() {
					shareToWeibo();
				}
				@Override
				public void onWechatClick() {
					shareToTimeline();
				}
				@Override
				public void onQuanClick() {
					// This entry calls isPublishMode, which opens the share activity with type 1
					// and the timeline title and url.
					isPublishMode();
				}
				@Override
				public void onQqClick() {
					// shareQQ shares to QQ friends and shareQzone shares to QQ zone.
					shareQQ();
				}
				@Override
				public void onQzoneClick() {
					shareQzone();
				}
			});
		}
	}
	
	@Override
	protected void init() {
		
		liveBgBottomImage.setImageResource(R.drawable.shape_drawable_live_bottom_bg);
		// The main UI stays hidden until the loading fade ends, when rootLayout is made visible.
		rootLayout.setVisibility(View.GONE);
		resetChatMode();
		friendCircleInfo = (FriendCircleInfo) getIntent().getSerializableExtra("quan");
		
		publisherUid = friendCircleInfo.getUid();
		if (friendCircleInfo.getLive_record_all() == null) {
			MessageUtils.showToast(this, "回放信息出错了");
			finish();
		} else {
			recordId = friendCircleInfo.getLive_record_all().getId();
			
			com.elvivio.boluojie.entity.UserInfo info = friendCircleInfo.getUser();
			shareAvatarUrl = info.getAvatar();
			
			// The publisher's avatar fills the loading image at 200x200 px while the video
			// connects.
			Glide.with(this).load(shareAvatarUrl).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().override(200, 200).into(loadingGifImage);
			
			Glide.with(this)
					.load(info.getAvatar())
					.bitmapTransform(new CropCircleTransformation(this))
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(avatarImage);
			userNameText.setText(info.getNickname());
			publisherUidText.setText(""+info.getUidOrX());
			
			// 50 dp converted to pixels for the current density; for example, at density 2.0 this
			// gives 100 px square, centered in its parent.
			int avatarRadius = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f,
					getResources().getDisplayMetrics());
			avatarLayoutParams = new RelativeLayout.LayoutParams(avatarRadius, avatarRadius);
			avatarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			// 140 dp top margin in pixels for the level layout, for example 280 px at density 2.0.
			int ptG = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140.0f,
					getResources().getDisplayMetrics());
			levelLayoutParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			levelLayoutParams.setMargins(0, ptG, 0, 0);
			
			videoView = new IjkVideoView(this);
			videoView.setParams(3, true);
			
			liveLayout.addView(videoView);
			videoView.setOnClickListener(this);
			
			// Only MEDIA_INFO_VIDEO_RENDERING_START is acted on, and every info code returns true.
			// On the first frame, a 300 ms fade removes the loading image. At its end the UI is
			// shown and recordReady is set, and chat replay starts if the server reply has already
			// arrived.
			videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(IMediaPlayer mp, int what, int extra) {
					switch (what) {
					case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
						activityDestroyed = false;
						if (showLoadingAnim) {
							ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(loadingGifImage, "alpha", 1f, 0f);
							alphaAnim.setDuration(300);
							alphaAnim.addListener(new Animator.AnimatorListener() {
								@Override
								public void onAnimationRepeat(Animator arg0) {}
								@Override
								public void onAnimationCancel(Animator arg0) {}
								@Override
								public void onAnimationEnd(Animator arg0) {
									recordLoaded = true;
									loadingLayout.setVisibility(View.GONE);
									rootLayout.setVisibility(View.VISIBLE);
									showLoadingAnim = false;
									loadStep = 0;
									recordReady = true;
									if (userReady && autoStartEnabled)
										startRecordPlay();
								}
								@Override
								public void onAnimationStart(Animator arg0) {}
							});
							alphaAnim.start();
						}
						playerPreparing = false;
						// new Handler() binds to the calling thread's looper, so the controller is
						// built on a later pass of that looper rather than inside the player
						// callback; each rendering-start event replaces the previous controller.
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								mediaController = new MyMediaController(LiveRecordActivity.this);
								mediaController.setLike(friendCircleInfo.getPraise().getIs_praise());
								videoView.setMediaController(mediaController);
								mediaController.setRecordCallback(new RecordCallback() {
									
									@Override
									public void onProgress(long time) {
										// Progress ticks are ignored for 100 ms after
										// loadDanmakuAt last started a read, so a tick right after
										// a seek does not trigger another segment load.
										if (System.currentTimeMillis() - lastSeekTime > 100) {
											onPlayProgress(time);
										}
									}
									
									@Override
									public void onSeek(long time) {
										// The controller time is relative to the record start, so
										// it is offset by baseTime; for example, baseTime 5000 and
										// time 1200 give 6200. The matching segment is fetched if
										// needed, and the buffer is cleared and reloaded from that
										// point.
										playPosition = baseTime + time;
										downloadRecord(findRecordUrlAt(playPosition));
										loadDanmakuAt(playPosition, true);
									}
									
									@Override
									public void onPlaybackEnd() {
										// playbackStarted lets the end popup and stopPlayback run
										// once; finishWithResult also reads it to avoid stopping
										// the player again.
										if (!playbackStarted) {
											playbackStarted = true;
											isRecordMode();
											stopPlayback();
										}
									}
									
									@Override
									public void onLike() {
										// Toggles the like based on the entry's current praise
										// state; taps within 1000 ms of the last accepted one only
										// show a toast.
										long now = System.currentTimeMillis();
										if ((now - lastPraiseClickTime) > 1000) {
											if (friendCircleInfo.getPraise().getIs_praise()){
												removePraise();
											} else{
												addPraise();
											}
											lastPraiseClickTime = now;
										} else {
											MessageUtils.showToast(LiveRecordActivity.this, "点击太频繁了");
										}
									}
									
									@Override
									public void onComment() {
										showCommentDialog();
									}
									
									@Override
									public void onShare() {
										// A tap within 500 ms of the previous one is dropped, yet
										// still updates lastClickTime, so a burst of rapid taps
										// keeps being ignored.
										long now = System.currentTimeMillis();
										if (now - lastClickTime < 500) {
											lastClickTime = now;
										} else {
											lastClickTime = now;
											showShareDialog("分享主播,带TA上热门");
										}
									}
								});
							}
						});
						break;
					}
					return true;
				}
			});
			videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(IMediaPlayer mp) {
				}
			});
			// Errors are reported as handled and nothing else happens, so a failed stream leaves
			// the loading screen in place.
			videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(IMediaPlayer mp, int what, int extra) {
					return true;
				}
			});
			
			// The adapter shows the base-class liveChatList, which clearMessages empties on a
			// seek.
			chatAdapter = new LiveChatAdapter(mApplication, this, liveChatList);
			chatListView.setAdapter(chatAdapter);
			
        	// Registers the viewer for this record. A valid reply runs applyLiveInfo, which sets
        	// the video path. On error the message is only logged and no video path is set, so the
        	// loading screen stays until the user exits.
        	Subscription subscription = RetrofitNetwork.retrofitAPI.create(API.LiveApi.class)
        			.addRecordUser(recordId)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<RecordAddUserModule>() {
						@Override
						public void onNext(RecordAddUserModule t) {
							if (isCorrectRet(t)) {
								applyLiveInfo(t);
								userReady = true;
								if (recordReady && autoStartEnabled)
									startRecordPlay();
							}
						}
						@Override
						public void onError(Throwable e) {
							AppLogger.logInfo(e.getMessage());
						}
						@Override
						public void onCompleted() {
						}
					});
			subscriptions.add(subscription);

			if (!TextUtils.isEmpty(recordUrl))
				loadPublisherInfo(recordUrl);

			
			//定时按播放进度推送历史消息
			subscription = Observable.interval(delayMillis, TimeUnit.MILLISECONDS)
					.subscribeOn(Schedulers.newThread())
					.flatMap(new Func1<Long, Observable<ChatRoomMessage>>() {
						@Override
						public Observable<ChatRoomMessage> call(final Long tick) {
							return Observable.create(new Observable.OnSubscribe<ChatRoomMessage>() {
								@Override
								public void call(Subscriber<? super ChatRoomMessage> arg0) {
									// The lock is shared with the segment reader thread and
									// clearMessages; the finally block completes the inner
									// observable on every path, including the early returns.
									try { synchronized (messageBuffer) {
									//检查播放进度
									if (mApplication == null || mApplication.connectionHelper == null || messageBuffer.size() == 0) 
										return;
									ChatRoomMessage msg = null;
									try {
										msg = messageBuffer.get(0);
									} catch (Exception e) {}
									if (msg == null)
										return;
									// Drops messages at or before playPosition, which were passed
									// or skipped by a seek; returns, leaving playPosition
									// unchanged, if the buffer empties.
									while (msg.getTime() <= playPosition) {
										messageBuffer.remove(0);
										if (messageBuffer.size() <= 0)
											return;
										msg = messageBuffer.get(0);
									}
									// Stops at the first message past endPosition, which relies on
									// the buffer being in time order as the segment file lists it.
									while (msg.getTime() > playPosition && msg.getTime() <= endPosition) {
										arg0.onNext(msg);
										messageBuffer.remove(0);
										if (messageBuffer.size() <= 0)
											return;
										msg = messageBuffer.get(0);
									}
									playPosition = endPosition;
									} } finally {
										arg0.onCompleted();
									}
								}
							});
						}
					})
					.onBackpressureBuffer()
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<ChatRoomMessage>() {
						@Override
						public void onNext(ChatRoomMessage t) {
							// Replayed messages go through the same connectionHelper handler as
							// chat messages received from the chat room.
							mApplication.connectionHelper.
								onChatRoomMessage(t);
						}
						@Override public void onError(Throwable e) {
							AppLogger.logInfo("readHistoryGpmsgs onError "+e);
						}
						@Override public void onCompleted() {}
					});
			subscriptions.add(subscription);
		}
	}
	
	/**
	 * Fire-and-forget request run on an io thread with no main-thread hop; its result and errors
	 * are ignored. It is called on exit with publisherUid.
	 */
	private void deleteUser(int ownerUid) {
		RetrofitNetwork.retrofitAPI.create(API.LiveApi.class)
            .delUser(ownerUid)
			.subscribeOn(Schedulers.io())
			.subscribe(new Subscriber<BaseModule>() {
				@Override
				public void onNext(BaseModule resp) {
				}
				@Override
				public void onError(Throwable e) {
				}
				@Override
				public void onCompleted() {}
			});
	}
	
	/**
	 * Every entry is unsubscribed in onDestroy.
	 */
	private ArrayList<Subscription> subscriptions = new ArrayList<>();
	/**
	 * Pending replay messages in file order; it is shared by the main thread, the reader thread
	 * and the interval thread, and each access that changes it takes its lock.
	 */
	List<ChatRoomMessage> messageBuffer = new ArrayList<>();

	private long lastSeekTime;

	private final long delayMillis = 500;

	private final int pageSize = 50;
	
	private int retryCount = 0, startCount = 0;
	/**
	 * Triggered by whichever comes second, the loading fade end or the server reply. It clears all
	 * three flags, so the other trigger cannot start replay again, and autoStartEnabled stays
	 * false, so replay starts once per activity.
	 */
	private void startRecordPlay() {
		//回滚等待状态防止重复调用
		recordReady = false;
		userReady = false;
		autoStartEnabled = false;
		
		//重置
		resetChatMode();
		
		startChatScheduler(recordLoaded);
		
	}
	
	private int loadStep = 0;
	private boolean playerPreparing = false;
	public volatile boolean playbackStopped = false;
	private boolean activityDestroyed = false;
	private boolean recordLoaded;
	private boolean playbackStarted;
	/**
	 * Redraws the circular avatar and nickname from livePlayerInfo; does nothing before
	 * applyLiveInfo has set it.
	 */
	private void loadPublisherInfo(String roomId) {
		if (livePlayerInfo != null) {
			Glide.with(LiveRecordActivity.this)
					.load(livePlayerInfo.getAvatar())
					.bitmapTransform(new CropCircleTransformation(LiveRecordActivity.this))
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(avatarImage);
			userNameText.setText(livePlayerInfo.getNickname());
		}
	}
	
	/**
	 * recordReady is set when the loading fade ends and userReady when the server reply is
	 * applied; startRecordPlay runs when the second arrives while autoStartEnabled is true.
	 */
	private boolean recordReady = false, userReady = false, autoStartEnabled = true;
	@Override
	protected void onUserFollowUpdate(com.elvivio.boluojie.entity.UserInfo info) {
		if (getLiveUid().equals(info.getUid() + "")) {
			// 直播间关注一次就换掉图标
			if (info.isFollow()) {
				isFollowing = resolveFollowState(info.isFollow());
				likeImage.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Reloads the buffer at target without clearing messages already shown.
	 */
	private void seekTo(long target) {
		loadDanmakuAt(target, false);
	}
	
	/**
	 * Clearing happens before the throttle, so a call dropped within 500 ms of the previous one
	 * still clears. The read runs on a new thread that moves playPosition to target, then parses
	 * the cached segment for target with Gson. Any failure leaves the buffer as it was, including
	 * a segment not yet downloaded, a parse error or running out of memory.
	 */
	private void loadDanmakuAt(final long target, boolean clear) {
		if (clear)
			clearMessages();
		long now = System.currentTimeMillis();
		//防止频繁拖动进度条，触发多次文件读取
		if (now - lastSeekTime < 500)
			return;
		lastSeekTime = now;
		Thread readThread = new Thread(new Runnable() {
			@Override
			public void run() {
				playPosition = target;
				try {
					String filePath = CacheDirs.getRecordDir(friendCircleInfo.getId() + "") + getFileName(findRecordUrlAt(target));
					String fileContent = FileUtils2.readFile(filePath);
					Gson gson = new Gson();
					LiveRecordGpmsg record = gson.fromJson(fileContent, LiveRecordGpmsg.class);
					for (LiveRecordGpmsg.LiveRecordMsg msg : record.getMessages()) {
						// Only messages at or after target are queued; for example, with target
						// 6200 and file times 6000, 6200 and 6500, the last two are added.
						if (Long.parseLong(msg.getTimestamp()) >= target) {
							ChatRoomMessage chatMsg = msg.toChatRoomMessage();
							synchronized (messageBuffer) {
								// Duplicates are skipped according to ChatRoomMessage.equals, so
								// overlapping rereads of a segment do not queue a message twice.
								if (!messageBuffer.contains(chatMsg))
									messageBuffer.add(chatMsg);
							}
						}
					} 
				} catch (Exception | OutOfMemoryError e) {}
			}
		});
		readThread.start();
	}
	
	/**
	 * Records the current absolute position. When the buffer has run dry, it requests the segment
	 * for that position and rereads it; progress ticks repeat this until a downloaded file yields
	 * messages.
	 */
	private void onPlayProgress(long time) {
		endPosition = baseTime + time;
		if (messageBuffer.size() == 0) {
			//继续读取消息
			downloadRecord(findRecordUrlAt(endPosition));
			seekTo(endPosition);
		}
	}
	
	/**
	 * Empties the buffer under its lock, then resets the chat list, every base-class animation
	 * queue and the overlay views, so nothing from before a seek remains. It touches views, so
	 * callers must be on the main thread.
	 */
	private void clearMessages() {
		synchronized (messageBuffer) {
			messageBuffer.clear();
		}
		liveChatList.clear();
		chatAdapter.notifyDataSetChanged();
		giftDisplayQueue.clear();
		carGiftQueue.clear();
		effectQueue.clear();
		fireQueue.clear();
		danmuQueue.clear();
		
		preciousQueue.clear();
		levelUpThemeQueue.clear();
		planeQueue.clear();
		carQueue1.clear();
		broadcastQueue.clear();

		selfGiftAnimLayout.setVisibility(View.GONE);
		fireImage.setVisibility(View.GONE);
		carJoinOneLayout.setVisibility(View.GONE);
		effectLayout.setVisibility(View.GONE);
		carAnimLayout.setVisibility(View.GONE);
		giftErnieLayout1.stopAnimation();
		giftErnieLayout2.stopAnimation();
		danmuLayout1.clearAll();
		danmuLayout2.clearAll();
		danmuLayout3.clearAll();
		preciousGiftLayout.setVisibility(View.GONE);
		rewardLayout1.setVisibility(View.GONE);
		
		giftLayout1.setVisibility(View.INVISIBLE);
		giftLayout2.setVisibility(View.INVISIBLE);
		levelUpLayout1.setVisibility(View.GONE);
		airPlaneJoinLayout.setVisibility(View.GONE);
		
		broadcastingLayout.setVisibility(View.GONE);
		broadDanmuLayout.setVisibility(View.GONE);
		redPackageLayout.setVisibility(View.GONE);
		
		unreadChatText.setVisibility(View.GONE);
		rewardLayout2.setVisibility(View.GONE);
		heatLayout.setVisibility(View.GONE);
	}
	
	@Override
	protected void showChatInput() {
		if (mediaController != null)
			mediaController.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void hideChatInput() {
		if (mediaController != null)
			mediaController.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onDataRecv(JSONObject response, int flag) {}

	public void isPlayerMode() {
		if (!isFinishing()) {
			if (commonPopup != null && commonPopup.isShowing())
				commonPopup.dismiss();
		}
	}

	/**
	 * A viewer watching their own record counts as following, so the follow button stays hidden;
	 * otherwise defFollow is returned unchanged.
	 */
	private boolean resolveFollowState(boolean defFollow) {
		return (getLiveUid().equals(mApplication.mUserInfo.getUid()+"")) ? true : defFollow;
	}
	
	private LivePlayerInfo livePlayerInfo;
	/**
	 * Applies the server reply: follow state, team id, begin time and publisher info.
	 * Certification status 20 shows the authentication badge in place of the level. It fills the
	 * share texts, then starts the segment download, the buffer load and the video. A record with
	 * an empty url finishes the activity.
	 */
	private void applyLiveInfo(RecordAddUserModule data) {
		isFollowing = resolveFollowState(data.isFollow());
		LiveInfo live = data.getLive();
		neteaseTid = live.getNetease_tid();
		beginLiveTime = live.getBegin_live();
		livePlayerInfo = live.getUser();

		if (livePlayerInfo.getCertification().getStatus() == 20) {
			levelLayout.setVisibility(View.GONE);
			authenticateImage.setVisibility(View.VISIBLE);
		} else {
			levelLayout.setVisibility(View.VISIBLE);
			authenticateImage.setVisibility(View.GONE);
			levelLayout.setLevel(livePlayerInfo.getGrade(), mApplication, livePlayerInfo.getMessageIcon());
		}
		this.liveInfo = live;
		shareAvatarUrl = livePlayerInfo.getAvatar();

		// Share formats are indexed by shareFormatIndex and weiboFormatIndex, so the list
		// must hold at least 15 entries; otherwise the share titles and urls keep their previous
		// values.
		if (mApplication.mPreload.getShare_format() != null
				&& mApplication.mPreload.getShare_format().size() >= 15) {
			// When the title contains this phrase, _title_ is filled with the preloaded default
			// share text instead. For example, the template "_nickname_ _uid_: _title_" with
			// nickname "A" and uid 12 becomes "A 12: " followed by that text.
			if (live.getTitle().contains("我发起了一个直播，快来看看吧！")) {
				shareTitleFriend = mApplication.mPreload.getShare_format().get(shareFormatIndex).getContent()
						.replace("_title_", mApplication.mPreload.getShare_default())
						.replace("_nickname_", livePlayerInfo.getNickname()).replace("_uid_", getUidText());
				shareTitleTimeline = mApplication.mPreload.getShare_format().get(shareFormatIndex).getContent()
						.replace("_title_", mApplication.mPreload.getShare_default())
						.replace("_nickname_", livePlayerInfo.getNickname()).replace("_uid_", getUidText());
				shareTitleWeibo = mApplication.mPreload.getShare_format().get(weiboFormatIndex)
						.getContent()
						.replace("_title_", mApplication.mPreload.getShare_default())
						.replace("_nickname_", livePlayerInfo.getNickname()).replace("_uid_", getUidText());
			} else {
				shareTitleFriend = mApplication.mPreload.getShare_format().get(shareFormatIndex).getContent()
						.replace("_title_", live.getTitle())
						.replace("_nickname_", livePlayerInfo.getNickname()).replace("_uid_", getUidText());
				shareTitleTimeline = mApplication.mPreload.getShare_format().get(shareFormatIndex).getContent()
						.replace("_title_", live.getTitle())
						.replace("_nickname_", livePlayerInfo.getNickname()).replace("_uid_", getUidText());
				shareTitleWeibo = mApplication.mPreload.getShare_format().get(weiboFormatIndex)
						.getContent()
						.replace("_title_", live.getTitle())
						.replace("_nickname_", livePlayerInfo.getNickname()).replace("_uid_", getUidText());
			}
			// Share urls only substitute _record_id_; for example, recordId 34 replaces each
			// _record_id_ with "34".
			shareUrlFriend = mApplication.mPreload.getShare_format().get(shareFormatIndex).getUrl()
					.replace("_record_id_", recordId + "");
			shareUrlTimeline = mApplication.mPreload.getShare_format().get(shareFormatIndex).getUrl()
					.replace("_record_id_", recordId + "");
			shareUrlWeibo = mApplication.mPreload.getShare_format().get(weiboFormatIndex).getUrl()
					.replace("_record_id_", recordId + "");
		}

		Glide.with(this)
			.load(livePlayerInfo.getAvatar())
			.bitmapTransform(new CropCircleTransformation(this))
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.into(avatarImage);
		userNameText.setText(livePlayerInfo.getNickname());
		publisherUidText.setText(""+livePlayerInfo.getUidOrX());
		
		liveRecordInfo = data.getRecord_all();
		recordUrl = liveRecordInfo.getUrl();
		// The viewer count comes from the record's settlement data, not from a live count.
		viewerCountText.setText(liveRecordInfo.getLive_settle().getUsers() + " 观众");
		
		// The record's begin time is the origin for every absolute position; the first segment is
		// requested and the buffer loaded from that moment.
		baseTime = liveRecordInfo.getBegin_live();
		
		downloadRecord(findRecordUrlAt(baseTime));
		seekTo(baseTime);
		if (!TextUtils.isEmpty(recordUrl)) {
			isLiveStream = false;

			videoView.setVideoPath(recordUrl);
			videoView.start();
			//加载主播的个人信息
			loadPublisherInfo(live.getRtmp());
			if (!isFollowing) {
				likeImage.setVisibility(View.VISIBLE);
			} else {
				likeImage.setVisibility(View.GONE);
			}
		} else {
			finish();
		}
	}
	
	private void onExitRequested() {
		finishWithResult();
	}
	
	/**
	 * Sets playbackStopped so onDestroy does not stop the player again, notifies the server with
	 * deleteUser, and returns result code 1 with the live uid. The player is stopped here only
	 * when onPlaybackEnd has not already done so.
	 */
	private void finishWithResult()  {
		playbackStopped = true;
		deleteUser(publisherUid);
		Intent intent = new Intent();
		intent.putExtra("live_uid", getLiveUid());
		setResult(1, intent);
		finish();
		if (!playbackStarted)
			stopPlayback();
	}
	
	/**
	 * Needs videoView, which exists only when init found a record.
	 */
	private void stopPlayback() {
		videoView.stopPlayback();
	}

	@Override
	public void loadUserInfo(int mUid) {
		if (mUid > 0) {
			StringBuilder buff = new StringBuilder();
			buff.append("appsecret=").append("YOUR_APP_SECRET");
			addSome(buff, "uid", mUid + "");
			sendDataNoBlock("user/get_info", buff.toString(), 8);
		}
	}
	
	@Override
	public void shareToTimeline() {
		Intent intent = new Intent(this, WXEntryActivity.class);
		intent.putExtra("issharelive", true);
		intent.putExtra("type", 0);
		intent.putExtra("url", shareUrlFriend);
		intent.putExtra("title", shareTitleFriend);
		intent.putExtra("avatar", shareAvatarUrl);
		startActivityForResult(intent, 57);
	}
	
	//分享到朋友圈
	public void isPublishMode() {
		Intent intent = new Intent(this, WXEntryActivity.class);
		intent.putExtra("issharelive", true);
		intent.putExtra("type", 1);
		intent.putExtra("url", shareUrlTimeline);
		intent.putExtra("title", shareTitleTimeline);
		intent.putExtra("avatar", shareAvatarUrl);
		startActivityForResult(intent, 57);
	}
	
	@Override
	public void shareToWeibo() {
		Intent intent = new Intent(this, WeiboActivity.class);
		intent.putExtra("title", shareTitleWeibo);
		intent.putExtra("url", shareUrlWeibo);
		intent.putExtra("resurl", shareAvatarUrl);
		startActivity(intent);
	}
	
	@Override
	public void shareQQ() {
		// 分享到qq好友
		if (qqLoginHelper == null)
			qqLoginHelper = new QqLoginHelper(mApplication, LiveRecordActivity.this);
		qqLoginHelper.shareToQQ(shareTitleTimeline, shareAvatarUrl, shareUrlTimeline, shareListener);
	}
	
	@Override
	public void shareQzone() {
		// 分享到QQ空间
		if (qqLoginHelper == null)
			qqLoginHelper = new QqLoginHelper(mApplication, LiveRecordActivity.this);
		ArrayList<String> list = new ArrayList<String>();
		list.add(shareAvatarUrl);
		qqLoginHelper.shareToQzone(shareTitleTimeline, list, shareUrlTimeline, qzoneShareListener);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (rootLayout.getVisibility() == View.VISIBLE) {
				onExitRequested();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		AppLogger.logInfo("click:"+view.getId());
		switch (view.getId()) {
		case R.id.tv_loading_action:
			onExitRequested();
			break;
		case R.id.iv_load_exit:
			onExitRequested();
			break;
		case R.id.iv_exit:
            MobclickAgent.onEvent(this, "live_player_module", "退出");
			onExitRequested();
			break;
		case R.id.iv_live_like:
			// Follows the live publisher; the button is hidden only when the returned follow uid
			// matches the current live uid, and failures show a toast.
			RetrofitNetwork.retrofitAPI.create(API.UserApi.class).addFollow(publisherUid + "", getLiveUid(),
					getLiveUid(),neteaseTid).subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<UserFollowModule>() {
						@Override
						public void onNext(UserFollowModule user) {
							if (isCorrectRet(user)) {
								Toast.makeText(LiveRecordActivity.this, "已关注", Toast.LENGTH_SHORT).show();

								if (!TextUtils.isEmpty(user.getFollow_uid()) && getLiveUid().equals(user.getFollow_uid() + "")) {
									likeImage.setVisibility(View.GONE);
									isFollowing = resolveFollowState(true);
								}
							}
						}

						@Override
						public void onError(Throwable e) {
							showCustomToast("关注失败");
						}

						@Override
						public void onCompleted() {
						}
					});
			break;
		case R.id.linear_main:
            MobclickAgent.onEvent(this, "live_player_module", "主播头像");
			if (livePlayerInfo != null) {
				openUserInfo(livePlayerInfo.getUid());
			}
			break;
		case R.id.linear_publisher_uid:
			// Copies the live uid as shown by getLiveUid, which may be the intent's uid before the
			// server reply.
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(getLiveUid() + "");
			showCustomToast("已复制到剪贴板");
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 10103) {
			Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
		} else if (requestCode == 10104) {
			Tencent.onActivityResultData(requestCode, resultCode, data, qzoneShareListener);
		}
		if(requestCode == 57) {
			if (!TextUtils.isEmpty(mApplication.mWXErrCode)) {
				hideInputMethod();
				switch (mApplication.mWXErrCode) {
				case "success":
					AppLogger.logInfo("succes");
					RetrofitNetwork.retrofitAPI.create(API.UserApi.class).shareLive(getLiveUid(), neteaseTid)
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(new Subscriber<BaseSelfModule>() {
								@Override
								public void onNext(BaseSelfModule module) {
									if (isCorrectRet(module)) {
										com.elvivio.boluojie.entity.UserInfo info =  module.getSelf();
										// The reward gold is truncated to int, and a toast is
										// shown only when that is above zero; for example, 2.7
										// shows 2 and 0.5 shows nothing.
										if (((int)(info.getReward().getGold())) > 0)
											showRewordToast((int)(info.getReward().getGold()));
									}
								}
								@Override
								public void onError(Throwable e) {
								}
								@Override
								public void onCompleted() {}
							});
					break;
				default:
					showCustomToast("分享失败");
					break;
				}
			}
		}
	}
	
	@Subscribe
	public void onResponseEvent(ShareMessageHolder messageHolder) {
		if (messageHolder != null && messageHolder.getShareMessage() != null) {
			com.sina.weibo.sdk.api.share.BaseResponse baseResp = messageHolder.getShareMessage();
			switch (baseResp.errCode) {
	        case 0:
	        	RetrofitNetwork.retrofitAPI.create(API.UserApi.class).shareLive(getLiveUid(), neteaseTid)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Subscriber<BaseSelfModule>() {
							@Override
							public void onNext(BaseSelfModule module) {
								if (isCorrectRet(module)) {
									com.elvivio.boluojie.entity.UserInfo info =  module.getSelf();
									if (((int)(info.getReward().getGold())) > 0)
										showRewordToast((int)(info.getReward().getGold()));
								}
							}
							@Override
							public void onError(Throwable e) {
							}
							@Override
							public void onCompleted() {}
						});
	        	MessageUtils.showSnackbarWithFallback(LiveRecordActivity.this, "分享成功", true);
	            break;
	        case 1:
	        	MessageUtils.showSnackbarWithFallback(LiveRecordActivity.this, "取消分享", true);
	            break;
	        case 2:
	        	MessageUtils.showSnackbarWithFallback(LiveRecordActivity.this, "分享失败" + "Error Message: " + baseResp.errMsg, true);
	            break;
			}
		}
	}
	
	//ACTION 提交评论
	private void submitComment() {
		RetrofitNetwork.retrofitAPI.create(API.QuanApi.class)
				.addComment(friendCircleInfo.getId(), mApplication.mUserInfo.getUid(), 0, commentDialog.getComment())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(new Action0() {
					@Override
					public void call() {
						showLoadingDialog("评论中...");
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.doOnTerminate(new Action0() {
					@Override
					public void call() {
						dismissLoadingDialog();
					}})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<QuanCommentModule>() {
					@Override
					public void onNext(QuanCommentModule module) {
						if (isCorrectRet(module)) {
							FriendCircleCommentInfo commentInfo = module.getInfo();
							if (commentInfo.getUser() != null)
								commentInfo.setNickname(commentInfo.getUser().getNickname());
							friendCircleInfo.getCommentlist().add(commentInfo);
							friendCircleInfo.setComments(Integer.parseInt(friendCircleInfo.getComments()) + 1 + "");
							MessageUtils.showToast(LiveRecordActivity.this, "评论成功");
						}
					}
					@Override
					public void onError(Throwable e) {}
					@Override
					public void onCompleted() {
					}
				});
	}
	
	private LiveCommentDialog commentDialog;
	/**
	 * Built once at 80% of the screen width, for example 864 px on a 1080 px screen, and reused on
	 * later calls.
	 */
	private void showCommentDialog() {
		if (commentDialog == null) {
			commentDialog = new LiveCommentDialog(this);
			Window dialogWindow = commentDialog.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
			Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
			WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			lp.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
			dialogWindow.setAttributes(lp);
			commentDialog.setPositiveListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitComment();
				}
			});
		}
		commentDialog.show();
	}
	
	/**
	 * On success, updates the local feed entry's list, count and flag, then the controller's like
	 * icon; onDestroy passes the entry back over the bus.
	 */
	public void addPraise() {
		RetrofitNetwork.retrofitAPI.create(API.QuanApi.class)
				.addPraise(mApplication.mUserInfo.getUid(), friendCircleInfo.getId())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<QuanPraiseModule>() {
					@Override
					public void onNext(QuanPraiseModule module) {
						if (isCorrectRet(module)) {
							FriendCirclePraiseInfo praiseInfo = module.getInfo();
							if (praiseInfo.getUser() != null)
								praiseInfo.setNickname(praiseInfo.getUser().getNickname());
							friendCircleInfo.getPraiselist().add(praiseInfo);
							friendCircleInfo.setPraises(friendCircleInfo.getPraises()+1);
							friendCircleInfo.getPraise().setIs_praise(true);
							
							if (mediaController != null)
								mediaController.setLike(true);
						}
					}
					@Override
					public void onCompleted() {}
					@Override
					public void onError(Throwable e) {}
		});
	}
	
	/**
	 * On success, removes the first praise whose uid matches self, then clears the flag, lowers
	 * the count and updates the controller icon.
	 */
	public void removePraise() {
		RetrofitNetwork.retrofitAPI.create(API.QuanApi.class)
				.delPraise(mApplication.mUserInfo.getUid(), friendCircleInfo.getId())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<BaseModule>() {
					@Override
					public void onNext(BaseModule module) {
						if (isCorrectRet(module)) {
							ArrayList<FriendCirclePraiseInfo> praiseList = friendCircleInfo.getPraiselist();
							for(FriendCirclePraiseInfo fi : praiseList) {
								if (fi.getUid() == self.getUid()) {
									// The loop breaks right after removing, so the iterator is not
									// advanced over the modified list.
									praiseList.remove(fi);
									break;
								}
							}
							
							friendCircleInfo.getPraise().setIs_praise(false);
							friendCircleInfo.setPraises(friendCircleInfo.getPraises()-1);
							if (mediaController != null)
								mediaController.setLike(false);
						}
					}
					@Override
					public void onCompleted() {}
					@Override
					public void onError(Throwable e) {}
		});
	}
	
	/**
	 * Skips blank urls, segments already on disk and urls already requested by this activity;
	 * otherwise DownloadService saves the segment under the feed entry's record directory, named
	 * by the url's last path part.
	 */
	private void downloadRecord(final String url) {
		if (StringUtils.isBlank(url))
			return;
		String localPath = CacheDirs.getRecordDir(friendCircleInfo.getId()+"");
		if (FileUtils2.fileExists(localPath + getFileName(url))) {
			return;
		}
		if (downloadedUrls.contains(url))
			return;
		downloadedUrls.add(url);
		if (!StringUtils.isBlank(url)) {
			Intent intent = new Intent(this, DownloadService.class);
			intent.putExtra("type", "record");
			intent.putExtra("url", url);
			intent.putExtra("target", localPath+getFileName(url));
			startService(intent);
		}
	}
	
	/**
	 * Urls already handed to DownloadService, so repeated progress ticks do not start duplicate
	 * downloads.
	 */
	List<String> downloadedUrls = new ArrayList<String>();
	
	/**
	 * Returns the first segment in msg_list whose end time is greater than timeFloor, relying on
	 * the list being in time order. For example, with segments ending 2000 and 3000, a floor of
	 * 2000 picks the second. Returns null past the last segment or when the record info is
	 * missing.
	 */
	private String findRecordUrlAt(long timeFloor) {
		try {
			for (String s : liveRecordInfo.getMsg_list()) {
				if (timeFloor < parseEndTime(s))
					return s;
			}
		} catch (Exception e) {}
		return null;
	}
	
	/**
	 * Text after the last '/'; a url without a slash is returned whole, and a null url gives null.
	 */
	private String getFileName(String url) {
		try {
			String[] s = url.split("/");
			return s[s.length - 1];
		} catch (Exception e) {}
		return null;
	}
	
	/**
	 * Number before the first '_' of the file name; any parse failure gives 0.
	 */
	private long parseStartTime(String url) {
		try {
			String[] s = getFileName(url).split("_");
			return Long.parseLong(s[0]);
		} catch (Exception e) {}
		return 0l;
	}
	
	/**
	 * Number after the last '_' of the file name; for example, "1000_2000" gives 2000. Any parse
	 * failure gives 0, which findRecordUrlAt never matches for non-negative times.
	 */
	private long parseEndTime(String url) {
		try {
			String s = getFileName(url);
			return Long.parseLong(s.substring(s.lastIndexOf('_') + 1, s.length()));
		} catch (Exception e) {}
		return 0l;
	}
}
