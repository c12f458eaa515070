/*
 * Keeps one float scroll offset, position, and derives everything from it. setPosition clamps it,
 * or wraps the index in cyclic mode, rounds it to currentItem and notifies the changing listeners;
 * onDraw lays items out around the centre line from it. A GestureDetector turns drags into
 * setPosition calls and flings into a Scroller run stepped by flingRunnable. When a gesture or
 * fling ends, justify moves to the nearest whole item and then reports the end of scrolling. Item
 * height is twice textSize, so textSize sets both text size and spacing.
 */
package com.elvivio.boluojie.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical picker wheel: the adapter's items are drawn as text, the middle one is the current
 * item. Drag or fling to turn it; it settles on the nearest item and tells the listeners.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	private static final int SELECTED_COLOR = Color.parseColor("#333333");
	private static final int NORMAL_COLOR = Color.parseColor("#AAAAAA");

	/** Text size in pixels; callers set it from the screen size before the wheel is shown. */
	public int textSize;

	private WheelAdapter adapter;
	private boolean cyclic;
	private int currentItem;
	/** Scroll position in pixels: item i is centred at i * itemHeight. */
	private float position;
	private boolean scrolling;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	private final Runnable flingRunnable = new Runnable() {
		@Override
		public void run() {
			// Steps the Scroller once per animation frame. When it finishes, justify either snaps
			// or starts a short correcting scroll that comes back through this runnable. After
			// forceFinished, computeScrollOffset returns false and the loop stops.
			if (scroller.computeScrollOffset()) {
				setPosition(scroller.getCurrY());
				if (scroller.isFinished()) {
					justify();
				} else {
					postOnAnimation(this);
				}
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.parseColor("#DDDDDD"));
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any running fling or settle, so the drag starts from where the
				// wheel is now.
				scroller.forceFinished(true);
				removeCallbacks(flingRunnable);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is positive when the finger moves up, which turns the wheel toward
				// later items.
				setPosition(position + distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				// Cyclic wheels get bounds far enough out to act as none. The velocity is negated
				// because a downward fling should lower position.
				int max = cyclic ? Integer.MAX_VALUE / 2 : (getItemsCount() - 1) * getItemHeight();
				int min = cyclic ? -Integer.MAX_VALUE / 2 : 0;
				scroller.fling(0, (int) position, 0, (int) -velocityY, 0, 0, min, max);
				postOnAnimation(flingRunnable);
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Resets the selection without telling the changing listeners; requestLayout is needed
		// because the measured width depends on the adapter's maximum length.
		currentItem = 0;
		position = 0;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Wraps into range, e.g. with 12 items -1 becomes 11 and 14 becomes 2.
			index = ((index % count) + count) % count;
		}
		scroller.forceFinished(true);
		position = index * getItemHeight();
		updateCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight() {
		return textSize * 2;
	}

	private void setPosition(float newPosition) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		if (!cyclic) {
			newPosition = Math.max(0, Math.min(newPosition, (count - 1) * itemHeight));
		}
		position = newPosition;
		// Nearest item: with itemHeight 72, position 110 gives 1.53, so item 2; in cyclic mode
		// position -80 gives -1, which with 12 items wraps to 11.
		int index = Math.round(position / itemHeight);
		index = cyclic ? ((index % count) + count) % count : index;
		updateCurrentItem(index);
		invalidate();
	}

	private void updateCurrentItem(int index) {
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, index);
			}
		}
	}

	private void startScrolling() {
		if (!scrolling) {
			// The started event fires once per gesture; justify clears the flag once the wheel has
			// settled.
			scrolling = true;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
		}
	}

	/** Settles exactly on the nearest item and ends the scroll. */
	private void justify() {
		int itemHeight = getItemHeight();
		float target = Math.round(position / itemHeight) * (float) itemHeight;
		// If it is off by a pixel or more, it animates there over 200 ms, and flingRunnable calls
		// justify again at the end. Example: position 110 with itemHeight 72 gives target 144, a
		// scroll of 34.
		if (Math.abs(target - position) >= 1) {
			scroller.startScroll(0, (int) position, 0, (int) (target - position), 200);
			postOnAnimation(flingRunnable);
			return;
		}
		setPosition(target);
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (getParent() != null) {
			// Stops scrolling parents from taking over vertical drags on the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// If a fling has started, the scroller is running and flingRunnable settles the wheel
		// instead.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		textPaint.setTextSize(textSize);
		// Width allows maxLen plus two digit widths, assuming 4 characters when there is no
		// adapter.
		int maxLen = adapter == null ? 4 : Math.max(adapter.getMaximumLength(), 1);
		int desiredWidth = (int) (textPaint.measureText("0") * (maxLen + 2)) + getPaddingLeft() + getPaddingRight();
		int desiredHeight = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		textPaint.setTextSize(textSize);
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float baselineShift = -(fm.ascent + fm.descent) / 2f;
		// One item beyond each visible edge is drawn so that items slide in rather than pop in:
		// position 144 with itemHeight 72 draws i from -1 to 5.
		int first = (int) Math.floor(position / itemHeight) - VISIBLE_ITEMS / 2 - 1;
		int last = (int) Math.ceil(position / itemHeight) + VISIBLE_ITEMS / 2 + 1;
		for (int i = first; i <= last; i++) {
			int index = i;
			if (cyclic) {
				index = ((i % count) + count) % count;
			} else if (i < 0 || i >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight - position;
			float distance = Math.abs(y - centerY) / (itemHeight * (VISIBLE_ITEMS / 2f + 0.5f));
			// The highlight also needs the item to be within half an item of the centre, so other
			// copies of currentItem in a cyclic wheel stay grey. setAlpha must come after
			// setColor, which resets alpha. Fade example: one item off centre, distance is 72 /
			// 180 = 0.4, giving alpha 153; alpha never falls below 20%.
			textPaint.setColor(index == currentItem && Math.abs(y - centerY) < itemHeight / 2f ? SELECTED_COLOR : NORMAL_COLOR);
			textPaint.setAlpha((int) (255 * Math.max(0.2f, 1f - distance)));
			canvas.drawText(text, centerX, y + baselineShift, textPaint);
		}
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
	}
}
