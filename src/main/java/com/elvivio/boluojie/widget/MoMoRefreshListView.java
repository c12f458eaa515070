/*
 * Adds a header row, measured once and hidden by a negative top padding equal to its height, and
 * drives it from the touch hooks inherited from HandyListView. A drag that starts at, or scrolls
 * back to, row 0 grows the header by half the finger distance and switches between the pull and
 * release states. Lifting in the release state enters refreshing, pins the header fully open and
 * calls onRefresh. The header stays open until onRefreshComplete returns to the done state; while
 * refreshing, touch moves and load-more requests do nothing. onScrollStateChanged calls onLoadMore
 * when scrolling stops with the last row in view.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * HandyListView with pull-to-refresh: pulling down at the top opens a header ("下拉刷新",
 * "松开刷新"); letting go past its height refreshes and tells the listener, and the owner closes
 * it with onRefreshComplete. Stopping at the last row asks the listener for more.
 */
public class MoMoRefreshListView extends HandyListView {

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	/** Pulled distance is divided by this, so the header follows the finger at half speed. */
	private static final int RATIO = 2;

	/** First visible row, as onScroll last reported it. */
	protected int firstItemPosition;

	private LinearLayout headerView;
	private TextView headerHint;
	private ProgressBar headerProgress;
	private int headerHeight;
	/**
	 * Only setState writes this, so the header text, spinner and padding always match it.
	 */
	private int state = STATE_DONE;
	/**
	 * Finger y where the pull began; -1 means no pull is tracked because the list was not at its
	 * top row.
	 */
	private int startY = -1;
	private OnRefreshListener refreshListener;

	public MoMoRefreshListView(Context context) {
		super(context);
		initHeader(context);
	}

	public MoMoRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader(context);
	}

	public MoMoRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeader(context);
	}

	private void initHeader(Context context) {
		headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.HORIZONTAL);
		headerView.setGravity(Gravity.CENTER);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
		headerView.setPadding(0, pad, 0, pad);
		headerProgress = new ProgressBar(context);
		headerProgress.setVisibility(View.GONE);
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		headerView.addView(headerProgress, new LinearLayout.LayoutParams(size, size));
		headerHint = new TextView(context);
		headerHint.setTextColor(Color.GRAY);
		headerHint.setText("下拉刷新");
		headerHint.setPadding(pad / 2, 0, 0, 0);
		headerView.addView(headerHint, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Measured with unspecified specs before any layout, so the header's full height is known
		// up front.
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerView.getMeasuredHeight();
		setHeaderTop(-headerHeight);
		// Added as a non-selectable header, so it takes position 0 and getCount includes it.
		addHeaderView(headerView, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	/** Closes the header after a refresh. */
	public void onRefreshComplete() {
		setState(STATE_DONE);
	}

	private void setHeaderTop(int top) {
		headerView.setPadding(headerView.getPaddingLeft(), top, headerView.getPaddingRight(), headerView.getPaddingBottom());
	}

	private void setState(int newState) {
		state = newState;
		switch (newState) {
		case STATE_PULL:
			headerProgress.setVisibility(View.GONE);
			headerHint.setText("下拉刷新");
			break;
		case STATE_RELEASE:
			headerProgress.setVisibility(View.GONE);
			headerHint.setText("松开刷新");
			break;
		case STATE_REFRESHING:
			headerProgress.setVisibility(View.VISIBLE);
			headerHint.setText("正在刷新...");
			setHeaderTop(0);
			break;
		default:
			headerProgress.setVisibility(View.GONE);
			headerHint.setText("下拉刷新");
			setHeaderTop(-headerHeight);
			break;
		}
	}

	@Override
	public void onTouchDown(MotionEvent ev) {
		// Touches that start below the top row are not tracked until onTouchMove finds row 0
		// visible.
		startY = getFirstVisiblePosition() == 0 ? (int) ev.getY() : -1;
	}

	@Override
	public void onTouchMove(MotionEvent ev) {
		if (state == STATE_REFRESHING) {
			return;
		}
		// A drag that scrolls the list back to its top starts tracking at that moment, so the pull
		// is measured from where the top was reached.
		if (startY == -1 && getFirstVisiblePosition() == 0) {
			startY = (int) ev.getY();
		}
		if (startY == -1) {
			return;
		}
		// With a 120px header, a 300px drag gives pulled 150, past 120, so the release state and a
		// top padding of 30; a 160px drag gives 80, the pull state and padding -40, showing two
		// thirds of the header.
		int pulled = ((int) ev.getY() - startY) / RATIO;
		// Dragging back above the start point closes the header again.
		if (pulled <= 0) {
			if (state != STATE_DONE) {
				setState(STATE_DONE);
			}
			return;
		}
		setState(pulled >= headerHeight ? STATE_RELEASE : STATE_PULL);
		setHeaderTop(pulled - headerHeight);
		// Keeps the list at row 0 while the header grows, so the drag does not scroll the rows
		// instead.
		setSelection(0);
	}

	@Override
	public void onTouchUp(MotionEvent ev) {
		if (state == STATE_RELEASE) {
			setState(STATE_REFRESHING);
			if (refreshListener != null) {
				refreshListener.onRefresh();
			}
		} else if (state == STATE_PULL) {
			setState(STATE_DONE);
		}
		// Tracking ends on every lift, including one during a refresh.
		startY = -1;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		firstItemPosition = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// getCount counts the header, so the middle check needs at least one row beyond it before
		// load-more can fire.
		if (scrollState == SCROLL_STATE_IDLE && refreshListener != null && state != STATE_REFRESHING
				&& getCount() > getHeaderViewsCount() && getLastVisiblePosition() == getCount() - 1) {
			refreshListener.onLoadMore();
		}
	}

	public interface OnRefreshListener {
		void onRefresh();

		void onLoadMore();
	}
}
