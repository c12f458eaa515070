package com.elvivio.boluojie.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.BaseLiveActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.adapter.LiveChatAdapter;
import com.elvivio.boluojie.common.CompareUtils;
import com.elvivio.boluojie.common.ImageLoader2;
import com.elvivio.boluojie.common.LinkMicController;
import com.elvivio.boluojie.common.LocalMessageHandler;
import com.elvivio.boluojie.entity.Gpmsg;
import com.elvivio.boluojie.entity.LinkMicInfo;
import com.elvivio.boluojie.entity.LinkMicMessageInfo;
import com.elvivio.boluojie.entity.LiveFamilyUserInfo;
import com.elvivio.boluojie.entity.LiveInfo;
import com.elvivio.boluojie.entity.LivePlayerInfo;
import com.elvivio.boluojie.entity.ShareFormatInfo;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.TextFlagHolder;
import com.elvivio.boluojie.login.PaymentHelper;
import com.elvivio.boluojie.login.QqLoginHelper;
import com.elvivio.boluojie.login.WeixinManager;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.BaseModule;
import com.elvivio.boluojie.network.retrofitmodule.BaseSelfModule;
import com.elvivio.boluojie.network.retrofitmodule.LiveAddUserModule;
import com.elvivio.boluojie.network.retrofitmodule.LinkMicApplyListModule;
import com.elvivio.boluojie.network.retrofitmodule.UserFollowModule;
import com.elvivio.boluojie.utils.GiftCache;
import com.elvivio.boluojie.utils.LivePlayerLauncher;
import com.elvivio.boluojie.widget.CustomAlertDialog;
import com.elvivio.boluojie.widget.FavorLayout;
import com.elvivio.boluojie.widget.KeyboardLayout;
import com.elvivio.boluojie.widget.LinkMicApplyDialog;
import com.elvivio.boluojie.widget.LinkMicInviteDialog;
import com.elvivio.boluojie.widget.LiveEndPopup;
import com.elvivio.boluojie.widget.LiveEndRecommendDialog;
import com.elvivio.boluojie.widget.LiveReportDialog;
import com.elvivio.boluojie.wxapi.WXEntryActivity;
import com.elvivio.boluojie.recycle.adapter.HorizontalAvatarAdapter;
import com.squareup.otto.Subscribe;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 观看直播: a viewer in a live room. Started by LivePlayerLauncher (request 103) with the anchor's
 * uid ("id"), the stream ("rtmp") and either the room ("live", "user", "num") or, for a co-host
 * room, "avatar" and "link_mic". Entering registers the viewer (live/add_user) and joins the
 * room's chat; leaving unregisters (live/del_user). The stream plays through LinkMicController
 * (plain playback, or the co-host room when the anchor is co-hosting).
 */
public class LivePlayerActivity extends BaseLiveActivity implements View.OnClickListener {

	private static final int REQUEST_REPORT = 2001;

	/** The source of a follow from this room (live/add_follow netease_tid): the room's chat id. */
	public String followSource = "";
	public String followParam = "";
	/** Whether the viewer is one of the room's admins (live/add_user "manage"). */
	public boolean isManager;
	/** Share texts of this room for ShareDialog: WeChat session, moments, and the picture. */
	public String sessionUrl, sessionTitle, timelineUrl, timelineTitle, avatarUrl;

	private int liveUid;
	private String rtmpUrl;
	private LiveInfo liveInfo;
	private LivePlayerInfo playerInfo;
	private LinkMicInfo linkMicInfo;
	private LinkMicController linkMicController;
	private LiveAddUserModule addUserModule;
	private boolean entered = false;
	private boolean liveEnded = false;
	private int linkMicState = 0;
	private LinkMicApplyDialog applyDialog;
	private LinkMicInviteDialog inviteDialog;

	private KeyboardLayout keyboardLayout;
	private FrameLayout videoLayout;
	private RelativeLayout loadingLayout;
	private ImageView loadingAvatarImage, loadExitImage;
	private ImageView avatarImage, followImage, exitImage;
	private ImageView giftImage, shareImage, chatImage, reportImage, linkMicImage;
	private TextView liveNumText;
	private LiveEndPopup endPopup;
	private QqLoginHelper qqHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_live_player);
		initViews();
		initEvents();
		init();
		// Closed by name when another room or the main screen takes over.
		mApplication.addDestroyActivity(this, "LivePlayerActivity");
		DefaultStatusHolder.getDefaultStatus().register(this);
	}

	@Override
	protected void initViews() {
		initChatViews();
		chatAdapter = new LiveChatAdapter(mApplication, this, liveChatList);
		chatListView.setAdapter(chatAdapter);
		// The viewers' avatars, which BaseLiveActivity updates as viewers enter and leave.
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		userListAdapter = new HorizontalAvatarAdapter(this, userList, mApplication);
		recyclerView.setAdapter(userListAdapter);
		initMagicBallLayout();
		keyboardLayout = (KeyboardLayout) findViewById(R.id.rl_root);
		videoLayout = (FrameLayout) findViewById(R.id.fl_video);
		favorLayout = (FavorLayout) findViewById(R.id.favor_zan);
		loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
		loadingAvatarImage = (ImageView) findViewById(R.id.iv_loading_avatar);
		loadExitImage = (ImageView) findViewById(R.id.iv_load_exit);
		avatarImage = (ImageView) findViewById(R.id.civ_main);
		followImage = (ImageView) findViewById(R.id.iv_live_like);
		exitImage = (ImageView) findViewById(R.id.iv_exit);
		giftImage = (ImageView) findViewById(R.id.iv_gift);
		shareImage = (ImageView) findViewById(R.id.iv_share);
		chatImage = (ImageView) findViewById(R.id.iv_chat);
		reportImage = (ImageView) findViewById(R.id.iv_report);
		linkMicImage = (ImageView) findViewById(R.id.iv_link_mic);
		// also BaseLiveActivity's viewer count, which viewers entering and leaving update
		viewerCountText = liveNumText = (TextView) findViewById(R.id.tv_live_num);
		creditText = (TextView) findViewById(R.id.tv_credit);
		publisherUidText = (TextView) findViewById(R.id.tv_publisher_uid);
		publisherUidLayout = (LinearLayout) findViewById(R.id.linear_publisher_uid);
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
		loadExitImage.setOnClickListener(this);
		videoLayout.setOnClickListener(this);
		exitImage.setOnClickListener(this);
		avatarImage.setOnClickListener(this);
		followImage.setOnClickListener(this);
		giftImage.setOnClickListener(this);
		shareImage.setOnClickListener(this);
		chatImage.setOnClickListener(this);
		reportImage.setOnClickListener(this);
		linkMicImage.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		keyboardLayout.setOnkbdStateListener(new KeyboardLayout.OnKeyboardStateListener() {
			@Override
			public void onKeyboardStateChanged(int state) {
				// -3: the keyboard opened: the chat bar shows above it; -2: it closed: the bottom bar
				// comes back unless the common words were asked for.
				if (state == -3) {
					inputShown = true;
					bottomChatLayout.setVisibility(View.VISIBLE);
					setInputVisible(false);
				} else if (state == -2) {
					inputShown = false;
					if (!commonOpen) {
						showChatInput();
					}
				}
			}
		});
	}

	@Override
	protected void init() {
		Intent intent = getIntent();
		liveUid = intent.getIntExtra("id", 0);
		rtmpUrl = intent.getStringExtra("rtmp");
		liveInfo = (LiveInfo) intent.getSerializableExtra("live");
		linkMicInfo = (LinkMicInfo) intent.getSerializableExtra("link_mic");
		playerInfo = (LivePlayerInfo) intent.getSerializableExtra("user");
		String avatar = intent.getStringExtra("avatar");
		if (playerInfo != null) {
			avatar = playerInfo.getAvatar();
		}
		viewerCount = intent.getIntExtra("num", 0);
		if (liveInfo != null) {
			neteaseTid = liveInfo.getNetease_tid();
			beginLiveTime = liveInfo.getBegin_live();
		}
		shareAvatarUrl = avatar;
		ImageLoader2.loadImageWithTransform(loadingAvatarImage, avatar, true);
		ImageLoader2.loadImageWithTransform(avatarImage, avatar, true);
		publisherUidText.setText("ID:" + liveUid);
		liveNumText.setText(viewerCount + " 观众");
		loadingLayout.setVisibility(View.VISIBLE);
		resetChatMode();
		startPlayer();
		addUser();
	}

	// ---------------------------------------------------------------- the stream

	private void startPlayer() {
		boolean coHost = linkMicInfo != null || (liveInfo != null && liveInfo.is_link_mic());
		LinkMicInfo info = linkMicInfo != null ? linkMicInfo : (liveInfo != null ? liveInfo.getLink_mic() : null);
		long room = info != null && info.getLive_info() != null ? info.getLive_info().getRoom_id() : 0;
		linkMicController = new LinkMicController(this,
				coHost && info != null && info.getLive_info() != null ? LinkMicController.MODE_LINK_MIC : LinkMicController.MODE_PLAYER,
				liveUid, room, info);
		linkMicController.attachToRoot(videoLayout);
		bindPlayerListeners();
		if (!TextUtils.isEmpty(rtmpUrl)) {
			linkMicController.startPlayback(rtmpUrl);
		}
	}

	/**
	 * This screen is the viewer's (BaseLiveActivity tells the viewer by its class too);
	 * LinkMicController asks it after re-creating the video view.
	 */
	public boolean isPlayerMode() {
		return true;
	}

	/** Binds the player's listeners to the current video view (again after it is re-created). */
	private void bindPlayerListeners() {
		linkMicController.setInfoListener(new IMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
					hideLoading();
				}
				return false;
			}
		});
		linkMicController.setErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				showCustomToast("直播加载失败");
				return true;
			}
		});
		linkMicController.setCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				// The stream ends when the anchor stops broadcasting.
				showLiveEnd();
			}
		});
	}

	private void hideLoading() {
		loadingLayout.setVisibility(View.GONE);
	}

	// ---------------------------------------------------------------- entering and leaving

	/** live/add_user: registers the viewer and brings the room's state. */
	private void addUser() {
		RetrofitNetwork.retrofitAPI.create(API.LiveApi.class).addUser(liveUid)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<LiveAddUserModule>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						showCustomToast("网络连接失败");
					}

					@Override
					public void onNext(LiveAddUserModule module) {
						if (isCorrectRet(module)) {
							applyRoom(module);
						}
					}
				});
	}

	private void applyRoom(LiveAddUserModule module) {
		addUserModule = module;
		entered = true;
		isManager = module.isManage();
		isRoomManager = isManager;
		isFollowing = module.isFollow() || liveUid == self.getUid();
		followImage.setVisibility(isFollowing ? View.GONE : View.VISIBLE);
		// The room's gifts fill the gift dialog, as live/add does for the anchor.
		if (module.getGift() != null && module.getGift().size() > 0) {
			mApplication.mPreload.setGift_live(module.getGift());
			GiftCache.getInstance().setGiftList(module.getGift());
		}
		if (module.getLive() != null) {
			liveInfo = module.getLive();
			if (liveInfo.getUser() != null) {
				playerInfo = liveInfo.getUser();
				ImageLoader2.loadImageWithTransform(avatarImage, playerInfo.getAvatar(), true);
				shareAvatarUrl = playerInfo.getAvatar();
			}
			if (!TextUtils.isEmpty(liveInfo.getNetease_tid())) {
				neteaseTid = liveInfo.getNetease_tid();
			}
			beginLiveTime = liveInfo.getBegin_live();
			favorLayout.setTheme(liveInfo.getPraise_theme());
			if (liveInfo.getUsers() > 0) {
				viewerCount = liveInfo.getUsers();
				liveNumText.setText(viewerCount + " 观众");
			}
			if (TextUtils.isEmpty(rtmpUrl) && !TextUtils.isEmpty(liveInfo.getRtmp())) {
				rtmpUrl = liveInfo.getRtmp();
				linkMicController.startPlayback(rtmpUrl);
			}
			if (liveInfo.is_link_mic()) {
				linkMicController.updateLinkMicUsers(liveInfo);
				bindPlayerListeners();
			}
		}
		followSource = neteaseTid;
		followParam = neteaseTid;
		buildShareTexts();
		enterChatRoom();
		startChatScheduler(true);
		if (liveInfo != null && !liveInfo.isIs_live()) {
			showLiveEnd();
		}
	}

	/** live/del_user: the viewer leaves the room. */
	private void delUser() {
		if (!entered) {
			return;
		}
		entered = false;
		RetrofitNetwork.retrofitAPI.create(API.LiveApi.class).delUser(liveUid)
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
					}
				});
		exitChatRoom();
	}

	private void exitRoom() {
		Intent data = new Intent();
		data.putExtra("live_uid", getLiveUid());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void finish() {
		delUser();
		if (linkMicController != null) {
			linkMicController.release();
			linkMicController = null;
		}
		// the room's messages stop here: their link-mic steps need the controller just released
		unregisterMessageListener();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		delUser();
		DefaultStatusHolder.getDefaultStatus().unregister(this);
		if (endPopup != null && endPopup.isShowing()) {
			endPopup.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (linkMicController != null) {
			linkMicController.resumeRoom();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (linkMicController != null) {
			linkMicController.pauseRoom();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (inputShown) {
				hideInputMethod();
			} else if (bottomChatLayout.getVisibility() == View.VISIBLE) {
				showChatInput();
			} else {
				exitRoom();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** The anchor ended the broadcast: the end card with follow, and the recommended rooms. */
	private void showLiveEnd() {
		if (liveEnded || isFinishing()) {
			return;
		}
		liveEnded = true;
		hideLoading();
		final View content = getWindow().getDecorView().findViewById(android.R.id.content);
		if (addUserModule != null && addUserModule.getList() != null && !addUserModule.getList().isEmpty()) {
			final LiveEndRecommendDialog dialog = new LiveEndRecommendDialog(this, mApplication);
			dialog.setData(addUserModule);
			content.post(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						dialog.showAtLocation(content, Gravity.CENTER, 0, 0);
					}
				}
			});
		} else {
			endPopup = new LiveEndPopup(this, mApplication);
			if (playerInfo != null) {
				playerInfo.getIco().setFollow(isFollowing);
				endPopup.bindInfo(playerInfo);
			}
			content.post(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						endPopup.showAtLocation(content, Gravity.CENTER, 0, 0);
					}
				}
			});
		}
	}

	/** Leaves this room for another one (LiveEndRecommendAdapter). */
	public void switchLive(LiveInfo info) {
		LivePlayerLauncher.startLivePlayer(this, info, mApplication.mPreload.isRtmp_host());
		finish();
	}

	// ---------------------------------------------------------------- members the room's views use

	/** The anchor's uid, as text. */
	@Override
	public String getLiveUid() {
		return "" + liveUid;
	}

	/**
	 * A tap on a room view is held back while the keyboard is open: it only closes the keyboard
	 * (when hide is true).
	 */
	public boolean interceptClick(boolean hide) {
		if (inputShown) {
			if (hide) {
				hideInputMethod();
			}
			return true;
		}
		return false;
	}

	/** The bottom bar comes back in place of the chat bar (as in LivePublishActivity). */
	@Override
	protected void showChatInput() {
		super.showChatInput();
		bottomChatLayout.setVisibility(View.GONE);
	}

	/** The chat list keeps following new messages while the keyboard is open. */
	public boolean isChatLocked() {
		return inputShown;
	}

	/** Closes the gift panel and the keyboard before a red packet or dialog takes the screen. */
	public void hideControlLayout() {
		hideChatInput();
		if (inputShown) {
			hideInputMethod();
		}
	}

	public void showUserMenu(int uid) {
		requestUserInfo(uid, isManager);
	}

	public void showFamilyUserInfo(LiveFamilyUserInfo info) {
		requestUserInfo(info.getUid(), isManager);
	}

	public void showDanmuUser(Gpmsg msg) {
		requestUserInfo(Integer.parseInt(msg.getUid()), isManager);
	}

	public void onBroadcastClicked(Gpmsg gpmsg) {
		requestUserInfo(Integer.parseInt(gpmsg.getUid()), isManager);
	}

	public void onMagicBallClick(Gpmsg msg) {
		requestUserInfo(Integer.parseInt(msg.getUid()), isManager);
	}

	/** A room admin mutes a user in this room (live/ban_user). */
	public void banUser(int uid) {
		RetrofitNetwork.retrofitAPI.create(API.LiveApi.class).banUser("" + uid, getLiveUid(), neteaseTid)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<BaseModule>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						showCustomToast("网络连接失败");
					}

					@Override
					public void onNext(BaseModule module) {
						if (isCorrectRet(module)) {
							showCustomToast("已禁言");
						}
					}
				});
	}

	/** 举报 this room (LiveReportDialog). */
	public void submitReport(String text) {
		StringBuilder sb = new StringBuilder();
		sb.append("appsecret=").append("YOUR_APP_SECRET");
		addSome(sb, "live_uid", getLiveUid());
		addSome(sb, "text", text);
		sendData("live/report", sb.toString(), REQUEST_REPORT, "提交中...");
	}

	/**
	 * Buys gold (orderType 1, LiveChargeDialog) or VIP (2, VipRechargeDialog) for package id by
	 * WeChat (method 1) or Alipay (2); the room is the order's live_uid.
	 */
	public void pay(int orderType, int method, int id) {
		if (method == 1) {
			WeixinManager.payWithWeixin(orderType, id, 0, 0, liveUid, this, 2);
		} else if (method == 2) {
			PaymentHelper.payOrder(orderType, id, 0, 0, liveUid, this);
		}
	}

	public void startPay(int orderType, int method, int id) {
		pay(orderType, method, id);
	}

	/** Alipay reported success: the new gold shows in the gift panel. */
	public void onPaySuccess() {
		getSelf();
	}

	@Override
	protected void onDataRecv(JSONObject json, int iCode) {
		switch (iCode) {
		case REQUEST_REPORT:
			showCustomToast("举报成功");
			break;
		case REQUEST_GET_SELF:
			refreshGoldDisplay();
			break;
		default:
			super.onDataRecv(json, iCode);
			break;
		}
	}

	// ---------------------------------------------------------------- chat and danmu

	/**
	 * Sends what the viewer typed: in plain mode a chat message to the room (shown here at once);
	 * in danmu mode a danmu (user/add_danmu) paid with a bag item or gold, the room danmu with a
	 * chat copy; the all-area danmu without one.
	 */
	@Override
	public void onSendStart() {
		String text = getInputText();
		if (TextUtils.isEmpty(text)) {
			return;
		}
		if (!danmuEnabled) {
			Gpmsg gpmsg = buildChatMessage(text);
			LocalMessageHandler.handle(gpmsg, this);
			sendMessage(gpmsg);
			inputEdit.setText("");
			return;
		}
		int item = allDanmuSelected ? 2 : 1;
		int price = allDanmuSelected ? allDanmuGold : danmuGold;
		if (mApplication.mUserInfo.getKnapsackNumber(item) <= 0 && mApplication.mUserInfo.getGold() < price) {
			showCustomToast((allDanmuSelected ? "发送全区弹幕需要" : "发送弹幕需要") + price + "金币，您的金币不足");
			return;
		}
		sendDanmu(getLiveUid(), text.replaceAll("\n", ""));
		if (!allDanmuSelected) {
			Gpmsg gpmsg = buildChatMessage(text);
			LocalMessageHandler.handle(gpmsg, this);
			sendMessage(gpmsg);
		} else {
			setChatMode(0);
		}
		inputEdit.setText("");
		if (mApplication.mUserInfo.getKnapsackNumber(item) > 0) {
			mApplication.mUserInfo.useKnapsack(item);
		}
	}

	/** A gift dearer than the viewer's gold: offers to recharge (RechargeActivity, as the gift panel's button). */
	@Override
	public void onGoldNotEnough() {
		new CustomAlertDialog(this).centerMessage()
				.setTitle("金币不足，是否去充值？").setPosButton("去充值", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LivePlayerActivity.this, RechargeActivity.class);
				intent.putExtra("live_uid", liveUid);
				startActivity(intent);
			}
		}).setNegButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		}).show();
	}

	// ---------------------------------------------------------------- following

	private void followAnchor() {
		RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
				.addFollow("" + self.getUid(), getLiveUid(), getLiveUid(), followSource)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<UserFollowModule>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						showCustomToast("关注失败");
					}

					@Override
					public void onNext(UserFollowModule module) {
						if (isCorrectRet(module)) {
							isFollowing = true;
							followImage.setVisibility(View.GONE);
							DefaultStatusHolder.getDefaultStatus().post(new TextFlagHolder(getLiveUid(), true));
						}
					}
				});
	}

	@Subscribe
	public void onFollowChanged(TextFlagHolder holder) {
		if (getLiveUid().equals(holder.getText())) {
			isFollowing = holder.getFlag();
			followImage.setVisibility(isFollowing ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	protected void onUserFollowUpdate(UserInfo userInfo) {
		if (userInfo != null && userInfo.getUid() == liveUid) {
			isFollowing = userInfo.isFollow();
			followImage.setVisibility(isFollowing ? View.GONE : View.VISIBLE);
		}
	}

	/** The anchor closed this broadcast (a close notice carries its begin time): the room ends. */
	@Override
	protected void showUserBody(String dateLine, String body) {
		addChatText(body);
		if (CompareUtils.isEqual(dateLine, beginLiveTime)) {
			showLiveEnd();
		}
	}

	// ---------------------------------------------------------------- link-mic (viewer side)

	/** 0: not co-hosting; 1: asked or invited; 2: on the mic. */
	public void updateLinkMicState(int state) {
		linkMicState = state;
		linkMicImage.setSelected(state != 0);
	}

	private void applyForLinkMic() {
		if (linkMicState != 0) {
			return;
		}
		final LinkMicApplyDialog dialog = applyDialog = new LinkMicApplyDialog(this, neteaseTid, getLiveUid(), linkMicController);
		dialog.setLinkCount(0);
		dialog.show();
		// the applicants waiting before this viewer
		RetrofitNetwork.retrofitAPI.create(API.LiveApi.class).linkGetLinkMicApplyList(getLiveUid())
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
					public void onNext(LinkMicApplyListModule module) {
						if (module.getRet() == 0 && module.getList() != null) {
							dialog.setLinkCount(module.getList().size());
						}
					}
				});
	}

	/** The anchor invited this viewer: accept (live/link_mic_user_agree) or refuse. */
	public void replyLinkMicInvite(Gpmsg gpmsg, final boolean agree) {
		LinkMicMessageInfo info = gpmsg.getLinkMic();
		API.LiveApi api = RetrofitNetwork.retrofitAPI.create(API.LiveApi.class);
		(agree ? api.linkMicUserAgree(info.getId(), getLiveUid()) : api.linkMicUserRefuse(info.getId(), getLiveUid()))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<BaseModule>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						showCustomToast("网络连接失败");
					}

					@Override
					public void onNext(BaseModule module) {
						if (isCorrectRet(module)) {
							updateLinkMicState(agree ? 1 : 0);
						}
					}
				});
	}

	private boolean isMine(Gpmsg gpmsg) {
		return gpmsg.getLinkMic() != null && ("" + self.getUid()).equals(gpmsg.getLinkMic().getUid());
	}

	@Override
	public void onLinkMicStart(Gpmsg gpmsg, int type) {
		// An anchor's invitation to this viewer.
		if (isMine(gpmsg) && gpmsg.getLinkMic().getLaunch_type() == 2 && linkMicState == 0) {
			final LinkMicInviteDialog dialog = inviteDialog = new LinkMicInviteDialog(this);
			dialog.setInviteInfo(gpmsg);
			dialog.show();
			// the count follows the anchor's 60 s calling window down to 0
			final Subscription count = Observable.interval(1000L, TimeUnit.MILLISECONDS).take(60)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<Long>() {
						@Override
						public void call(Long n) {
							dialog.setCountText("" + (59 - n));
						}
					});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					count.unsubscribe();
				}
			});
		}
	}

	@Override
	public void onGiftMessage(Gpmsg gpmsg) {
		// The anchor accepted this viewer's application: confirm it and go on the mic.
		if (isMine(gpmsg)) {
			confirmLinkMic(gpmsg);
		}
	}

	@Override
	public void onLinkMicUpdate(Gpmsg gpmsg, int type) {
		confirmLinkMic(gpmsg);
	}

	private void confirmLinkMic(final Gpmsg gpmsg) {
		final LinkMicMessageInfo info = gpmsg.getLinkMic();
		RetrofitNetwork.retrofitAPI.create(API.LiveApi.class)
				.linkMicUserConfirm(info.getId(), getLiveUid(), info.getLink_mic_type())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<BaseModule>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						updateLinkMicState(0);
					}

					@Override
					public void onNext(BaseModule module) {
						if (isCorrectRet(module)) {
							linkMicController.setLinkMicMessage(info);
							if (applyDialog != null) {
								applyDialog.dismiss();
							}
							if (linkMicController.getRole() == 3) {
								linkMicController.toggleRole();
							}
							updateLinkMicState(1);
						} else {
							updateLinkMicState(0);
						}
					}
				});
	}

	@Override
	public void onLinkMicAccepted(Gpmsg gpmsg) {
		// The room took this viewer in: join with its slot.
		linkMicController.handleJoinResult(gpmsg, true,
				gpmsg.getLinkMicPush() != null ? gpmsg.getLinkMicPush().getSlot() : 0);
	}

	@Override
	public void onLinkMicJoin(Gpmsg gpmsg) {
		// Another co-host joined: show their window.
		if (!isMine(gpmsg) && gpmsg.getLinkMicPush() != null) {
			linkMicController.onLinkMicRequest(gpmsg);
		}
	}

	@Override
	public void onLinkMicEnd(Gpmsg gpmsg) {
		linkMicController.endLinkMic(gpmsg);
		showCustomToast("连麦已结束");
	}

	@Override
	public void onLinkMicCut(Gpmsg gpmsg) {
		linkMicController.endLinkMic(gpmsg);
		showCustomToast("主播已挂断连麦");
	}

	@Override
	public void onLinkMicOther(Gpmsg gpmsg) {
		if (gpmsg.getLinkMic() != null && linkMicController.getLinkMicMessageId(gpmsg.getLinkMic().getUid()) >= 0) {
			linkMicController.leaveLinkMic(gpmsg);
		}
	}

	@Override
	public void onLinkMicRefused(Gpmsg gpmsg) {
		// only a refusal of the application held (its id; -1 while none is held); the viewer's own no to an invitation comes back here too
		if (isMine(gpmsg) && gpmsg.getLinkMic().getId() == linkMicController.getLinkMicMessageId(gpmsg.getLinkMic().getUid())) {
			// the role goes back (3), so 连麦 (or the open dialog) applies anew
			updateLinkMicState(0);
			linkMicController.toggleRole();
			if (applyDialog != null && applyDialog.isShowing()) {
				applyDialog.setApplied(false);
			}
			showCustomToast("主播拒绝了你的连麦申请");
		}
	}

	@Override
	public void onLinkMicTimeout(Gpmsg gpmsg) {
		// this viewer's invitation ended unanswered (withdrawn or timed out); a pending application stays
		updateLinkMicState(0);
		if (inviteDialog != null) {
			inviteDialog.dismiss();
		}
		showCustomToast("连麦请求已超时");
	}

	@Override
	public void onLinkMicBusy(Gpmsg gpmsg) {
		if (linkMicState != 0 && isMine(gpmsg)) {
			updateLinkMicState(0);
		}
	}

	/** A stream of the room reached this viewer: the room shows; while it co-hosts, it is on the mic. */
	public void onLinkMicPeerReceived() {
		hideLoading();
		if (linkMicController != null && linkMicController.isLinking()) {
			updateLinkMicState(2);
		}
	}

	/** This viewer is on the mic at window position. */
	public void onLinkMicConnected(Gpmsg gpmsg, int position) {
		updateLinkMicState(2);
	}

	// ---------------------------------------------------------------- sharing

	private void buildShareTexts() {
		List<ShareFormatInfo> formats = mApplication.mPreload.getShare_format();
		if (formats == null || formats.size() <= Math.max(shareFormatIndex, weiboFormatIndex) || playerInfo == null) {
			return;
		}
		String title = liveInfo != null && !TextUtils.isEmpty(liveInfo.getTitle()) ? liveInfo.getTitle()
				: mApplication.mPreload.getShare_default();
		shareTitleFriend = fillShareText(formats.get(shareFormatIndex).getContent(), title);
		shareTitleTimeline = shareTitleFriend;
		shareTitleWeibo = fillShareText(formats.get(weiboFormatIndex).getContent(), title);
		shareUrlFriend = withSelfUid(formats.get(shareFormatIndex).getUrl().replace("_live_uid_", getLiveUid()));
		shareUrlTimeline = shareUrlFriend;
		shareUrlWeibo = withSelfUid(formats.get(weiboFormatIndex).getUrl().replace("_live_uid_", getLiveUid()));
		sessionTitle = shareTitleFriend;
		sessionUrl = shareUrlFriend;
		timelineTitle = shareTitleTimeline;
		timelineUrl = shareUrlTimeline;
		avatarUrl = shareAvatarUrl;
	}

	private String fillShareText(String format, String title) {
		return format.replace("_title_", title)
				.replace("_nickname_", playerInfo.getNickname())
				.replace("_uid_", "" + self.getUidOrX());
	}

	private String withSelfUid(String url) {
		return url + (url.contains("?") ? "&" : "?") + "self_uid=" + self.getUid();
	}

	@Override
	public void shareToTimeline() {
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
		if (qqHelper == null) {
			qqHelper = new QqLoginHelper(mApplication, this);
		}
		qqHelper.shareToQQ(shareTitleFriend, shareAvatarUrl, shareUrlFriend, shareListener);
	}

	@Override
	public void shareQzone() {
		if (qqHelper == null) {
			qqHelper = new QqLoginHelper(mApplication, this);
		}
		ArrayList<String> images = new ArrayList<String>();
		images.add(shareAvatarUrl);
		qqHelper.shareToQzone(shareTitleFriend, images, shareUrlFriend, qzoneShareListener);
	}

	/**
	 * A share asked for by a red packet (1001 the packet's share button, 1003 分享领红包) or by the
	 * share dialog's moments (1002): the room goes to WeChat as LivePublishActivity sends it; the
	 * result comes back in onActivityResult (request 57).
	 */
	@Override
	public void onRedPacketResult(int type) {
		redPacketResult = type;
		BaseApplication.mWXErrCode = "error";
		Intent intent = new Intent(this, WXEntryActivity.class);
		intent.putExtra("issharelive", true);
		intent.putExtra("type", 1);
		intent.putExtra("url", shareUrlFriend);
		intent.putExtra("title", shareTitleFriend);
		intent.putExtra("avatar", shareAvatarUrl);
		startActivityForResult(intent, 57);
	}

	/**
	 * QQ's answers go to the share listeners; a WeChat share that succeeded is told to the server
	 * (user/share_live, with its reward) and to the room's chat, and then claims the red packet the
	 * share was for (onTimeoutHook).
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10103) {
			Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
		} else if (requestCode == 10104) {
			Tencent.onActivityResultData(requestCode, resultCode, data, qzoneShareListener);
		}
		if (requestCode != 57 || TextUtils.isEmpty(BaseApplication.mWXErrCode)) {
			return;
		}
		if (!"success".equals(BaseApplication.mWXErrCode)) {
			showCustomToast("分享失败");
			return;
		}
		showCustomToast("分享成功");
		sendEnterRoomMessage();
		RetrofitNetwork.retrofitAPI.create(API.UserApi.class).shareLive(getLiveUid(), neteaseTid)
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
					public void onNext(BaseSelfModule module) {
						if (isCorrectRet(module)) {
							UserInfo u = module.getSelf();
							if ((int) u.getReward().getGold() > 0) {
								showRewordToast((int) u.getReward().getGold());
							}
							mApplication.mUserInfo = u;
							actionCode = redPacketResult;
							redPacketResult = 0;
							onTimeoutHook();
						}
					}
				});
	}

	// ---------------------------------------------------------------- taps

	@Override
	public void onClick(View v) {
		// Send is tapped while the keyboard is open; other taps then only close the keyboard.
		if (v.getId() != R.id.bt_send && interceptClick(true)) {
			return;
		}
		switch (v.getId()) {
		case R.id.fl_video:
			// a tap on the video likes the room: a heart here, a like (type 11) to the room
			favorLayout.addFavor();
			sendPraise(1);
			break;
		case R.id.iv_exit:
		case R.id.iv_load_exit:
			exitRoom();
			break;
		case R.id.civ_main:
			requestUserInfo(liveUid, isManager);
			break;
		case R.id.iv_live_like:
			followAnchor();
			break;
		case R.id.iv_gift:
			showGoldDialog();
			break;
		case R.id.iv_share:
			showShareDialog("");
			break;
		case R.id.iv_chat:
			hideChatInput();
			bottomChatLayout.setVisibility(View.VISIBLE);
			showInputMethod();
			break;
		case R.id.iv_report:
			LiveReportDialog report = new LiveReportDialog(this, mApplication);
			report.showAtLocation(keyboardLayout, Gravity.CENTER, 0, 0);
			break;
		case R.id.iv_link_mic:
			applyForLinkMic();
			break;
		case R.id.bt_send:
			onSendStart();
			break;
		default:
			break;
		}
	}
}
