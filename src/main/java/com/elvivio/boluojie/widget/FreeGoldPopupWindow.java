/*
 * Full-screen reward popup with a spinning image. Tapping the action button or animView2 sends
 * four images along curved paths to a point near the bottom-right of the screen while the rest of
 * the popup fades, and the popup then dismisses itself. The constructor inflates the layout, wires
 * the clicks and starts the spin, which also fixes the flight target, so target is set before any
 * tap can reach flyAway. ParabolaEvaluator supplies the path, and FlyUpdateListener moves, shrinks
 * and turns each image along it.
 */
package com.elvivio.boluojie.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.utils.DensityUtils;

public class FreeGoldPopupWindow extends PopupWindow implements View.OnClickListener{

	private ImageView animView1,animView2,animView3,animView4,animView5,animView6,animView7;
	private TextView actionButton,messageText;
	private RelativeLayout rootLayout;
	private View background;

	private Context context;
	
	private PointF target;

	public FreeGoldPopupWindow(Context context) {
		super();
		this.context = context;
		initView();
		setListeners();
		startRotation();
	}
	
	/**
	 * The target sits 80 dp left of and 60 dp above the bottom-right corner of the display size
	 * stored in Prefs, with 0 passed as the fallback for each value. The spin repeats without end,
	 * one full turn every 5 s at constant speed.
	 */
	public void startRotation() {
		int screenWidth = Prefs.getInt("display_width", 0);
		int screenHeight = Prefs.getInt("display_height", 0);
		target = new PointF(screenWidth - DensityUtils.dp2px(context, 80),screenHeight - DensityUtils.dp2px(context, 60));
		ObjectAnimator rotation = ObjectAnimator.ofFloat(animView3, "rotation", 0,360);
		rotation.setDuration(5000L);
		rotation.setInterpolator(new LinearInterpolator());
		rotation.setRepeatCount(Animation.INFINITE);
		rotation.start();
	}

	public void initView() {
		View view = LayoutInflater.from(context).inflate(R.layout.popup_window_freegold, null);
		rootLayout = (RelativeLayout)view.findViewById(R.id.rl_root);
		animView1 = (ImageView)view.findViewById(R.id.iv_animview1);
		animView2 = (ImageView)view.findViewById(R.id.iv_animview2);
		animView3 = (ImageView)view.findViewById(R.id.iv_animview3);
		animView4 = (ImageView)view.findViewById(R.id.iv_animview4);
		animView5 = (ImageView)view.findViewById(R.id.iv_animview5);
		animView6 = (ImageView)view.findViewById(R.id.iv_animview6);
		animView7 = (ImageView)view.findViewById(R.id.iv_animview7);
		background = view.findViewById(R.id.view_background);
		actionButton = (TextView)view.findViewById(R.id.tv_action);
		messageText = (TextView)view.findViewById(R.id.tv_text);
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	public void setListeners() {
		actionButton.setOnClickListener(this);
		animView2.setOnClickListener(this);
	}
	
	public void setMessage(String message) {
		messageText.setText(message);
	}
	
	/**
	 * All four flights last 450 ms and start after delays of 0, 30, 55 and 68 ms. va4 therefore
	 * ends last, at 518 ms, and its end listener dismisses the popup after every image has
	 * arrived. Each flight starts at its own image's x but at animView7's y.
	 */
	public void flyAway(){
		ValueAnimator va1 = ValueAnimator.ofObject(new ParabolaEvaluator(),
				new PointF(animView7.getX(),animView7.getY()), target);
	    va1.setDuration(450);
	    va1.setInterpolator(new LinearInterpolator());
	    va1.addUpdateListener(new FlyUpdateListener(animView7));
	    
	    ValueAnimator va2 = ValueAnimator.ofObject(new ParabolaEvaluator(),
	    		new PointF(animView4.getX(),animView7.getY()), target);
		va2.setDuration(450);
		va2.setInterpolator(new LinearInterpolator());
		va2.addUpdateListener(new FlyUpdateListener(animView4));
		va2.setStartDelay(30);
		
		ValueAnimator va3 = ValueAnimator.ofObject(new ParabolaEvaluator(),
				new PointF(animView6.getX(),animView7.getY()), target);
		va3.setDuration(450);
		va3.setInterpolator(new LinearInterpolator());
		va3.addUpdateListener(new FlyUpdateListener(animView6));
		va3.setStartDelay(55);
		
		ValueAnimator va4 = ValueAnimator.ofObject(new ParabolaEvaluator(),
				new PointF(animView5.getX(),animView7.getY()), target);
		va4.setDuration(450);
		va4.setInterpolator(new LinearInterpolator());
		va4.addUpdateListener(new FlyUpdateListener(animView5));
		va4.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				dismiss();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		va4.setStartDelay(68);
		
		va1.start();
		va2.start();
		va3.start();
		va4.start();
		
		ObjectAnimator alpha1 = ObjectAnimator.ofFloat(animView1, "alpha", 1f, 0f);
		ObjectAnimator alpha2 = ObjectAnimator.ofFloat(animView2, "alpha", 1f, 0f);
		ObjectAnimator alpha3 = ObjectAnimator.ofFloat(animView3, "alpha", 1f, 0f);
		ObjectAnimator alpha4 = ObjectAnimator.ofFloat(actionButton, "alpha", 1f, 0f);
		ObjectAnimator alpha5 = ObjectAnimator.ofFloat(messageText, "alpha", 1f, 0f);
		ObjectAnimator alpha6 = ObjectAnimator.ofFloat(background, "alpha", 1f, 0f);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(alpha1,alpha2,alpha3,alpha4,alpha5,alpha6);
		set.setDuration(200);
		set.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_action:
		case R.id.iv_animview2:
			// Disabling the tapped view stops a second tap on that view from starting the flight
			// again.
			v.setClickable(false);
			flyAway();
			break;

		default:
			break;
		}
	}
	
	/**
	 * x moves linearly, while y covers t² of its distance, because (t*t*1/2)*dy*2 reduces to
	 * t²·dy. At t = 0.5 the point is halfway across but only a quarter of the vertical distance
	 * along, so the path starts nearly flat and steepens toward the target.
	 */
	public class ParabolaEvaluator implements TypeEvaluator{
		 
	    @Override
	    public Object evaluate(float t, Object startValue, Object endValue) {
	 
	        PointF startPoint = (PointF) startValue;
	        PointF endPoint = (PointF) endValue;
	        float x = startPoint.x + t * (endPoint.x - startPoint.x);
	        float y = startPoint.y + (t*t*1/2) * (endPoint.y - startPoint.y) * 2;
	        return new PointF(x, y);
	    }
	}
	
	private class FlyUpdateListener implements ValueAnimator.AnimatorUpdateListener {
		
		private View view;
		private PointF previousPoint;
		
		public FlyUpdateListener(View view) {
			this.view = view;
		}
		
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			PointF pointF = (PointF) animation.getAnimatedValue();
			view.setX(pointF.x);
			view.setY(pointF.y);
			view.setScaleX(1.0f - animation.getAnimatedFraction());
			view.setScaleY(1.0f - animation.getAnimatedFraction());
			if(previousPoint != null){
				// Slope between this frame's point and the previous one. A zero x step gives an
				// infinite slope, which atan turns into ±90°.
				double tan  = (pointF.y - previousPoint.y)/(pointF.x - previousPoint.x);
				double arctanInRadian = Math.atan(tan);
				float angle = (float) (-180 * arctanInRadian / Math.PI);
				// Both tests require x to have grown, so this branch means rightward motion. For a
				// step right and down of equal sizes, tan is 1, angle is −45 and the rotation
				// becomes 135. Leftward steps and purely vertical steps take the else branch.
				if((pointF.y > previousPoint.y && pointF.x > previousPoint.x) || (pointF.y < previousPoint.y && pointF.x > previousPoint.x)){
					view.setRotation(90 - angle);
				}else{
					view.setRotation(-angle - 90);
				}
			}else{
				// The first frame has no previous point, so the image starts at 90°.
				view.setRotation(90);
			}
			// The evaluator returns a new PointF every frame, so keeping this reference does not
			// alias the next value.
			previousPoint = pointF;
		}
	}
}
