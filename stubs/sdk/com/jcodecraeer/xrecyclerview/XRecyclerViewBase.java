// Stand-in for the com.jcodecraeer.xrecyclerview library (the part its X*RecyclerView views share),
// written from the app's callers: a support RecyclerView with header views, a loading footer that
// asks for the next page when the list is scrolled to its end, and a simple pull at the top.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub draws nothing while the list is pulled, unlike the library's XRecyclerView, which
 * shows an arrow refresh header that follows the finger. Here the pull is only measured in
 * onTouchEvent, and the refresh exists only as the refreshing flag and the onPullRefresh call.
 */
abstract class XRecyclerViewBase extends RecyclerView {
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;
    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE + 1;
    private static final int PULL_DISTANCE_DP = 60;

    private final List<View> headerViews = new ArrayList<View>();
    private final LinearLayout footerView;
    private WrapAdapter wrapAdapter;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean loadingData = false;
    private boolean refreshing = false;
    private int progressStyle = 0;
    private float downY = -1;
    private float pulled = 0;

    XRecyclerViewBase(Context context) {
        this(context, null);
    }

    XRecyclerViewBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    XRecyclerViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        footerView = new LinearLayout(context);
        footerView.setOrientation(LinearLayout.HORIZONTAL);
        footerView.setGravity(Gravity.CENTER);
        int pad = dp(10);
        footerView.setPadding(pad, pad, pad, pad);
        footerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setIndeterminate(true);
        footerView.addView(progress);
        TextView text = new TextView(context);
        text.setText("正在加载...");
        text.setPadding(pad, 0, 0, 0);
        footerView.addView(text);
        footerView.setVisibility(View.GONE);
    }

    // ---- what the X*RecyclerView views offer ----

    void addHeader(View view) {
        if (view == null || headerViews.contains(view)) {
            return;
        }
        headerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        if (loadingMoreEnabled == enabled) {
            return;
        }
        loadingMoreEnabled = enabled;
        if (!enabled) {
            loadingData = false;
            footerView.setVisibility(View.GONE);
        }
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /** Chooses the footer's progress animation; this stand-in draws one spinner for every style. */
    public void setLaodingMoreProgressStyle(int style) {
        progressStyle = style;
    }

    public int getLaodingMoreProgressStyle() {
        return progressStyle;
    }

    /** Ends a load-more: the footer hides and the next scroll to the end asks for more again. */
    public void loadMoreComplete() {
        loadingData = false;
        footerView.setVisibility(View.GONE);
    }

    /** Ends a refresh started by a pull (or by code). */
    void endRefresh() {
        // Only clears the flag; no header is hidden, since this stub never shows one.
        refreshing = false;
    }

    /** Clears the loading and refreshing state, as after a list is reloaded from its first page. */
    void resetState() {
        loadingData = false;
        refreshing = false;
        footerView.setVisibility(View.GONE);
    }

    /** Starts a refresh unless one is running; true when onPullRefresh was called. */
    boolean startRefresh() {
        if (refreshing || !pullRefreshEnabled || !hasRefreshListener()) {
            return false;
        }
        refreshing = true;
        onPullRefresh();
        return true;
    }

    /** Whether a listener wants load-more calls (XHeadRecyclerView has no listener). */
    boolean hasLoadMoreListener() {
        return false;
    }

    /** Hands the load-more to the view's listener; only called when hasLoadMoreListener(). */
    void onLoadMore() {
    }

    /** Whether a listener wants refresh calls (only XRecyclerView's listener has onRefresh). */
    boolean hasRefreshListener() {
        return false;
    }

    void onPullRefresh() {
    }

    // ---- RecyclerView hooks ----

    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapAdapter != null) {
            wrapAdapter.detach();
        }
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || !loadingMoreEnabled || loadingData || refreshing
                || !hasLoadMoreListener() || wrapAdapter == null) {
            return;
        }
        LayoutManager lm = getLayoutManager();
        if (lm == null || lm.getChildCount() == 0) {
            return;
        }
        int last;
        if (lm instanceof StaggeredGridLayoutManager) {
            int[] into = ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null);
            last = -1;
            for (int p : into) {
                last = Math.max(last, p);
            }
        } else if (lm instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        } else {
            return;
        }
        int count = lm.getItemCount();
        if (last >= count - 1 && count > lm.getChildCount()) {
            loadingData = true;
            footerView.setVisibility(View.VISIBLE);
            onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (pullRefreshEnabled && hasRefreshListener()) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = e.getRawY();
                    pulled = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (downY < 0) {
                        downY = e.getRawY();
                    }
                    if (!canScrollVertically(-1)) {
                        pulled = Math.max(0, e.getRawY() - downY);
                    } else {
                        downY = e.getRawY();
                        pulled = 0;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    boolean pulledEnough = pulled >= dp(PULL_DISTANCE_DP);
                    downY = -1;
                    pulled = 0;
                    if (pulledEnough && e.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(e);
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Puts the header views before and the loading footer after the caller's adapter. */
    private final class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter inner;
        private final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + headerViews.size(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        };

        WrapAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(observer);
        }

        void detach() {
            inner.unregisterAdapterDataObserver(observer);
        }

        private boolean isHeader(int position) {
            return position < headerViews.size();
        }

        private boolean isFooter(int position) {
            return loadingMoreEnabled && position == getItemCount() - 1;
        }

        private boolean isOwnType(int viewType) {
            return viewType == TYPE_FOOTER
                    || (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + headerViews.size());
        }

        @Override
        public int getItemCount() {
            // Counts no refresh-header row, unlike the library's wrapper, which keeps one at
            // position 0. Here the caller's items start right after the added header views, so a
            // caller's position maps to position plus the number of headers.
            return headerViews.size() + inner.getItemCount() + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (isHeader(position)) {
                return TYPE_HEADER_BASE + position;
            }
            if (isFooter(position)) {
                return TYPE_FOOTER;
            }
            return inner.getItemViewType(position - headerViews.size());
        }

        @Override
        public long getItemId(int position) {
            if (isHeader(position) || isFooter(position)) {
                return NO_ID;
            }
            return inner.getItemId(position - headerViews.size());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                return new FixedHolder(detached(footerView));
            }
            if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + headerViews.size()) {
                return new FixedHolder(detached(headerViews.get(viewType - TYPE_HEADER_BASE)));
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (!isHeader(position) && !isFooter(position)) {
                inner.onBindViewHolder(holder, position - headerViews.size());
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (!isHeader(position) && !isFooter(position)) {
                inner.onBindViewHolder(holder, position - headerViews.size(), payloads);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (!(holder instanceof FixedHolder)) {
                inner.onViewRecycled(holder);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (holder instanceof FixedHolder) {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                }
            } else {
                inner.onViewAttachedToWindow(holder);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (!(holder instanceof FixedHolder)) {
                inner.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            inner.onAttachedToRecyclerView(recyclerView);
            LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) lm;
                final GridLayoutManager.SpanSizeLookup own = grid.getSpanSizeLookup();
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (isHeader(position) || isFooter(position)) {
                            return grid.getSpanCount();
                        }
                        return own == null ? 1 : own.getSpanSize(position - headerViews.size());
                    }
                });
            }
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            inner.onDetachedFromRecyclerView(recyclerView);
        }

        private View detached(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return view;
        }
    }

    private static final class FixedHolder extends ViewHolder {
        FixedHolder(View itemView) {
            super(itemView);
        }
    }
}
