/*
 * Shows a number as a row of digit images and animates it: startBounce repeats a scale-and-fade
 * pulse, and ErnieAnimatorListener rebuilds the row with the pulse count, starting at 1 and adding
 * one per repeat. If the pulse set is cancelled, the row is rebuilt from the count toward
 * overCount, zero-padded, and rollAll makes each DigitView scroll upward to its target digit.
 * showNumberTo always makes a placeholder image child 0, which rollAll and anyDigitRolls skip.
 * overFired, reset by startBounce, lets overListener fire once per bounce from the rolls, while
 * endListener hears only an end that is not marked finished.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvivio.boluojie.util.AppLogger;

public class ErnieLayout extends LinearLayout {


	int state = 0;
	
	private int layoutWidth;

	private int layoutHeight;

	private int digitWidth;

	private int digitHeight;

	private Rect bounds;

	private int[] digitResIds;

	/**
	 * Passed to setImageResource for the placeholder; stays -1 until setPlaceholderResource is
	 * called.
	 */
	private int placeholderRes = -1;

	/**
	 * Target shown and rolled to when the bounce is cancelled; it must have no fewer digits than
	 * the count.
	 */
	private int overCount;

	private int number;

	private int targetNumber;

	/**
	 * Set by startBounce; null until then, which stopAnimation checks.
	 */
	private com.nineoldandroids.animation.AnimatorSet animatorSet;

	/**
	 * Set on cancel or by stopAnimation so onAnimationEnd skips endListener.
	 */
	private boolean finished = false;

	private boolean overFired = false;

	private ErnieOverListener overListener;

	private ErnieEndListener endListener;

	private Context context;

	private BitmapFactory.Options decodeOptions;
	
	private View placeholderView;
	
	private View overlayView;


	public interface ErnieEndListener {
		void onEnd();
	}

	public interface ErnieOverListener {
		void onOver();
	}

	class ErnieAnimatorListener implements com.nineoldandroids.animation.Animator.AnimatorListener {

		private int count = 1;

		@Override
		public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

			setVisibility(VISIBLE);
			count = 1;
			showNumber(count);

		}

		@Override
		public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
			// Cancel can leave the view part-way through the 2.5x pulse, so scale is snapped back
			// before the digits are laid out; onAnimationEnd follows a cancel, and finished keeps
			// endListener quiet then.
			setScaleX(1);
			setScaleY(1);
			finished = true;
			// E.g. count 3 and overCount 120 give digits 0,0,3 with targets 1,2,0, which then roll
			// by 1, 2 and 7 steps.
			showNumberTo(count, overCount);
			rollAll();
		}

		@Override
		public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {

			if (endListener != null) {
				if (!finished) {
					endListener.onEnd();
				}
			}
		}

		@Override
		public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
			
			// Each repeat throws away the digit views and builds new ones for the new count.
			count++;
			AppLogger.logInfo("count:"+count);
			showNumber(count);
		}

	}

	public ErnieLayout(Context context) {
		super(context);
		init(context);
	}

	public ErnieLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	public ErnieLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		bounds.left = l;
		bounds.top = t;
		bounds.right = r;
		bounds.bottom = b;

	}

	public ErnieLayout init(Context context) {
		bounds = new Rect();
		this.context = context;
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		return this;
	}

	public ErnieLayout showNumber(int number) {
		showNumberTo(number, -1);
		return this;
	}

	public ErnieLayout showNumberTo(int number, int toNumber) {

		this.number = number;
		this.targetNumber = toNumber;

		// -1 means no target: digits are shown as they are and rollToTarget treats them as having
		// nothing to reach.
		if (toNumber == -1) {
			
			removeAllViews();
			addPlaceholder();
			String value = "" + number;
			int size = value.length();

			for (int i = 0; i < size; i++) {
				DigitView v = new DigitView(context);
				v.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				v.setDigitResources(digitResIds);
				v.setDigitSize(digitWidth, digitHeight);
				// Each character becomes an index into digitResIds, so number must be non-negative
				// and the array must cover 0 to 9.
				v.setDigit(Integer.parseInt(String.valueOf(value.charAt(i))));
				addView(v);
			}

		} else {

			String v1 = "" + number;
			String v2 = "" + toNumber;
			
			removeAllViews();
			addPlaceholder();
			
			// Zero leaves only the placeholder, so a later rollAll has no digits to roll and no
			// digit fires onOver.
			if (number == 0) {
				return this;
			}
			
			// E.g. 7 toward 123 becomes "007"; number must not have more digits than toNumber.
			while (v1.length() != v2.length()) {// pad with leading zeros to the target's length
				v1 = "0" + v1;
			}

			int size = v1.length();

			for (int i = 0; i < size; i++) {
				DigitView v = new DigitView(context);
				v.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				v.setDigitResources(digitResIds);
				v.setDigitSize(digitWidth, digitHeight);
				v.setDigit(Integer.parseInt(String.valueOf(v1.charAt(i))));
				v.setTarget(Integer.parseInt(String.valueOf(v2.charAt(i))));
				addView(v);
			}
		}
		return this;
	}

	private void addPlaceholder() {
		ImageView overlay = new ImageView(context);
		// A zero layout size falls back to this layout's measured size, which is 0 before the
		// first measure.
		overlay.setLayoutParams(new LayoutParams(
				layoutWidth != 0 ? layoutWidth : getMeasuredWidth(),
				layoutHeight != 0 ? layoutHeight : getMeasuredHeight()));
		overlay.setImageResource(placeholderRes);
		addView(overlay);
	}

	class DigitView extends FrameLayout {

		private Rect bounds;
		private int[] digitResIds;
		private ImageView currentView;

		private ImageView nextView;
		private int offset;
		private int currentDigit = -1;
		private int targetDigit = -1;
		private int digitWidth;
		private int digitHeight;

		public DigitView(Context context) {
			super(context);
			init(context);
		}

		public DigitView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init(context);
		}

		public DigitView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init(context);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
			bounds.left = l;
			bounds.top = t;
			bounds.right = r;
			bounds.bottom = b;
		}

		private DigitView init(Context context) {
			this.bounds = new Rect();
			return this;
		}

		/**
		 * Creates the image on the first call and reuses it after; setDigitResources must come
		 * first.
		 */
		public DigitView setDigit(int digit) {
			this.currentDigit = digit;
			if (currentView == null) {
				currentView = createDigitView(digitResIds[digit]);
				addView(currentView);
			} else {
				currentView.setImageResource(digitResIds[digit]);
			}

			return this;
		}

		public DigitView setTarget(int target) {
			this.targetDigit = target;
			return this;
		}

		/**
		 * Roll to the target.
		 *
		 * @return current {@link DigitView} object.
		 */
		public DigitView rollToTarget() {
			// A digit without a target (showNumber leaves it at -1) reports onOver at once,
			// outside the overFired check.
			if (currentDigit == -1 || targetDigit == -1) {
				overListener.onOver();
				return this;
			}

			if (currentDigit < targetDigit) {
				// Upward steps only: 3 to 7 takes 4.
				int rank = targetDigit - currentDigit;
				roll(rank, 1);
			} else if (currentDigit > targetDigit) {
				// Wraps past 9: 7 to 2 takes -7+10+2 = 5 steps through 8, 9, 0, 1, 2.
				int rank = -currentDigit + 10 + targetDigit;
				roll(rank, 1);
			} else if (overListener != null && !overFired && !anyDigitRolls()) {
				overFired = true;
				overListener.onOver();
			}
			return this;
		}

		public void roll(int rank, final int direction) {
			offset = currentDigit;
			// rollToTarget always passes 1, so 9 wraps to 0.
			int nextDigit = (offset + direction) % 10;
			nextView = createDigitView(digitResIds[nextDigit]);
			addView(nextView);
			// The incoming image starts one box below (above for direction -1), using bounds from
			// the last onLayout; before layout that is 0.
			int nextStartY = direction == 1 ? bounds.bottom : -bounds.bottom;
			nextView.setTranslationY(nextStartY);
			int startTranslation = (int) currentView.getTranslationY();

			// From 0 with digitHeight 40 the current image goes 0 to -40 while the next, kept 40
			// lower by the update listener, goes 40 to 0.
			com.nineoldandroids.animation.ValueAnimator animator = com.nineoldandroids.animation.ValueAnimator.ofInt(new int[] {
					startTranslation, -((startTranslation + digitHeight) * direction) });

			animator.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animation) {

					currentView.setTranslationY((Integer) animation
							.getAnimatedValue());
					nextView.setTranslationY((Integer) animation
							.getAnimatedValue() + digitHeight * direction);
				}
			});
			animator.setDuration(100L);

			// rank runs of 100 ms, one digit step each, e.g. rank 5 takes 500 ms.
			animator.setRepeatCount(rank - 1);
			
			animator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
					if (overListener != null) {
						if (!overFired) {
							overFired = true;
							overListener.onOver();
						}
					}
				}
				
				@Override
				public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
					// Each repeat restarts the values, so the views swap roles: the one that slid
					// in becomes current and the other is moved back below and given the following
					// digit.
					int y = direction == 1 ? bounds.bottom
							: -bounds.bottom;
					// 这里处理一下当前值的改变
					offset += direction;
					ImageView v = currentView;
					currentView = nextView;
					nextView = v;
					nextView.setTranslationY(y);
					nextView.setImageResource(digitResIds[(offset + direction)
					      						% 10]);
				}
			});
			
			animator.start();
		}

		private ImageView createDigitView(int resid) {
			// The view gets the application context while the drawable comes from ErnieLayout's
			// context field; a zero digit size falls back to this DigitView's measured size.
			ImageView v = new ImageView(getContext().getApplicationContext());
			v.setLayoutParams(new FrameLayout.LayoutParams(
					digitWidth != 0 ? digitWidth : getMeasuredWidth(),
					digitHeight != 0 ? digitHeight : getMeasuredHeight()));
			v.setImageDrawable(context.getResources().getDrawable(resid));
			return v;
		}

		public DigitView setDigitResources(int[] resids) {
			this.digitResIds = resids;
			return this;
		}

		public DigitView setDigitSize(int width, int height) {
			this.digitWidth = width;
			this.digitHeight = height;
			return this;
		}

	}

	public ErnieLayout startBounce(int toNum) {
		overFired = false;
		finished = false;

		// Each of the three animators runs 500 ms, then toNum more times, after a 1200 ms set
		// delay, with overshoot easing.
		com.nineoldandroids.animation.ObjectAnimator scalex = com.nineoldandroids.animation.ObjectAnimator
				.ofFloat(this, "scaleX", new float[] { 2.5f, 1.0f});
		scalex.setDuration(500L);
		scalex.setRepeatCount(toNum);
		com.nineoldandroids.animation.ObjectAnimator scaley = com.nineoldandroids.animation.ObjectAnimator
				.ofFloat(this, "scaleY", new float[] { 2.5f, 1.0f});
		scaley.setDuration(500L);
		scaley.setRepeatCount(toNum);
		com.nineoldandroids.animation.ObjectAnimator alpha = com.nineoldandroids.animation.ObjectAnimator
				.ofFloat(this, "alpha", new float[] { 0.0f, 1.0f });
		alpha.setDuration(500L);
		alpha.setRepeatCount(toNum);
		// Only alpha carries the listener, so the count follows its repeats: toNum 2 shows 1, 2
		// and then 3.
		alpha.addListener(new ErnieAnimatorListener());
		animatorSet = new com.nineoldandroids.animation.AnimatorSet();
		animatorSet.setStartDelay(1200L);
		animatorSet.playTogether(scalex, scaley, alpha);
		animatorSet.setInterpolator(new OvershootInterpolator());
		animatorSet.setTarget(this);
		animatorSet.start();
		return this;
	}

	private boolean anyDigitRolls() {
		// Starts at 1 to skip the placeholder and casts every other child to DigitView.
		for (int i = 1; i < getChildCount(); i++) {
			DigitView d = (DigitView) getChildAt(i);
			if (d.currentDigit != -1 && d.targetDigit != -1 && d.currentDigit != d.targetDigit) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts every digit's roll at once; child 0 is taken to be the placeholder.
	 */
	public ErnieLayout rollAll() {
		int size = getChildCount();
		// 假设第一个元素是placeholder
		for (int i = 1; i < size; i++) {
			((DigitView) getChildAt(i)).rollToTarget();
		}
		return this;
	}

	public ErnieLayout setDigitResources(int[] resids) {
		this.digitResIds = resids;
		return this;
	}

	public ErnieLayout setPlaceholderResource(int res) {
		this.placeholderRes = res;
		return this;
	}

	public ErnieLayout setDigitSize(int width, int height) {
		this.digitWidth = width;
		this.digitHeight = height;
		return this;
	}

	public ErnieLayout setLayoutSize(int width, int height) {
		this.layoutWidth = width;
		this.layoutHeight = height;
		return this;
	}

	public ErnieLayout applyBounds(Rect bounds) {

		return this;
	}
	public com.nineoldandroids.animation.AnimatorSet getAnimaObj(){
		return animatorSet;
	}
	/**
	 * Ends a running bounce. finished keeps the end listener from fading the gift out, and end
	 * (not cancel) skips the roll that onAnimationCancel starts.
	 */
	public void stopAnimation() {
		// isStarted is also true during the start delay, so a stop before the first pulse still
		// ends the set.
		if (animatorSet != null && animatorSet.isStarted()) {
			finished = true;
			animatorSet.end();
		}
	}
	public void setOverCount(int overCount){
		this.overCount=overCount;
	}
	public void setErnieOverListener(ErnieOverListener overListener) {
		this.overListener = overListener;
	}

	public void setErnieEndListener(ErnieEndListener endListener) {
		this.endListener = endListener;
	}
}
