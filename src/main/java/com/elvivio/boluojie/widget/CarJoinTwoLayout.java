/*
 * Plays a car-entry animation in one of three identical slots inflated from a single layout, each
 * slot holding a car image and three star images. Construction inflates the views, then builds one
 * animator list per slot; these animators capture the slot views and the screen width read at that
 * moment. startCarAnimation picks the first slot whose layout is GONE, loads the first cached
 * image for the car and starts that slot's animators. The entry animation makes the slot VISIBLE
 * and the exit animation hides it again, so visibility also serves as the slot's busy flag.
 * stopAnimations ends every animator and hides all three slots.
 */
package com.elvivio.boluojie.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.Gpmsg;
import com.elvivio.boluojie.util.CacheDirs;
import com.elvivio.boluojie.util.Prefs;

import java.io.File;
import java.util.ArrayList;

/**
 * 车辆入场动画
 *
 */
public class CarJoinTwoLayout extends RelativeLayout {

	// 上下文对象
	private Context context;

	// 初始一辆车
	private RelativeLayout firstCarLayout;
	private ImageView firstCarImage;
	private ImageView firstStarImage1;
	private ImageView firstStarImage2;
	private ImageView firstStarImage3;
	/**
	 * Built once in initAnimators and reused on every start: index 0 is the car's entry-then-exit
	 * set, and indexes 1 to 3 are the three star blinks.
	 */
	private ArrayList<Animator> firstAnimators;

	// 第二辆车
	private RelativeLayout secondCarLayout;
	private ImageView secondCarImage;
	private ImageView secondStarImage1;
	private ImageView secondStarImage2;
	private ImageView secondStarImage3;
	private ArrayList<Animator> secondAnimators;

	// 第三辆车
	private RelativeLayout thirdCarLayout;
	private ImageView thirdCarImage;
	private ImageView thirdStarImage1;
	private ImageView thirdStarImage2;
	private ImageView thirdStarImage3;
	private ArrayList<Animator> thirdAnimators;

	private Button button;
	// 屏幕宽度
	private int displayWidth;

	// 车辆图片目录
	private File carDir;

	// 车照片资源库
	private File[] carImageFiles;

	public CarJoinTwoLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
		initListeners();
		// Must follow initViews, because createCarAnimators binds its ObjectAnimators and update
		// listeners to the slot layouts and star views found there.
		initAnimators();
		initStates();
	}

	public CarJoinTwoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
		initListeners();
		initAnimators();
		initStates();
	}

	public CarJoinTwoLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
		initListeners();
		initAnimators();
		initStates();
	}

	/**
	 * 初始化视图界面
	 */
	private void initViews() {
		// Inflates into this layout itself, so the findViewById calls below search the inflated
		// children.
		LayoutInflater.from(context).inflate(R.layout.layout_car_jion_two, this);
		firstCarLayout = (RelativeLayout) findViewById(R.id.rl_car1);
		firstCarImage = (ImageView) findViewById(R.id.iv_car1);
		firstStarImage1 = (ImageView) findViewById(R.id.iv_star11);
		firstStarImage2 = (ImageView) findViewById(R.id.iv_star12);
		firstStarImage3 = (ImageView) findViewById(R.id.iv_star13);

		secondCarLayout = (RelativeLayout) findViewById(R.id.rl_car2);
		secondCarImage = (ImageView) findViewById(R.id.iv_car2);
		secondStarImage1 = (ImageView) findViewById(R.id.iv_star21);
		secondStarImage2 = (ImageView) findViewById(R.id.iv_star22);
		secondStarImage3 = (ImageView) findViewById(R.id.iv_star23);

		thirdCarLayout = (RelativeLayout) findViewById(R.id.rl_car3);
		thirdCarImage = (ImageView) findViewById(R.id.iv_car3);
		thirdStarImage1 = (ImageView) findViewById(R.id.iv_star31);
		thirdStarImage2 = (ImageView) findViewById(R.id.iv_star32);
		thirdStarImage3 = (ImageView) findViewById(R.id.iv_star33);
	}

	/**
	 * 初始化监听器
	 */
	private void initListeners() {

	}

	/**
	 * 初始化状态
	 */
	private void initStates() {
	}

	/**
	 * 结束动画
	 */
	public void stopAnimations() {

		// end() jumps a running animator to its end values and fires its end listeners, so a car
		// mid-exit also runs the exit listener that hides the slot.
		if (firstAnimators != null) {
			for (Animator animator : firstAnimators) {
				animator.end();
			}
			firstCarLayout.setVisibility(View.GONE);
		}
		if (secondAnimators != null) {
			for (Animator animator : secondAnimators) {
				animator.end();
			}
			secondCarLayout.setVisibility(View.GONE);
		}
		if (thirdAnimators != null) {
			for (Animator animator : thirdAnimators) {
				animator.end();
			}
			thirdCarLayout.setVisibility(View.GONE);
		}

		// Hides all three slots whether or not their lists were built, so each slot counts as free
		// on the next startCarAnimation call.
		firstCarLayout.setVisibility(View.GONE);
		secondCarLayout.setVisibility(View.GONE);
		thirdCarLayout.setVisibility(View.GONE);
	}

	/**
	 * 初始化动画
	 */
	private void initAnimators() {
		// Read before the animators are built, because each car path captures it once as its start
		// or end x. With no stored value, the default 0 puts both the entry start and the exit end
		// at x = 0.
		displayWidth = Prefs.getInt("display_width", 0);

		firstAnimators = createCarAnimators(firstCarLayout, firstStarImage1, firstStarImage2, firstStarImage3);
		secondAnimators = createCarAnimators(secondCarLayout, secondStarImage1, secondStarImage2, secondStarImage3);
		thirdAnimators = createCarAnimators(thirdCarLayout, thirdStarImage1, thirdStarImage2, thirdStarImage3);
	}

	/**
	 * 在第一个空闲的布局中播放一辆车的入场动画
	 */
	public void startCarAnimation(Gpmsg msg) {
		// 如果第一个布局不可见，则出现在第一个布局
		if (firstCarLayout.getVisibility() == View.GONE) {
			// One drawable instance is shared by all three stars. It is set only where a star is
			// still empty, so later entries keep whatever the stars already show.
			Drawable drawable = getResources().getDrawable(R.drawable.ic_dirvingseat_star);
			if (firstStarImage1.getDrawable() == null)
				firstStarImage1.setImageDrawable(drawable);
			if (firstStarImage2.getDrawable() == null)
				firstStarImage2.setImageDrawable(drawable);
			if (firstStarImage3.getDrawable() == null)
				firstStarImage3.setImageDrawable(drawable);

			// 读取车辆图片
			carDir = new File(CacheDirs.getCarDir(msg.getCar().getId() + ""));
			// listFiles() returns null when the directory is missing. With no file, the car image
			// of this slot is cleared. Only the first entry of the listing is loaded,
			// and the listing order is not defined.
			carImageFiles = carDir.listFiles();
			if (carImageFiles != null && carImageFiles.length >= 1) {
				Glide.with(context).load("file://" + carImageFiles[0])
				.dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(firstCarImage);
			} else {
				firstCarImage.setImageDrawable(null);
			}

			// Starts the car set and all three star blinks together; the stars run on their own
			// timing, set in createCarAnimators.
			for (Animator animator : firstAnimators) {
				animator.start();
			}
		}
		// 如果第一个布局正好在出现，则出现在第二个布局
		else if (secondCarLayout.getVisibility() == View.GONE) {
			Drawable drawable = getResources().getDrawable(R.drawable.ic_dirvingseat_star);
			if (secondStarImage1.getDrawable() == null)
				secondStarImage1.setImageDrawable(drawable);
			if (secondStarImage2.getDrawable() == null)
				secondStarImage2.setImageDrawable(drawable);
			if (secondStarImage3.getDrawable() == null)
				secondStarImage3.setImageDrawable(drawable);

			// 读取车辆图片
			carDir = new File(CacheDirs.getCarDir(msg.getCar().getId() + ""));
			carImageFiles = carDir.listFiles();
			if (carImageFiles != null && carImageFiles.length >= 1) {
				Glide.with(context).load("file://" + carImageFiles[0])
				.dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(secondCarImage);
			} else {
				secondCarImage.setImageDrawable(null);
			}

			for (Animator animator : secondAnimators) {
				animator.start();
			}
		}
		// 如果第一个第二个布局都在出现现在在第三个布局
		else if (thirdCarLayout.getVisibility() == View.GONE) {
			// Reached only when slots one and two are both visible. If this slot is visible too,
			// no branch runs and the message produces no animation.
			Drawable drawable = getResources().getDrawable(R.drawable.ic_dirvingseat_star);
			if (thirdStarImage1.getDrawable() == null)
				thirdStarImage1.setImageDrawable(drawable);
			if (thirdStarImage2.getDrawable() == null)
				thirdStarImage2.setImageDrawable(drawable);
			if (thirdStarImage3.getDrawable() == null)
				thirdStarImage3.setImageDrawable(drawable);

			// 读取车辆图片
			carDir = new File(CacheDirs.getCarDir(msg.getCar().getId() + ""));
			carImageFiles = carDir.listFiles();
			if (carImageFiles != null && carImageFiles.length >= 1) {
				Glide.with(context).load("file://" + carImageFiles[0])
				.dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(thirdCarImage);
			} else {
				thirdCarImage.setImageDrawable(null);
			}

			for (Animator animator : thirdAnimators) {
				animator.start();
			}
		}
	}

	/**
	 * 创建一辆车子的动画列表
	 * 
	 * @param carLayout 车辆布局
	 * @param starImage1 星星1
	 * @param starImage2 星星2
	 * @param starImage3 星星3
	 * @return 车辆动画和星星闪烁动画
	 */
	private ArrayList<Animator> createCarAnimators(final RelativeLayout carLayout, ImageView starImage1, ImageView starImage2, ImageView starImage3) {
		// 汽车入场Path动画
		ValueAnimator carInAnimator = ValueAnimator.ofObject(new PointEvaluator(), new PointF(displayWidth, dpToPx(60)), new PointF(0, dpToPx(150)));
		// Moves the slot by setting x and y on each frame, from the right edge at 60 dp to the
		// left edge at 150 dp, while scaling up from half size. No interpolator is set, so
		// ValueAnimator's default easing applies.
		carInAnimator.addUpdateListener(new PositionUpdateListener(carLayout));
		carInAnimator.setDuration(1000);

		// 汽车入场放大动画
		ObjectAnimator carInAnimatorScaleX = ObjectAnimator.ofFloat(carLayout, "scaleX", 0.5f, 1.0f);
		carInAnimatorScaleX.setDuration(1000);

		// 汽车入场放大动画
		ObjectAnimator carInAnimatorScaleY = ObjectAnimator.ofFloat(carLayout, "scaleY", 0.5f, 1.0f);
		carInAnimatorScaleY.setDuration(1000);

		// 汽车入场动画整合
		final AnimatorSet carInAnimatorSet = new AnimatorSet();
		// All three parts last 1000 ms, so position and scale finish together.
		carInAnimatorSet.playTogether(carInAnimator, carInAnimatorScaleX, carInAnimatorScaleY);
		carInAnimatorSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
				// Clears the mirroring left by the previous exit and reveals the slot, which marks
				// it busy for startCarAnimation.
				carLayout.setRotationY(0.0f);
				carLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			@Override
			public void onAnimationEnd(Animator arg0) {

			}

			@Override
			public void onAnimationCancel(Animator arg0) {

			}
		});

		// 汽车出场Path动画
		ValueAnimator carOutAnimator = ValueAnimator.ofObject(new PointEvaluator(), new PointF(0, dpToPx(160)), new PointF(displayWidth, dpToPx(325)));
		// The exit runs from the left edge at 160 dp to the right edge at 325 dp at constant speed
		// while the slot grows to 1.4 times its size.
		carOutAnimator.addUpdateListener(new PositionUpdateListener(carLayout));
		carOutAnimator.setInterpolator(new LinearInterpolator());
		carOutAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
				// Turns the slot around its vertical axis, so the car appears mirrored on its way
				// back to the right.
				carLayout.setRotationY(180.0f);
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				// Hiding the slot here frees it for the next startCarAnimation call.
				carLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator arg0) {

			}
		});
		carOutAnimator.setDuration(1000);
		// 汽车出场放大动画
		ObjectAnimator carOutAnimatorScaleX = ObjectAnimator.ofFloat(carLayout, "scaleX", 1.0f, 1.4f);
		carOutAnimatorScaleX.setDuration(1000);

		// 汽车出场放大动画
		ObjectAnimator carOutAnimatorScaleY = ObjectAnimator.ofFloat(carLayout, "scaleY", 1.0f, 1.4f);
		carOutAnimatorScaleY.setDuration(1000);

		// 汽车出场动画整合
		final AnimatorSet carOutAnimatorSet = new AnimatorSet();
		carOutAnimatorSet.playTogether(carOutAnimator, carOutAnimatorScaleX, carOutAnimatorScaleY);

		AnimatorSet carAnimatorSet = new AnimatorSet();
		// Plays entry, then exit; each set lasts 1000 ms, so the car is on screen for about 2000
		// ms.
		carAnimatorSet.playSequentially(carInAnimatorSet, carOutAnimatorSet);

		// 星闪烁效果1
		ObjectAnimator starAnimatorAlpha1 = ObjectAnimator.ofFloat(starImage1, "alpha", 1.0f, 0.0f);
		// Each blink fades from 1 to 0, then restarts from 1. The repeat count adds to the first
		// run: 500 ms × 5 = 2500 ms here, 200 ms × 11 = 2200 ms for star 2, and 200 ms delay + 300
		// ms × 7 = 2300 ms for star 3. All three stars therefore keep blinking after the 2000 ms
		// car set ends, and each rests at alpha 0 when finished.
		starAnimatorAlpha1.setDuration(500);
		starAnimatorAlpha1.setRepeatCount(4);
		// 星闪烁效果2
		ObjectAnimator starAnimatorAlpha2 = ObjectAnimator.ofFloat(starImage2, "alpha", 1.0f, 0.0f);
		starAnimatorAlpha2.setDuration(200);
		starAnimatorAlpha2.setRepeatCount(10);
		// 星闪烁效果3
		ObjectAnimator starAnimatorAlpha3 = ObjectAnimator.ofFloat(starImage3, "alpha", 1.0f, 0.0f);
		starAnimatorAlpha3.setStartDelay(200);
		starAnimatorAlpha3.setDuration(300);
		starAnimatorAlpha3.setRepeatCount(6);

		ArrayList<Animator> animators = new ArrayList<Animator>();
		animators.add(carAnimatorSet);
		animators.add(starAnimatorAlpha1);
		animators.add(starAnimatorAlpha2);
		animators.add(starAnimatorAlpha3);
		return animators;
	}

	/**
	 * 位置更新监听器
	 */
	private class PositionUpdateListener implements ValueAnimator.AnimatorUpdateListener {
		private View targetView;

		public PositionUpdateListener(View view) {
			targetView = view;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			// The evaluator returns a PointF. setX and setY place the slot relative to its parent
			// by adjusting its translation.
			PointF point = (PointF) animation.getAnimatedValue();
			targetView.setX(point.x);
			targetView.setY(point.y);
		}
	};

	/**
	 * dp转px
	 * 
	 * @param dp dp值
	 * @return px值
	 */
	public int dpToPx(final int dp) {
		// The cast truncates. At density 1.5, 60 dp gives 90 px, and 325 dp gives 487 (from
		// 487.5).
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Path移动评估类
	 */
	public class PointEvaluator implements TypeEvaluator {
		@Override
		public Object evaluate(float fraction, Object startValue,
				Object endValue) {
			PointF startPoint = (PointF) startValue;
			PointF endPoint = (PointF) endValue;
			// Linear interpolation on each axis: from (1000, 100) to (0, 200) at fraction 0.25,
			// this gives (750, 125). The fraction has already been eased by the animator's
			// interpolator.
			float x = startPoint.x + fraction * (endPoint.x - startPoint.x);
			float y = startPoint.y + fraction * (endPoint.y - startPoint.y);

			return new PointF(x, y);
		}
	}

}
