// Stand-in for com.jcodecraeer.xrecyclerview.XRecyclerView, written from the app's callers: a support
// RecyclerView whose listener hears onLoadMore when the list is scrolled to its end and onRefresh when
// the list is pulled down at its top (if pull refresh is on) or refresh() is called.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class XRecyclerView extends XRecyclerViewBase {
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private LoadingListener loadingListener;

    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoadingListener(LoadingListener listener) {
        this.loadingListener = listener;
    }

    public void addHeaderView(View view) {
        addHeader(view);
    }

    /** Starts a refresh from code, as a pull does. */
    public void refresh() {
        startRefresh();
    }

    public void refreshComplete() {
        endRefresh();
    }

    @Override
    boolean hasLoadMoreListener() {
        return loadingListener != null;
    }

    @Override
    void onLoadMore() {
        loadingListener.onLoadMore();
    }

    @Override
    boolean hasRefreshListener() {
        return loadingListener != null;
    }

    @Override
    void onPullRefresh() {
        loadingListener.onRefresh();
    }
}
