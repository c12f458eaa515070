/*
 * Plays a timed gift animation inside an overlay: a container slides in, an image bobs down and
 * back while swapping between two frames, an arrow rises then flies to a point where hearts pulse
 * and expand, and finally the container slides off screen and the overlay hides itself.
 * createAnimators builds every animator once. show() resets positions and starts them all at the
 * same moment, so each animator's start delay sets its place on one shared timeline. Listeners
 * chain the later steps. The heart burst is built when the fly animation ends, and the gift info
 * is shown when the slide-out ends.
 */
package com.elvivio.boluojie.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.Gpmsg;
import com.elvivio.boluojie.util.Prefs;

/**
 * Overlay animation for the Venus gift.
 */
public class VenusAnimLayout extends BaseOverAllLayout {
	private Context context;
	/**
	 * Screen width read from Prefs; it is the slide-out target, and with the default 0 the
	 * slide-out would end where it starts.
	 */
	private int displayWidth;
	private int displayHeight;
	
	/**
	 * Container moved by the slide animators; the child images are positioned with setX/setY
	 * inside it.
	 */
	private RelativeLayout venusLayout;
	private ImageView arrowImage; //箭头
	private ImageView venusImage; //金星
	private ImageView cloudImage; //云朵
	private ImageView heartImage; //心心
	private ImageView heartImage2; //心心
	private ImageView heartImage3; //心心
	private ImageView heartImage4; //心心

	/**
	 * Built once in createAnimators and restarted by each show(); every start delay is counted
	 * from the moment show() starts them.
	 */
	private ObjectAnimator slideInAnimator;
	private ObjectAnimator slideOutAnimator;
	private ObjectAnimator venusDropAnimator;
	private ObjectAnimator venusRiseAnimator;
	private ValueAnimator frameAnimator;
	private ValueAnimator arrowAnimator;
	private ValueAnimator heartFlyAnimator;
	private AnimatorSet venusBounceSet;
	private AnimatorSet cloudBounceSet;
	
	/**
	 * Each constructor runs the same steps, and initViews must come before createAnimators because
	 * the ObjectAnimators take the image views as their targets.
	 */
	public VenusAnimLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
		setListeners();
		createAnimators();
		setupExtras();
	}

	public VenusAnimLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
		setListeners();
		createAnimators();
		setupExtras();
	}

	public VenusAnimLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
		setListeners();
		createAnimators();
		setupExtras();
	}

	private void initViews() {
		// Both sizes fall back to 0 when nothing is stored.
		displayWidth = Prefs.getInt("display_width", 0);
		displayHeight = Prefs.getInt("display_height", 0);
		LayoutInflater.from(context).inflate(R.layout.venus_anim_layout, this);
		venusLayout = (RelativeLayout)findViewById(R.id.rl_venus);
		arrowImage = (ImageView)findViewById(R.id.iv_arrow);
		venusImage = (ImageView)findViewById(R.id.iv_venus);
		cloudImage = (ImageView)findViewById(R.id.iv_cloud);
		heartImage = (ImageView)findViewById(R.id.iv_heart);
		heartImage2 = (ImageView)findViewById(R.id.iv_heart2);
		heartImage3 = (ImageView)findViewById(R.id.iv_heart3);
		heartImage4 = (ImageView)findViewById(R.id.iv_heart4);
	}

	private void setListeners() {
		
	}

	private void createAnimators() {
		// Slides the container in from 100dp off the left edge during the first 300 ms; the 300 ms
		// start delays below begin right after it.
		slideInAnimator = ObjectAnimator.ofFloat(venusLayout, "x", -dpToPx(100), 0);
		slideInAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// At 300 ms the venus image is put back at its 100dp start height and the arrow is
				// shown, just as the drop and arrow rise begin.
				venusImage.setY(dpToPx(100));
				arrowImage.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		slideInAnimator.setDuration(300);
		
		// Runs from 5550 ms to 6550 ms; 5550 is the 4300 ms bounce delay plus the 500 + 450 + 300
		// ms bounce steps.
		slideOutAnimator = ObjectAnimator.ofFloat(venusLayout, "x", 0, displayWidth);
		slideOutAnimator.setDuration(1000);
		slideOutAnimator.setStartDelay(5550);
		slideOutAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Shows the gift info first, then removes the whole overlay from layout.
				showGiftInfo();
				setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		
		// Counts 0 to 16 linearly over 4000 ms starting at 300 ms, so the value steps about every
		// 250 ms.
		frameAnimator = ValueAnimator.ofInt(0, 16);
		frameAnimator.setStartDelay(300);
		frameAnimator.setDuration(4000);
		frameAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int frame = (Integer) animation.getAnimatedValue();
				// Even values show frame 1 and odd values show frame 2; for example, 1000 ms into
				// the run the value is 4, so ic_venus_1 is shown.
				if(frame%2 == 0){
					venusImage.setImageResource(R.drawable.ic_venus_1);
				}else{
					venusImage.setImageResource(R.drawable.ic_venus_2);
				}
			}
		});
		frameAnimator.setInterpolator(new LinearInterpolator());
		
		// From 300 ms to 1800 ms the venus image rises from 100dp to 20dp and slows toward the
		// end.
		venusDropAnimator = ObjectAnimator.ofFloat(venusImage, "y", dpToPx(100), dpToPx(20));
		venusDropAnimator.setDuration(1500);
		venusDropAnimator.setStartDelay(300);
		venusDropAnimator.setInterpolator(new DecelerateInterpolator());
		venusDropAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Move the Venus image behind its siblings
				venusLayout.removeView(venusImage);
				venusLayout.addView(venusImage, 0);
				// Re-measures and redraws so the new child order takes effect; show() calls
				// bringToFront to put the image back on top for the next run.
				venusLayout.requestLayout();
				venusLayout.invalidate();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		
		// Moves the arrow straight up from (54, 150)dp to (54, 70)dp between 300 ms and 1800 ms,
		// which is the same window as the venus drop.
		arrowAnimator = ValueAnimator.ofObject(new PointFEvaluator(), new PointF(dpToPx(54), dpToPx(150)), new PointF(dpToPx(54), dpToPx(70)));
		arrowAnimator.setDuration(1500);
		arrowAnimator.setStartDelay(300);
		arrowAnimator.addUpdateListener(new XYUpdateListener(arrowImage));
		arrowAnimator.setInterpolator(new DecelerateInterpolator());
		
		// From 1800 ms to 2800 ms the arrow accelerates from (54, 70)dp toward the burst point. At
		// density 2 the target x is (int)(0.75 × 440) + 108 = 438 px, and the target y is 580 px.
		heartFlyAnimator = ValueAnimator.ofObject(new PointFEvaluator(), new PointF(dpToPx(54), dpToPx(70)), new PointF((int) (0.75 * dpToPx(220) + dpToPx(54)), dpToPx(290)));
		heartFlyAnimator.setDuration(1000);
		heartFlyAnimator.setStartDelay(1800);
		heartFlyAnimator.setInterpolator(new AccelerateInterpolator());
		heartFlyAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Each heart is placed 10dp right of and 20dp below the burst point (at density 2
				// that is x 458 px, y 620 px), so every run starts the burst from the same spot.
				heartImage.setX((int) (0.75 * dpToPx(220) + dpToPx(54)) + dpToPx(10));
				heartImage.setY(dpToPx(310));
				heartImage2.setX((int) (0.75 * dpToPx(220) + dpToPx(54)) + dpToPx(10));
				heartImage2.setY(dpToPx(310));
				heartImage3.setX((int) (0.75 * dpToPx(220) + dpToPx(54)) + dpToPx(10));
				heartImage3.setY(dpToPx(310));
				heartImage4.setX((int) (0.75 * dpToPx(220) + dpToPx(54)) + dpToPx(10));
				heartImage4.setY(dpToPx(310));
				// The three ring hearts stay hidden until their own animations start.
				heartImage2.setVisibility(View.GONE);
				heartImage3.setVisibility(View.GONE);
				heartImage4.setVisibility(View.GONE);
				
				// The first heart grows 1 → 1.5 → 3 → 5 in three 250 ms steps. The
				// AnticipateInterpolator makes each step dip back slightly before growing.
				ObjectAnimator frame1ScaleX = ObjectAnimator.ofFloat(heartImage, "scaleX", 1F, 1.5F);
				ObjectAnimator frame2ScaleX = ObjectAnimator.ofFloat(heartImage, "scaleX", 1.5F, 3F);
				ObjectAnimator frame3ScaleX = ObjectAnimator.ofFloat(heartImage, "scaleX", 3F, 5F);
				ObjectAnimator frame1ScaleY = ObjectAnimator.ofFloat(heartImage, "scaleY", 1F, 1.5F);
				ObjectAnimator frame2ScaleY = ObjectAnimator.ofFloat(heartImage, "scaleY", 1.5F, 3F);
				ObjectAnimator frame3ScaleY = ObjectAnimator.ofFloat(heartImage, "scaleY", 3F, 5F);
				frame1ScaleX.setInterpolator(new AnticipateInterpolator());
				frame1ScaleY.setInterpolator(new AnticipateInterpolator());
				frame1ScaleX.setDuration(250);
				frame1ScaleY.setDuration(250);
				frame2ScaleX.setInterpolator(new AnticipateInterpolator());
				frame2ScaleY.setInterpolator(new AnticipateInterpolator());
				frame2ScaleX.setDuration(250);
				frame2ScaleY.setDuration(250);
				frame3ScaleX.setInterpolator(new AnticipateInterpolator());
				frame3ScaleY.setInterpolator(new AnticipateInterpolator());
				frame3ScaleX.setDuration(250);
				frame3ScaleY.setDuration(250);
				
				// The X and Y scale sequences have the same timing, so only the X set carries the
				// listener that shows the heart at its start and hides it at its end.
				AnimatorSet frameSetX = new AnimatorSet();
				frameSetX.playSequentially(frame1ScaleX, frame2ScaleX, frame3ScaleX);
				AnimatorSet frameSetY = new AnimatorSet();
				frameSetY.playSequentially(frame1ScaleY, frame2ScaleY, frame3ScaleY);
				frameSetX.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						heartImage.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						heartImage.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
				
				ObjectAnimator heart2ScaleX = ObjectAnimator.ofFloat(heartImage2, "scaleX", 7F, 30F);
				ObjectAnimator heart2ScaleY = ObjectAnimator.ofFloat(heartImage2, "scaleY", 7F, 30F);
				ObjectAnimator heart2Alpha = ObjectAnimator.ofFloat(heartImage2, "alpha", 1F, 0F);
				AnimatorSet heart2Set = new AnimatorSet();
				heart2Set.playTogether(heart2ScaleX, heart2ScaleY, heart2Alpha);
				// setDuration on an AnimatorSet applies 1500 ms to each child. The 750 ms delay
				// starts this ring just as the first heart's three 250 ms steps finish.
				heart2Set.setStartDelay(750);
				heart2Set.setDuration(1500);
				heart2Alpha.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						heartImage2.setVisibility(View.VISIBLE);
						// The arrow disappears when the first ring appears, so it is visible only
						// from 300 ms to 3550 ms.
						arrowImage.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						heartImage2.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
				
				ObjectAnimator heart3ScaleX = ObjectAnimator.ofFloat(heartImage3, "scaleX", 7F, 30F);
				ObjectAnimator heart3ScaleY = ObjectAnimator.ofFloat(heartImage3, "scaleY", 7F, 30F);
				ObjectAnimator heart3Alpha = ObjectAnimator.ofFloat(heartImage3, "alpha", 1F, 0F);
				AnimatorSet heart3Set = new AnimatorSet();
				heart3Set.playTogether(heart3ScaleX, heart3ScaleY, heart3Alpha);
				// The rings are staggered by 500 ms: measured from the end of the flight, ring 2
				// runs 750–2250 ms, ring 3 runs 1250–2750 ms and ring 4 runs 1750–3250 ms, so they
				// finish at 6050 ms overall.
				heart3Set.setStartDelay(1250);
				heart3Set.setDuration(1500);
				heart3Alpha.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						heartImage3.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						heartImage3.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
				
				ObjectAnimator heart4ScaleX = ObjectAnimator.ofFloat(heartImage4, "scaleX", 7F, 30F);
				ObjectAnimator heart4ScaleY = ObjectAnimator.ofFloat(heartImage4, "scaleY", 7F, 30F);
				ObjectAnimator heart4Alpha = ObjectAnimator.ofFloat(heartImage4, "alpha", 1F, 0F);
				AnimatorSet heart4Set = new AnimatorSet();
				heart4Set.playTogether(heart4ScaleX, heart4ScaleY, heart4Alpha);
				heart4Set.setStartDelay(1750);
				heart4Set.setDuration(1500);
				heart4Alpha.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						heartImage4.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						heartImage4.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});

				// All five sets start at once, and only their start delays order them.
				heart2Set.start();
				heart3Set.start();
				heart4Set.start();
				frameSetX.start();
				frameSetY.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		// This update listener drives arrowImage along the flight path, which is what carries the
		// arrow from its raised spot to the burst point.
		heartFlyAnimator.addUpdateListener(new XYUpdateListener(arrowImage));
		
		// From 2800 ms to 4300 ms the venus image sinks back from 20dp to 100dp, ready for the
		// bounce.
		venusRiseAnimator = ObjectAnimator.ofFloat(venusImage, "y", dpToPx(20), dpToPx(100));
		venusRiseAnimator.setDuration(1500);
		venusRiseAnimator.setStartDelay(2800);
		venusRiseAnimator.setInterpolator(new AccelerateInterpolator());
		
		// The venus bounce goes 100 → 112 → 92 → 100dp, taking 500 + 450 + 300 = 1250 ms, from
		// 4300 ms to 5550 ms.
		ObjectAnimator bounceAnim1 = ObjectAnimator.ofFloat(venusImage, "y", dpToPx(100), dpToPx(112));
		bounceAnim1.setInterpolator(new DecelerateInterpolator());
		bounceAnim1.setDuration(500);
		ObjectAnimator bounceAnim2 = ObjectAnimator.ofFloat(venusImage, "y", dpToPx(112), dpToPx(92));
		bounceAnim2.setInterpolator(new DecelerateInterpolator());
		bounceAnim2.setDuration(450);
		ObjectAnimator bounceAnim3 = ObjectAnimator.ofFloat(venusImage, "y", dpToPx(92), dpToPx(100));
		bounceAnim3.setInterpolator(new DecelerateInterpolator());
		bounceAnim3.setDuration(300);
		venusBounceSet = new AnimatorSet();
		venusBounceSet.setStartDelay(4300);
		venusBounceSet.playSequentially(bounceAnim1, bounceAnim2, bounceAnim3);
		
		// The cloud repeats the same bounce shape around its 150dp rest height, in step with the
		// venus image.
		ObjectAnimator bounceAnim4 = ObjectAnimator.ofFloat(cloudImage, "y", dpToPx(150), dpToPx(162));
		bounceAnim4.setInterpolator(new DecelerateInterpolator());
		bounceAnim4.setDuration(500);
		ObjectAnimator bounceAnim5 = ObjectAnimator.ofFloat(cloudImage, "y", dpToPx(162), dpToPx(142));
		bounceAnim5.setInterpolator(new DecelerateInterpolator());
		bounceAnim5.setDuration(450);
		ObjectAnimator bounceAnim6 = ObjectAnimator.ofFloat(cloudImage, "y", dpToPx(142), dpToPx(150));
		bounceAnim6.setInterpolator(new DecelerateInterpolator());
		bounceAnim6.setDuration(300);
		cloudBounceSet = new AnimatorSet();
		cloudBounceSet.setStartDelay(4300);
		cloudBounceSet.playSequentially(bounceAnim4, bounceAnim5, bounceAnim6);
	}
	
	private void setupExtras() {
		
	}

	/**
	 * Applies only the y of an animated PointF to its view.
	 */
	private class YUpdateListener implements ValueAnimator.AnimatorUpdateListener {
		private View target;

		public YUpdateListener(View view) {
			this.target = view;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			PointF point = (PointF) animation.getAnimatedValue();
			target.setY(point.y);
		}
	}

	/**
	 * Copies both coordinates of the animated PointF onto the view on every frame.
	 */
	private class XYUpdateListener implements ValueAnimator.AnimatorUpdateListener {
		private View target;
	
		public XYUpdateListener(View view) {
			this.target = view;
		}
	
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			PointF point = (PointF) animation.getAnimatedValue();
			target.setX(point.x);
			target.setY(point.y);
		}
	}
	
	/**
	 * Interpolates a point linearly between the start and end points. For example, a fraction of
	 * 0.5 between (54, 150) and (54, 70) gives (54, 110). A new PointF is returned for every
	 * frame.
	 */
	public class PointFEvaluator implements TypeEvaluator {
		@Override
		public Object evaluate(float fraction, Object startValue, Object endValue) {
			PointF startPoint = (PointF) startValue;
			PointF endPoint = (PointF) endValue;
	
			float x = startPoint.x + fraction * (endPoint.x - startPoint.x);
			float y = startPoint.y + fraction * (endPoint.y - startPoint.y);
			return new PointF(x, y);
		}
	}
	
	//=========以下属于对外提供api===============
	public void show(Gpmsg msg){
		// Kept in the inherited field for use once the slide-out ends.
		giftMsg = msg;
		// Drawables are loaded only while the venus image is still empty, so this happens only on
		// the first show. All four hearts share one heart drawable.
		if(venusImage.getDrawable() == null){
	        Drawable venusDrawable1 = context.getResources().getDrawable(R.drawable.ic_venus_1);
	        context.getResources().getDrawable(R.drawable.ic_venus_2);
	        Drawable cloudDrawable = context.getResources().getDrawable(R.drawable.ic_venus_cloud);
	        Drawable arrowDrawable = context.getResources().getDrawable(R.drawable.ic_venus_arrow);
	        Drawable heartDrawable = context.getResources().getDrawable(R.drawable.ic_venus_heart);
			venusImage.setImageDrawable(venusDrawable1);
			arrowImage.setImageDrawable(arrowDrawable);
			cloudImage.setImageDrawable(cloudDrawable);
			heartImage.setImageDrawable(heartDrawable);
			heartImage2.setImageDrawable(heartDrawable);
			heartImage3.setImageDrawable(heartDrawable);
			heartImage4.setImageDrawable(heartDrawable);
		}
		
		// Undoes the move to index 0 made when the previous drop ended, so the venus image draws
		// above the cloud again.
		venusImage.bringToFront();
		setVisibility(View.VISIBLE);
		
		//重置属性
		arrowImage.setX(dpToPx(54));
		// The last run left the arrow at the burst point. Resetting it here matches the start
		// value of arrowAnimator and the drop start of the venus image.
		arrowImage.setY(dpToPx(150));
		venusImage.setY(dpToPx(100));
		
		// Each animator is started here, and every delay is measured from this point. The last
		// step, the slide-out, ends at 6550 ms.
		slideInAnimator.start();
		slideOutAnimator.start();
		venusDropAnimator.start();
		venusRiseAnimator.start();
		frameAnimator.start();
		arrowAnimator.start();
		heartFlyAnimator.start();
		venusBounceSet.start();
		cloudBounceSet.start();
	}
	
	public void hide(){
		// Hides the overlay first, then ends each animator.
		setVisibility(View.GONE);

		if(slideInAnimator != null){
			// end() on a running animator jumps it to its final value and runs its end listeners,
			// including the slide-out listener that shows the gift info.
			slideInAnimator.end();
		}
		if(slideOutAnimator != null){
			slideOutAnimator.end();
		}
		if(venusDropAnimator != null){
			venusDropAnimator.end();
		}
		if(venusRiseAnimator != null){
			venusRiseAnimator.end();
		}
		if(frameAnimator != null){
			frameAnimator.end();
		}
		if(arrowAnimator != null){
			arrowAnimator.end();
		}
		if(heartFlyAnimator != null){
			heartFlyAnimator.end();
		}
		if(venusBounceSet != null){
			venusBounceSet.end();
		}
		if(cloudBounceSet != null){
			cloudBounceSet.end();
		}
	}
	
	/**
	 * Multiplies dp by the display density and truncates the result; for example, 54dp at density
	 * 1.5 gives 81 px.
	 */
	public int dpToPx(int dp) {
        Resources vResources = getResources();
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, vResources.getDisplayMetrics());
    }
}
