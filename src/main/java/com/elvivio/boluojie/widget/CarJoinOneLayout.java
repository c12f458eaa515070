/*
 * Runs up to three car arrivals at once, each in its own slot. A slot has a container, a car image
 * and three blinking stars. On each call startCarAnimation takes the first slot whose container is
 * GONE, loads that car's image from the cache folder of the message's car, and starts the slot's
 * prebuilt animators. The container's visibility marks a slot as busy: the car set's listener
 * makes it VISIBLE on start and GONE on end. When all three slots are busy, the call does nothing.
 * stopAnimations ends every animator and hides all slots.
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

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.Gpmsg;
import com.elvivio.boluojie.util.CacheDirs;
import com.elvivio.boluojie.util.Prefs;

import java.io.File;
import java.util.ArrayList;

public class CarJoinOneLayout extends RelativeLayout {

	private Context context;
	
	private RelativeLayout car1Container;
	private ImageView car1Image;
	private ImageView car1Star1;
	private ImageView car1Star2;
	private ImageView car1Star3;
	
	private RelativeLayout car2Container;
	private ImageView car2Image;
	private ImageView car2Star1;
	private ImageView car2Star2;
	private ImageView car2Star3;
	
	private RelativeLayout car3Container;
	private ImageView car3Image;
	private ImageView car3Star1;
	private ImageView car3Star2;
	private ImageView car3Star3;
	
	private Button actionButton;
	
	/**
	 * One list per slot, filled by createCarAnimators. Index 0 is the car movement set and indices
	 * 1 to 3 are the blink animators of stars 1 to 3.
	 */
	private ArrayList<Animator> car1Animators;
	private ArrayList<Animator> car2Animators;
	private ArrayList<Animator> car3Animators;
	
	private int screenWidth;
	
	/**
	 * Scratch values shared by all slots. Every startCarAnimation call overwrites them.
	 */
	private File carImageDir;
	private File[] carImageFiles;
	
	public CarJoinOneLayout(Context context) {
		super(context);
		this.context=context;
        // initViews has to come before initAnimators, which passes the found views into
        // createCarAnimators.
        initViews();  
        initListeners();  
        initAnimators();  
        initExtras();  
	}

	public CarJoinOneLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
        initViews();  
        initListeners();  
        initAnimators();  
        initExtras();  
	}

	public CarJoinOneLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
        initViews();  
        initListeners(); 
        initAnimators();   
        initExtras();  
	}

	private void initViews() {
		LayoutInflater.from(context).inflate(R.layout.layout_car_jion_one, this);  
		
		car1Container=(RelativeLayout) this.findViewById(R.id.rl_car1);
		car1Image=(ImageView) this.findViewById(R.id.iv_car1);
		car1Star1=(ImageView) this.findViewById(R.id.iv_star11);
		car1Star2=(ImageView) this.findViewById(R.id.iv_star12);
		car1Star3=(ImageView) this.findViewById(R.id.iv_star13);
		
		car2Container=(RelativeLayout) this.findViewById(R.id.rl_car2);
		car2Image=(ImageView) this.findViewById(R.id.iv_car2);
		car2Star1=(ImageView) this.findViewById(R.id.iv_star21);
		car2Star2=(ImageView) this.findViewById(R.id.iv_star22);
		car2Star3=(ImageView) this.findViewById(R.id.iv_star23);
		
		car3Container=(RelativeLayout) this.findViewById(R.id.rl_car3);
		car3Image=(ImageView) this.findViewById(R.id.iv_car3);
		car3Star1=(ImageView) this.findViewById(R.id.iv_star31);
		car3Star2=(ImageView) this.findViewById(R.id.iv_star32);
		car3Star3=(ImageView) this.findViewById(R.id.iv_star33);
	}

	private void initListeners() {
	}
	
	private void initExtras() {
	}
	
	private void initAnimators() {
		// Must be set before the animators are built, because the starting x of each path is the
		// screen width. When the key is missing it is 0, and the cars start at the left edge.
		screenWidth=Prefs.getInt("display_width", 0);
		
		car1Animators=createCarAnimators(car1Container,car1Star1,car1Star2,car1Star3);
		car2Animators=createCarAnimators(car2Container,car2Star1,car2Star2,car2Star3);
		car3Animators=createCarAnimators(car3Container,car3Star1,car3Star2,car3Star3);
	}
	
	/**
	 * Slots are tried in order 1, 2, 3, and a slot is free only while its container is GONE. gpmsg
	 * and its car must not be null, since the car id is read without a check.
	 */
	public void startCarAnimation(Gpmsg gpmsg) {
		if (car1Container.getVisibility()==GONE){
			// The three star views of a slot share one Drawable object.
			Drawable starDrawable=getResources().getDrawable(R.drawable.ic_dirvingseat_star);
			if (car1Star1.getDrawable()==null){
				car1Star1.setImageDrawable(starDrawable);
			}
			if (car1Star2.getDrawable()==null){
				car1Star2.setImageDrawable(starDrawable);
			}
			if (car1Star3.getDrawable()==null){
				car1Star3.setImageDrawable(starDrawable);
			}
			// The car id is turned into a string and used as the key for the cache folder.
			carImageDir=new File(CacheDirs.getCarDir(gpmsg.getCar().getId()+""));
			// listFiles returns null when the directory is missing or unreadable, and its order is
			// not defined, so the image used is whichever file is listed first. When nothing is
			// found the car image is cleared.
			carImageFiles=carImageDir.listFiles();
			if (carImageFiles!=null&&carImageFiles.length>=1){
				com.bumptech.glide.Glide.with(context).load("file://"+carImageFiles[0]).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(car1Image);
			}else{
				car1Image.setImageDrawable(null);
			}
			// The four animators are started one by one. None is linked to another, so the stars
			// blink on their own timing while the car moves.
			for (Animator animator:car1Animators){
				animator.start();
			}
		}else if (car2Container.getVisibility()==GONE){
			Drawable starDrawable=getResources().getDrawable(R.drawable.ic_dirvingseat_star);
			if (car2Star1.getDrawable()==null){
				car2Star1.setImageDrawable(starDrawable);
			}
			if (car2Star2.getDrawable()==null){
				car2Star2.setImageDrawable(starDrawable);
			}
			if (car2Star3.getDrawable()==null){
				car2Star3.setImageDrawable(starDrawable);
			}
			carImageDir=new File(CacheDirs.getCarDir(gpmsg.getCar().getId()+""));
			carImageFiles=carImageDir.listFiles();
			if (carImageFiles!=null&&carImageFiles.length>=1){
				com.bumptech.glide.Glide.with(context).load("file://"+carImageFiles[0]).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(car2Image);
			}else{
				car2Image.setImageDrawable(null);
			}
			for (Animator animator:car2Animators){
				animator.start();
			}
		}else if (car3Container.getVisibility()==GONE){
			Drawable starDrawable=getResources().getDrawable(R.drawable.ic_dirvingseat_star);
			if (car3Star1.getDrawable()==null){
				car3Star1.setImageDrawable(starDrawable);
			}
			if (car3Star2.getDrawable()==null){
				car3Star2.setImageDrawable(starDrawable);
			}
			if (car3Star3.getDrawable()==null){
				car3Star3.setImageDrawable(starDrawable);
			}
			carImageDir=new File(CacheDirs.getCarDir(gpmsg.getCar().getId()+""));
			carImageFiles=carImageDir.listFiles();
			if (carImageFiles!=null&&carImageFiles.length>=1){
				com.bumptech.glide.Glide.with(context).load("file://"+carImageFiles[0]).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(car3Image);
			}else{
				car3Image.setImageDrawable(null);
			}
			for (Animator animator:car3Animators){
				animator.start();
			}
		}
	}
	
	/**
	 * Hides every slot at once, running or not.
	 */
	public void stopAnimations() {
		if (car1Animators!=null){
			for (Animator animator:car1Animators){
				// end() jumps each animator to its final value. The stars stay at alpha 0, and the
				// car set's end listener sets the container to GONE.
				animator.end();
			}
			car1Container.setVisibility(GONE);
		}
		if (car2Animators!=null){
			for (Animator animator:car2Animators){
				animator.end();
			}
			car2Container.setVisibility(GONE);
		}
		if (car3Animators!=null){
			for (Animator animator:car3Animators){
				animator.end();
			}
			car3Container.setVisibility(GONE);
		}
		car1Container.setVisibility(GONE);
		car2Container.setVisibility(GONE);
		car3Container.setVisibility(GONE);
	}
	
	private ArrayList<Animator> createCarAnimators(final RelativeLayout carContainer, final ImageView star1, final ImageView star2, final ImageView star3) {
        // At density 2 on a 1080 px wide screen, the path runs from (1080, 280) to (-400, 440) in
        // 2000 ms, so it is at (540, 360) after 1000 ms.
        ValueAnimator valueAnimator=ValueAnimator.ofObject(new PointFEvaluator(), new PointF(screenWidth, dipToPx(140)), new PointF(-dipToPx(200), dipToPx(220)));
        valueAnimator.addUpdateListener(new ViewPositionUpdater(carContainer));
        valueAnimator.setDuration(2000);
		// The car grows from half size to 1.2 times while it crosses, so halfway along its scale
		// is 0.85.
		ObjectAnimator scaleXAnimator= ObjectAnimator.ofFloat(carContainer, "scaleX", 0.5f, 1.2f);
        scaleXAnimator.setDuration(2000);
        
        ObjectAnimator scaleYAnimator= ObjectAnimator.ofFloat(carContainer, "scaleY", 0.5f, 1.2f);
        scaleYAnimator.setDuration(2000);
        
        AnimatorSet carAnimator=new AnimatorSet();
        // An interpolator set on the AnimatorSet is passed to its children, so the movement and
        // both scales all run at constant speed and stay in step.
        carAnimator.setInterpolator(new LinearInterpolator());
        carAnimator.playTogether(valueAnimator,scaleXAnimator,scaleYAnimator);
        carAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				// Becoming VISIBLE marks the slot as busy, so the next startCarAnimation picks
				// another slot.
				carContainer.setVisibility(VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Becoming GONE frees the slot again for startCarAnimation.
				carContainer.setVisibility(GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
        
        // Each repeat restarts the fade from 1 to 0. Five runs of 500 ms blink for 2500 ms, which
        // is longer than the 2000 ms car movement. Once the container is gone, the late blinks
        // cannot be seen.
        ObjectAnimator star1Alpha=ObjectAnimator.ofFloat(star1, "alpha",1f, 0f);
        star1Alpha.setDuration(500);
        star1Alpha.setRepeatCount(4);
        
        ObjectAnimator star2Alpha=ObjectAnimator.ofFloat(star2, "alpha",1f, 0f);
        // Eleven runs of 200 ms blink for 2200 ms in total.
        star2Alpha.setDuration(200);
        star2Alpha.setRepeatCount(10);
        
        ObjectAnimator star3Alpha=ObjectAnimator.ofFloat(star3, "alpha",1f, 0f);
        // 200 ms delay plus seven runs of 300 ms makes 2300 ms in total.
        star3Alpha.setStartDelay(200);
        star3Alpha.setDuration(300);
        star3Alpha.setRepeatCount(6);
        
        ArrayList<Animator> animators=new ArrayList<Animator>();
        animators.add(carAnimator);
        
        animators.add(star1Alpha);
        animators.add(star2Alpha);
        animators.add(star3Alpha);
		
		return animators;
	}

	
	public class PointFEvaluator implements TypeEvaluator {  
		 
        @Override  
        public Object evaluate(float t, Object startValue, Object endValue) {  
            PointF start = (PointF) startValue;  
            PointF end = (PointF) endValue;  
            float x = start.x + t * (end.x - start.x);  
            float y = start.y + t * (end.y - start.y);  
 
            return new PointF(x, y);  
        }  
 
    }
	
    private class ViewPositionUpdater implements ValueAnimator.AnimatorUpdateListener {  
        private View view;  
 
        public ViewPositionUpdater(View view) {  
            this.view = view;  
        }  
 
        @Override  
        public void onAnimationUpdate(ValueAnimator animation) {  
            // The position is set on the container, so the car image and its stars move as one
            // unit.
            PointF p = (PointF) animation.getAnimatedValue();  
            view.setX(p.x);  
            view.setY(p.y);  
        }  
    }
    
    public int dipToPx(int dip){
		// The result is cut off toward zero. For example, 140 dp at density 1.5 is exactly 210 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
	}
	
}
