/*
 * Plays a one-shot car animation across the screen for a gift message. The constructor builds a
 * single two-stage AnimatorSet from the display size stored in Prefs; show fills in any missing
 * images and starts it. In the first stage the car drives diagonally in from the top right to the
 * screen centre while both wheels spin, slowing down. After a 1 s pause the car speeds away down
 * to the left, and when the set ends it calls showGiftInfo and hides. The car's position is driven
 * by a PointF evaluator and an update listener rather than by a named property.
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
import android.util.DisplayMetrics;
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

public class Car2AnimLayout extends BaseOverAllLayout {


    private ImageView carImage;
    private RelativeLayout carLayout;
    private ImageView wheelImage;
    private ImageView wheelImage2;


    private AnimatorSet animatorSet;
    private Context context;
    /**
     * Read once in initViews, before buildAnimations uses it, so the paths are fixed at
     * construction time.
     */
    private int displayWidth;
    private int displayHeight;

    public Car2AnimLayout(Context context) {
        super(context);
        this.context = context;

        initViews();
        initState();
        // Must follow initViews, since the paths need displayWidth and displayHeight and the
        // animators target the views found there.
        buildAnimations();
        initListeners();
    }

    public Car2AnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initViews();
        initState();
        buildAnimations();
        initListeners();
    }

    public Car2AnimLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        initViews();
        initState();
        buildAnimations();
        initListeners();
    }

    private void initListeners() {
    }

    private void initViews() {

        displayWidth = Prefs.getInt("display_width", 0);
        displayHeight = Prefs.getInt("display_height", 0);
        LayoutInflater.from(context).inflate(R.layout.car2_anim_layout, this);
        carLayout = (RelativeLayout) findViewById(R.id.rl_car);
        carImage = (ImageView) findViewById(R.id.iv_car);
        wheelImage = (ImageView) findViewById(R.id.iv_wheel);
        wheelImage2 = (ImageView) findViewById(R.id.iv_wheel2);
    }

    private void initState() {

    }

    private void buildAnimations() {
        //车轮旋转
        ObjectAnimator wheelRotation = ObjectAnimator.ofFloat(wheelImage, "rotation", new float[]{0, -1440});
        wheelRotation.setDuration(2500);
        wheelRotation.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator wheelRotation2 = ObjectAnimator.ofFloat(wheelImage2, "rotation", new float[]{0, -1440});
        wheelRotation2.setDuration(2500);
        wheelRotation2.setInterpolator(new DecelerateInterpolator());

        // All values are int pixel math, so the division truncates. The start sits one display
        // width right and above the centre by an amount chosen so the vertical drop over the path
        // is 174/292 of the horizontal travel. For example, at density 1 with a 1080x1920 display
        // it goes from (1080, 465) to (394, 873).
        ValueAnimator carSlide = ValueAnimator.ofObject(new PointFEvaluator(),
                new PointF(displayWidth, displayHeight/2 - dpToPx(174)*displayWidth/2/dpToPx(292) - dpToPx(174)),
                new PointF(displayWidth/2 - dpToPx(292)/2, displayHeight/2 - dpToPx(174)/2));
        carSlide.addUpdateListener(new PositionUpdateListener(carLayout));
        // The ValueAnimator has no property to set, so the PositionUpdateListener is what actually
        // moves carLayout.
        carSlide.setTarget(carLayout);
        carSlide.setDuration(2500);
        carSlide.setInterpolator(new DecelerateInterpolator());

        AnimatorSet first = new AnimatorSet();
        first.playTogether(wheelRotation, carSlide, wheelRotation2);

        ObjectAnimator wheelRotation1 = ObjectAnimator.ofFloat(wheelImage, "rotation", new float[]{0, -1440});
        wheelRotation1.setDuration(2500);
        wheelRotation1.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator wheelRotation21 = ObjectAnimator.ofFloat(wheelImage2, "rotation", new float[]{0, -1440});
        wheelRotation21.setDuration(2500);
        wheelRotation21.setInterpolator(new AccelerateInterpolator());

        // Continues along the same 174:292 slope from the centre until the car is one 292dp width
        // past the left edge.
        ValueAnimator carSlide1 = ValueAnimator.ofObject(new PointFEvaluator(),
                new PointF(displayWidth/2 - dpToPx(292)/2, displayHeight/2 - dpToPx(174)/2),
                new PointF(-dpToPx(292), displayHeight/2 + dpToPx(174)*displayWidth/2/dpToPx(292)));
        carSlide1.addUpdateListener(new PositionUpdateListener(carLayout));
        carSlide1.setTarget(carLayout);
        carSlide1.setDuration(2500);
        carSlide1.setInterpolator(new AccelerateInterpolator());

        AnimatorSet second = new AnimatorSet();
        second.playTogether(wheelRotation1, carSlide1, wheelRotation21);
        // The 1 s delay holds the car at the centre between the two stages.
        second.setStartDelay(1000);
        animatorSet = new AnimatorSet();
        // The stages run one after another, so the whole show takes about 2.5 + 1 + 2.5 = 6 s.
        animatorSet.playSequentially(first, second);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                showGiftInfo();
                setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    /**
     * Images are set only when a view has none, so they are loaded on the first call and reused
     * afterwards; the view is made visible before the shared animator set starts.
     */
    public void show(Gpmsg giftMsg) {
        this.giftMsg = giftMsg;
        if(carImage.getDrawable() == null) {
            carImage.setImageDrawable(getResources().getDrawable(R.drawable.car_one));
        }

        if(wheelImage.getDrawable() == null) {
            wheelImage.setImageDrawable(getResources().getDrawable(R.drawable.gift_common_wheel_red));
        }
        if(wheelImage2.getDrawable() == null) {
            wheelImage2.setImageDrawable(getResources().getDrawable(R.drawable.gift_common_wheel_red));
        }

        setVisibility(VISIBLE);
        this.animatorSet.start();
    }


    /**
     * Applies each animated PointF as absolute x and y on the target, once per frame.
     */
    private class PositionUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private View target;

        public PositionUpdateListener(View target) {
            this.target = target;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            PointF position = (PointF) animation.getAnimatedValue();
            target.setX(position.x);
            target.setY(position.y);
        }
    }

    //点过度的估值器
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
    /**
     * Converts dp to pixels with the current display density and truncates to int, e.g. 292dp at
     * density 3 gives 876.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

}
