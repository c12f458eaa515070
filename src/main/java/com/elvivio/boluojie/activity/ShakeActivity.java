/*
 * Runs a shake-to-discover screen. Accelerometer readings in onSensorChanged detect a shake, and
 * once the device has been still for 500 ms the circle image starts spinning through
 * shakeAnimator. Its repeat listener fires searchLive or searchUser, depending on currentTab,
 * after five repeats. Those Retrofit calls run on the io scheduler and deliver to the main thread,
 * where they stop the spin and store liveInfo or userInfo. switchTab and the click handler read
 * those stored results, so a result found on one tab is shown when the user switches back to it.
 */
package com.elvivio.boluojie.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Transformation;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.LiveInfo;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.LiveShakeModule;
import com.elvivio.boluojie.network.retrofitmodule.UserShakeModule;
import com.elvivio.boluojie.utils.LivePlayerLauncher;
import com.elvivio.boluojie.utils.MessageUtils;
import com.elvivio.boluojie.widget.GenderLinearLayout;
import com.elvivio.boluojie.widget.IconLinearLayout;

import java.util.Random;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.Subscription;

/**
 * @Description: 摇一摇功能
 */
public class ShakeActivity extends BaseActivity implements
		SensorEventListener, View.OnClickListener {

	private TextView liveDescText;
	private TextView userDescText;
	private ImageView circleImage;
	private ImageView liveTabIcon;
	private ImageView userTabIcon;
	private TextView liveTabLabel;
	private TextView userTabLabel;
	private LinearLayout liveTabLayout;
	private LinearLayout userTabLayout;
	private LinearLayout userInfoLayout;
	private LinearLayout liveInfoLayout;

	private TextView userNickname;
	private TextView liveNickname;
	private ImageView userAvatar;
	private ImageView liveAvatar;
	private GenderLinearLayout userGenderLayout;
	private GenderLinearLayout liveGenderLayout;
	private IconLinearLayout userIconLayout;
	private IconLinearLayout liveIconLayout;
	private TextView liveTitle;

	/**
	 * Set by any reading above the threshold and cleared only once 500 ms pass without one, so the
	 * calm branch of onSensorChanged acts once per gesture.
	 */
	private boolean isShaking = false;
	/**
	 * Time of the latest above-threshold reading; the stop check measures the calm period from it.
	 */
	private long lastShakeTime = 0L;
	private static final int REQUEST_LIVE = 0x3E9;
	private static final int REQUEST_USER = 0x3EA;
	private int currentTab = 1; // 当前tab：1 直播，2 用户
	private int shakeRepeatCount = 1; // 动画跑的圈数

	private ObjectAnimator shakeAnimator;
	private SensorManager sensorManager;
	private Vibrator vibrator;

	private UserInfo userInfo;
	private LiveInfo liveInfo;
	/**
	 * Time of the last accepted click on the live panel, used to ignore repeat clicks within 5000
	 * ms.
	 */
	private long lastClickTime = 0L;

	// 语句
	private static final String[] SHAKE_HINTS = { "她(他)会是你命中注定之人吗？", "你好像摇到了不得了的东西!",
			"我猜你肯定好这口是不是!", "好像摇的有点失败呢!" };

	/**
	 * Lets a gesture vibrate and fade out the old result only on its first strong reading; it is
	 * set back to true when the shake is judged to have stopped.
	 */
	private boolean readyToVibrate = true;
	private Random random = new Random();
	/**
	 * Kept so onDestroy can unsubscribe pending shake requests; each new search overwrites the
	 * previous handle.
	 */
	private Subscription userShakeSubscription;
	private Subscription liveShakeSubscription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this activity is shown, so the display does not sleep while
		// the user is shaking.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_shake);
		initTitle(getResources().getStringArray(R.array.shake_activity_title));
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		liveDescText = (TextView) findViewById(R.id.tv_shake_live_desc);
		userDescText = (TextView) findViewById(R.id.tv_shake_user_desc);
		circleImage = (ImageView) findViewById(R.id.iv_shake_circle);
		liveTabIcon = (ImageView) findViewById(R.id.iv_live);
		userTabIcon = (ImageView) findViewById(R.id.iv_person);
		liveTabLabel = (TextView) findViewById(R.id.tv_live);
		userTabLabel = (TextView) findViewById(R.id.tv_person);
		liveTabLayout = (LinearLayout) findViewById(R.id.linear_live);
		userTabLayout = (LinearLayout) findViewById(R.id.linear_person);
		liveInfoLayout = (LinearLayout) findViewById(R.id.linear_live_info);
		userInfoLayout = (LinearLayout) findViewById(R.id.linear_user_info);
		liveGenderLayout = (GenderLinearLayout) findViewById(R.id.live_gender_layout);
		userGenderLayout = (GenderLinearLayout) findViewById(R.id.user_gender_layout);
		userNickname = (TextView) findViewById(R.id.tv_user_nickname);
		liveNickname = (TextView) findViewById(R.id.tv_live_nickname);
		liveTitle = (TextView) findViewById(R.id.tv_live_title);
		userAvatar = (ImageView) findViewById(R.id.iv_user_avatar);
		liveAvatar = (ImageView) findViewById(R.id.iv_live_avatar);
		liveIconLayout = (IconLinearLayout) findViewById(R.id.live_icon_layout);
		userIconLayout = (IconLinearLayout) findViewById(R.id.user_icon_layout);

	}

	@Override
	protected void initEvents() {
		liveTabLayout.setOnClickListener(this);
		userTabLayout.setOnClickListener(this);
		liveInfoLayout.setOnClickListener(this);
		userInfoLayout.setOnClickListener(this);

	}

	@Override
	protected void init() {

		mFlTitleBg.setBackgroundColor(getResources().getColor(
				R.color.shake_background)); // 标题背景颜色修改
		mVdivider.setVisibility(View.GONE);
		mTvTitleCenter.setTextColor(getResources().getColor(R.color.white));
		mBtnTitleLeft.setImageResource(R.drawable.ic_user_titlebar_back_white);

		// One turn of the circle takes 500 ms and repeats forever; it stops only through cancel()
		// from a new shake, a search result or onDestroy.
		shakeAnimator = ObjectAnimator
				.ofFloat(circleImage, "rotation", 0, -360);
		shakeAnimator.setDuration(500);
		shakeAnimator.setRepeatCount(ObjectAnimator.INFINITE);

		shakeAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				// shakeRepeatCount starts at 1 and is reset to 1 on each shake, so the search
				// fires on the fifth repeat, about 2500 ms after start. Later repeats push the
				// count past 6, so a slow request is not sent twice.
				shakeRepeatCount++;
				if (shakeRepeatCount == 6) {
					switch (currentTab) {
					case 1:
						searchLive();
						break;
					case 2:
						searchUser();
						break;
					}
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		// Fetched here because onResume, which runs after onCreate, registers the listener on this
		// manager.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_live:
			switchTab(1);
			break;
		case R.id.linear_person:
			switchTab(2);
			break;
		case R.id.linear_live_info:
			if (liveInfo != null) {
				long clickTime = System.currentTimeMillis();
				// Clicks less than 5000 ms after the last accepted one are dropped; for example, a
				// second tap 3000 ms later does nothing, so the player is not launched twice.
				if (clickTime - lastClickTime < 5000)
					return;
				lastClickTime = clickTime;
				mApplication.clearLives();
				LivePlayerLauncher.startLivePlayer(this, liveInfo,
						mApplication.mPreload.isRtmp_host());
			}
			break;
		case R.id.linear_user_info:
			if (userInfo != null) {
				Intent intent = new Intent(this, UserInfoActivity.class);
				intent.putExtra("uid", userInfo.getUid());
				// Opens the profile of the shaken user, passing its uid as the extra named "uid".
				startActivityForResult(intent, 26);
			}
			break;
		}
	}

	/**
	 * Records the tab that later searches and sensor handling use. If a result is stored for that
	 * tab, its panel is shown and the other is hidden, and the description text, icons and label
	 * colours are swapped. Values other than 1 or 2 only change currentTab.
	 */
	private void switchTab(int tab) {
		currentTab = tab;
		switch (tab) {
		case 1:
			if (liveInfo != null) {
				liveInfoLayout.setVisibility(View.VISIBLE);
				userInfoLayout.setVisibility(View.GONE);
			} else {
				liveInfoLayout.setVisibility(View.GONE);
				userInfoLayout.setVisibility(View.GONE);
			}
			userDescText.setVisibility(View.GONE);
			liveDescText.setVisibility(View.VISIBLE);
			liveTabIcon.setImageResource(R.drawable.ic_shake_live_check);
			userTabIcon.setImageResource(R.drawable.ic_shake_person_normal);
			liveTabLabel.setTextColor(getResources().getColor(
					R.color.main_color2));
			userTabLabel.setTextColor(getResources().getColor(
					R.color.shake_text_color));
			break;
		case 2:
			if (userInfo != null) {
				liveInfoLayout.setVisibility(View.GONE);
				userInfoLayout.setVisibility(View.VISIBLE);

			} else {
				liveInfoLayout.setVisibility(View.GONE);
				userInfoLayout.setVisibility(View.GONE);
			}
			userDescText.setVisibility(View.VISIBLE);
			liveDescText.setVisibility(View.GONE);
			liveTabIcon.setImageResource(R.drawable.ic_shake_live_normal);
			userTabIcon.setImageResource(R.drawable.ic_shake_person_check);
			liveTabLabel.setTextColor(getResources().getColor(
					R.color.shake_text_color));
			userTabLabel.setTextColor(getResources().getColor(
					R.color.main_color2));
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listening starts here and stops in onPause, so shakes are not detected while the
		// activity is in the background.
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any ongoing vibration, the spinning circle and pending network requests, so their
		// callbacks do not touch the views after the activity is destroyed.
		if (null != vibrator)
			vibrator.cancel();
		if (null != shakeAnimator)
			shakeAnimator.cancel();
		if (null != userShakeSubscription)
			userShakeSubscription.unsubscribe();
		if (null != liveShakeSubscription)
			liveShakeSubscription.unsubscribe();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// A reading above 14 on any axis counts as a shake. A phone at rest reads about 9.8 on
			// the axis facing up, so this needs real motion.
			if ((Math.abs(values[0]) > 14) || Math.abs(values[1]) > 14
					|| Math.abs(values[2]) > 14) {
				lastShakeTime = System.currentTimeMillis();
				isShaking = true;
				// Each strong reading stops the spin and resets the repeat count. A search
				// therefore starts only after the device has settled and the animator has run five
				// more repeats.
				shakeAnimator.cancel();
				shakeRepeatCount = 1;
				// Only the first strong reading of a gesture vibrates and fades out the panel
				// shown for the current tab; the panel is set to GONE when the fade ends.
				if (readyToVibrate) {
					vibrator.vibrate(500);
					readyToVibrate = false;
					//特别处理界面的动画效果
					if (currentTab == 1) {
						// The fade runs only when a result is stored and its panel is visible, so
						// a tab with nothing shown keeps its description unchanged.
						if (liveInfo != null
								&& liveInfoLayout.getVisibility() == View.VISIBLE) {
							liveDescText.setText("摇一摇发现身边精彩");
							Animation aout = AnimationUtils.loadAnimation(this,
									R.anim.tutorail_alpha_out);
							aout.setAnimationListener(new Animation.AnimationListener() {
								
								@Override
								public void onAnimationStart(Animation animation) {
									
								}
								
								@Override
								public void onAnimationRepeat(Animation animation) {
									
								}
								
								@Override
								public void onAnimationEnd(Animation animation) {
									liveInfoLayout.setVisibility(View.GONE);
								}
							});
							liveInfoLayout.startAnimation(aout);
						}
					} else {
						if (userInfo != null
								&& userInfoLayout.getVisibility() == View.VISIBLE) {
							userDescText.setText("摇一摇发现身边精彩");
							Animation aout = AnimationUtils.loadAnimation(this,
									R.anim.tutorail_alpha_out);
							aout.setAnimationListener(new Animation.AnimationListener() {
								
								@Override
								public void onAnimationStart(Animation animation) {
									
								}
								
								@Override
								public void onAnimationRepeat(Animation animation) {
									
								}
								
								@Override
								public void onAnimationEnd(Animation animation) {
									userInfoLayout.setVisibility(View.GONE);
								}
							});
							userInfoLayout.startAnimation(aout);
						}
					}
				}
			} else if (isShaking) {
				long currentTime = System.currentTimeMillis();
				// The shake counts as finished once 500 ms pass with no strong reading; for
				// example, last strong reading at 1000 ms and a calm one at 1600 ms. This re-arms
				// the vibration and starts the spin that leads to the search.
				if (currentTime - lastShakeTime > 500) {
					readyToVibrate = true;
					isShaking = false;
					// 摇动停止
					switch (currentTab) {
					case 1:
						liveDescText.setText("正在搜索中...");
						break;
					case 2:
						userDescText.setText("正在搜索中...");
						break;
					}
					shakeAnimator.start();
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	// 搜索用户
	private void searchUser() {
		// Requests a random user. The call runs on the io scheduler and its result or error
		// arrives on the main thread, where both the error and the result paths cancel the spin.
		userShakeSubscription = RetrofitNetwork.retrofitAPI.create(API.UserApi.class).shake()
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber() {

					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						userDescText.setText("摇一摇发现身边精彩");
						MessageUtils.showSnackbar(ShakeActivity.this,
								"摇一摇失败啦！！！");
						shakeAnimator.cancel();
					}

					@Override
					public void onNext(Object mode) {
						handleUserShake((UserShakeModule) mode);
					}

					private void handleUserShake(UserShakeModule mode) {

						// isCorrectRet comes from BaseActivity. A rejected response resets the
						// description and stops the spin without changing the stored userInfo.
						if (!isCorrectRet(mode)) {
							userDescText.setText("摇一摇发现身边精彩");
							shakeAnimator.cancel();
							return;
						}
						shakeAnimator.cancel();
						// The panel and hint appear only if the user is still on the user tab;
						// showUser still stores the result, so switchTab(2) reveals it later.
						if (currentTab == 2) {
							userDescText
									.setText(SHAKE_HINTS[random.nextInt(4)]);
							userInfoLayout.setVisibility(View.VISIBLE);
							userInfoLayout.startAnimation(AnimationUtils
									.loadAnimation(ShakeActivity.this,
											R.anim.tutorail_alpha));
						}
						showUser(mode);
					}
				});
	}

	/**
	 * Vibrates again to signal a match, stores the user for the click handler and switchTab, and
	 * fills the panel, loading the avatar with Glide cropped to a circle.
	 */
	private void showUser(UserShakeModule mode) {
		vibrator.vibrate(500);
		userInfo = mode.getInfo();
		userNickname.setText(userInfo.getNickname());
		Glide.with(this).load(userInfo.getAvatar())
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.bitmapTransform(new Transformation[] { new CropCircleTransformation(this) })
				.into(userAvatar);
		userGenderLayout.setGender(userInfo.getGender(), userInfo.getAge());
		userIconLayout.setImagesVisible(userInfo.getIco(), 4);
		userIconLayout.setGrade(mApplication, userInfo.getGrade());
	}

	// 搜索直播
	private void searchLive() {
		// Same flow as searchUser, but for a live stream, filling liveInfo and the live panel.
		liveShakeSubscription = RetrofitNetwork.retrofitAPI.create(API.LiveApi.class).shake().subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {

					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						liveDescText.setText("摇一摇发现身边精彩");
						MessageUtils.showSnackbar(ShakeActivity.this,
								"摇一摇失败啦！！！");
						shakeAnimator.cancel();
					}

					@Override
					public void onNext(Object mode) {
						handleLiveShake((LiveShakeModule) mode);
					}

					private void handleLiveShake(LiveShakeModule mode) {
						if (!isCorrectRet(mode)) {
							liveDescText.setText("摇一摇发现身边精彩");
							shakeAnimator.cancel();
							return;
						}
						shakeAnimator.cancel();
						// As with users, the panel is revealed only on the live tab, while
						// showLive stores the result either way.
						if (currentTab == 1) {
							liveDescText
									.setText(SHAKE_HINTS[random.nextInt(4)]);
							liveInfoLayout.setVisibility(View.VISIBLE);
							liveInfoLayout.startAnimation(AnimationUtils
									.loadAnimation(ShakeActivity.this,
											R.anim.tutorail_alpha));
						}
						showLive(mode);
					}
				});
	}

	/**
	 * Stores the live stream for the click handler and switchTab. The nickname, avatar, gender,
	 * icons and grade come from its user, and the title comes from the stream.
	 */
	private void showLive(LiveShakeModule mode) {
		vibrator.vibrate(500);
		liveInfo = mode.getInfo();
		liveNickname.setText(liveInfo.getUser().getNickname());
		Glide.with(this).load(liveInfo.getUser().getAvatar())
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.bitmapTransform(new Transformation[] { new CropCircleTransformation(this) })
				.into(liveAvatar);
		liveGenderLayout.setGender(liveInfo.getUser().getGender(), liveInfo
				.getUser().getAge());
		liveIconLayout.setImagesVisible(liveInfo.getUser().getIco(), 4);
		liveIconLayout.setGrade(mApplication, liveInfo.getUser().getGrade());
		liveTitle.setText(liveInfo.getTitle());
	}

}
