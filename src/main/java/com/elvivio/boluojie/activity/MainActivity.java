/*
 * Runs the app's main screen: a bottom bar of radio buttons switches among four lazily created
 * home fragments that share one container. Once per process it also runs startup requests through
 * Retrofit and RxJava: version check, location upload, preload, login check, word-list and asset
 * downloads. The tab index mTag (1 message, 2 live, 3 friend, 4 my) is shared by selectTabByTag,
 * switchView, switchFragment and cancelNotifications. Chat data arrives through the connection
 * helper's listeners, a broadcast receiver and @Subscribe handlers on the DefaultStatusHolder bus,
 * and each path ends in updateMessageFragment or the badge methods, which read unread counts from
 * AppSqlite. Notification and link intents are copied into the application fields mMsgId and
 * mNotificationId, which consumeNotificationIntent acts on once and then clears.
 */
package com.elvivio.boluojie.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.DbException;
import com.microquation.linkedme.android.LinkedME;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.ProductDetail;
import com.qiyukf.unicorn.api.Unicorn;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.BaseFragment;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.FlagHolder;
import com.elvivio.boluojie.event.GroupHolder;
import com.elvivio.boluojie.event.GroupInfoHolder;
import com.elvivio.boluojie.event.LogoutEvent;
import com.elvivio.boluojie.event.NoticeHolder;
import com.elvivio.boluojie.event.OptionalNoticeHolder;
import com.elvivio.boluojie.event.ReadonlyValueHolder;
import com.elvivio.boluojie.event.RefreshFriendEvent;
import com.elvivio.boluojie.activity.message.ChatActivity;
import com.elvivio.boluojie.activity.message.ChatGroupActivity;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.AppSqlite;
import com.elvivio.boluojie.util.AssetConfig;
import com.elvivio.boluojie.util.CacheDirs;
import com.elvivio.boluojie.util.MessageTypes2;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.common.FileUtils2;
import com.elvivio.boluojie.common.MessageParser;
import com.elvivio.boluojie.entity.MessageListInfo;
import com.elvivio.boluojie.entity.NewNotice;
import com.elvivio.boluojie.entity.NotifyInfo;
import com.elvivio.boluojie.entity.db.TbMessage;
import com.elvivio.boluojie.entity.db.TbNotify;
import com.elvivio.boluojie.fragment.HomeFriendFragment;
import com.elvivio.boluojie.fragment.HomeLiveFragment;
import com.elvivio.boluojie.fragment.HomeMessageFragment;
import com.elvivio.boluojie.fragment.HomeMyFragment;
import com.elvivio.boluojie.msg.ConnectionHelper;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.AssetModule;
import com.elvivio.boluojie.network.retrofitmodule.BadWordModule;
import com.elvivio.boluojie.network.retrofitmodule.BaseSelfModule;
import com.elvivio.boluojie.network.retrofitmodule.EditUserLatLngModule;
import com.elvivio.boluojie.network.retrofitmodule.LiveCheckAddModule;
import com.elvivio.boluojie.network.retrofitmodule.PreloadModule;
import com.elvivio.boluojie.network.retrofitmodule.VersionModule;
import com.elvivio.boluojie.service.DownloadService;
import com.elvivio.boluojie.utils.AppInfoUtil;
import com.elvivio.boluojie.utils.BadWordUtils;
import com.elvivio.boluojie.utils.ChannelUtil;
import com.elvivio.boluojie.utils.FileUtils;
import com.elvivio.boluojie.utils.GuideUtils;
import com.elvivio.boluojie.utils.LivePlayerLauncher;
import com.elvivio.boluojie.utils.StringUtils;
import com.elvivio.boluojie.utils.ThemeImageUtils;
import com.elvivio.boluojie.widget.CustomAlertDialog;
import com.elvivio.boluojie.widget.FollowPopupWindow;
import com.elvivio.boluojie.widget.FreeGoldPopupWindow;
import com.elvivio.boluojie.xml.XmlParser;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves as the click listener for the publish button and as the checked-change listener for the
 * bottom radio group, so tab changes and the publish action both enter through this class.
 */
public class MainActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener, Serializable {

	private static final long serialVersionUID = -3379395065244332765L;

	private int OLD_CERTIFICATION = 1001;

	public static final String TAG = MainActivity.class.getName();
	private final int F_DEL_USER = 1004;

	private RadioGroup mRgMenu;
	private RadioButton mRbButtonMessage;
	private RadioButton mRbButtonLive;
	private RadioButton mRbButtonUser;
	private RadioButton mRbButtonMy;

	/**
	 * Current tab index: 0 publish, 1 message, 2 live, 3 friend, 4 my. It indexes mTitle directly
	 * and mTags as mTag - 1, so tab 1 uses the fragment tag "message".
	 */
	public int mTag = 2;

	/**
	 * Time of the last accepted back press, used by onKeyDown to require a second press within
	 * 2000 ms.
	 */
	private long mExitTime = 0;
	
	/**
	 * Analytics labels indexed by mTag; index 0 belongs to the publish button, which has no
	 * fragment.
	 */
	private String[] mTitle = new String[]{"发起直播", "消息", "直播", "朋友", "我的"};
	private boolean mCheckChanged = false;
	/**
	 * Message code that makes mHandler reload the message list and both badge groups.
	 */
	private final int HANDLER_SOCKET = 1;

	private View mBottomView;

	private ImageButton mCameraButton;

	public void setTag(int tag){
		mTag = tag;
	}
	private FragmentManager mManager;
	/**
	 * Fragment currently visible in R.id.fl_main; switchFragment compares the target with it so
	 * that re-selecting the same tab commits no transaction.
	 */
	private BaseFragment mCurrentFragment;
	private BaseFragment mMessageFragment;
	private BaseFragment mLiveFragment;
	private BaseFragment mFriendFragment;
	private BaseFragment mMyFragment;
	/**
	 * Fragment-manager tags in tab order (index = mTag - 1); switchFragment adds fragments under
	 * them and restoreFragments finds fragments by them after recreation, so both rely on this
	 * order.
	 */
	private String[] mTags = new String[]{"message", "live", "friend", "my"};
	private FragmentTransaction mTransaction;
	private View mMessageDot;
	protected final int F_CHECK_LIVE_ADD = 5001;

	private TextView mMessageCount;
	private TextView mUserCount;
	private View mUserDot;
	/**
	 * Time of the last accepted publish tap; onClick ignores taps that come within 1500 ms of it.
	 */
	private long mOldTimeMullis = 0;

	/**
	 * Share flag from the latest live-add check; kept so that when the authentication screen
	 * returns (request 112) the publish screen opens with the same flag.
	 */
	private boolean mIsShare = false;

	private FollowPopupWindow mFollowPopupWindow;

	/* Handler */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Runs on the main thread; only HANDLER_SOCKET is handled, and it reloads the message
			// fragment and the badges, while other codes are ignored.
			switch(msg.what)
			{
				case HANDLER_SOCKET:
					updateMessageFragment(null);
					refreshMessages();
					break;
			}
		}
	};

	// 异步请求相关
	/* 登录请求句柄 */
	private AbortableFuture<LoginInfo> loginRequest;

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		AppLogger.logInfo("MainActivity onDestroy");
		// Stops bus delivery to this activity; it pairs with the register call at the end of
		// onCreate.
		DefaultStatusHolder.getDefaultStatus().unregister(this);

		// Undoes the chat-room and observer registration done in initConnection; the null guards
		// match the ones there.
		if (mApplication != null && mApplication.connectionHelper != null) {
			mApplication.connectionHelper.unregisterChatRoom();

			mApplication.connectionHelper.unregisterNimObservers();
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Replacing the stored intent lets later getIntent() reads in switchView and
		// consumeNotificationIntent see this intent's extras instead of the launch intent's.
		setIntent(intent);
		if (intent != null)
		{
			// Copies the notification extras into the application fields that
			// consumeNotificationIntent dispatches on and then resets; "type" defaults to 0, which
			// matches no case there.
			mApplication.mMsgId = intent.getStringExtra("msg_id");
			mApplication.mNotificationId = intent.getIntExtra("type", 0);
			consumeNotificationIntent();
			handleLiveLink(intent);
		}
	}

	/***
	 * 处理链接跳转直播间
	 *
	 * @param intent
	 */
	private void handleLiveLink(Intent intent) {
		// Tries two sources in order: query parameters of the intent's data URI, then plain string
		// extras. For example, a URI with liveId=42 launches the player for room 42 and skips the
		// extras path.
		boolean isLinkHandled = false;
		Uri uri = intent.getData();
		if (uri != null) {
			try {
				// Integer.parseInt throws on a missing or non-numeric liveId, which lands in the
				// empty catch and leaves isLinkHandled false, so the extras path runs next.
				int liveId = Integer.parseInt(uri.getQueryParameter("liveId"));
				String avatar = uri.getQueryParameter("avatar");
				String rtmp = uri.getQueryParameter("rtmp");
				AppLogger.logInfo("LM_LINKPROPERTIES 111 liveid = " + liveId + ", avatar = " + avatar + ", rtmp = " + rtmp);
				LivePlayerLauncher.startLivePlayerWithAvatar(this, liveId, rtmp, avatar, mApplication.mPreload.isRtmp_host());
				isLinkHandled = true;
			} catch (Exception e) {
				// ignore
			}
		}
		// Extras path for launches that carry liveId, avatar and rtmp as strings; an intent with
		// neither source throws here and only logs the message.
		if (!isLinkHandled) {
			try {
				int liveId = Integer.parseInt(intent.getStringExtra("liveId"));
				String avatar = intent.getStringExtra("avatar");
				String rtmp = intent.getStringExtra("rtmp");
				AppLogger.logInfo("LM_LINKPROPERTIES 222 liveid = " + liveId + ", avatar = " + avatar + ", rtmp = " + rtmp);
				LivePlayerLauncher.startLivePlayerWithAvatar(this, liveId, rtmp, avatar, mApplication.mPreload.isRtmp_host());
			} catch (Exception e) {
				AppLogger.logInfo("LM_LINKPROPERTIES " + e.getMessage());
			}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The order below matters: views are looked up before listeners and theme drawables use
		// them, restoreFragments sets mManager before init reaches switchView and switchFragment,
		// and the bus registration comes after the first tab is in place.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MobclickAgent.onEvent(this, "主框架");
		LinkedME.getInstance().setImmediate(true);

		initViews();
		initEvents();

		initConnection();
		applyThemeDrawables();
		restoreFragments(savedInstanceState);
		init();
		DefaultStatusHolder.getDefaultStatus().register(this);
		// Closes any open live player screen when the main screen is created.
		mApplication.destroyActivity("LivePlayerActivity");
		// Fills the message and friend badges from the local database before any network result
		// arrives.
		refreshBadges();

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause()
	{
		AppLogger.logInfo("MainActivity.onPause");
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop()
	{
		AppLogger.logInfo("MainActivity.onStop");
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle arg0) {
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void initViews() {

		mRgMenu = (RadioGroup) findViewById(R.id.rg_menu);
		mBottomView = findViewById(R.id.fl_bottom);
		mCameraButton = (ImageButton) findViewById(R.id.rb_button_publish);

		mRbButtonMessage = (RadioButton) findViewById(R.id.rb_button_message);
		mRbButtonLive = (RadioButton) findViewById(R.id.rb_button_live);
		mRbButtonUser = (RadioButton) findViewById(R.id.rb_button_user);
		mRbButtonMy = (RadioButton) findViewById(R.id.rb_button_my);

		mUserDot = findViewById(R.id.tv_user_dot);
		mMessageDot = findViewById(R.id.tv_message_dot);
		mUserCount = (TextView) findViewById(R.id.tv_user_count);
		mMessageCount = (TextView) findViewById(R.id.tv_message_count);

		// Runs right after the lookups because it restyles the button references just assigned.
		applyThemeIcons();
	}

	// 应用已下载的主题图标
	private void applyThemeIcons()
	{
		// Themed icons apply only when a positive theme version is stored and its unpacked
		// directory has files. For example, theme_version 3 needs files under getAssetDir("THEME")
		// + "3"; otherwise the layout's own drawables stay.
		int mCurrentThemeId = Prefs.getInt("theme_version", 0);
		if (0 < mCurrentThemeId
				&& FileUtils2.hasFiles(CacheDirs.getAssetDir("THEME")+mCurrentThemeId))
		{
			ThemeImageUtils.setThemeRadioDrawable(mRbButtonLive, mCurrentThemeId,"tag_ic_live");
			ThemeImageUtils.setThemeRadioDrawable(mRbButtonUser, mCurrentThemeId,"tag_ic_circle");
			ThemeImageUtils.setThemeRadioDrawable(mRbButtonMessage,mCurrentThemeId,"tag_ic_message");
			ThemeImageUtils.setThemeRadioDrawable(mRbButtonMy, mCurrentThemeId,"tag_ic_my");

			ThemeImageUtils.loadThemeImage(mCameraButton, mCurrentThemeId, "tag_ic_publish");

			ThemeImageUtils.setThemeBackground(mRgMenu, mCurrentThemeId, "tag_back_bottom");
		}
	}

	@Override
	protected void initEvents()
	{
		// Tab switching goes through onCheckedChanged; among the click listeners, only the publish
		// button's id has a case in onClick.
		mRgMenu.setOnCheckedChangeListener(this);
		mCameraButton.setOnClickListener(this);
		mRbButtonMessage.setOnClickListener(this);
		mRbButtonLive.setOnClickListener(this);


	}

	/**
	 * True only when tag is the current tab and that tab's fragment exists and reports a non-null
	 * app context; any other tag value gives false.
	 */
	private boolean hasFragmentData(int tag) {
		boolean hasData = false;
		switch (tag) {
			case 1:
				hasData = mTag == 1 && mMessageFragment != null && ((HomeMessageFragment)mMessageFragment).getAppContext() != null;
				break;
			case 2:
				hasData = mTag == 2 && mLiveFragment != null && ((HomeLiveFragment)mLiveFragment).getAppContext() != null;
				break;
			case 3:
				hasData = mTag == 3 && mFriendFragment != null && ((HomeFriendFragment)mFriendFragment).getAppContext() != null;
				break;
			case 4:
				hasData = mTag == 4 && mMyFragment != null && ((HomeMyFragment)mMyFragment).getAppContext() != null;
				break;
		}
		return hasData;
	}

	private void setTagFromNotification(int notificationId)
	{
		// Maps a notification id to the tab that lists it: 90000, 90001 and 90003 select the
		// message tab and 90002 the friend tab. Any other id, including 0, keeps the tag read from
		// the intent. cancelNotifications uses the same id groups.
		if(90000 == notificationId
				|| 90001 == notificationId
				|| 90003 == notificationId)
		{
			mTag = 1;
		}
		else if(90002 == notificationId)
		{
			mTag = 3;
		}
	}

	private void applyThemeDrawables() {
		// Only preload theme 1 swaps the tab icons. setBounds is required because
		// setCompoundDrawables, unlike the intrinsic-bounds variant, draws each drawable with its
		// own bounds, which would otherwise be empty.
		if (mApplication.mPreload.getTheme() == 1) {
			int[] ids = {R.drawable.ic_main_radiobutton_theme_1, R.drawable.ic_main_radiobutton_theme_2, R.drawable.ic_main_radiobutton_theme_3, R.drawable.ic_main_radiobutton_theme_4, R.drawable.ic_main_radiobutton_theme_5};
			Drawable[] drawables = new Drawable[ids.length];
			for (int i = 0; i < ids.length; i++) {
				drawables[i] = getResources().getDrawable(ids[i]);
				drawables[i].setBounds(0, 0, drawables[i].getMinimumWidth(), drawables[i].getMinimumHeight());
			}
			mRbButtonMessage.setCompoundDrawables(null, drawables[1], null, null);
			mRbButtonLive.setCompoundDrawables(null, drawables[2], null, null);
			mRbButtonUser.setCompoundDrawables(null, drawables[3], null, null);
			mRbButtonMy.setCompoundDrawables(null, drawables[4], null, null);
			// Records on the shared application object that the bottom bar was restyled.
			mApplication.mMainUiChanged = true;
		}
	}

	@Override
	protected void init()
	{
		AppLogger.logInfo("mApplication.mNotificationId = " + mApplication.mNotificationId);
		// The "tag" extra defaults to 2, so a plain launch opens the live tab.
		mTag = getIntent().getIntExtra("tag", 2);
		AppLogger.logInfo("mTag = " + mTag);
		// A notification id stored on the application overrides the intent's tag, so a chat
		// notification opens the message tab.
		setTagFromNotification(mApplication.mNotificationId);
		// Checking a button can fire onCheckedChanged, which already calls switchView; the
		// explicit switchView below covers the case where the button was already checked, and
		// switchFragment commits nothing the second time because the target is already current.
		selectTabByTag();

		CrashReport.setUserId(this, "" + Prefs.getInt("user_uid", 0));

		// Out-of-range tags fall back to the live tab, 2, after the radio button has already been
		// chosen above.
		if(mTag >= mRgMenu.getChildCount() || mTag < 0)
		{
			mTag = 2;
		}
		AppLogger.logInfo("tag:" + mTag);

		switchView();

		// The application-level flag limits the version check and the location upload to once per
		// process, so recreating this activity does not repeat them.
		if(!mApplication.mIsCheckVer)
		{
			mApplication.mIsCheckVer = true;
			RetrofitNetwork.retrofitAPI.create(API.VersionApi.class)
					.checkVersion("android", "" + ChannelUtil.getChannel(this, "1"))
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<VersionModule>() {
						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable throwable) {

						}

						@Override
						public void onNext(VersionModule versionModule) {
							// dealCheckVersion runs only when the response passes isCorrectRet and
							// its ret is 0; network errors are dropped without notice.
							if(isCorrectRet(versionModule))
							{
								if(versionModule.getRet() == 0)
								{
									dealCheckVersion(versionModule);
								}
							}
						}
					});

			RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
					.editUserLatlng(""+mApplication.mUserInfo.getUid(), ""+mApplication.mLat, ""+mApplication.mLng, mApplication.mCity, mApplication.mProvince)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<EditUserLatLngModule>() {
						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable throwable) {

						}

						@Override
						public void onNext(EditUserLatLngModule editUserLatLngModule) {
							// The server's city and province replace the in-memory values; only
							// non-empty ones are written to preferences, so an empty reply keeps
							// the last saved value there.
							mApplication.mCity = editUserLatLngModule.getCity();
							mApplication.mProvince = editUserLatLngModule.getProvince();

							if (!TextUtils.isEmpty(mApplication.mProvince)) {
								Prefs.putString("user_province", mApplication.mProvince);
							}
							if (!TextUtils.isEmpty(mApplication.mCity)) {
								Prefs.putString("user_city", mApplication.mCity);
							}
						}
					});
		}

		//query preload
		requestStartupData();
	}

	private void requestStartupData()
	{
		// Without a preload result, the preload is fetched first and the asset preload starts only
		// after dealPreload has stored it; with a result already present, the asset preload starts
		// at once.
		if(!mApplication.mIsPreload)
		{
			RetrofitNetwork.retrofitAPI.create(API.PreloadApi.class)
					.getPreload(ChannelUtil.getChannel(this, "1"))
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<PreloadModule>() {
						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable throwable) {
							// A failed preload request is shown to the user as a long toast of the
							// exception message.
							Toast.makeText(MainActivity.this, throwable.getMessage(), Toast.LENGTH_LONG).show();
						}

						@Override
						public void onNext(PreloadModule preloadModule) {
							if(isCorrectRet(preloadModule))
							{
								dealPreload(preloadModule);
								// FileUtils.preloadAssets runs on a new thread so its file work
								// stays off the main thread; the subscriber receives completion
								// only, and errors are dropped.
								Observable.create(new Observable.OnSubscribe<Void>() {
									@Override
									public void call(Subscriber<? super Void> subscriber) {
										if(!subscriber.isUnsubscribed())
										{
											FileUtils.preloadAssets(mApplication);
											subscriber.onCompleted();
										}
									}
								})
										.subscribeOn(Schedulers.newThread())
										.subscribe(new Subscriber<Void>() {
											@Override
											public void onCompleted() {

											}

											@Override
											public void onError(Throwable throwable) {

											}

											@Override
											public void onNext(Void aVoid) {

											}
										});
							}
						}
					});

		}
		else
		{
			Observable.create(new Observable.OnSubscribe<Void>() {
				@Override
				public void call(Subscriber<? super Void> subscriber) {
					if(!subscriber.isUnsubscribed())
					{
						FileUtils.preloadAssets(mApplication);
						subscriber.onCompleted();
					}
				}
			})
					.subscribeOn(Schedulers.newThread())
					.subscribe(new Subscriber<Void>() {
						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable throwable) {

						}

						@Override
						public void onNext(Void aVoid) {

						}
					});
		}

		//check login
		if(!mApplication.mIsLogin)
		{
			RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
					.checkLogin(""+mApplication.mUserInfo.getUid(),
							""+mApplication.mLat,
							""+mApplication.mLng,
							""+getClientId(),
							AppInfoUtil.getDeviceId(mApplication),
							AppInfoUtil.getDeviceModel(),
							AppInfoUtil.getSystemVersion(),
							AppInfoUtil.getNetworkType(mApplication))
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(new Subscriber<BaseSelfModule>() {
								@Override
								public void onCompleted() {

								}

								@Override
								public void onError(Throwable throwable) {

								}

								@Override
								public void onNext(BaseSelfModule baseSelfModule) {
									if (isCorrectRet(baseSelfModule)) {
										dealLogin(baseSelfModule);
										updateMessageFragment(null);
										refreshMessages();
										// The free-gold popup is posted 1000 ms later on the
										// content view, and isFinishing is checked at that moment
										// because the activity may have closed during the delay.
										if (mApplication.mUserInfo.getReward().getFree_gold() > 0) {
											final View v = getWindow().getDecorView().findViewById(android.R.id.content);
											v.postDelayed(new Runnable() {
												@Override
												public void run() {
													if (!isFinishing()) {
														FreeGoldPopupWindow popupWindow = new FreeGoldPopupWindow(MainActivity.this);
														popupWindow.setMessage(mApplication.mUserInfo.getReward().getFree_gold_text());
														popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
													}
												}
											}, 1000);
										}
									}
								}
							});
		}
		else
		{
			updateMessageFragment(null);
			refreshMessages();
			if (mApplication.mUserInfo.getReward().getFree_gold() > 0) {
				final View v = getWindow().getDecorView().findViewById(android.R.id.content);
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing()) {
							FreeGoldPopupWindow popupWindow = new FreeGoldPopupWindow(MainActivity.this);
							popupWindow.setMessage(mApplication.mUserInfo.getReward().getFree_gold_text());
							popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
						}
					}
				}, 1000);
			}
		}

		//query if need to download bad_word file when startup
		int currentBadwordVer = Prefs.getInt("badword_version", 0);
		// The comparison below reads mApplication.mPreload as it stands when this method runs, not
		// the preload response requested above, which arrives asynchronously.
		AppLogger.logInfo("currentBadwordVer=" + currentBadwordVer);
		AppLogger.logInfo("badword_ver=" + mApplication.mPreload.getBadword_ver());
		// Downloads only when the server version is newer. For example, stored 0 and preload 5
		// request getBadword("0"). Version 5 is stored only if saveBadWords reports success, so a
		// failed save asks again on the next start.
		if (mApplication.mPreload.getBadword_ver() > currentBadwordVer) {
			RetrofitNetwork.retrofitAPI.create(API.BadWordApi.class)
					.getBadword(""+currentBadwordVer)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<BadWordModule>() {
						@Override
						public void onError(Throwable throwable) {

						}

						@Override
						public void onCompleted() {

						}

						@Override
						public void onNext(BadWordModule badWordModule) {
							if(isCorrectRet(badWordModule))
							{
								if (BadWordUtils.saveBadWords(badWordModule.getList())) {
									//下载成功
									Prefs.putInt("badword_version", mApplication.mPreload.getBadword_ver());
								}
							}
						}
					});
		}

		//Preload asset
		RetrofitNetwork.retrofitAPI.create(API.AssetApi.class)
				.getAsset()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<AssetModule>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable throwable) {

					}

					@Override
					public void onNext(AssetModule assetModule) {
						AppLogger.logInfo("assetStart");
						if(assetModule != null && assetModule.getList()!=null) {

							// The bundled ASSET_JSON list gives each asset's default version,
							// matched on related_id and type; when no entry matches, the default
							// is 0.
							List<AssetModule.AssetBean> assets = assetModule.getList();
							List<AssetModule.AssetBean> localAssets = gson.fromJson(AssetConfig.ASSET_JSON, new TypeToken<List<AssetModule.AssetBean>>(){}.getType());
							for (AssetModule.AssetBean asset : assets) {
								int currentVer = 0;
								for (AssetModule.AssetBean localAsset : localAssets) {
									if (localAsset.getRelated_id() == asset.getRelated_id() && localAsset.getType().equals(asset.getType())) {
										currentVer = localAsset.getVer();
										break;
									}
								}
								if(!asset.getSubtype().equals("STICKER"))
								{
									// Non-sticker assets download when the stored version (bundled
									// default if none) is below the server's, or when the unpacked
									// directory has no files. For example, bundled 1, no stored
									// value and server 2 gives 1 < 2, so it downloads and stores
									// 2.
									if (Prefs.getInt("assert_version" + asset.getType()+asset.getRelated_id(), currentVer) < asset.getVer() || !FileUtils2.hasFiles(CacheDirs.getAssetDir(asset.getType()) + asset.getRelated_id())) {
										AppLogger.logInfo("download:" + currentVer);
										// The new version is stored before the download starts, so
										// on the next start only a missing directory or zip
										// triggers the download again.
										Prefs.putInt("assert_version" + asset.getType()+asset.getRelated_id(), asset.getVer());
										//新下载
										downloadAsset(asset);
										AppLogger.logInfo("checkTheme download:" + asset.getType() + asset.getRelated_id());
									}
								}
								else
								{
									// Stickers are checked by their zip in the app's file path
									// rather than by an unpacked directory.
									if (Prefs.getInt("assert_version" + asset.getType()+asset.getRelated_id(), currentVer) < asset.getVer() || !FileUtils2.fileExists(FileUtils.getFilePath(MainActivity.this, asset.getRelated_id() + ".zip"))) {
										AppLogger.logInfo("download:" + currentVer);
										Prefs.putInt("assert_version" + asset.getType()+asset.getRelated_id(), asset.getVer());
										//新下载
										downloadAsset(asset);
										AppLogger.logInfo("checkTheme download:" + asset.getType() + asset.getRelated_id());
									}
								}
							}
						}
					}
				});

		//clear record cache file
		if (FileUtils2.fileExists(CacheDirs.getRecordDir()))
		{
			// Recorded files from the previous session are deleted on each start when the
			// directory exists.
			FileUtils2.clearDirectory(CacheDirs.getRecordDir());
		}
	}

	private void downloadAsset(AssetModule.AssetBean asset) {
		// Non-sticker assets get a fresh layout: the old unpacked directory is cleared, the old
		// zip is deleted, the directory is recreated, and the new zip goes next to it as
		// related_id.zip.
		String target = null;
		if(!asset.getSubtype().equals("STICKER"))
		{
			String dir = CacheDirs.getAssetDir(asset.getType());
			//清空然后再次下载
			if (FileUtils2.fileExists(dir + asset.getRelated_id())) {
				FileUtils2.clearDirectory(dir + asset.getRelated_id());
			}
			//删除zip
			FileUtils2.deleteFile(dir + asset.getRelated_id() + ".zip");
			FileUtils2.ensureDir(dir + asset.getRelated_id());
			target = dir + asset.getRelated_id() + ".zip";
		}
		else
		{
			// Stickers are stored as a zip under the app's file path and no directory is prepared.
			target = FileUtils.getFilePath(this, asset.getRelated_id() + ".zip");
		}
		// DownloadService starts only when the asset has a non-blank URL; the extras give it the
		// kind "asset", the id, URL, subtype and target path.
		if (!StringUtils.isBlank(asset.getPath())) {
			Intent intent = new Intent(this, DownloadService.class);
			intent.putExtra("type", "asset");
			intent.putExtra("assetid", ""+asset.getRelated_id());
			intent.putExtra("url", asset.getPath());
			intent.putExtra("subtype",asset.getSubtype());
			intent.putExtra("target", target);
			startService(intent);
		}
	}


	private void selectTabByTag()
	{
		// Only tags 1–4 check a button; 0 or other values leave the bar unchanged.
		switch(mTag) {
			case 1:
				mRbButtonMessage.setChecked(true);
				break;
			case 2:
				mRbButtonLive.setChecked(true);
				break;
			case 3:
				mRbButtonUser.setChecked(true);
				break;
			case 4:
				mRbButtonMy.setChecked(true);
				break;
		}
	}

	// 会话接收
	public void onDataRecv(final NewNotice newNotice) {
		// Callers such as the connection helper may deliver on other threads, so the work is moved
		// to the UI thread. A null notice is ignored, type 7 reloads both lists and badges, and
		// other types go to the message fragment.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(newNotice != null) {
					AppLogger.logInfo("newNotice.getMsgType() = " + newNotice.getMsgType());
					if (newNotice.getMsgType() == 7) {
						refreshMessages();
					} else {

						updateMessageFragment(newNotice);
					}
				}
			}
		});
	}

	private void initConnection() {

		// 获取全局的application对象
		if (mApplication == null) {
			mApplication = (BaseApplication) getApplication();
		}

		if (mApplication != null && mApplication.connectionHelper != null) {
			// Runs from onCreate and again on each onActivityResult, so both registrations and
			// both listener setters repeat each time.
			mApplication.connectionHelper.registerChatRoom();

			mApplication.connectionHelper.registerNimObservers();

			// 登出事件
			mApplication.connectionHelper.setLogoutListener(new ConnectionHelper.LogoutListener() {
				@Override
				public void onLogout(String message) {
					logout();
					mApplication.destroyActivity("LivePlayerActivity");
					Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
					intent.putExtra("from_activity", 8);
					startActivity(intent);
					finish();
				}
			});

			// Chat summaries go through onDataRecv so they reach the UI thread.
			mApplication.connectionHelper.setSummaryListener(new ConnectionHelper.SummaryListener() {
				@Override
				public void onSummary(NewNotice newNotice) {
					onDataRecv(newNotice);
				}
			});
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		mCheckChanged = true;
		// An unknown checked id leaves mTag as it was, so the previous tab is shown again.
		switch (checkedId) {
			case R.id.rb_button_live:
				mTag = 2;
				break;
			case R.id.rb_button_user:
				mTag = 3;
				break;
			case R.id.rb_button_publish:
				mTag = 0;
				break;
			case R.id.rb_button_message:
				mTag = 1;
				break;
			case R.id.rb_button_my:
				mTag = 4;
				break;
			default:
				break;
		}
		// mTag indexes mTitle for the analytics label, which is checked against the array length
		// before the view switch.
		if (mTag >= 0)
		{
			if (mTag < mTitle.length) {
				MobclickAgent.onEvent(this, "home_tab", mTitle[mTag]);
			}
			switchView();
		}

	}

	private void switchFragment(BaseFragment from, BaseFragment to) {
		try {
			// The first call replaces the container with the current tab's fragment and ignores
			// both arguments; that fragment is placed without a tag. Later calls hide the old
			// fragment and add or show the new one. commitAllowingStateLoss keeps commits made
			// after state saving from throwing, and any exception is swallowed.
			if (mCurrentFragment == null) {
				mCurrentFragment = getFragmentForTag();
				mTransaction = mManager.beginTransaction();
				mTransaction.replace(R.id.fl_main, mCurrentFragment);
				mTransaction.commitAllowingStateLoss();
			} else {
				if (mCurrentFragment != to) {
					mCurrentFragment = to;
					mTransaction = mManager.beginTransaction();
					if (from != null) {
						mTransaction.hide(from);
					}
					if (to != null) {
						if (!to.isAdded()) {
							// A first visit adds the fragment under mTags[mTag - 1]; for example,
							// moving from live to message for the first time hides live and adds
							// the new fragment as "message".
							mTransaction.add(R.id.fl_main, to, mTags[mTag - 1]).commitAllowingStateLoss();
						} else {
							mTransaction.show(to).commitAllowingStateLoss();
						}
					}
				}
			}
		} catch (Exception e) {}
	}

	private BaseFragment getFragmentForTag() {
		BaseFragment cmpFragment = null;
		// Returns the cached fragment for mTag, or null for tag 0, any out-of-range tag, or a tab
		// whose fragment has not been created yet.
		switch (mTag) {
			case 1:
				cmpFragment = mMessageFragment;
				break;
			case 2:
				cmpFragment = mLiveFragment;
				break;
			case 3:
				cmpFragment = mFriendFragment;
				break;
			case 4:
				cmpFragment = mMyFragment;
				break;
		}
		return cmpFragment;
	}

	public void switchView()
	{
		// Notifications for the new tab are cancelled first, then the tab's fragment is created
		// lazily on its first visit.
		cancelNotifications();
		switch (mTag) {
			case 1:
				if (mMessageFragment == null) {
					mMessageFragment = new HomeMessageFragment();
				}
				break;
			case 2:
				if (mLiveFragment == null) {
					mLiveFragment = new HomeLiveFragment();
				}
				break;
			case 3:
				if (mFriendFragment == null) {
					mFriendFragment = new HomeFriendFragment();
				}
				break;
			case 4:
				// The "my" tab shows a one-time guide layout keyed by "first_navigate_my" and
				// loads the user's avatar into it with Glide when user info exists.
				GuideUtils.showGuide(this, R.id.root, R.layout.navigate_my_layout, "first_navigate_my", new GuideUtils.OnGuideListener() {
					@Override
					public void onGuideShow(View parentView) {
						if (mApplication.mUserInfo != null) {
							ImageView avatar = (ImageView) parentView.findViewById(R.id.iv_avatar);
							Glide.with(MainActivity.this).load(mApplication.mUserInfo.getAvatar()).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(avatar);
						}
					}
				});
				if (mMyFragment == null) {
					mMyFragment = new HomeMyFragment();
				}
				break;
		}
		switchFragment(mCurrentFragment, getFragmentForTag());
		//通知栏跳转的控制
		if (getIntent() != null) {
			mApplication.mMsgId = getIntent().getStringExtra("msg_id");
			mApplication.mNotificationId = getIntent().getIntExtra("type", 0);
			consumeNotificationIntent();
		}
	}

	private void placeholder(){
		
	}

	private void restoreFragments(Bundle savedInstanceState){
		// mManager is set whether or not there is saved state, because switchFragment needs it on
		// a fresh start too.
		mManager = getSupportFragmentManager();
		if (savedInstanceState != null) {
			try {
				// After recreation the fragments are found by their tags; the message fragment is
				// shown and the other three are hidden, and any failure is ignored.
				mMessageFragment = (BaseFragment) mManager.findFragmentByTag(mTags[0]);
				mLiveFragment = (BaseFragment) mManager.findFragmentByTag(mTags[1]);
				mFriendFragment = (BaseFragment) mManager.findFragmentByTag(mTags[2]);
				mMyFragment = (BaseFragment) mManager.findFragmentByTag(mTags[3]);
				FragmentTransaction transaction = mManager.beginTransaction();
				if (mMessageFragment != null) {
					transaction.show(mMessageFragment);
				}
				if (mLiveFragment != null) {
					transaction.hide(mLiveFragment);
				}
				if (mFriendFragment != null) {
					transaction.hide(mFriendFragment);
				}
				if (mMyFragment != null) {
					transaction.hide(mMyFragment);
				}
				transaction.commitAllowingStateLoss();
			} catch (Exception e) {
			}
		}
	}

	private void checkLiveAndPublish() {
		RetrofitNetwork.retrofitAPI.create(API.LiveApi.class)
				.checkAdd()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<LiveCheckAddModule>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable throwable) {

					}

					@Override
					public void onNext(LiveCheckAddModule liveCheckAddModule) {
						// Branches on ret after isCorrectRet: 0 opens the publish screen, 3 and 4
						// open verification screens, and 10 and 11 show dialogs; any other code
						// does nothing.
						if (isCorrectRet(liveCheckAddModule)) {
							mIsShare = liveCheckAddModule.isShare();
							boolean linkMic =  liveCheckAddModule.isLink_mic();
							switch (liveCheckAddModule.getRet()) {

								case 3: {
									Intent intent = new Intent(MainActivity.this, AliPayCertificationActivity.class);
									intent.putExtra("share", liveCheckAddModule.isShare());
									startActivity(intent);
									break;
								}
								case 4: {
									// The authentication result comes back as request 112, where
									// onActivityResult opens the publish screen using mIsShare
									// stored above.
									Intent intent = new Intent(MainActivity.this, AuthenticateActivity.class);
									intent.putExtra("userinfo", mApplication.mUserInfo);
									startActivityForResult(intent, 112);
									break;
								}
								case 10:
									new CustomAlertDialog(MainActivity.this)
											.centerMessage()
											.setTitle("提示")
											.setMessage("当前直播过于拥挤，请开通VIP获取直播专线\n稍后再试")
											.setNegButton("开通VIP",new View.OnClickListener(){
												@Override
												public void onClick(View v) {
													Intent intent = new Intent(MainActivity.this, VIPCenterActivity.class);
													startActivityForResult(intent, 90);
												}
											}).show();
									break;
								case 11:
									new CustomAlertDialog(MainActivity.this)
											.centerMessage()
											.setTitle("提示")
											.setMessage(liveCheckAddModule.getMsg()+"")
											.setNegButton("如何升级",new View.OnClickListener(){
												@Override
												public void onClick(View v) {
													Intent intent = new Intent(MainActivity.this, WebActivity.class);
													// The grade page URL has its _token_ placeholder
													// replaced by the stored user token; with no token
													// stored, it is replaced by an empty string.
													String url = mApplication.mPreload.getUrl_grade().replace("_token_", Prefs.getString("user_token", ""));
													AppLogger.logInfo("url:" + mApplication.mPreload.getUrl_grade());
													intent.putExtra("url", url);
													intent.putExtra("title", "等级");
													startActivityForResult(intent, 62);
												}
											}).show();
									break;
								case 0: {
									Intent intent = new Intent(MainActivity.this, LiveReadyPublishActivity.class);
									intent.putExtra("share", liveCheckAddModule.isShare());
									intent.putExtra("link_mic",linkMic);
									startActivity(intent);
									break;
								}
							}
						}
					}
				});
	}

    
    private void consumeNotificationIntent() {
    	// The extras on the current intent are blanked before dispatch, so later switchView calls
    	// that read them again find id 0 and do nothing.
    	getIntent().putExtra("msg_id", "");
		getIntent().putExtra("type", 0);
		// 90000 opens one-to-one chat, 90001 a stored notify entry, and 90003 group chat, each
		// found by the stored message id; other ids only fall through to the reset.
		switch (mApplication.mNotificationId) {
			case 90000:
				openChatForMessage(mApplication.mMsgId);
				break;
			case 90001:
				handleNotifyNotification(mApplication.mMsgId);
				break;
			case 90003:
				openGroupChatForMessage(mApplication.mMsgId);
				break;
		}

		// Resetting the application fields keeps the same notification from being handled again
		// through onNewIntent or switchView.
		mApplication.mMsgId = "";
		mApplication.mNotificationId = 0;
	}

	private void openChatForMessage(String messageId) {
		// The stored message XML is parsed as received, with flag value 0, and the chat opens as
		// request 1, whose result reloads the message fragment; an empty id, missing row or failed
		// parse opens nothing.
		if (!TextUtils.isEmpty(messageId)) {
			TbMessage tbMessage = AppSqlite.getMessageById(messageId);
			if (tbMessage != null) {
				MessageListInfo messageListInfo = MessageParser.parseMessageListWithFlag(
						XmlParser.parseString(tbMessage.getMessage(), "utf-8"),
						MessageListInfo.FLAG_TYPE.RECEIVER, 0);
				if (messageListInfo != null) {
					Intent intent = new Intent(this, ChatActivity.class);
					intent.putExtra("uid", messageListInfo.getId());
					intent.putExtra("jid", messageListInfo.getIn_jid());
					intent.putExtra("nickname", messageListInfo.getName());
					intent.putExtra("avatar", messageListInfo.getAvatar());
					intent.putExtra("icon", messageListInfo.getIcon());
					intent.putExtra("my_avatar", self.getAvatar());
					startActivityForResult(intent, 1);
				}
			}
		}
	}

	private void openGroupChatForMessage(String id)
	{
		// Same as openChatForMessage but parsed with flag value 8 and opened in ChatGroupActivity
		// as request 120, whose result is passed to the message fragment.
		if (!TextUtils.isEmpty(id)) {
			TbMessage tbGroup = AppSqlite.getMessageById(id);
			if (tbGroup != null) {
				MessageListInfo groupListInfo = MessageParser.parseMessageListWithFlag(
						XmlParser.parseString(tbGroup.getMessage(), "utf-8"),
						MessageListInfo.FLAG_TYPE.RECEIVER, 8);
				if (groupListInfo != null) {
					Intent intent = new Intent(this, ChatGroupActivity.class);
					intent.putExtra("uid", groupListInfo.getId());
					intent.putExtra("jid", groupListInfo.getIn_jid());
					intent.putExtra("nickname", groupListInfo.getName());
					intent.putExtra("avatar", groupListInfo.getAvatar());
					intent.putExtra("icon", groupListInfo.getIcon());
					intent.putExtra("my_avatar", self.getAvatar());
					startActivityForResult(intent, 120);
				}
			}
		}
	}

	private void handleNotifyNotification(String messageId) {
		try {
			TbNotify notifyRef = AppSqlite.getNotifyById(messageId);
			if (notifyRef != null) {
				NotifyInfo notifyInfo = MessageParser.parseNotify(XmlParser.parseString(notifyRef.getMessage(), "utf-8"));
				// Type "7" opens the live player for the notify's room, a notify with a URL opens
				// the web page as request 62, and any other notify clears its type and opens the
				// notice list as request 88.
				if (notifyInfo.getType().equals("7")) {
					MobclickAgent.onEvent(this, "notification_live");
					LivePlayerLauncher.startLivePlayerWithAvatar(this, notifyInfo.getMsgId(), notifyInfo.getMsgRtmp(), notifyInfo.getAvatar(), mApplication.mPreload.isRtmp_host());
				} else if (!StringUtils.isBlank(notifyInfo.getMsgUrl())){
					Intent intent = new Intent(this, WebActivity.class);
					intent.putExtra("url", notifyInfo.getMsgUrl());
					startActivityForResult(intent, 62);
				} else{
					Intent intent = new Intent(this, NoticeListActivity.class);
					intent.putExtra("notice_type", notifyInfo.getType());
					clearNotice(notifyInfo.getType());
					startActivityForResult(intent, 88);
				}
			}
		} catch(Exception e) {
			// Any failure, including a notify whose type is null, is only logged.
			AppLogger.logError("MainActivity.toNoticeActivity.e-" + e.getMessage());
		}
	}



	public void clearNotice(String type) {
		try {
			// Marks every notify of this type read and sets its unread count to 0 under "1"; on a
			// DbException nothing is posted.
			AppSqlite.markNotifyReadByType(type);

			AppSqlite.setUnreadNumByType("1", 0, type);
		} catch(DbException e) {
			AppLogger.logError("NoticeActivity.finishNotice.e-" + e.getMessage());
			return;
		}
		// onRefreshMessage receives this event and reloads the message fragment and its badge.
		DefaultStatusHolder.getDefaultStatus().post(new OptionalNoticeHolder());
	}

    private void openQuanMessage() {
		Intent intent = new Intent(this, QuanMessageActivity.class);
		// Request 87 comes back to onActivityResult, which reloads both lists and badges.
		startActivityForResult(intent, 87);
	}

    public class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        	AppLogger.logInfo("main.MsgReceiver");
        	if(intent != null) {
        		// The "new_notice" extra holds JSON for a NewNotice; Gson returns null for a
        		// missing extra, and the null check then skips the update.
        		String jsonStr = intent.getStringExtra("new_notice");
        		AppLogger.logInfo("json:" + jsonStr);
        		NewNotice newNotice = gson.fromJson(jsonStr, NewNotice.class);
        		if (newNotice != null) {
        			updateMessageFragment(newNotice);
        		}
        	}
        }

    }

	@Override
	protected void onDataRecv(JSONObject jsonObj, int tagCode) {
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		// Coming back to the screen removes the notifications listed by the visible tab.
		cancelNotifications();
	}

	private void cancelNotifications()
	{
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the same id groups that setTagFromNotification maps to the message and friend
		// tabs; the other tabs cancel nothing.
		if(1 == mTag)
		{
			notificationManager.cancel(90000);
			notificationManager.cancel(90001);
			notificationManager.cancel(90003);
		}
		else if(3 == mTag)
		{
			notificationManager.cancel(90002);
		}
	}

	@Subscribe
	public void logoutMain(LogoutEvent event)
	{
		finish();
	}

	@Subscribe
	public void onRefreshMessage(OptionalNoticeHolder event) {
		updateMessageFragment(event.getNotice());
	}

	@Subscribe
	public void onRefreshFriend(RefreshFriendEvent event)
	{
		refreshFriendBadge();
	}


	@Subscribe
	public void onHideBottom(FlagHolder event) {
		// A true flag hides the whole bottom bar and false shows it again.
		mBottomView.setVisibility(event.getFlag() ? View.GONE : View.VISIBLE);
	}

	@Subscribe
	public void onReleaseGroupEvent(GroupHolder event) {
		updateMessageFragment(null);
	}

	@Subscribe
	public void onExitGroupEvent(GroupInfoHolder event) {
		updateMessageFragment(null);
	}

	@Subscribe
	public void onDataRecvEvent(NoticeHolder event)
	{
		// Bus notices go through onDataRecv so they reach the UI thread before touching views.
		onDataRecv(event.getNotice());
	}

	private void refreshMessages() {
		updateMessageFragment(null);
		refreshFriendBadge();
	}

	private void updateMessageFragment(NewNotice notice) {
		// The message badge updates even before the message fragment exists, since it reads the
		// database rather than the fragment.
		if (mMessageFragment != null) {
			((HomeMessageFragment)mMessageFragment).handleNotice(notice);
		}
		updateMessageBadge();
	}

	private void refreshBadges() {
		updateMessageBadge();
		updateUserBadge();
	}

	private void updateMessageBadge() {
		// Counts over 99 show ".."; for example, 120 unread shows "..", and 5 shows "5". With no
		// counted messages, an unread notify of a shown type turns on the dot instead; otherwise
		// both are hidden.
		int count = AppSqlite.getUnreadCountExcludingSystem();
		if (count > 0) {
			mMessageCount.setVisibility(View.VISIBLE);
			mMessageCount.setText(count > 99 ? ".." : ""+count);
			mMessageDot.setVisibility(View.GONE);
		}
		else if (hasUnreadNotify()) {
			mMessageCount.setVisibility(View.GONE);
			mMessageDot.setVisibility(View.VISIBLE);
		}
		else {
			mMessageCount.setVisibility(View.GONE);
			mMessageDot.setVisibility(View.GONE);
		}
	}

	private void updateUserBadge() {
		// The friend tab shows its count with the same 99 cap; with none, the dot shows only when
		// a "quan_avatar" preference is stored.
		int count = AppSqlite.getSystemUnreadCount();
		if (count > 0) {
			mUserCount.setVisibility(View.VISIBLE);
			mUserCount.setText(count > 99 ? ".." : ""+count);
			mUserDot.setVisibility(View.GONE);
		}
		else {
			if (TextUtils.isEmpty(Prefs.getString("quan_avatar", ""))) {
				mUserCount.setVisibility(View.GONE);
				mUserDot.setVisibility(View.GONE);
			}
			else {
				mUserCount.setVisibility(View.GONE);
				mUserDot.setVisibility(View.VISIBLE);
			}
		}
	}

	private boolean hasUnreadNotify() {
		boolean hasUnread = false;
		// Stops at the first shown notify type whose latest row has isRead 0; missing rows count
		// as read.
		for (String type : MessageTypes2.SHOWN_TYPES) {
			TbNotify tbNotify = AppSqlite.getNotifyByType(type);
			if (tbNotify != null && tbNotify.getIsRead() == 0) {
				hasUnread = true;
				break;
			}
		}
		return hasUnread;
	}

	private void refreshFriendBadge() {
		updateUserBadge();
		int friendCount = AppSqlite.getSystemUnreadCount();
		// Posts the same count on the bus so that subscribers outside this activity can update
		// their own badges.
		DefaultStatusHolder.getDefaultStatus().post(new ReadonlyValueHolder(friendCount));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// The first back press, or one more than 2000 ms after the last, only shows a toast
			// and records the time; a second press within 2000 ms sends the home intent, which
			// moves to the launcher without finishing this activity.
			if (System.currentTimeMillis() - mExitTime > 2000) {
				showCustomToast("再按一次，就将退出菠萝街");
				mExitTime = System.currentTimeMillis();
			} else {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppLogger.logInfo("main-onActivityResult---------requestCode:" +requestCode+","+resultCode);
		// The connection is set up again after any returning screen, and the result is passed to
		// the current tab's fragment before the request-specific handling below.
		initConnection();
		if (getFragmentForTag() != null) {
			getFragmentForTag().onActivityResult(requestCode, resultCode, data);
		}
		switch (requestCode) {
			case 1:
				updateMessageFragment(null);
				break;
			case 101:
				if (mMessageFragment != null) {
					mMessageFragment.onActivityResult(requestCode, resultCode, data);
				}
				updateMessageBadge();
				break;
			case 87:
				refreshMessages();
				break;
			case 88:
				updateMessageBadge();
				break;
			case 120:
				if (mMessageFragment != null) {
					mMessageFragment.onActivityResult(requestCode, resultCode, data);
				}
				updateMessageBadge();
				break;
		}
		// After authentication, the publish screen opens only when the refreshed user info has
		// authenticate status 20 or 1.
		if (requestCode == 112) {
			if (mApplication.mUserInfo != null && mApplication.mUserInfo.getAuthenticate() != null
					&& (mApplication.mUserInfo.getAuthenticate().getStatus()==20 || mApplication.mUserInfo.getAuthenticate().getStatus()==1)) {
				Intent intent = new Intent(this, LiveReadyPublishActivity.class);
				intent.putExtra("share", mIsShare);
				startActivity(intent);
			}
		}
		// Result codes from child screens: 1 with a "tag" extra of 0 or more switches tab, 2
		// reloads the chat with the returned jid as a type-0 notice, and 3 passes result 3 up and
		// closes this screen.
		switch(resultCode) {
			case 1:	
				if (data != null) {
					int tag = data.getIntExtra("tag", -1);
					if (tag > -1) {
						mTag = tag;
						selectTabByTag();
						switchView();
					}
				}
				break;
			case 2:
				if (data != null) {
					String jid = data.getStringExtra("jid");
					NewNotice mNotice = new NewNotice();
					mNotice.setJid(jid);
					mNotice.setMsgType(0);
					updateMessageFragment(mNotice);
				}
				break;
			case 3:
				setResult(3);
				finish();
				break;
		}
	}

	public static void consultService(final Context context, final String uri, final String title,
										 final ProductDetail productDetail) {
		// Builds the consult source from the given uri and title with no third value, attaches the
		// product detail, and opens the Unicorn service screen with a fixed window title.
		final ConsultSource source = new ConsultSource(uri, title, null);
		source.productDetail = productDetail;

		Unicorn.openServiceActivity(context, // 上下文
				"菠萝街客服", // 聊天窗口的标题
				source
		);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.rb_button_publish:{
				long currentMillis = System.currentTimeMillis();
				// Debounces publish taps by 1500 ms: taps at 0 and 1000 ms run one check, and a
				// tap at 1600 ms runs another.
				if (currentMillis - mOldTimeMullis > 1500) {
					mOldTimeMullis = currentMillis;
					checkLiveAndPublish();
				}
				break;
			}

			default:
				break;
		}
	}
}
