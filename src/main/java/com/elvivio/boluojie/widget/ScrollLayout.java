/*
 * Lays out its children side by side with no gaps and scrolls between them, one page per view
 * width. A gesture passes through onInterceptTouchEvent, which claims it once a move passes the
 * touch slop or while a snap is still animating. onTouchEvent then moves the content with the
 * finger and, on release, chooses the target page from the fling velocity or from the nearest
 * page. snapToScreen starts the Scroller and computeScroll steps it each frame. currentScreen
 * holds the chosen page and survives remeasuring.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pages (e.g. emote pages) side by side, one screen each. A drag or fling snaps to a
 * page, and the listener hears the page that became current.
 */
public class ScrollLayout extends ViewGroup {

	/**
	 * Pixels per second, since the velocity is computed per 1000 ms; a faster release turns one
	 * page no matter how far the drag went.
	 */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller scroller;
	/**
	 * Obtained on the first touch event and recycled on up or cancel.
	 */
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	/**
	 * Page chosen by the last snap; onMeasure scrolls back to it.
	 */
	private int currentScreen;
	/**
	 * Set on down in onInterceptTouchEvent and not on its moves, so the first delta after
	 * interception runs from the down point and also covers the slop distance.
	 */
	private float lastMotionX;
	private boolean dragging;
	private ScrollLayoutListener listener;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setScrollLayoutListener(ScrollLayoutListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Keeps the current page in view after a size change; for example page 2 at width 1080
		// sits at scrollX 2160.
		scrollTo(currentScreen * getMeasuredWidth(), 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				int w = child.getMeasuredWidth();
				child.layout(left, 0, left + w, child.getMeasuredHeight());
				left += w;
			}
		}
	}

	/**
	 * Picks the page that holds the viewport's centre: scrollX 1700 at width 1080 gives (1700 +
	 * 540) / 1080 = 2, while 1600 gives 1.
	 */
	private void snapToDestination() {
		int width = getWidth();
		if (width > 0) {
			snapToScreen((getScrollX() + width / 2) / width);
		}
	}

	private void snapToScreen(int whichScreen) {
		// Clamps to a real page, or to 0 with no children. The duration is twice the distance in
		// ms, so 500 px takes 1000 ms, and the listener hears only a change of index.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		boolean changed = whichScreen != currentScreen;
		currentScreen = whichScreen;
		invalidate();
		if (changed && listener != null) {
			listener.onCheckPositionChanged(currentScreen);
		}
	}

	@Override
	public void computeScroll() {
		// Returns false once the animation has ended, which stops the frame loop.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			// A down during a running snap claims the gesture at once, so the finger can catch the
			// page mid-animation.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
				dragging = true;
			}
			break;
		// Up, cancel and other actions give the next gesture back to the children.
		default:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops the snap where it is so the drag carries on from the current offset.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta, which scrolls toward the next page.
			int deltaX = (int) (lastMotionX - x);
			lastMotionX = x;
			scrollBy(deltaX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			// A positive velocity means the finger moved right, so this goes to the previous page;
			// at either end the nearest-page rule applies.
			if (velocityX > SNAP_VELOCITY && currentScreen > 0) {
				snapToScreen(currentScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && currentScreen < getChildCount() - 1) {
				snapToScreen(currentScreen + 1);
			} else {
				snapToDestination();
			}
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		// Consumes every event so the rest of the gesture keeps arriving here.
		return true;
	}

	public interface ScrollLayoutListener {
		/** checkPosition is the index of the page now shown. */
		void onCheckPositionChanged(int checkPosition);
	}
}
