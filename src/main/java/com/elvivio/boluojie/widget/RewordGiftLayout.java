/*
 * Shows a list of rewards from a Gpmsg one per second, as digit images over a label and a
 * background image. The layout inflates layout_reward and starts GONE. setData makes it visible,
 * cancels any running sequence, resets rewardIndex and subscribes to an Rx interval whose ticks
 * are delivered on the main thread. Each tick shows rewards[rewardIndex] as either a multiple or a
 * gold amount, plays slide and fade animations, and advances the index. After the last reward the
 * ticks stop and the end of its fade-out reports to RewardOverListener; an interval error hides
 * the layout and reports to the same listener.
 */
package com.elvivio.boluojie.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.Gpmsg;
import com.elvivio.boluojie.entity.RewardGiftInfo;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.utils.DensityUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class RewordGiftLayout extends LinearLayout {
	/**
	 * Position of the next reward to show. setData resets it, each tick advances it, and the end
	 * of each fade-out reads it again.
	 */
	private int rewardIndex = 0;
	private ImageView rewardImage, fanImage, goldImage, biImage, beiImage;
	private LinearLayout numberLayout, textLayout;
	private BaseApplication baseApplication;
	private Context context;
	private boolean active = true;
	/**
	 * The running interval, kept so that a new setData can cancel the old sequence before it
	 * starts another.
	 */
	private Subscription rewardSubscription;
	private int[] animFrames = new int[] { R.drawable.anim_reward_gift1, };
	/**
	 * Digit images indexed by digit value, so digitResIds[7] is the image for 7.
	 */
	private int[] digitResIds = new int[] { R.drawable.ic_reward_num_0,
			R.drawable.ic_reward_num_1, R.drawable.ic_reward_num_2,
			R.drawable.ic_reward_num_3, R.drawable.ic_reward_num_4,
			R.drawable.ic_reward_num_5, R.drawable.ic_reward_num_6,
			R.drawable.ic_reward_num_7, R.drawable.ic_reward_num_8,
			R.drawable.ic_reward_num_9,

	};
	private RewardOverListener rewardOverListener;

	/**
	 * Every constructor inflates the children and then hides the layout, so it stays GONE until
	 * setData is given rewards.
	 */
	public RewordGiftLayout(Context context) {
		super(context);
		this.context = context;
		this.initViews();
		this.initExtra();
		this.hide();
	}

	public RewordGiftLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.initViews();
		this.initExtra();
		this.hide();
	}

	public RewordGiftLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.initViews();
		this.initExtra();
		this.hide();
	}

	private void initViews() {
		// Passing this as root attaches the inflated views directly as children of this layout, so
		// findViewById below finds them.
		LayoutInflater.from(context).inflate(R.layout.layout_reward, this);
		beiImage = (ImageView) findViewById(R.id.iv_bei);
		biImage = (ImageView) findViewById(R.id.iv_bi);
		fanImage = (ImageView) findViewById(R.id.iv_fan);
		rewardImage = (ImageView) findViewById(R.id.iv_reward);
		goldImage = (ImageView) findViewById(R.id.iv_jin);
		numberLayout = (LinearLayout) findViewById(R.id.linear_number);
		textLayout = (LinearLayout) findViewById(R.id.linear_text);

	}

	private void initExtra() {
	}

	private void hide() {
		this.setVisibility(View.GONE);
	}

	public void setData(final Gpmsg msg) {
		// A null or empty reward list returns before any state changes, so visibility and any
		// running sequence stay as they were.
		if (msg.getRewards() == null || msg.getRewards().size() <= 0) {
			return;
		}
		this.setVisibility(View.VISIBLE);
		// The four label images are loaded only while goldImage has no drawable, so they are
		// loaded on the first setData and reused after that.
		if (!(goldImage.getDrawable() != null)) {
			Drawable goldDrawable = context.getResources().getDrawable(
					R.drawable.ic_reward_gift_jin);
			Drawable biDrawable = context.getResources().getDrawable(
					R.drawable.ic_reward_gift_bi);
			Drawable beiDrawable = context.getResources().getDrawable(
					R.drawable.ic_reward_gift_bei);
			Drawable fanDrawable = context.getResources().getDrawable(
					R.drawable.ic_reward_gift_fan);
			goldImage.setImageDrawable(goldDrawable);
			fanImage.setImageDrawable(fanDrawable);
			biImage.setImageDrawable(biDrawable);
			beiImage.setImageDrawable(beiDrawable);
		}

		// Cancelling first keeps two intervals from advancing the same rewardIndex.
		if (rewardSubscription != null) {
			rewardSubscription.unsubscribe();
		}
		// The new list starts at its first entry. The interval's first tick, and so the first
		// reward, comes 1000 ms after this call.
		rewardIndex = 0;
		active = true;
		// 每秒显示一个奖励
		rewardSubscription = Observable.interval(1000, TimeUnit.MILLISECONDS)
				.subscribeOn(rx.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<Object>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						// On error the text is hidden, the layout goes GONE and the listener is
						// still told that the sequence is over.
						AppLogger.logInfo("reward sequence error:" + e);
						textLayout.setVisibility(View.INVISIBLE);
						hide();
						if (rewardOverListener != null) {
							rewardOverListener.onRewardOver();
						}
					}

					@Override
					public void onNext(Object n) {
						// Stops the ticks once the activity is finishing or the layout has gone
						// GONE, for example after onError hid it.
						if (((Activity) context).isFinishing()
								|| RewordGiftLayout.this.getVisibility() == View.GONE) {
							this.unsubscribe();
							return;
						}
						// The background image is loaded on the first tick that finds it empty.
						if (!(rewardImage.getDrawable() != null)) {
							Drawable bgDrawable = context.getResources()
									.getDrawable(R.drawable.ic_reward_gift110);
							rewardImage.setImageDrawable(bgDrawable);
						}

						textLayout.setVisibility(View.VISIBLE);
						RewardGiftInfo info = msg.getRewards()
								.get(rewardIndex);
						// Multiple takes priority over gold. When both are zero neither branch
						// runs, and the digits from the previous reward stay on screen.
						if (info.getMultiple() > 0) {
							// The label images are switched only when coming from the gold mode;
							// checking beiImage skips updates that would change nothing.
							if (beiImage.getVisibility() == View.GONE) {
								beiImage.setVisibility(View.VISIBLE);
								goldImage.setVisibility(View.GONE);
								biImage.setVisibility(View.GONE);
							}

							// Example: a multiple of 25 gives "25", length 2. With one digit view
							// in numberLayout, one more ImageView is added and the two children
							// then show 2 and 5. Digit views are never removed, so the row only
							// grows.
							String number = String.valueOf(info.getMultiple());
							AppLogger.logInfo("number:" + number);
							int numberLength = number.length();
							if (numberLength > numberLayout.getChildCount()) {
								for (int i = numberLayout.getChildCount(); i < numberLength; i++) {
									ImageView numberImage = new ImageView(
											context);
									numberImage
											.setLayoutParams(new ViewGroup.LayoutParams(
													ViewGroup.LayoutParams.WRAP_CONTENT,
													ViewGroup.LayoutParams.WRAP_CONTENT));
									numberLayout.addView(numberImage);

								}
								// Each character is parsed back to its digit and used as the index
								// into digitResIds. The value is positive here, so no minus sign
								// reaches parseInt.
								for (int i = 0; i < numberLength; i++) {
									AppLogger.logInfo(""
											+ Integer.parseInt(""
													+ number.charAt(i)));
									((ImageView) numberLayout.getChildAt(i))
											.setImageResource(digitResIds[Integer
													.parseInt(""
															+ number.charAt(i))]);
								}
							} else {
								for (int i = 0; i < numberLength; i++) {
									AppLogger.logInfo(""
											+ Integer.parseInt(""
													+ number.charAt(i)));
									((ImageView) numberLayout.getChildAt(i))
											.setImageResource(digitResIds[Integer
													.parseInt(""
															+ number.charAt(i))]);
								}
								// Digit views left over from a longer earlier number are blanked,
								// not removed. For example, after 125, showing 8 sets child 0 and
								// clears children 1 and 2.
								for (int i = numberLength; i < numberLayout
										.getChildCount(); i++) {
									((ImageView) numberLayout.getChildAt(i))
											.setImageDrawable(null);
								}
							}
						} else if (info.getGold() > 0) {
							// Gold mode shows goldImage and biImage in place of beiImage, then
							// draws the gold amount with the same digit logic as the multiple.
							if (goldImage.getVisibility() == View.GONE) {
								beiImage.setVisibility(View.GONE);
								goldImage.setVisibility(View.VISIBLE);
								biImage.setVisibility(View.VISIBLE);
							}
							String number = String.valueOf(info.getGold());
							int numberLength = number.length();
							if (numberLength > numberLayout.getChildCount()) {
								for (int i = numberLayout.getChildCount(); i < numberLength; i++) {
									ImageView numberImage = new ImageView(
											context);
									numberImage
											.setLayoutParams(new ViewGroup.LayoutParams(
													ViewGroup.LayoutParams.WRAP_CONTENT,
													ViewGroup.LayoutParams.WRAP_CONTENT));
									numberLayout.addView(numberImage);

								}
								for (int i = 0; i < numberLength; i++) {
									AppLogger.logInfo(""
											+ Integer.parseInt(""
													+ number.charAt(i)));
									((ImageView) numberLayout.getChildAt(i))
											.setImageResource(digitResIds[Integer
													.parseInt(""
															+ number.charAt(i))]);
								}
							} else {
								for (int i = 0; i < numberLength; i++) {
									AppLogger.logInfo(""
											+ Integer.parseInt(""
													+ number.charAt(i)));
									((ImageView) numberLayout.getChildAt(i))
											.setImageResource(digitResIds[Integer
													.parseInt(""
															+ number.charAt(i))]);
								}
								for (int i = numberLength; i < numberLayout
										.getChildCount(); i++) {
									((ImageView) numberLayout.getChildAt(i))
											.setImageDrawable(null);
								}
							}
						}

						// Each tick slides the text from 10 dp above y 0 and the reward image from
						// 10 dp below it, both over 200 ms. "y" is an absolute position in the
						// parent, not an offset.
						ObjectAnimator textAnimator = ObjectAnimator.ofFloat(
								textLayout,
								"y",
								new float[] { -DensityUtils.dp2px(context, 10),
										0 });
						textAnimator.setDuration(200);
						textAnimator.start();
						ObjectAnimator imageAnimator = ObjectAnimator.ofFloat(
								rewardImage,
								"y",
								new float[] { DensityUtils.dp2px(context, 10),
										0 });
						imageAnimator.setDuration(200);
						imageAnimator.start();
						// The fade-in runs from 0 to 200 ms. The fade-out below starts after a 300
						// ms delay and ends at 500 ms, before the next tick at 1000 ms.
						ObjectAnimator showAnimator = ObjectAnimator.ofFloat(
								RewordGiftLayout.this, "alpha", new float[] {
										0.0f, 1.0f });
						showAnimator.setDuration(200);
						showAnimator.start();
						ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(
								RewordGiftLayout.this, "alpha", new float[] {
										1.0f, 0.0f });
						hideAnimator.setDuration(200);
						hideAnimator.setStartDelay(300);
						hideAnimator.addListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator arg0) {

							}

							@Override
							public void onAnimationRepeat(Animator arg0) {

							}

							@Override
							public void onAnimationEnd(Animator arg0) {
								// rewardIndex has already been advanced when this runs, so only
								// the last reward's fade-out finds it equal to the size. With
								// three rewards, the third tick sets it to 3, and about 500 ms
								// later this hides the text and calls the listener.
								if (rewardIndex >= msg.getRewards().size()) {
									textLayout.setVisibility(View.INVISIBLE);
									if (rewardOverListener != null) {
										rewardOverListener.onRewardOver();
									}
								}

							}

							@Override
							public void onAnimationCancel(Animator arg0) {

							}
						});
						hideAnimator.start();
						// Advanced after the animations start; the fade-out listener above depends
						// on reading the new value.
						rewardIndex++;
						// Unsubscribing from inside onNext stops further ticks, so get never reads
						// past the end of the list.
						if (rewardIndex >= msg.getRewards().size()) {
							this.unsubscribe();
						}
					}
				});

	}

	/**
	 * Called when a sequence ends, either after the last reward's fade-out or after an interval
	 * error.
	 */
	public interface RewardOverListener {
		void onRewardOver();
	}

	/**
	 * Only one listener is held. A later call replaces the earlier one, and null turns the
	 * callback off.
	 */
	public void setRewardOverListener(RewardOverListener rewardOverListener) {
		this.rewardOverListener = rewardOverListener;
	}

}
