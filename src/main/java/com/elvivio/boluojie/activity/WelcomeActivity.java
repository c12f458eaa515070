/*
 * Login landing screen with a looping background video scaled to the screen width, and buttons for
 * WeChat, Weibo, QQ and phone login, plus the terms page. The guest login button is hidden, and on
 * first launch an install report is sent until it succeeds. The third-party flows return through
 * onActivityResult, which routes results to the WeChat code check, the Tencent SDK and the Weibo
 * SSO handler. The Back key sends the user to the home screen instead of closing this screen.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.login.QqLoginHelper;
import com.elvivio.boluojie.login.WeiboShareHelper;
import com.elvivio.boluojie.login.WeixinManager;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.BaseModule;
import com.elvivio.boluojie.network.retrofitmodule.BaseSelfModule;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.utils.AppInfoUtil;
import com.elvivio.boluojie.utils.ChannelUtil;
import com.elvivio.boluojie.utils.DeviceUtils;
import com.elvivio.boluojie.utils.UrlUtil;
import com.elvivio.boluojie.widget.CustomAlertDialog;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import rx.functions.Action0;
import rx.Subscriber;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

	private TextView guestLoginView;
	private TextView provisionView;
	private TextView aboutView;
	private ImageView weiboLoginView, wechatLoginView, qqLoginView, phoneLoginView;
	private LinearLayout loginLayout;
	private QqLoginHelper qqLogin;
	private WeiboShareHelper weiboLogin;
	private WeixinManager wechatLogin;
	private AuthInfo weiboAuthInfo;
	private SsoHandler ssoHandler;
	private VideoView videoView;
	private int displayWidth;
	private int videoHeight;
	private int videoWidth;
	private String videoPath;
	private boolean playbackFailed = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		qqLogin = new QqLoginHelper(mApplication, this);
		weiboLogin = new WeiboShareHelper(mApplication, this);
		wechatLogin = new WeixinManager(mApplication, this);
		// The scope argument is one comma-separated string built by concatenating the permission
		// names.
		weiboAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com", "email," + "direct_messages_read," + "direct_messages_write," + "friendships_groups_read,"
				+ "friendships_groups_write," + "statuses_to_me_read," + "follow_app_official_microblog," + "invitation_write");
		ssoHandler = new SsoHandler(this, weiboAuthInfo);

		// If display_width was never stored, this is 0, and onPrepared then sizes the video to
		// height 0.
		displayWidth = Prefs.getInt("display_width", 0);
		initViews();
		initEvents();
		init();
	}

	protected void initViews() {
		guestLoginView = (TextView) findViewById(R.id.tv_guest_login);
		provisionView = (TextView) findViewById(R.id.tv_provision);
		weiboLoginView = (ImageView) findViewById(R.id.iv_weibo_login);
		wechatLoginView = (ImageView) findViewById(R.id.iv_wechat_login);
		qqLoginView = (ImageView) findViewById(R.id.iv_qq_login);
		phoneLoginView = (ImageView) findViewById(R.id.iv_phone_login);
		videoView = (VideoView) findViewById(R.id.video_view);
		aboutView = (TextView) findViewById(R.id.tv_about);
		loginLayout = (LinearLayout) findViewById(R.id.linear_login);
	}

	protected void initEvents() {
		guestLoginView.setOnClickListener(this);
		phoneLoginView.setOnClickListener(this);
		qqLoginView.setOnClickListener(this);
		wechatLoginView.setOnClickListener(this);
		weiboLoginView.setOnClickListener(this);
		aboutView.setOnClickListener(this);
		provisionView.setOnClickListener(this);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (!playbackFailed) {
					videoWidth = mp.getVideoWidth();
					videoHeight = mp.getVideoHeight();
					// 按屏幕宽度等比缩放视频高度
					ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
					// The height is scaled so the width matches the display, using integer
					// arithmetic. For example, a 640x360 video on a 1080-wide display gets
					// 360*1080/640 = 607.
					layoutParams.height = videoHeight * displayWidth / videoWidth;
					videoView.setLayoutParams(layoutParams);

					mp.start();
					mp.setLooping(true);
				}
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Playback restarts by reloading the stored videoPath, unless an error has been
				// recorded.
				if (!playbackFailed) {
					videoView.setVideoPath(videoPath);
					videoView.start();
				}
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Once set, this flag stops both the prepared and the completion listeners from
				// starting playback again.
				playbackFailed = true;
				return false;
			}
		});
	}

	protected void init() {
		// The flag is cleared only in onCompleted. If the request fails, it stays true and the
		// install report is sent again on the next launch.
		if (Prefs.getBoolean("first_user_install", true)) {
			// This is subscribed on the io scheduler with no observeOn, so these callbacks run off
			// the main thread. The only work done in them is the Prefs write.
			RetrofitNetwork.retrofitAPI.create(API.LogApi.class).install(ChannelUtil.getChannel(this, "1") + "", "android", DeviceUtils.getDeviceId(getApplicationContext())).subscribeOn(rx.schedulers.Schedulers.io()).subscribe(new Subscriber() {
				@Override
				public void onNext(Object x) {
					handleModule((BaseModule)x);
				}
				@Override
				public void onCompleted() {
					Prefs.putBoolean("first_user_install", false);
				}
				@Override
				public void onError(Throwable throwable) {
				}

				public void handleModule(BaseModule module) {
				}
			});
		}
		// A launch with from_activity 8 shows the re-login notice. The button's own handler does
		// nothing.
		if (getIntent().getIntExtra("from_activity", 0) == 8) {
			CustomAlertDialog dialog = new CustomAlertDialog(this);
			dialog.centerMessage().setMessage("您的账号已在别处登录,请重新登录").setNegButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) { }
			}).show();
		}
		guestLoginView.setVisibility(View.GONE);

		// The android.resource URI points at the raw video. It is kept in a field so the
		// completion listener can reload it.
		videoPath = "android.resource://" + getPackageName() + "/" + R.raw.fish;
		videoView.setVideoPath(videoPath);
		videoView.start();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_guest_login:
			// This is the guest sign-up; the device id is passed in three of the parameters. The
			// loading dialog is shown on subscribe and dismissed on terminate. Only a result
			// accepted by isCorrectRet leads on to the main screen, and errors give no message.
			RetrofitNetwork.retrofitAPI.create(API.UserApi.class).signUp("", "android", ChannelUtil.getChannel(this, "1") + "", DeviceUtils.getDeviceId(this), DeviceUtils.getDeviceId(this), mApplication.mLat + "", mApplication.mLng + "", getClientId() + "",
					mApplication.mRegisterParentUid + "", DeviceUtils.getDeviceId(this), AppInfoUtil.getVersionName(mApplication), AppInfoUtil.getPhoneModel(), AppInfoUtil.getSystemVersion(), AppInfoUtil.getVersionCode(mApplication)).subscribeOn(rx.schedulers.Schedulers.io())
					.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).doOnSubscribe(new Action0() {
						@Override
						public void call() {
							showLoadingDialog("登录中..");
						}
					}).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).doOnTerminate(new Action0() {
						@Override
						public void call() {
							dismissLoadingDialog();
						}
					}).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
						@Override
						public void onCompleted() {
						}

						@Override
						public void onError(Throwable throwable) {
						}

						@Override
						public void onNext(Object x) {
							handleSelfModule((BaseSelfModule) x);
						}

						public void handleSelfModule(BaseSelfModule baseSelfModule) {
							if (isCorrectRet(baseSelfModule)) {
								clearRegisterSession();
								dealLogin(baseSelfModule);
								toMainActivity();
								finish();
							} else {
								dismissLoadingDialog();
							}
						}
					});
			break;
		case R.id.tv_provision:
		// Both links open the same agreement page in WebActivity, using request code 62.
		case R.id.tv_about:
			Intent intent = new Intent(WelcomeActivity.this, WebActivity.class);
			intent.putExtra("url", UrlUtil.getUrl(mApplication, 2));
			intent.putExtra("title", "用户协议&免责声明");
			startActivityForResult(intent, 62);
			break;
		case R.id.iv_wechat_login:
			MobclickAgent.onEvent(WelcomeActivity.this, "welcome_wechat");
			clearRegisterSession();
			// The WeChat code is cleared first, so when request 57 returns, onActivityResult logs
			// in only with a code set during this attempt.
			BaseApplication.mWXCode = "";
			if (WeixinManager.isWeixinSupported(WelcomeActivity.this))
				wechatLogin.startWeixinLogin();
			else
				showCustomToast("您还未安装微信");
			break;
		case R.id.iv_weibo_login:
			MobclickAgent.onEvent(WelcomeActivity.this, "welcome_weibo");
			weiboLogin.authorize(ssoHandler);

			break;
		case R.id.iv_qq_login:
			MobclickAgent.onEvent(WelcomeActivity.this, "welcome_qq");
			clearRegisterSession();
			qqLogin.login();
			break;
		case R.id.iv_phone_login:
			MobclickAgent.onEvent(WelcomeActivity.this, "welcome_phone");
			// Phone login clears only the open id. It uses request code 0, and a result code of 1
			// from it closes this screen.
			mApplication.mOpenID = "";
			startActivityForResult(new Intent(WelcomeActivity.this, LoginActivity.class), 0);
			break;
		}

	}

	/**
	 * Resets the pending registration details held on the application object, and the stored open
	 * id, before a new third-party or guest login.
	 */
	private void clearRegisterSession() {
		mApplication.mRegisterUsername = "";
		mApplication.mRegisterPassword = "";
		mApplication.mRegisterAvatar = "";
		mApplication.mRegisterNickname = "";
		mApplication.mOpenID = "";
		Prefs.putString("oauth_open_id", null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// Back opens the home screen and reports the key as handled, so this activity is not
		// finished.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning result dismisses the loading dialog, whichever flow opened it.
		dismissLoadingDialog();
		AppLogger.logInfo("WelcomeActivity.onActivityResult+requestCode=" + requestCode + "resultCode" + resultCode);
		switch (requestCode) {
		case 0:
			if (resultCode ==1) {
				finish();
			}
			break;
		case 8:
			if (resultCode == 1) {
				finish();
			}
			break;
		case 57:
			AppLogger.logInfo("WXEntryActivity back:" + mApplication.mWXCode);
			if (!TextUtils.isEmpty(mApplication.mWXCode)) {
				wechatLogin.loginWithWeixin();
			}
			break;
		default:
			break;
		}

		// These two request codes are forwarded to the Tencent SDK with the QQ login helper's
		// listener.
		if (requestCode == 11101 || requestCode == 10102) {
			Tencent.onActivityResultData(requestCode, resultCode, data, qqLogin.getListener());
		}

		// Every result is also offered to the Weibo SSO handler whatever its request code, and any
		// exception it throws is swallowed.
		if (ssoHandler != null) {
			try {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			} catch (Exception e) {
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onDataRecv(JSONObject response, int whichRequest) {
		switch (whichRequest) {
		// A response for request 9007 opens the main screen.
		case 9007:
			toMainActivity();
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The background video is resumed here and paused in onPause, following the activity
		// lifecycle.
		videoView.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		videoView.pause();
	}
}
