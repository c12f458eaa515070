/*
 * Keeps a row of TextView tabs, rebuilt from the ViewPager's adapter, inside a horizontal scroll
 * view and mirrors the pager through a private PageListener. Scroll callbacks store the page and
 * fractional offset that onDraw uses to place the sliding indicator and that scrollToChild uses to
 * keep the tab near the left edge; selection callbacks recolour the chosen tab. setViewPager must
 * be called first, because notifyDataSetChanged and the tab click handlers read the pager, and the
 * pager must already have an adapter. Tab widths follow one of three modes chosen in
 * updateTabWidths, and every pager callback is forwarded to the optional delegate listener.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tabs over a ViewPager, one per page titled with the adapter's page title. An indicator line
 * follows the pager as it scrolls, a tapped tab selects its page, and the strip scrolls to keep
 * the current tab in view. Page changes are also passed to the listener set with
 * setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int SELECTED_COLOR = Color.parseColor("#FF4A6A");
	private static final int NORMAL_COLOR = Color.parseColor("#666666");

	private final LinearLayout tabsContainer;
	/**
	 * One listener instance for the strip's lifetime lets setViewPager remove it before adding it,
	 * so repeated calls do not register it twice.
	 */
	private final PageListener pageListener = new PageListener();
	private ViewPager.OnPageChangeListener delegatePageListener;
	private ViewPager pager;

	private int tabCount;
	/**
	 * Page at the left of the current scroll; currentPositionOffset is the fraction from 0 to 1
	 * toward the next page, and both feed the indicator.
	 */
	private int currentPosition;
	private float currentPositionOffset;
	/**
	 * Page last selected, which decides the highlighted text colour; it can differ from
	 * currentPosition while a swipe is in progress.
	 */
	private int selectedPosition;
	/**
	 * Last x passed to scrollTo, used to skip repeated scrolls to the same spot.
	 */
	private int lastScrollX;
	/** Tabs that share the strip's width; 0 lets each tab take the width of its title. */
	private int tabCountPerScreen;

	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int indicatorHeight;
	private final int tabPadding;
	/**
	 * Gap in pixels (52dp) kept to the left of the current tab when scrolling, so the tab does not
	 * sit flush against the strip's left edge.
	 */
	private final int scrollOffset;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Fill-viewport stretches the tab container to at least the strip's width, which weighted
		// tabs need in order to share it.
		setFillViewport(true);
		// View groups skip onDraw by default; clearing this flag lets the indicator be painted.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);
		indicatorHeight = dp(2);
		tabPadding = dp(16);
		scrollOffset = dp(52);
		indicatorPaint.setColor(SELECTED_COLOR);
		indicatorPaint.setStyle(Paint.Style.FILL);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// An adapter is required because notifyDataSetChanged reads its count and titles right
		// away.
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		pager.removeOnPageChangeListener(pageListener);
		pager.addOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	/**
	 * Makes count tabs fill the strip's width (each tab strip-width / count wide).
	 */
	public void setTabCountPerScreen(int count) {
		this.tabCountPerScreen = count;
		updateTabWidths();
	}

	public void notifyDataSetChanged() {
		// Tabs are rebuilt from scratch, so the count and titles match the adapter at call time; a
		// null title becomes an empty tab.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		tabCount = adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = adapter.getPageTitle(i);
			addTab(i, title == null ? "" : title.toString());
		}
		// Both positions start at the pager's page, so the right tab is coloured and underlined
		// before any scroll event arrives.
		currentPosition = pager.getCurrentItem();
		selectedPosition = currentPosition;
		updateTabStyles();
		updateTabWidths();
		// Scrolling to the tab has to wait for layout, because child left edges are 0 until then;
		// the listener removes itself after its first callback.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				currentPosition = pager.getCurrentItem();
				scrollToChild(currentPosition, 0);
			}
		});
	}

	private void addTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap only moves the pager; colour and indicator update through PageListener's
				// callbacks.
				pager.setCurrentItem(position);
			}
		});
		tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	private void updateTabWidths() {
		int width = getWidth();
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			View tab = tabsContainer.getChildAt(i);
			LinearLayout.LayoutParams lp;
			if (tabCountPerScreen > 0 && width > 0) {
				// Fixed share of the measured width, e.g. 1080px with 4 per screen gives 270px per
				// tab, so any further tabs scroll off the strip.
				lp = new LinearLayout.LayoutParams(width / tabCountPerScreen, LayoutParams.MATCH_PARENT);
			} else if (tabCountPerScreen > 0 || shouldExpand()) {
				lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
			} else {
				// Five or more tabs with no per-screen count keep their natural widths and scroll.
				lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			tab.setLayoutParams(lp);
		}
	}

	/** Few tabs share the width evenly instead of bunching on the left. */
	private boolean shouldExpand() {
		return tabCount > 0 && tabCount <= 4;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only a width change matters, and only for fixed per-screen widths; the update is posted
		// so the new layout params are set after the current layout pass rather than during it.
		if (w != oldw && tabCountPerScreen > 0) {
			post(new Runnable() {
				@Override
				public void run() {
					updateTabWidths();
				}
			});
		}
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			View v = tabsContainer.getChildAt(i);
			if (v instanceof TextView) {
				((TextView) v).setTextColor(i == selectedPosition ? SELECTED_COLOR : NORMAL_COLOR);
			}
		}
	}

	private void scrollToChild(int position, int offset) {
		// Guards against calls before tabs exist or with a page index past the last tab.
		if (tabCount == 0 || position >= tabsContainer.getChildCount()) {
			return;
		}
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		// Only the first tab at rest scrolls to its own left edge; any other case scrolls to left
		// minus scrollOffset, e.g. a tab at 600 with a 156px offset scrolls to 444.
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		// Skipping an unchanged position avoids redundant scrollTo calls on every pager callback.
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn in the layout editor, with no tabs, or when the stored page has no tab
		// yet.
		if (isInEditMode() || tabCount == 0 || currentPosition >= tabsContainer.getChildCount()) {
			return;
		}
		int height = getHeight();
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// between two tabs the line slides and stretches from one to the other
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			// Linear blend of the two tabs' edges: offset 0.25 with the current tab spanning 0 to
			// 200 and the next 200 to 500 gives a line from 50 to 275.
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		// Drawn along the bottom edge, indicatorHeight (2dp) tall.
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			if (position < tabsContainer.getChildCount()) {
				// The scroll offset is the same fraction of the current tab's width, so the strip
				// moves in step with the page.
				scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			}
			// Redrawn on each scroll callback so the indicator tracks the swipe frame by frame.
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When the pager settles, the strip snaps to the final page's tab, because the
				// last scroll callback may have left a fractional offset.
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Only selection changes the text colours; scrolling alone moves just the indicator.
			selectedPosition = position;
			updateTabStyles();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}

	private int dp(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
