/*
 * Shows a filling ball that reacts to magic updates. bindBall copies a MsgMagicBall into the
 * fields and the water view, and registers a full callback that shows fullView, starts a looping
 * 13-frame image sequence and starts a repeating scale pulse. setMagic, addMagic and
 * showReachedMax then update the water view and the label, and playAddAnimation flashes the added
 * amount as digit images. The animating flag is shared state: the frame loop re-posts itself while
 * it is true, and reset and onResume clear it to return the ball to idle.
 */
package com.elvivio.boluojie.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivio.boluojie.BaseLiveActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.MsgMagicBall;
import com.elvivio.boluojie.utils.DensityUtils;

public class MagicBallLayout extends FrameLayout {
	/**水的动画view**/
	private WaterView waterView;
	private TextView magicText;
	/**正在动画的数字**/
	private LinearLayout numLayout;
	
	private ImageView numView;
	/**边框**/
	private ImageView frameView;
	/**阴影**/
	private ImageView shadowView;
	
	/**
	 * Shows the looping ball frames. onFull makes it VISIBLE; reset and onResume hide it with
	 * INVISIBLE.
	 */
	private ImageView fullView;

	/**魔法球帧动画资源引用**/
	private int[] ballFrames = new int[]{
		    R.drawable.magic_ball_00, R.drawable.magic_ball_01, R.drawable.magic_ball_02, R.drawable.magic_ball_03,
	        R.drawable.magic_ball_04, R.drawable.magic_ball_05, R.drawable.magic_ball_06, R.drawable.magic_ball_07,
	        R.drawable.magic_ball_08, R.drawable.magic_ball_09, R.drawable.magic_ball_10, R.drawable.magic_ball_11,
	        R.drawable.magic_ball_12
	      };
	     
	/** 标识是否在放 **/
	private boolean animating;
	/** 标识是否到达 **/
	private boolean reachedMax;
	/** 动画set **/
	private AnimatorSet pulseSet, numSet;
	/**
	 * Used for inflating, decoding and sizing. onResume casts it to BaseLiveActivity, so onResume
	 * throws ClassCastException unless this view was built with such an activity as its context.
	 */
	private Context context;
	/** 魔法ID **/
	private long magicId;
	/** 魔法值 **/
	private long magicValue;
	private float percent;
	/**
	 * Last label text received; onResume writes it back into magicText after leaving the full
	 * state.
	 */
	private String percentText;
	/** 数字图片资源 **/
	private static final int[] giftFrames = new int[] { R.drawable.ic_live_gift_anim_0, R.drawable.ic_live_gift_anim_1,
			R.drawable.ic_live_gift_anim_2, R.drawable.ic_live_gift_anim_3, R.drawable.ic_live_gift_anim_4,
			R.drawable.ic_live_gift_anim_5, R.drawable.ic_live_gift_anim_6, R.drawable.ic_live_gift_anim_7,
			R.drawable.ic_live_gift_anim_8, R.drawable.ic_live_gift_anim_9 };

	/**
	 * Each constructor runs initViews first, because every other method reads the child views that
	 * initViews looks up.
	 */
	public MagicBallLayout(@NonNull Context context) {
		super(context);
		this.context = context;
		initViews();
		initExtras();
		initDefaults();
	}

	public MagicBallLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
		initExtras();
		initDefaults();
	}

	public MagicBallLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initViews();
		initExtras();
		initDefaults();
	}

	public void initViews() {
		// Inflates with this as the attached root, so the layout's views become children of this
		// FrameLayout; each cast below requires the view with that id in the layout to be of that
		// type.
		LayoutInflater.from(context).inflate(R.layout.layout_magic_ball, this);
		waterView = (WaterView) findViewById(R.id.water_view);
		fullView = (ImageView) findViewById(R.id.iv_full_magic);
		frameView = (ImageView) findViewById(R.id.iv_magic_frame);
		shadowView = (ImageView) findViewById(R.id.iv_magic_shadow);
		magicText = (TextView) findViewById(R.id.tv_magic_text);
		numLayout = (LinearLayout) findViewById(R.id.linear_magic);
		numView = (ImageView) findViewById(R.id.iv_magic_num);

	}

	public void initExtras() {
	}

	public void initDefaults() {
	}

	/**
	 * 绑定魔法球数据
	 * 
	 * @param ball
	 */
	public void bindBall(MsgMagicBall ball) {
		magicId = ball.getId();
		magicValue = ball.getMagic();
		percent = ball.getPercent_magic();
		percentText = ball.getPercent_magic_word();
		waterView.setWaterAmount(ball.getMagic(), ball.getMax_magic());
		waterView.start();
		// The callback shows the full image and (re)starts the pulse on every call. The frame loop
		// starts only when animating is false, so a repeated callback does not start a second
		// chain of posted frames running in parallel.
		waterView.setFullListener(new WaterView.FullListener() {
			@Override
			public void onFull() {
				fullView.setVisibility(View.VISIBLE);
				if (!animating) {
					animating = true;
					startFrameAnimation();
				}
				startPulse();

			}
		});
		// The text comes from the ball, not from the percent value, so the label shows whatever
		// wording the message carries.
		setMagicBallText(ball.getPercent_magic_word());
	}
    /**设置文字**/
	private void setMagicBallText(String percentText) {
		magicText.setText(percentText);
	}

	public void startFrameAnimation() {
		// The first frame is decoded as a mutable bitmap and set as inBitmap, so each later decode
		// reuses that bitmap's memory instead of allocating a new one; reuse requires inMutable.
		// inSampleSize 1 decodes at full size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		options.inSampleSize = 1;
		options.inBitmap = BitmapFactory.decodeResource(context.getResources(), ballFrames[0], options);
		showFrame(0, options);
	}

	/**
	 * 显示一帧，动画进行中时100ms后循环显示下一帧
	 */
	private void showFrame(final int frameIndex, final BitmapFactory.Options options) {
		try {
			// A decode failure is swallowed and that frame is skipped; the loop still goes on to
			// schedule the next one.
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), ballFrames[frameIndex], options);
			fullView.setImageBitmap(bitmap);
		} catch (Exception e) {
		}
		// The loop ends only here. Of the methods shown, onResume and reset set animating back to
		// false.
		if (animating == false) {
			return;
		}
		// Each frame posts the next one 100 ms later on the main thread. With 13 frames, one cycle
		// lasts 1.3 s. After reset or onResume clears animating, an already posted runnable still
		// draws one more frame and then stops.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				int nextFrameIndex;
				// Wraps after the last frame: index 12 is followed by 0.
				if (frameIndex == ballFrames.length - 1) {
					nextFrameIndex = 0;
				} else {
					nextFrameIndex = frameIndex + 1;
				}
				showFrame(nextFrameIndex, options);
			}
		}, 100);
	}

	/**
	 * 边框、阴影和水的循环缩放动画
	 */
	public void startPulse() {
		// The set is built once and reused on later calls. Each of the six animators scales its
		// view 1.0 → 1.1 → 1.0 over 1400 ms.
		if (pulseSet == null) {
			pulseSet = new AnimatorSet();
			ObjectAnimator sa1 = createScaleAnimator(frameView, "scaleX");
			ObjectAnimator sa2 = createScaleAnimator(frameView, "scaleY");
			ObjectAnimator sa3 = createScaleAnimator(shadowView, "scaleX");
			ObjectAnimator sa4 = createScaleAnimator(shadowView, "scaleY");
			ObjectAnimator sa5 = createScaleAnimator(waterView, "scaleX");
			ObjectAnimator sa6 = createScaleAnimator(waterView, "scaleY");
			pulseSet.playTogether(sa1, sa2, sa3, sa4, sa5, sa6);
			pulseSet.setInterpolator(new LinearInterpolator());
			pulseSet.start();
		} else {
			pulseSet.start();
		}
	}

	public ObjectAnimator createScaleAnimator(View view, String propName) {
		ObjectAnimator sa = ObjectAnimator.ofFloat(view, propName, 1.0f, 1.1f, 1.0f);
		sa.setDuration(1400);
		// -1 is ValueAnimator.INFINITE, so the pulse never ends by itself; only end() in reset or
		// onResume stops it.
		sa.setRepeatCount(-1);
		sa.setInterpolator(new LinearInterpolator());
		return sa;
	}

	/**
	 * 重置魔法球
	 */
	public void reset() {
		// Hides the whole ball and clears all bound data. Setting animating to false ends the
		// frame loop at its next tick.
		setVisibility(View.GONE);

		magicId = 0;
		magicValue = 0;
		percent = 0;
		percentText = "";
		reachedMax = false;
		animating = false;
		if (pulseSet != null && pulseSet.isStarted()) {
			pulseSet.end();
		}
		fullView.setVisibility(View.INVISIBLE);
		waterView.reset();
	}

	/**
	 * 更新魔法球数据
	 * 
	 * @param ball
	 */
	public void setMagic(MsgMagicBall ball) {
		// All values are always stored. The water speed and the label change only while the ball
		// is neither at max nor full, so the text set by showReachedMax is not overwritten.
		magicValue = ball.getMagic();
		percent = ball.getPercent_magic();
		percentText = ball.getPercent_magic_word();
		magicId = ball.getId();
		if (reachedMax || waterView.isFull()) {
		} else {
			waterView.setVelocity(ball.getMagic());
			setMagicBallText(ball.getPercent_magic_word());
		}
	}

	/**
	 * 恢复魔法球的状态
	 */
	public void onResume() {
		// reachedMax is always cleared. The ball returns to idle only when the activity reports no
		// red packet messages; otherwise the full animations keep running.
		reachedMax = false;
		// 没有红包消息时，该球置空闲状态
		if (((BaseLiveActivity) context).countRedPacketMessages() == 0) {
			animating = false;
			if (pulseSet != null && pulseSet.isStarted()) {
				pulseSet.end();
			}
			fullView.setVisibility(View.INVISIBLE);
			// Restores the water speed from the stored magic value and the label from the stored
			// text, undoing the "到达100%" wording.
			waterView.setVelocity(magicValue);
			setMagicBallText(percentText);
		}
	}

	/**
	 * 满格，并文字显示"到达100%"
	 */
	public void showReachedMax() {
		// The flag is set before filling, so later setMagic calls stop changing the label even
		// when the water view is already full.
		reachedMax = true;
		if (waterView.isFull()) {
		} else {
			waterView.fill();
			setMagicBallText("到达100%");
		}
	}

	/**
	 * 增加魔法值
	 * 
	 * @param ball
	 */
	public void addMagic(MsgMagicBall ball) {
		// Magic is summed, but percent and text are replaced. For example, a stored 30 plus an
		// incoming 5 gives 35. The label is not updated here.
		magicValue = magicValue + ball.getMagic();
		percent = ball.getPercent_magic();
		percentText = ball.getPercent_magic_word();
		if (!waterView.isFull()) {
			waterView.addWater(ball.getMagic());
		}
	}

	/**
	 * 显示增加的魔法数字动画
	 * 
	 * @param ball
	 * @return 是否播放了动画
	 */
	public boolean playAddAnimation(MsgMagicBall ball) {
		// Plays only when no number animation is showing (numLayout is GONE) and the added amount
		// is positive. It returns false otherwise, so the caller can tell the amount was not
		// shown.
		if (numLayout.getVisibility() == View.GONE && ball.getAdd_magic()>0) {
			renderNumber(numLayout, (int) ball.getAdd_magic());
			if (numSet == null) {
				ObjectAnimator oa1 = ObjectAnimator.ofFloat(numLayout, "scaleX", 2.5f, 1.0f);
				oa1.setDuration(500);
				ObjectAnimator oa2 = ObjectAnimator.ofFloat(numLayout, "scaleY", 2.5f, 1.0f);
				oa2.setDuration(500);
				ObjectAnimator oa3 = ObjectAnimator.ofFloat(numLayout, "alpha", 0.0f, 1.0f);
				// Visible on start, GONE on end. Going back to GONE is what lets the check above
				// accept the next amount.
				oa3.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
						numLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						//初始化numLayout状态
						numLayout.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
				oa3.setDuration(500);
				numSet = new AnimatorSet();
				numSet.playTogether(oa1, oa2, oa3);
				// Setting the interpolator on the set applies it to all three children. The
				// overshoot briefly carries the 2.5 → 1.0 scale past 1.0.
				numSet.setInterpolator(new OvershootInterpolator());
			}
			numSet.start();
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 重置并停止水的动画
	 */
	public void dispose() {
		// Resets first, then stops the water view; reset alone leaves the water view running.
		reset();
		waterView.stop();
	}

	/**
	 * 渲染number
	 * 
	 * @param count
	 *            will display
	 */
	private void renderNumber(LinearLayout container, int count) {
		// Each digit image is 13×17 dp, aligned to the bottom. The container's first child is kept
		// and everything after it is removed, so digits from an earlier call do not pile up.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtils.dpToPx(context, 13),
				DensityUtils.dpToPx(context, 17));
		lp.gravity = Gravity.BOTTOM;
		View child = container.getChildAt(0);
		//每次都移除掉，从第一个view开始加入
		container.removeAllViews();
		container.addView(child);

		// The first loop counts digits: for count 305, rest goes 305 → 30 → 3 → 0 and division
		// goes 10 → 100 → 1000, so division/10 = 100. The second loop then emits 305/100 = 3, 5/10
		// = 0 and 5/1 = 5. For count 0 no digit is added.
		int division = 1;
		int rest = count;
		try {
			while (rest > 0) {
				division *= 10;
				rest = rest / 10;
			}

			division = division / 10;
			rest = count;
			while (division > 0) {
				ImageView iv = new ImageView(context);
				iv.setLayoutParams(lp);
				iv.setImageResource(giftFrames[rest / division]);
				container.addView(iv);
				rest = rest % division;
				division = division / 10;
			}
		} catch (Exception e) {
			// 按位数逐个加入数字图片
			ImageView iv0 = new ImageView(context);
			iv0.setLayoutParams(lp);
			ImageView iv1 = new ImageView(context);
			iv1.setLayoutParams(lp);
			ImageView iv2 = new ImageView(context);
			iv2.setLayoutParams(lp);
			ImageView iv3 = new ImageView(context);
			iv3.setLayoutParams(lp);
			ImageView iv4 = new ImageView(context);
			iv4.setLayoutParams(lp);
			if (count < 10) {
				iv0.setImageResource(giftFrames[count]);
				container.addView(iv0);
			} else if (count < 100) {
				iv0.setImageResource(giftFrames[count / 10]);
				iv1.setImageResource(giftFrames[count % 10]);
				container.addView(iv0);
				container.addView(iv1);
			} else if (count < 1000) {
				iv0.setImageResource(giftFrames[count / 100]);
				container.addView(iv0);
				iv1.setImageResource(giftFrames[count / 10 % 10]);
				container.addView(iv1);
				iv2.setImageResource(giftFrames[count % 10]);
				container.addView(iv2);
			} else if (count < 10000) {
				iv0.setImageResource(giftFrames[count / 1000]);
				container.addView(iv0);
				iv1.setImageResource(giftFrames[count / 100 % 10]);
				container.addView(iv1);
				iv2.setImageResource(giftFrames[count / 10 % 10]);
				container.addView(iv2);
				iv3.setImageResource(giftFrames[count % 10]);
				container.addView(iv3);
			} else {
				iv0.setImageResource(giftFrames[count / 10000]);
				container.addView(iv0);
				iv1.setImageResource(giftFrames[count / 1000 % 10]);
				container.addView(iv1);
				iv2.setImageResource(giftFrames[count / 100 % 10]);
				container.addView(iv2);
				iv3.setImageResource(giftFrames[count / 10 % 10]);
				container.addView(iv3);
				iv4.setImageResource(giftFrames[count % 10]);
				container.addView(iv4);
			}
		}

	}
}
