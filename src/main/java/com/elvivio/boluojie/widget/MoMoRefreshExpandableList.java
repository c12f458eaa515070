/*
 * Adds to MoMoRefreshListView a pinned header that it measures, lays out and draws over the rows
 * itself. On each layout and scroll, the first visible position goes to updatePinnedHeader. That
 * method asks the adapter whether the header is hidden, shown at the top or pushed up by the next
 * row, lets the adapter configure it, and then positions it. The adapter must implement
 * PinnedHeaderAdapter, and setAdapter must have been called before a header is laid out or
 * scrolled.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

public class MoMoRefreshExpandableList extends MoMoRefreshListView {
	private static final int MAX_ALPHA = 255;
	/** 悬浮头部视图 **/
	private View pinnedHeader;
	/** 适配器 **/
	private PinnedHeaderAdapter pinnedAdapter;
	/** 头部视图宽高 **/
	private int headerWidth, headerHeight;
	private boolean headerVisible;

	public MoMoRefreshExpandableList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Registers the list as its own scroll listener so the onScroll below runs; the parent's
		// handling still runs through super.onScroll.
		setOnScrollListener(this);
	}

	public MoMoRefreshExpandableList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public MoMoRefreshExpandableList(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public void setPinnedHeaderView(View view) {
		pinnedHeader = view;
		if (null != pinnedHeader) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The cast throws ClassCastException for any adapter that does not implement
		// PinnedHeaderAdapter.
		pinnedAdapter = (PinnedHeaderAdapter) adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (pinnedHeader != null) {
			// The header is measured with the list's own specs, and its size is cached for layout.
			measureChild(pinnedHeader, widthMeasureSpec, heightMeasureSpec);
			headerWidth = pinnedHeader.getMeasuredWidth();
			headerHeight = pinnedHeader.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pinnedHeader != null) {
			pinnedHeader.layout(0, 0, headerWidth, headerHeight);
			updatePinnedHeader(getFirstVisiblePosition());
		}
	}

	/**
	 * 显示隐藏头部视图
	 * 
	 * @param position
	 */
	public void updatePinnedHeader(int position) {
		if (pinnedHeader == null) {
			return;
		}
		int mode = pinnedAdapter.getPinnedState(position);
		switch (mode) {

		case PinnedHeaderAdapter.STATE_VISIBLE:
			// Non-pushed, normal position & full-alpha
			pinnedAdapter.configurePinnedHeader(pinnedHeader, position, MAX_ALPHA);
			// Re-lays out the header only when it has moved, so scrolling does not call layout on
			// every step.
			if (pinnedHeader.getTop() != 0) {
				pinnedHeader.layout(0, 0, headerWidth, headerHeight);
			}
			headerVisible = true;
			break;
		case PinnedHeaderAdapter.STATE_GONE:
			// GONE
			headerVisible = false;
			break;

		case PinnedHeaderAdapter.STATE_PUSHED_UP:
			// Push-up animation
			View firstView = MoMoRefreshExpandableList.this.getChildAt(0);
			int bottom = firstView.getBottom();
			int headerHeight = pinnedHeader.getHeight();
			// For a header 60 px tall and a first-row bottom of 40, childY = -20 and alpha =
			// (60-20)*255/60 = 170. With a bottom of 60 or more, the header stays at 0 with alpha
			// 255.
			int childY = (bottom < headerHeight) ? (bottom - headerHeight) : 0;
			int alpha = childY < 0 ? (headerHeight + childY) * MAX_ALPHA / headerHeight : MAX_ALPHA;
			pinnedAdapter.configurePinnedHeader(pinnedHeader, position, alpha);
			if (pinnedHeader.getTop() != childY) {
				// this.headerHeight is the measured-height field, shadowed here by the local
				// getHeight() value.
				pinnedHeader.layout(0, childY, headerWidth, this.headerHeight + childY);
			}
			headerVisible = true;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// If there is a pinned header, draw it
		if (headerVisible) {
			// Drawn after the rows, so the header covers them.
			drawChild(canvas, pinnedHeader, getDrawingTime());
		}

	}

	/**
	 * 监听滑动状态
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// Runs only when the scrolling view is one of these lists, updating the header for the
		// first visible item.
		if (view instanceof MoMoRefreshExpandableList) {
			((MoMoRefreshExpandableList) view).updatePinnedHeader(firstVisibleItem);
		}
	}

	public boolean isHeaderVisible() {
		return headerVisible;
	}
	
    public int getFirstItemPosition(){
    	// Returns firstItemPosition, a field inherited from the parent list.
    	return firstItemPosition;
    	
    }

	public interface PinnedHeaderAdapter {
		int STATE_GONE = 0;
		int STATE_VISIBLE = 1;
		int STATE_PUSHED_UP = 2;

		/**
		 * 该接口提供了返回该悬浮头部是否可见的状态 返回0,则不显 返回1,则在原有位置显示 返回2,则被推挤显示
		 *
		 */
		int getPinnedState(int position);

		/**
		 * slideUpAlpha is 255 when shown normally and falls toward 0 as the header is pushed up.
		 */
		void configurePinnedHeader(View headView, int position, int slideUpAlpha);

	}
}
