/*
 * A posted Runnable drives the turning. startAutoScroll sets autoScroll and schedules the Runnable
 * after interval; each run advances one page and posts itself again while autoScroll is true.
 * dispatchTouchEvent stops the schedule on a down and restarts it on up or cancel, but only when
 * the touch was what stopped it. Detaching removes pending runs but keeps autoScroll, so
 * reattaching restarts the turning.
 */
package com.elvivio.boluojie.widget.autoviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that turns to the next page by itself every few seconds once startAutoScroll is
 * called. With cycle on, the last page is followed by the first. A finger on the pager pauses
 * the turning until it is lifted.
 */
public class AutoScrollViewPager extends ViewPager {

	/**
	 * Milliseconds between turns.
	 */
	public static final int DEFAULT_INTERVAL = 5000;

	private long interval = DEFAULT_INTERVAL;
	private boolean cycle = true;
	private boolean autoScroll;
	/**
	 * True only from a down that paused a running auto-scroll until the next up or cancel.
	 */
	private boolean pausedByTouch;

	private final Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			// Guards a run that was already queued when stopAutoScroll was called.
			if (!autoScroll) {
				return;
			}
			scrollOnce();
			postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		autoScroll = true;
		// Removing first keeps repeated calls from queuing two runs, which would double the pace.
		removeCallbacks(scrollRunnable);
		postDelayed(scrollRunnable, interval);
	}

	public void stopAutoScroll() {
		autoScroll = false;
		removeCallbacks(scrollRunnable);
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		// With no adapter or a single page nothing turns, but the Runnable keeps posting itself.
		if (count <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next >= count) {
			// Wrapping to the first page jumps without animation; with cycle off the pager stays
			// on the last page.
			if (cycle) {
				setCurrentItem(0, false);
			}
		} else {
			setCurrentItem(next, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN && autoScroll) {
			pausedByTouch = true;
			stopAutoScroll();
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && pausedByTouch) {
			pausedByTouch = false;
			startAutoScroll();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(scrollRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes the turning that onDetachedFromWindow paused.
		if (autoScroll) {
			startAutoScroll();
		}
	}
}
