/*
 * Adds a pull-down refresh header and a pull-up load-more footer to a ListView by resizing two
 * extra rows. The header row's height and the footer content's bottom margin both follow the
 * finger in onTouchEvent, scaled down by OFFSET_RADIO. On release past a threshold the list enters
 * a loading state and calls the IXListViewListener. One shared Scroller, stepped by
 * scrollBackRunnable, then eases the row back. The list registers itself as its own
 * OnScrollListener to learn the item count and to start auto loading, and forwards those events to
 * any listener the caller set. The owner must call stopRefresh or stopLoadMore when its work ends,
 * or the loading state stays.
 */
package com.elvivio.boluojie.widget.markmaopulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh at the top and load-more at the bottom. Pulling the header past
 * its height and letting go calls the listener's onRefresh; pulling up at the end, tapping the
 * footer or (with auto load on) reaching the last row calls onLoadMore. The owner ends each with
 * stopRefresh / stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Tells scrollBackRunnable whether the shared scroller is driving the header height or the
	 * footer margin; starting one scroll-back takes over the scroller from any scroll still
	 * running for the other.
	 */
	private static final int SCROLL_BACK_HEADER = 0;
	private static final int SCROLL_BACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	/**
	 * Footer bottom margin, in pixels, past which a release loads more; with OFFSET_RADIO that is
	 * about 50 × 1.8 = 90 px of upward finger travel.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Finger movement is divided by this, so a 90 px drag grows the header or footer by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * Header and footer both use these: NORMAL shows the pull hint, READY the release hint,
	 * LOADING the spinner.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/**
	 * Raw screen Y of the last touch event, or -1 when no gesture is being tracked; raw
	 * coordinates keep the delta steady while rows move under the finger.
	 */
	private float lastY = -1;
	private final Scroller scroller;
	private int scrollBack;
	/** Moves the header or footer back, frame by frame, until the scroller is done. */
	private final Runnable scrollBackRunnable = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				if (scrollBack == SCROLL_BACK_HEADER) {
					setHeaderVisibleHeight(scroller.getCurrY());
				} else {
					setFooterBottomMargin(scroller.getCurrY());
				}
				postOnAnimation(this);
			}
		}
	};
	/**
	 * The caller's scroll listener; the list itself stays the one registered with AbsListView and
	 * forwards every event here.
	 */
	private OnScrollListener scrollListener;
	private IXListViewListener listViewListener;

	private LinearLayout headerContainer;
	private View headerContent;
	private ProgressBar headerProgress;
	private TextView headerHint;
	private TextView headerTime;
	/**
	 * Height of the header content in pixels: the pull needed to reach READY and the height kept
	 * open while refreshing.
	 */
	private int headerHeight;
	private int headerState = STATE_NORMAL;
	private boolean enablePullRefresh = true;
	/**
	 * True from the moment a refresh starts until stopRefresh; while it is set, pulling no longer
	 * changes the header state.
	 */
	private boolean pullRefreshing = false;

	private LinearLayout footerView;
	private View footerContent;
	private ProgressBar footerProgress;
	private TextView footerHint;
	/**
	 * Off by default, so the footer content stays hidden until setPullLoadEnable(true).
	 */
	private boolean enablePullLoad;
	private boolean enableAutoLoad;
	private boolean pullLoading;
	/**
	 * The caller's choice from setFooterViewVisible; the content shows only when this and
	 * enablePullLoad are both true.
	 */
	private boolean footerVisible = true;
	private boolean footerAdded;
	private int footerState = STATE_NORMAL;

	/**
	 * Item count from the last onScroll, header and footer rows included, so totalItemCount - 1 is
	 * the footer's position.
	 */
	private int totalItemCount;

	public XListView(Context context) {
		super(context);
		// The scroller is final, so each constructor builds it before initWithContext.
		scroller = new Scroller(context, new DecelerateInterpolator());
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context, new DecelerateInterpolator());
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context, new DecelerateInterpolator());
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// Goes to super so that the override below does not swallow the list's own registration.
		super.setOnScrollListener(this);
		// 60 dp, cut to whole pixels by dp(); at density 2 this is 120 px.
		headerHeight = dp(60);

		// header: its container's height is the pulled distance, the content sits at its bottom
		headerContainer = new LinearLayout(context);
		// The content is bottom-aligned, so as the container grows from 0 its lower part shows
		// first.
		headerContainer.setGravity(Gravity.BOTTOM);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context);
		headerProgress.setVisibility(View.GONE);
		content.addView(headerProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		headerHint = new TextView(context);
		headerHint.setTextColor(Color.GRAY);
		headerHint.setText("下拉刷新");
		texts.addView(headerHint);
		headerTime = new TextView(context);
		headerTime.setTextColor(Color.GRAY);
		headerTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		headerTime.setVisibility(View.GONE);
		texts.addView(headerTime);
		LinearLayout.LayoutParams textsLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textsLp.leftMargin = dp(10);
		content.addView(texts, textsLp);
		headerContent = content;
		// The content keeps the full headerHeight while the container starts at height 0, which
		// keeps the header row hidden.
		headerContainer.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
		headerContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// Added as a non-selectable header row, so it is always position 0.
		addHeaderView(headerContainer, null, false);

		// footer: the content's bottom margin is the distance pulled up
		footerView = new LinearLayout(context);
		footerView.setOrientation(LinearLayout.VERTICAL);
		LinearLayout fContent = new LinearLayout(context);
		fContent.setOrientation(LinearLayout.HORIZONTAL);
		fContent.setGravity(Gravity.CENTER);
		fContent.setPadding(0, dp(10), 0, dp(10));
		footerProgress = new ProgressBar(context);
		footerProgress.setVisibility(View.GONE);
		fContent.addView(footerProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
		footerHint = new TextView(context);
		footerHint.setTextColor(Color.GRAY);
		footerHint.setText("查看更多");
		LinearLayout.LayoutParams hintLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		hintLp.leftMargin = dp(8);
		fContent.addView(footerHint, hintLp);
		footerContent = fContent;
		footerView.addView(fContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// This listener matters only once the content is visible; setPullLoadEnable replaces or
		// removes it.
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footerContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer goes in once, before the adapter, so that it stays the last row
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	/** The header row (its container), e.g. to give it a background. */
	public View getHeadView() {
		return headerContainer;
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		// INVISIBLE rather than GONE keeps the content's space inside the header.
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (!enable) {
			// Turning loading off also clears any load in progress.
			pullLoading = false;
			footerContent.setVisibility(View.GONE);
			footerContent.setOnClickListener(null);
		} else {
			// Turning it on starts from a clean NORMAL footer.
			pullLoading = false;
			setFooterState(STATE_NORMAL);
			footerContent.setVisibility(footerVisible ? View.VISIBLE : View.GONE);
			footerContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void setAutoLoadEnable(boolean enable) {
		enableAutoLoad = enable;
	}

	/** Shows or hides the footer row's content; loading more keeps working as enabled. */
	public void setFooterViewVisible(boolean visible) {
		footerVisible = visible;
		// Both flags must be true for the content to show.
		footerContent.setVisibility(visible && enablePullLoad ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		headerTime.setText("最后更新：" + time);
		// A null time hides the line.
		headerTime.setVisibility(time == null ? View.GONE : View.VISIBLE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		listViewListener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stored rather than passed to super, which would replace the list as AbsListView's
		// listener.
		scrollListener = l;
	}

	/** Opens the header in its refreshing state and asks the listener to refresh. */
	public void autoRefresh() {
		showRefreshing();
		// Same check as in showRefreshing, so with pull refresh off neither the header nor the
		// listener is touched.
		if (enablePullRefresh && listViewListener != null) {
			listViewListener.onRefresh();
		}
	}

	/** Same as autoRefresh: shows the refreshing header and asks the listener to refresh. */
	public void startRefresh() {
		autoRefresh();
	}

	/** Opens the header in its refreshing state without calling the listener. */
	public void showRefreshing() {
		if (!enablePullRefresh) {
			return;
		}
		pullRefreshing = true;
		setHeaderState(STATE_LOADING);
		setHeaderVisibleHeight(headerHeight);
		// Scrolls to the header row so the opened header is on screen.
		setSelection(0);
	}

	public void stopRefresh() {
		// Clearing pullRefreshing first lets resetHeaderHeight animate the header all the way to
		// 0; a call with no refresh running does nothing.
		if (pullRefreshing) {
			pullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void scrollToTop() {
		smoothScrollToPosition(0);
	}

	private void setHeaderState(int state) {
		// Returns early so repeated moves within one state do not reset the hint text.
		if (state == headerState) {
			return;
		}
		headerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		switch (state) {
		case STATE_READY:
			headerHint.setText("松开刷新数据");
			break;
		case STATE_LOADING:
			headerHint.setText("正在加载...");
			break;
		default:
			headerHint.setText("下拉刷新");
			break;
		}
		headerState = state;
	}

	private void setFooterState(int state) {
		// Unlike setHeaderState there is no same-state check, so each call rewrites the hint.
		footerState = state;
		footerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		switch (state) {
		case STATE_READY:
			footerHint.setText("松开载入更多");
			break;
		case STATE_LOADING:
			footerHint.setText("正在加载...");
			break;
		default:
			footerHint.setText("查看更多");
			break;
		}
	}

	private int getHeaderVisibleHeight() {
		// The layout height is the header's visible height, since the content inside has a fixed
		// size.
		return headerContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
		// Clamped at 0, so pushing up past closed leaves the header hidden.
		lp.height = Math.max(0, height);
		headerContainer.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// Example: header at 40 px, delta 30 → 70 px; with headerHeight 120 the state stays NORMAL
		// until the height passes 120.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (enablePullRefresh && !pullRefreshing) {
			setHeaderState(getHeaderVisibleHeight() > headerHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list pinned to the top while the header grows.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (height == 0) {
			return;
		}
		// while refreshing, the header stays open at its own height
		if (pullRefreshing && height <= headerHeight) {
			return;
		}
		// Example: refreshing at 180 px with headerHeight 120 scrolls back to 120; in every other
		// case it scrolls to 0.
		int finalHeight = pullRefreshing && height > headerHeight ? headerHeight : 0;
		scrollBack = SCROLL_BACK_HEADER;
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		// Removing first keeps a single frame loop running when a new scroll-back starts.
		removeCallbacks(scrollBackRunnable);
		postOnAnimation(scrollBackRunnable);
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
		lp.bottomMargin = Math.max(0, margin);
		footerContent.setLayoutParams(lp);
	}

	private void updateFooterHeight(float delta) {
		// delta is already positive for an upward drag; once the margin passes 50 px the hint
		// becomes READY.
		int height = getFooterBottomMargin() + (int) delta;
		if (enablePullLoad && !pullLoading) {
			setFooterState(height > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
		setFooterBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterBottomMargin();
		if (bottomMargin > 0) {
			scrollBack = SCROLL_BACK_FOOTER;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			removeCallbacks(scrollBackRunnable);
			postOnAnimation(scrollBackRunnable);
		}
	}

	private void startLoadMore() {
		// Guards against a second onLoadMore while one is still running.
		if (!enablePullLoad || pullLoading) {
			return;
		}
		pullLoading = true;
		setFooterState(STATE_LOADING);
		if (listViewListener != null) {
			listViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A gesture whose ACTION_DOWN never reached here still gets a starting point.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive deltaY means the finger moved down.
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header branch wins while the first row is showing and either the header is open
			// or the finger moves down, so an open header also shrinks on upward moves.
			if (enablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (enablePullLoad && !pullLoading && getLastVisiblePosition() == totalItemCount - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// Upward moves give a negative deltaY, so it is negated to grow the bottom margin.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Clears tracking so the next gesture starts fresh.
			lastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A release past headerHeight starts the refresh; below that the header just
				// closes.
				if (enablePullRefresh && !pullRefreshing && getHeaderVisibleHeight() > headerHeight) {
					pullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (listViewListener != null) {
						listViewListener.onRefresh();
					}
				}
				// Runs on every release at the top: it closes the header, or settles it at
				// headerHeight while refreshing.
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == totalItemCount - 1) {
				// Uses the same 50 px margin that switches the hint to READY.
				if (enablePullLoad && getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The list's own scrolling and click handling still run for every event.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
		// Auto loading fires when scrolling stops with the last row, the footer, in view; getCount
		// includes the header and footer rows.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && enableAutoLoad && enablePullLoad
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Kept for the last-row checks in onTouchEvent.
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	private int dp(int dp) {
		// Converts dp to pixels for this display; the cast drops any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Told when the list is pulled to refresh and when it wants more rows.
	 */
	public interface IXListViewListener {
		/**
		 * Called once per refresh; the header stays in its loading state until the owner calls
		 * stopRefresh.
		 */
		void onRefresh();

		/**
		 * Not called again until stopLoadMore clears the loading flag.
		 */
		void onLoadMore();
	}
}
