/*
 * A ScrollView that stretches its top header while it is dragged down at scroll position 0, and
 * reports scroll progress as an alpha from 0 to 255. After inflation it finds the rl_top header
 * and records its first laid-out height as initialTopHeight. A downward drag turns into setT,
 * which posts a taller header height to topHandler; releasing animates setT back to 0. Ordinary
 * scrolling within the header height goes through onScrollChanged, which shrinks the header's
 * child, shifts the header and feeds updateAlpha, which calls the listener if one is set.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.elvivio.boluojie.R;

/**
 * 通过上拉下拉增加透明度的布局容器
 */
public class PullPushLayout extends ScrollView {
    /*
    * 透明度最大值
    * */
    private static final float MAX_ALPHA = 255;
    /*
    * 顶部初始高度
    * */
    private int initialTopHeight;
    /*
    * 当前高度
    * */
    private int currentHeight;
    /*
    * 滑动差值
    * */
    private int scrollDelta;
    /*
    * 最后一次滚动位置
    * */
    private int lastScrollY;
    /*
    * 透明度
    * */
    private int alpha = 0;
    /*
    * 触摸滑动监听
    * */
    private OnTouchMoveListener touchListener;
    public void setOnTouchEventMoveListenre(OnTouchMoveListener touchListener) {
        this.touchListener = touchListener;
    }
    /**
     * 手指落下时，Y点坐标
     */
    private float downY = -1;
    /**
     * 手指移动时Y点坐标差值
     */
    private float deltaY = -1;
    /**
     * 顶部动画
     */
    private com.nineoldandroids.animation.ObjectAnimator animator;
    /**
     * 要滚动的顶部View
     */
    private ViewGroup topView;
    /**
     * 顶部View的子View
     */
    private View contentView;

    public PullPushLayout(Context context) {
        super(context);
    }

    public PullPushLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullPushLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setVerticalScrollBarEnabled(false); // 不显示滚动条
        initViews();
    }

    private void initViews() {
        topView = (ViewGroup) findViewById(R.id.rl_top);
        contentView = topView.getChildAt(0);
        topView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                topView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Pinning the measured height as an explicit pixel height lets the handlers change
                // it later; the listener removes itself, so this runs once.
                initialTopHeight = topView.getHeight();
                topView.getLayoutParams().height = initialTopHeight;
                currentHeight = initialTopHeight;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
         /* 手指落下时，记录落下点的Y坐标 */
            case MotionEvent.ACTION_DOWN:
                // Intercepting sees the down event even when a child takes the touch, so the drag
                // always has a start point.
                downY = ev.getY();
                deltaY = 0;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (getScrollY() == 0) {
                    // For a downward drag of 103.7 px, (int)-103.7 = -103 and integer division by
                    // 5 gives setT(-20). The event is then consumed, so the ScrollView itself does
                    // not scroll.
                    deltaY = ev.getY() - downY;
                    if (deltaY > 0) {
                        setT((int) -deltaY / 5);
                    return true; // 不可以再拉
                    }
                    break;
                } else {
                    /* ScrollView未到顶部，不处理 */
                    deltaY = 0;
                    downY = ev.getY(); // 不加这句会跳动
                    break;
                }
            case MotionEvent.ACTION_UP:
                // deltaY stays 0 for a drag that moved while scrolled below the top, so no rebound
                // runs then.
                if (getScrollY() < initialTopHeight && deltaY != 0) {
                    startRebound();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 更新透明度及高度
     *
     * @param ratio
     */
    private void updateAlpha(float ratio) {
        // With initialTopHeight 300, a scroll from 0 to 150 leaves currentHeight at 150, gives
        // alpha 255*0.5 = 127, and calls onPullDown(300, 150).
        currentHeight -= scrollDelta;
        if (touchListener != null) {
            alpha = (int) (MAX_ALPHA * ratio);
            if (scrollDelta < 0) {
                touchListener.onPullUp(initialTopHeight, currentHeight);
            } else if (scrollDelta > 0) {
                touchListener.onPullDown(initialTopHeight, currentHeight);
            }
            if (currentHeight == initialTopHeight) {// 回到初始高度
                alpha = 0;
            }
            if (alpha > 255) {
                alpha = 255;
            }
            if (alpha < 0) {
                alpha = 0;
            }
            touchListener.onAlphaChanged(alpha);
        }
    }

    /*
    * 滚动
    * */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Beyond the header height nothing is posted and lastScrollY keeps its old value, so the
        // next delta is measured from there.
        if (t <= initialTopHeight) {
            float h = computeScrollRatio(t);
            sendContentHeight(t);

            scrollDelta = t - lastScrollY;
            lastScrollY = t;
            updateAlpha(h);
        }
    }

    /**
     * The rebound animator sets property "t" by name through this public int setter; only zero or
     * negative t resizes the header.
     */
    public void setT(int t) {
        scrollTo(0, t);
        if (t <= 0) {
            sendTopHeight(t);
        }
    }
    private float computeScrollRatio(int y) {
        // The ratio is capped at 1. Translating the header down by y offsets the scroll, so the
        // header stays in place on screen.
        float alpha = (float) y / initialTopHeight;
        if (alpha > 1f) {
            alpha = 1;
        }
        com.nineoldandroids.view.ViewHelper.setTranslationY(topView, y);
        return alpha;
    }
    /**
     * 调整顶部高度
     */
    private Handler topHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            int t = msg.arg1;
            // Runs from the main queue after the touch event; t = -20 makes the header and its
            // child 20 px taller than initialTopHeight.
            topView.getLayoutParams().height = initialTopHeight - t;
            contentView.getLayoutParams().height = initialTopHeight - t;
            contentView.requestLayout();
        }

        ;
    };
    private Handler contentHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int t = msg.arg1;
            // Only the header's child shrinks; for example, t 100 with a height of 300 leaves 200.
            contentView.getLayoutParams().height = initialTopHeight - t;
            contentView.requestLayout();
        }

        ;
    };

    private void sendTopHeight(int t) {
        Message message = topHandler.obtainMessage();
        message.arg1 = t;
        topHandler.sendMessage(message);
    }

    private void sendContentHeight(int t) {
        Message message = contentHandler.obtainMessage();
        message.arg1 = t;
        contentHandler.sendMessage(message);
    }

    /**
     * 开始执行回弹动画
     */
    private void startRebound() {
        // A running rebound is left to finish. Otherwise, t animates over 150 ms from the last
        // pull offset, computed as in onTouchEvent, back to 0.
        if (animator == null || !animator.isRunning()) {
            animator = com.nineoldandroids.animation.ObjectAnimator.ofInt(this, "t", new int[]{(int) -deltaY / 5, 0});
            animator.setDuration(150L);
            animator.start();
        }
    }

    /**
     * 触摸滑动监听
     */
    public interface OnTouchMoveListener {
        void onPullUp(int height, int currentHeight);

        void onPullDown(int height, int currentHeight);

        void onAlphaChanged(int alpha);
    }
}
