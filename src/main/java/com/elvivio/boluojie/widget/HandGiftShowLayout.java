/*
 * Replays a received hand-drawn gift on this screen. setImageUrl supplies the icon and message,
 * setDrawInfo scales the sender's points to this device's board, and animatePoints places an icon
 * at each point that wobbles and then fades. When a fade ends, dismiss clears the icons, hides the
 * layout and asks the attached PreciousGiftInfoLayout to hide its entry for the same gift. Call
 * setImageUrl and setDrawInfo before animatePoints, because the icons are built from the stored
 * URL and points.
 */
package com.elvivio.boluojie.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.entity.DrawGiftInfo;
import com.elvivio.boluojie.entity.Gpmsg;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.utils.DensityUtils;
import com.elvivio.boluojie.util.Prefs;

import java.util.ArrayList;
import java.util.List;

public class HandGiftShowLayout extends FrameLayout {

    private List<Point> points;
    private Bitmap drawable;
    private String imageUrl;
    private Gpmsg gpmsg;
    private PreciousGiftInfoLayout giftInfoLayout;
    private int screenWidth;
    private int screenHeight;

    /**
     * Wobble amplitude in degrees; each icon swings between -5 and 5.
     */
    private int rotateAngle = 5;

    public HandGiftShowLayout(Context context) {
        super(context);
        init();
    }

    public HandGiftShowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HandGiftShowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        points = new ArrayList<>();
        screenWidth = Prefs.getInt("display_width", 0);
        // Same board-height formula as HandGiftDrawLayout, so a drawing from a device with the
        // same display covers the same area.
        screenHeight = Prefs.getInt("display_height", 0) - DensityUtils.dpToPx(getContext(), 60) - DensityUtils.dpToPx(getContext(), 70);
    }

    public void setDrawInfo(DrawGiftInfo drawInfo){
        AppLogger.logWithLevel("drawInfo:", drawInfo.getPointStr());
        points.clear();
        // One uniform scale, the smaller of the two ratios, keeps the drawing's shape and fits it
        // on the board; for example, a 1080x1600 sender board shown on 720x1200 gives ratios 0.667
        // and 0.75, so 0.667 is used.
        float widthScale = screenWidth * 1.0f / drawInfo.getBoardWidth();
        float heightScale = screenHeight * 1.0f / drawInfo.getBoardHeight();
        float scale = Math.min(widthScale, heightScale);
        AppLogger.logInfo("scale");
        for(Point point : drawInfo.getPointList()){
            AppLogger.logInfo("point:" + point.x + ";" + point.y);
            points.add(new Point((int)(point.x * scale), (int)(point.y * scale)));
        }
    }

    public void animatePoints(){
        // Removes icons left from an earlier replay before new ones are added.
        removeAllViews();
        for(Point point : points){
            final ImageView imageView = new ImageView(getContext());
            LayoutParams params = new LayoutParams(HandGiftDrawView.ICON_SIZE, HandGiftDrawView.ICON_SIZE);
            params.topMargin = point.y - HandGiftDrawView.ICON_SIZE / 2;
            params.leftMargin = point.x - HandGiftDrawView.ICON_SIZE / 2;
            imageView.setLayoutParams(params);
            Glide.with(getContext()).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);

            // Each swing lasts 100ms; with 20 repeats in reverse mode that is 21 swings, about
            // 2.1s of wobble before the fade starts.
            ObjectAnimator rotateAnimator1 = ObjectAnimator.ofFloat(imageView, "rotation",-rotateAngle,rotateAngle).setDuration(100);
            rotateAnimator1.setRepeatCount(20);
            rotateAnimator1.setRepeatMode(ObjectAnimator.REVERSE);
            rotateAnimator1.setInterpolator(new AccelerateDecelerateInterpolator());
            ObjectAnimator rotateAnimator2 = ObjectAnimator.ofFloat(imageView, "rotation",-rotateAngle,rotateAngle).setDuration(100);
            rotateAnimator2.setRepeatCount(8);
            rotateAnimator2.setRepeatMode(ObjectAnimator.REVERSE);
            rotateAnimator2.setInterpolator(new AccelerateDecelerateInterpolator());
            // The 800ms fade runs together with nine more 100ms swings, and its end is what
            // triggers dismiss.
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(imageView,"alpha",1f,0f).setDuration(800);
            alphaAnimator.setInterpolator(new LinearInterpolator());
            alphaAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Every icon's fade calls dismiss; after the first call hides the layout,
                    // isShown is false, so the later calls do nothing.
                    dismiss();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(alphaAnimator, rotateAnimator2);
            AnimatorSet animatorSet2 = new AnimatorSet();
            // Each icon runs its own chain: first the long wobble, then the fade together with the
            // short wobble.
            animatorSet2.playSequentially(rotateAnimator1, animatorSet);
            animatorSet2.start();
            addView(imageView);
        }
    }

    public void clearAll(){
        points.clear();
        removeAllViews();
    }

    public void dismiss(){
        if(this.isShown()){
            clearAll();
            HandGiftShowLayout.this.setVisibility(GONE);
            showGiftInfo();
        }
    }

    public void setDrawable(Bitmap mDrawable){
        drawable = mDrawable;
    }

    public void setImageUrl(Gpmsg mGpmsg){
        this.gpmsg = mGpmsg;
        this.imageUrl = mGpmsg.getGiftImage();
    }

    public void showGiftInfo(){
        // Does nothing until both the info layout and a gift message have been set.
        if(giftInfoLayout != null && this.gpmsg != null){
            giftInfoLayout.hideIfSameGift(this.gpmsg);
        }
    }

    public void setGiftInfoLayout(PreciousGiftInfoLayout mGiftInfoLayout){
        this.giftInfoLayout = mGiftInfoLayout;
    }
}
