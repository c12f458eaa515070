/*
 * Runs a staged entrance show: a road image is revealed by clipping, up to three car images drive
 * a zigzag path across it, and the road is then clipped away. Callers drive it through playStep
 * with step 1, 2 or 3, and can stop everything with reset. The road bitmap is loaded lazily
 * through Glide on the first playStep and wrapped in two ClipDrawables, whose levels two
 * ValueAnimators drive through RoadClipUpdater. View visibility also serves as state: a GONE car
 * view is a free slot, and a GONE road frame means the road is not showing. The screen width read
 * from Prefs sizes the road, the light offset and every car path.
 */
package com.elvivio.boluojie.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.ClipDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.Gpmsg;
import com.elvivio.boluojie.util.CacheDirs;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.utils.FrameAnimUtil;

import java.io.File;

public class CarJoinThreeLayout extends RelativeLayout {
	private Context context;
	/**
	 * Read from Prefs in initAnimators; until then it is 0, so any layout or path math done before
	 * that call sees a zero width.
	 */
	private int screenWidth;
	private ImageView carView1;
	private ImageView carView2;
	private ImageView carView3;
	private ImageView carLight;
	private FrameLayout roadFrame;
	private ImageView roadBg;
	/**
	 * Top-anchored clip of the road bitmap used while the road unrolls; stays null until the first
	 * Glide load completes, which is what playStep checks.
	 */
	private ClipDrawable roadInDrawable;
	/**
	 * Bottom-anchored clip of the same bitmap used while the road rolls away; built together with
	 * roadInDrawable.
	 */
	private ClipDrawable roadOutDrawable;
	private ValueAnimator roadInAnimator;
	private ValueAnimator roadOutAnimator;
	private AnimatorSet carAnimSet1;
	private AnimatorSet carAnimSet2;
	private AnimatorSet carAnimSet3;
	/**
	 * Scratch fields overwritten on every car step; they hold only the most recent lookup.
	 */
	private File photoDir;
	private File[] photoFiles;

	/**
	 * All three constructors run the same setup. initAnimators must precede adjustLayout because
	 * it is the call that loads screenWidth, and the car paths it builds also read that width.
	 */
	public CarJoinThreeLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
		initEmpty();
		initAnimators();
		adjustLayout();
	}

	public CarJoinThreeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
		initEmpty();
		initAnimators();
		adjustLayout();
	}

	public CarJoinThreeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
		initEmpty();
		initAnimators();
		adjustLayout();
	}

	private void initViews() {
		LayoutInflater.from(context).inflate(R.layout.layout_car_jion_three, this);
		carView1 = (ImageView) findViewById(R.id.iv_car1);
		carView2 = (ImageView) findViewById(R.id.iv_car2);
		carView3 = (ImageView) findViewById(R.id.iv_car3);
		roadFrame = (FrameLayout) findViewById(R.id.frame_road);
		roadBg = (ImageView) findViewById(R.id.iv_road_bg);
	}

	private void initEmpty() {
	}

	private void adjustLayout() {
		ViewGroup.LayoutParams roadLaye = roadBg.getLayoutParams();
		// Road height is the width times 1.7786666. For example, a width of 1080 gives 1920.96,
		// which truncates to 1920 px.
		roadLaye.height = (int) (screenWidth * 1.7786666f);
		roadBg.setLayoutParams(roadLaye);

		carLight = (ImageView) findViewById(R.id.iv_car_light);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) carLight.getLayoutParams();
		// Puts the light 340dp above the road's bottom edge. At width 1080 and density 3 this is
		// 1920 - 1020 = 900 px from the top.
		lp.setMargins(0, (int) (screenWidth * 1.7786666f) - dpToPx(340), 0, 0);
		carLight.setLayoutParams(lp);
	}

	private void initAnimators() {
		// With the default of 0 the road height is 0, and the cars start at x = 0 instead of off
		// the right edge.
		screenWidth = Prefs.getInt("display_width", 0);
		// Animates the visible road height in pixels, from a 60dp strip up to the full road
		// height. RoadClipUpdater turns each value into a clip level.
		roadInAnimator = ValueAnimator.ofInt(dpToPx(60), (int) (screenWidth * 1.7786666f));
		roadInAnimator.addUpdateListener(new RoadClipUpdater(1));
		roadInAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
				// The frame is made visible and the top-anchored drawable installed only when the
				// unroll begins. This visibility is what step 3 later checks.
				roadFrame.setVisibility(View.VISIBLE);
				roadBg.setImageDrawable(roadInDrawable);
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
		roadInAnimator.setInterpolator(new DecelerateInterpolator());
		roadInAnimator.setDuration(4800);
		// Runs the same range in reverse with the bottom-anchored drawable, so the road shrinks
		// toward its bottom edge. It stops at the 60dp strip and then hides the whole frame.
		roadOutAnimator = ValueAnimator.ofInt((int) (screenWidth * 1.7786666f), dpToPx(60));
		roadOutAnimator.addUpdateListener(new RoadClipUpdater(2));
		roadOutAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
				roadBg.setImageDrawable(roadOutDrawable);
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				// Hiding the frame here lets the next step 1 start a fresh road-in animation.
				roadFrame.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		roadOutAnimator.setInterpolator(new DecelerateInterpolator());
		roadOutAnimator.setStartDelay(400);
		roadOutAnimator.setDuration(1800);
		// Each car view gets its own independent set, so up to three cars can be on the road at
		// once.
		carAnimSet1 = buildCarAnimator(carView1);
		carAnimSet2 = buildCarAnimator(carView2);
		carAnimSet3 = buildCarAnimator(carView3);
	}

	/*
	 * 按步骤播放座驾入场动画
	 * 
	 * @param step 1 展开道路并驶入第一辆车，2 驶入下一辆空闲的车，3 收起道路
	 */
	public void playStep(final int step, final Gpmsg msg) {
		// The road drawables are built on the first call only. Until the asynchronous Glide load
		// delivers, the requested step waits inside the callback rather than running. Note that
		// msg is dereferenced only for steps 1 and 2, and step 3 never reads it.
		if (roadInDrawable == null || roadOutDrawable == null)
			com.bumptech.glide.Glide.with(context).load("android.resource://" + context.getPackageName() + "/drawable/" + R.drawable.car_join_road)
					.into(
							new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
								@Override
								public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
										com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> animation) {
									// Both clips wrap the one loaded drawable. Gravity TOP reveals
									// it downward from the top, and Gravity BOTTOM keeps its lower
									// part as the level falls.
									roadInDrawable = new ClipDrawable(resource, Gravity.TOP, ClipDrawable.VERTICAL);
									roadOutDrawable = new ClipDrawable(resource, Gravity.BOTTOM, ClipDrawable.VERTICAL);
									switch (step) {
									case 1:
										// 如果条幅不可见，则执行开场动画
										if (roadFrame.getVisibility() == GONE) {
											// The road animation starts only if the frame is
											// hidden, so calling step 1 while the road is already
											// out just adds a car.
											roadInAnimator.start();
										}
								
										// 执行车X的动画
										photoDir = new File(CacheDirs.getCarDir(msg.getCar().getId() + ""));
										// listFiles returns null if the folder is missing or
										// unreadable. In that case the view's image is cleared.
										// Only the first entry is used, and the listing order is
										// not guaranteed.
										photoFiles = photoDir.listFiles();
		
										if (photoFiles != null && photoFiles.length >= 1) {
											com.bumptech.glide.Glide.with(context).load("file://" + photoFiles[0]).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
													.into(carView1);
										} else {
											carView1.setImageDrawable(null);
										}
									
										// Step 1 always uses slot 1 without checking whether that
										// car is still moving.
										carAnimSet1.start();
										break;
									case 2:
										// Step 2 takes the first car view that is GONE, meaning it
										// is not mid-drive. If all three are busy, nothing happens
										// and this msg is not shown.
										if (carView1.getVisibility() == GONE) {
											// 执行车X的动画
											photoDir = new File(CacheDirs.getCarDir(msg.getCar().getId() + ""));
											photoFiles = photoDir.listFiles();
											if (photoFiles != null && photoFiles.length >= 1) {
												com.bumptech.glide.Glide.with(context).load("file://" + photoFiles[0]).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
														.into(carView1);
											} else {
												carView1.setImageDrawable(null);
											}
	
											carAnimSet1.start();
										} else if (carView2.getVisibility() == GONE) {
											// 执行车X的动画
											photoDir = new File(CacheDirs.getCarDir(msg.getCar().getId() + ""));
											photoFiles = photoDir.listFiles();
											if (photoFiles != null && photoFiles.length >= 1) {
												com.bumptech.glide.Glide.with(context).load("file://" + photoFiles[0]).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
														.into(carView2);
											} else {
												carView2.setImageDrawable(null);
											}
											carAnimSet2.start();
										} else if (carView3.getVisibility() == GONE) {
											// 执行车X的动画
											photoDir = new File(CacheDirs.getCarDir(msg.getCar().getId() + ""));
											photoFiles = photoDir.listFiles();
											if (photoFiles != null && photoFiles.length >= 1) {
												com.bumptech.glide.Glide.with(context).load("file://" + photoFiles[0]).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
														.into(carView3);
											} else {
												carView3.setImageDrawable(null);
											}
											carAnimSet3.start();
										}
										break;
									case 3:
										// 如果条幅可见，则执行退场动画
										if (roadFrame.getVisibility() == VISIBLE) {
											// end() jumps the unroll to its final value, level
											// 10000, before the roll-out begins. This makes the
											// exit start from a fully drawn road even if the
											// entrance was still running.
											roadInAnimator.end();
											roadOutAnimator.start();
										}
										break;
									default:
										break;
									}
								}
							});
		else {
			// The drawables already exist, so the same step logic runs synchronously with no wait
			// on Glide.
			switch (step) {
			case 1:
				// 如果条幅不可见，则执行开场动画
				if (roadFrame.getVisibility() == GONE) {
					roadInAnimator.start();
				}
		
				// 执行车X的动画
				photoDir = new File(CacheDirs.getCarDir(msg.getCar().getId() + ""));
				photoFiles = photoDir.listFiles();

				if (photoFiles != null && photoFiles.length >= 1) {
					com.bumptech.glide.Glide.with(context).load("file://" + photoFiles[0]).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
							.into(carView1);
				} else {
					carView1.setImageDrawable(null);
				}
			
				carAnimSet1.start();
				break;
			case 2:
				if (carView1.getVisibility() == GONE) {
					// 执行车X的动画
					photoDir = new File(CacheDirs.getCarDir(msg.getCar().getId() + ""));
					photoFiles = photoDir.listFiles();
					if (photoFiles != null && photoFiles.length >= 1) {
						com.bumptech.glide.Glide.with(context).load("file://" + photoFiles[0]).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
								.into(carView1);
					} else {
						carView1.setImageDrawable(null);
					}

					carAnimSet1.start();
				} else if (carView2.getVisibility() == GONE) {
					// 执行车X的动画
					photoDir = new File(CacheDirs.getCarDir(msg.getCar().getId() + ""));
					photoFiles = photoDir.listFiles();
					if (photoFiles != null && photoFiles.length >= 1) {
						com.bumptech.glide.Glide.with(context).load("file://" + photoFiles[0]).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
								.into(carView2);
					} else {
						carView2.setImageDrawable(null);
					}
					carAnimSet2.start();
				} else if (carView3.getVisibility() == GONE) {
					// 执行车X的动画
					photoDir = new File(CacheDirs.getCarDir(msg.getCar().getId() + ""));
					photoFiles = photoDir.listFiles();
					if (photoFiles != null && photoFiles.length >= 1) {
						com.bumptech.glide.Glide.with(context).load("file://" + photoFiles[0]).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
								.into(carView3);
					} else {
						carView3.setImageDrawable(null);
					}
					carAnimSet3.start();
				}
				break;
			case 3:
				// 如果条幅可见，则执行退场动画
				if (roadFrame.getVisibility() == VISIBLE) {
					roadInAnimator.end();
					roadOutAnimator.start();
				}
				break;
			default:
				break;
			}
		}
	
	}

	/**
	 * end() jumps each animator to its final values rather than leaving it mid-frame. The road
	 * blocks are skipped while the drawables are still null.
	 */
	public void reset() {
		if (carAnimSet1 != null) {
			carAnimSet1.end();
			carView1.setVisibility(GONE);
		}
		if (carAnimSet2 != null) {
			carAnimSet2.end();
			carView2.setVisibility(GONE);
		}
		if (carAnimSet3 != null) {
			carAnimSet3.end();
			carView3.setVisibility(GONE);
		}

		if (roadInDrawable != null && roadInAnimator != null) {
			roadInAnimator.end();
			roadFrame.setVisibility(GONE);
		}
		if (roadOutDrawable != null && roadOutAnimator != null) {
			roadOutAnimator.end();
			roadFrame.setVisibility(GONE);
		}
		// These unconditional calls hide every car and the road even when the guarded blocks above
		// were skipped, so all slots read as free afterwards.
		carView1.setVisibility(GONE);
		carView2.setVisibility(GONE);
		carView3.setVisibility(GONE);
		roadFrame.setVisibility(GONE);
	}

	/**
	 * Builds one car's 2800 ms drive as three segments played in sequence. Each segment moves the
	 * car between two points through PointEvaluator and grows it slightly.
	 */
	private AnimatorSet buildCarAnimator(final ImageView car) {
		/**
		 * 车X进入动画
		 */
		ValueAnimator carAnimator1 = ValueAnimator.ofObject(new PointEvaluator(),
				new PointF(screenWidth, dpToPx(20)), new PointF(-dpToPx(100), dpToPx(110)));
		// Segment 1 enters from just past the right edge and ends off the left edge, scaling from
		// 0.8 to 1. At width 1080 and density 3 it runs from (1080, 60) to (-300, 330).
		carAnimator1.addUpdateListener(new CarPositionUpdater(car));
		carAnimator1.setDuration(1000);

		ObjectAnimator carScaleXAnim1 = ObjectAnimator.ofFloat(car, "scaleX", 0.8f, 1f);
		carScaleXAnim1.setDuration(1000);
		ObjectAnimator carScaleYAnim1 = ObjectAnimator.ofFloat(car, "scaleY", 0.8f, 1f);
		carScaleYAnim1.setDuration(1000);
		AnimatorSet carInSet = new AnimatorSet();
		carInSet.playTogether(carAnimator1, carScaleXAnim1, carScaleYAnim1);

		carInSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				// Making the car visible at the start marks its slot as busy for step 2.
				car.setVisibility(VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}
		});

		/**
		 * 车X调头动画一
		 */
		ValueAnimator carAnimator2 = ValueAnimator.ofObject(new PointEvaluator(),
				new PointF(-dpToPx(100), dpToPx(120)),
				new PointF(screenWidth - dpToPx(160), dpToPx(245)));
		// Segment 2 runs back to the right. It starts 10dp lower than segment 1 ended, so the car
		// jumps slightly in y. With the same numbers it runs from (-300, 360) to (600, 735).
		carAnimator2.addUpdateListener(new CarPositionUpdater(car));
		carAnimator2.setInterpolator(new LinearInterpolator());
		carAnimator2.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animator) {
				// rotationY 180 mirrors the image so the car faces its new direction. Segment 3
				// sets it back to 0.
				car.setRotationY(180);
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}
		});
		carAnimator2.setDuration(800);

		ObjectAnimator carScaleXAnim2 = ObjectAnimator.ofFloat(car, "scaleX", 1f, 1.1f);
		carScaleXAnim2.setDuration(800);
		ObjectAnimator carScaleYAnim2 = ObjectAnimator.ofFloat(car, "scaleY", 1f, 1.1f);
		carScaleYAnim2.setDuration(800);
		AnimatorSet carTurnSet1 = new AnimatorSet();
		carTurnSet1.playTogether(carAnimator2, carScaleXAnim2, carScaleYAnim2);

		/**
		 * 车X调头动画二
		 */
		ValueAnimator carAnimator3 = ValueAnimator.ofObject(new PointEvaluator(),
				new PointF(screenWidth - dpToPx(160), dpToPx(255)), new PointF(-dpToPx(220), dpToPx(360)));
		// Segment 3 runs from (600, 765) to (-660, 1080) at width 1080 and density 3, scaling from
		// 1.1 to 1.2.
		carAnimator3.addUpdateListener(new CarPositionUpdater(car));
		carAnimator3.setInterpolator(new LinearInterpolator());
		carAnimator3.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animator) {
				car.setRotationY(0);
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// Hiding the car frees its slot. All three cars share one carLight view, which the
				// two callbacks show and then hide around the frame animation.
				car.setVisibility(GONE);
				FrameAnimUtil.playFrameAnimation(R.drawable.anim_car_light, carLight, new Runnable() {
					@Override
					public void run() {
						carLight.setVisibility(VISIBLE);
					}
				}, new Runnable() {
					@Override
					public void run() {
						carLight.setVisibility(GONE);
					}
				});
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}
		});
		carAnimator3.setDuration(1000);

		ObjectAnimator carScaleXAnim3 = ObjectAnimator.ofFloat(car, "scaleX", 1.1f, 1.2f);
		carScaleXAnim3.setDuration(1000);
		ObjectAnimator carScaleYAnim3 = ObjectAnimator.ofFloat(car, "scaleY", 1.1f, 1.2f);
		carScaleYAnim3.setDuration(1000);
		AnimatorSet carTurnSet2 = new AnimatorSet();
		carTurnSet2.playTogether(carAnimator3, carScaleXAnim3, carScaleYAnim3);

		AnimatorSet carAnimSet = new AnimatorSet();
		carAnimSet.playSequentially(carInSet, carTurnSet1, carTurnSet2);
		return carAnimSet;
	}

	/**
	 * Interpolates both axes linearly and returns a new PointF on every frame. For example,
	 * fraction 0.5 from (1080, 60) to (-300, 330) gives (390, 195).
	 */
	public class PointEvaluator implements TypeEvaluator {
		@Override
		public Object evaluate(float fraction, Object startValue, Object endValue) {
			PointF start = (PointF) startValue;
			PointF end = (PointF) endValue;
			float x = start.x + fraction * (end.x - start.x);
			float y = start.y + fraction * (end.y - start.y);

			return new PointF(x, y);
		}
	}

	private class CarPositionUpdater implements ValueAnimator.AnimatorUpdateListener {
		private View target;

		public CarPositionUpdater(View view) {
			target = view;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animator) {
			PointF pt = (PointF) animator.getAnimatedValue();
			// setX and setY place the view at absolute coordinates within its parent by adjusting
			// its translation, so the layout position is ignored.
			target.setX(pt.x);
			target.setY(pt.y);
		}

	}

	private class RoadClipUpdater implements ValueAnimator.AnimatorUpdateListener {

		private int roadSide; // 1 is in and 2 is out

		public RoadClipUpdater(int roadSide) {
			this.roadSide = roadSide;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animator) {
			// Any side value other than 1 takes the roll-out branch. The level scales pixels to
			// the 0–10000 range: at a road height of 1920, a 60dp value of 180 px gives level 937.
			if (roadSide == 1) {
				if (roadInDrawable != null){
					// 为了不超过ClipDrawable提供的最大值10000
					roadInDrawable.setLevel((int) (((Integer) animator.getAnimatedValue()).intValue() * 10000 / (screenWidth * 1.7786666f)));
				}
			} else {
				if (roadOutDrawable != null){
					// 为了不超过ClipDrawable提供的最大值10000
					roadOutDrawable.setLevel((int) (((Integer) animator.getAnimatedValue()).intValue() * 10000 / (screenWidth * 1.7786666f)));
				}
			}
		}
	}

	/**
	 * The result is truncated toward zero. For example, 60dp at density 1.5 gives 90 px, and 1dp
	 * at density 0.75 gives 0.
	 */
	public int dpToPx(int dpValue) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
				this.getResources().getDisplayMetrics());
	}

}
