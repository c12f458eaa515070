/*
 * Drives a car across the screen for a gift message: it rolls in from the left and stops at the
 * centre, pauses, then speeds off to the lower right, and the view hides itself when the run is
 * over. The constructors build the child views, then the animators, from the inflated layout and
 * the stored screen size. startCarAnimation stores the message, fills any empty images and starts
 * the shared animatorSet. The set's end listener calls the inherited showGiftInfo and sets the
 * view to GONE. PointFEvaluator and ViewPositionUpdater move the car container along a straight
 * line.
 */
package com.elvivio.boluojie.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.Gpmsg;
import com.elvivio.boluojie.util.Prefs;

public class CarAnimLayout extends BaseOverAllLayout {
	
	private Context context;
	
	private RelativeLayout carContainer;
	
	private ImageView carImage;
	private ImageView frontWheel;
	private ImageView rearWheel;
	
	private int screenWidth;
	private int screenHeight;
	
	/**
	 * Built once in the constructor and reused on every start. It plays the slow entry set and
	 * then the fast exit set.
	 */
	private AnimatorSet animatorSet;
	
	public CarAnimLayout(Context context) {
		super(context);
		this.context=context;
        // initViews must run before initAnimations, because the animators capture the wheel and
        // container references and the screen size when they are built.
        initViews();  
        initListeners();  
        initAnimations();  
        initExtras();  
	}

	public CarAnimLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
        initViews();  
        initListeners();  
        initAnimations();  
        initExtras();  
	}

	public CarAnimLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
        initViews();  
        initListeners();  
        initAnimations();  
        initExtras();  
	}

	private void initExtras() {
	}

	private void initViews() {
		// The screen size is read once here. When the keys are missing both values are 0, so the
		// centre point works out to (-150 dp, -69 dp) and the car stops partly off the top-left
		// corner.
		screenWidth=Prefs.getInt("display_width", 0);
		screenHeight=Prefs.getInt("display_height", 0);
        // 填充Overall  
        LayoutInflater.from(context).inflate(R.layout.car_anim_layout, this);  
  
        carContainer=(RelativeLayout) this.findViewById(R.id.rl_car);
        carImage = (ImageView) this.findViewById(R.id.iv_car);
        frontWheel=(ImageView) this.findViewById(R.id.iv_wheel);
        rearWheel=(ImageView) this.findViewById(R.id.iv_wheel2);
      
	}

	private void initListeners() {
	}
	
	 private void initAnimations() { 
	 	// 1440 degrees is four full turns in 2500 ms. With the decelerating interpolator the
	 	// wheels slow down together with the car as it stops.
	 	ObjectAnimator frontWheelSlowAnim= ObjectAnimator.ofFloat(frontWheel,
         "rotation", 0.0f, 1440f);  
		 frontWheelSlowAnim.setDuration(2500);
		 frontWheelSlowAnim.setInterpolator(new DecelerateInterpolator());
         
         ObjectAnimator rearWheelSlowAnim= ObjectAnimator.ofFloat(rearWheel,
		         "rotation", 0.0f, 1440f);  
         rearWheelSlowAnim.setDuration(2500);
         rearWheelSlowAnim.setInterpolator(new DecelerateInterpolator());
		 
         // The formulas treat the car as 300 dp wide and 138 dp tall. At density 1 on a 1080x1920
         // screen, the car starts at (-300, 960-248-138 = 574) and ends centred at (390, 891). The
         // integer division truncates 248.4 to 248.
         ValueAnimator carSlowIn=ValueAnimator.ofObject(new PointFEvaluator(), new PointF(-dipToPx(300), screenHeight/2-dipToPx(138)*screenWidth/2/dipToPx(300)-dipToPx(138)), new PointF(screenWidth/2-dipToPx(300)/2, screenHeight/2-dipToPx(138)/2));
         carSlowIn.addUpdateListener(new ViewPositionUpdater(carContainer));
         carSlowIn.setTarget(carContainer);
         carSlowIn.setDuration(2500);
         carSlowIn.setInterpolator(new DecelerateInterpolator());
         AnimatorSet wheelsAndCarSlowin=new AnimatorSet();
         wheelsAndCarSlowin.playTogether(frontWheelSlowAnim,carSlowIn,rearWheelSlowAnim);
         
         ObjectAnimator frontWheelFastAnim= ObjectAnimator.ofFloat(frontWheel,
		         "rotation", 0.0f, 1440f);  
		 frontWheelFastAnim.setDuration(2500);
		 frontWheelFastAnim.setInterpolator(new AccelerateInterpolator());
         
         ObjectAnimator rearWheelFastAnim= ObjectAnimator.ofFloat(rearWheel,
		         "rotation", 0.0f, 1440f);  
         rearWheelFastAnim.setDuration(2500);
         rearWheelFastAnim.setInterpolator(new AccelerateInterpolator());
         
         // The exit starts where the entry ended and goes to the right edge. With the same numbers
         // it runs from (390, 891) to (1080, 960+496/2 = 1208), so the car leaves down and to the
         // right.
         ValueAnimator carFastOut=ValueAnimator.ofObject(new PointFEvaluator(), new PointF(screenWidth/2-dipToPx(300)/2, screenHeight/2-dipToPx(138)/2), new PointF(screenWidth, screenHeight/2+dipToPx(138)*screenWidth/dipToPx(300)/2));
         carFastOut.addUpdateListener(new ViewPositionUpdater(carContainer));
         carFastOut.setTarget(carContainer);
         carFastOut.setDuration(2500);
         carFastOut.setInterpolator(new AccelerateInterpolator());
         AnimatorSet wheelsAndCarFastOut=new AnimatorSet();
         wheelsAndCarFastOut.playTogether(frontWheelFastAnim,carFastOut,rearWheelFastAnim);
         // The delay only counts once the entry set has finished, so one full run takes 2500 +
         // 1000 + 2500 = 6000 ms.
         wheelsAndCarFastOut.setStartDelay(1000);

         animatorSet=new AnimatorSet();
         animatorSet.playSequentially(wheelsAndCarSlowin,wheelsAndCarFastOut);
         animatorSet.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// The gift info is shown before the layout hides itself.
				showGiftInfo();
				setVisibility(GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		
	}
	 
	/**
	 * Needs initAnimations to have built animatorSet, which every constructor does. The message
	 * goes into the inherited giftMsg so that showGiftInfo can read it when the animation ends.
	 */
	public void startCarAnimation(Gpmsg gpmsg) {
		giftMsg=gpmsg;
		// Default images are set only when a view is empty, so a drawable that is already there is
		// kept.
		if (carImage.getDrawable()==null){
			carImage.setImageDrawable(getResources().getDrawable(R.drawable.car_three));
		}
		if (frontWheel.getDrawable()==null){
			frontWheel.setImageDrawable(getResources().getDrawable(R.drawable.gift_common_wheel));
		}
		if (rearWheel.getDrawable()==null){
			rearWheel.setImageDrawable(getResources().getDrawable(R.drawable.gift_common_wheel));
		}
		setVisibility(VISIBLE);
		animatorSet.start();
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
	            // setX and setY place the view relative to its parent by changing its translation,
	            // so the layout itself is never rerun.
	            PointF p = (PointF) animation.getAnimatedValue();  
	            view.setX(p.x);  
	            view.setY(p.y);  
	        }  
	    }
	    
	    public int dipToPx(int dip){
			// The result is cut off toward zero. For example, 138 dp at density 2.75 is 379.5 px,
			// which becomes 379.
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
		}

}
