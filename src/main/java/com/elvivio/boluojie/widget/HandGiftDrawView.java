/*
 * Records where the user touches, places an animated gift icon at each point and keeps the
 * coordinates for sending. A down event always adds a point; a move adds one only when the finger
 * is at least spacing px from the last placed icon and clear of the top and bottom edges, so a
 * drag lays icons about 80px apart. Each new point reports the count to the parent layout, which
 * must be set through setParentView first. Touches are ignored until setUrl supplies an image URL,
 * and the list stops growing at MAX_POINT_COUNT.
 */
package com.elvivio.boluojie.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;

public class HandGiftDrawView extends FrameLayout {

    /**
     * Coordinates of the last placed icon rather than of the original down event; isDraggedFar
     * measures distance from here.
     */
    private float downX;
    private float downY;
    private List<Point> pointList;
    private Point lastPoint;
    /**
     * Least distance in px between icons during a drag; it is compared squared so no square root
     * is needed.
     */
    private final int spacing = 80;
    public static final int MAX_POINT_COUNT = 100;
    public static final int ICON_SIZE = 120;
    private HandGiftDrawLayout parentLayout;
    private Bitmap drawableBitmap;
    private String url;
    private int giftId;

    public HandGiftDrawView(Context context) {
        super(context);
        initList();
    }

    public HandGiftDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initList();
    }

    public HandGiftDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initList();
    }

    private void initList(){
        pointList = new ArrayList<>();
    }


    /**
     * Resets the bitmap and gift id to 0 but keeps url, so drawing stays enabled with the previous
     * image until setUrl is called again.
     */
    public void clearPoints(){
        setDrawable(null,0);
        pointList.clear();
        removeAllViews();
    }

    public void setDrawable(Bitmap mDrawable, int giftId){
        drawableBitmap = mDrawable;
        this.giftId = giftId;
    }

    public void setUrl(String url, int giftId){
        this.url = url;
        this.giftId = giftId;
    }

    public Bitmap getDrawable() {
        return drawableBitmap;
    }

    public String getUrl(){
        return url;
    }

    public int getGiftId(){
        return giftId;
    }

    public List<Point> getPointList(){
        return pointList;
    }

    public void setPointList(List<Point> mPointList){
        pointList = mPointList;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no URL, every event is consumed and nothing is drawn, so touches never reach the
        // toast branch in addPoint.
        if(TextUtils.isEmpty(url)) return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                addPoint(event);
                parentLayout.hideHint();
                break;
            case MotionEvent.ACTION_MOVE:
                if(isDraggedFar(event)) addPoint(event);
                break;
        }
        // Returning true, including for down events, keeps the following move events coming to
        // this view.
        return true;
    }

    private void addPoint(MotionEvent event){
        if(TextUtils.isEmpty(url)){
            MessageUtils.showToastOrSnackbar(getContext(), "图片未准备好,请稍后重试");
            return;
        }
        // Extra touches past 100 points are dropped silently; the parent's max label tells the
        // user.
        if(pointList.size() >= MAX_POINT_COUNT) return;
        downX = event.getX();
        downY = event.getY();
        lastPoint = new Point((int)downX, (int)downY);

        ImageView imageView = new ImageView(getContext());
        LayoutParams params = new LayoutParams(ICON_SIZE,ICON_SIZE);
        // The margins centre the 120px icon on the touch; for example, a touch at (300,200) gives
        // left 240 and top 140.
        params.topMargin = (int)(downY) - ICON_SIZE / 2;
        params.leftMargin = (int)(downX) - ICON_SIZE / 2;
        imageView.setLayoutParams(params);
        Glide.with(getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(imageView,"scaleX",0.5f,1f);
        scaleXAnimator.setDuration(200);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(imageView,"scaleY",0.5f,1f);
        scaleYAnimator.setDuration(200);
        AnimatorSet enterAnimatorSet = new AnimatorSet();
        enterAnimatorSet.playTogether(scaleXAnimator,scaleYAnimator);
        enterAnimatorSet.start();
        addView(imageView);
        pointList.add(lastPoint);
        parentLayout.setDrawCountText(pointList.size());
    }

    private boolean isDraggedFar(MotionEvent event){
        float moveX = event.getX();
        float moveY = event.getY();
        // A move within half an icon of the top, or of the bottom once the height is known, never
        // adds a point, so icons stay inside the board.
        if(moveY <= ICON_SIZE/2 || (getHeight() > 0 && moveY >= getHeight() - ICON_SIZE/2)) return false;
        float space = (moveX - downX) * (moveX - downX) + (moveY - downY) * (moveY - downY);
        // For example, moving from (100,100) to (150,150) gives 5000, below 6400, so no point is
        // added; moving to (160,160) gives 7200, so a point is added.
        return space >= spacing * spacing;
    }

    public void setParentView(HandGiftDrawLayout parentView){
        parentLayout = parentView;
    }
}
