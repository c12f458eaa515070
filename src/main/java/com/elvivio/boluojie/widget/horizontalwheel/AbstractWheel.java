/*
 * Draws item views itself instead of holding them as children. Each index is fetched once from the
 * ArrayWheelAdapter, cached in itemViews, and measured, laid out and drawn at an offset derived
 * from position. Touches go to a GestureDetector: a drag moves position directly, and a fling
 * hands it to the Scroller, which flingRunnable steps. On release, or when a fling ends, justify
 * animates to the nearest whole item. setPosition clamps position and recomputes currentItem. Item
 * height is measured lazily from item 0 and reset when the adapter or the width changes.
 */
package com.elvivio.boluojie.widget.horizontalwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * A picker wheel that shows the adapter's item views in a column, the current one in the middle.
 * Drag or fling to turn it; it settles on the nearest item. Changing listeners hear every change
 * of the current item, scrolling listeners the start and the end of a turn.
 */
public class AbstractWheel extends View {

	/**
	 * The measured height is itemHeight times this.
	 */
	private static final int DEFAULT_VISIBLE_ITEMS = 5;

	private ArrayWheelAdapter<?> viewAdapter;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private int currentItem;
	/** Scroll position in pixels: item i is centred at i * itemHeight. */
	private float position;
	/**
	 * True from the first drag or fling until justify settles, so scrolling listeners get one
	 * started and one finished call per turn.
	 */
	private boolean scrolling;
	/**
	 * 0 means not measured yet; getItemHeight fills it in.
	 */
	private int itemHeight;

	/**
	 * Cleared only when a new adapter is set.
	 */
	private final SparseArray<View> itemViews = new SparseArray<View>();
	private final Paint linePaint = new Paint();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	private final Runnable flingRunnable = new Runnable() {
		@Override
		public void run() {
			// False after forceFinished from a new touch, so the loop just stops.
			if (scroller.computeScrollOffset()) {
				setPosition(scroller.getCurrY());
				if (scroller.isFinished()) {
					// justify may start a short correcting scroll, which comes back through this
					// same Runnable.
					justify();
				} else {
					postOnAnimation(this);
				}
			}
		}
	};

	public AbstractWheel(Context context) {
		this(context, null);
	}

	public AbstractWheel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		linePaint.setColor(Color.parseColor("#DDDDDD"));
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any fling or settle in progress.
				scroller.forceFinished(true);
				removeCallbacks(flingRunnable);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				setPosition(position + distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				// The velocity is negated so that flicking up runs toward later items; the bounds
				// are 0 and the last item's position.
				scroller.fling(0, (int) position, 0, (int) -velocityY, 0, 0, 0, Math.max(0, (getItemsCount() - 1) * getItemHeight()));
				postOnAnimation(flingRunnable);
				return true;
			}
		});
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		viewAdapter = adapter;
		// Old views belong to the old adapter. currentItem goes back to 0 without telling changing
		// listeners.
		itemViews.clear();
		itemHeight = 0;
		scroller.forceFinished(true);
		removeCallbacks(flingRunnable);
		currentItem = 0;
		position = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		// Out-of-range indices and an empty adapter are ignored.
		if (count == 0 || index < 0 || index >= count) {
			return;
		}
		scroller.forceFinished(true);
		removeCallbacks(flingRunnable);
		// Jumps without animation; changing listeners hear it, scrolling listeners do not.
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
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private View getItemView(int index) {
		View view = itemViews.get(index);
		if (view == null) {
			view = viewAdapter.getItem(index, null, null);
			itemViews.put(index, view);
		}
		return view;
	}

	/** Height of one item: that of the first item view, measured at the wheel's width. */
	private int getItemHeight() {
		if (itemHeight > 0) {
			return itemHeight;
		}
		if (getItemsCount() > 0) {
			View first = getItemView(0);
			// Before the first layout the width is 0, so half the display width is used, the same
			// as onMeasure uses for UNSPECIFIED.
			int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels / 2;
			first.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = first.getMeasuredHeight();
		}
		// 40 dp when there are no items or the first view measures 0 high.
		if (itemHeight <= 0) {
			itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		}
		return itemHeight;
	}

	private void setPosition(float newPosition) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int h = getItemHeight();
		// Example: 10 items of 60 px clamp position to 0..540; 130 gives round(2.17) = item 2.
		position = Math.max(0, Math.min(newPosition, (count - 1) * h));
		updateCurrentItem(Math.round(position / h));
		invalidate();
	}

	private void updateCurrentItem(int index) {
		// An unchanged index fires nothing; listeners receive the old index, then the new one.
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
			scrolling = true;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
		}
	}

	/** Settles exactly on the nearest item and ends the scroll. */
	private void justify() {
		int h = getItemHeight();
		// Example: position 100 with h 60 rounds 1.67 to 2, giving target 120 and a 20 px scroll
		// over 200 ms.
		float target = Math.round(position / h) * (float) h;
		// More than a pixel away, animate first; flingRunnable calls justify again when the scroll
		// ends.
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
			// Keeps parents such as a vertical ScrollView from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// If a fling is running, flingRunnable settles at its end; otherwise settle now.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = getResources().getDisplayMetrics().widthPixels / 2;
		}
		int desiredHeight = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the same fractional item, such as 2.5, while the item height is measured again for
		// the new width.
		if (w != oldw) {
			float index = itemHeight > 0 ? position / itemHeight : 0;
			itemHeight = 0;
			position = index * getItemHeight();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int h = getItemHeight();
		int width = getWidth();
		float centerY = getHeight() / 2f;
		// Draws only items within half the visible count plus one of the centre: position 130, h
		// 60, 5 visible gives items 0 to 6.
		int first = Math.max(0, (int) Math.floor(position / h) - visibleItems / 2 - 1);
		int last = Math.min(count - 1, (int) Math.ceil(position / h) + visibleItems / 2 + 1);
		for (int i = first; i <= last; i++) {
			View view = getItemView(i);
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			view.layout(0, 0, width, h);
			// Item i sits centred on centerY exactly when position equals i * h.
			float top = centerY + i * h - position - h / 2f;
			// A distance of 1 is half the visible rows plus half an item from the centre; alpha
			// falls linearly with it but stays at 25% or more.
			float distance = Math.abs(top + h / 2f - centerY) / (h * (visibleItems / 2f + 0.5f));
			int saved = canvas.saveLayerAlpha(0, top, width, top + h, (int) (255 * Math.max(0.25f, 1f - distance)));
			canvas.translate(0, top);
			view.draw(canvas);
			// Also undoes the translate, so the next item starts from untranslated coordinates.
			canvas.restoreToCount(saved);
		}
		// These lines mark the band of the current item.
		canvas.drawLine(0, centerY - h / 2f, width, centerY - h / 2f, linePaint);
		canvas.drawLine(0, centerY + h / 2f, width, centerY + h / 2f, linePaint);
	}
}
