// Stand-in for com.jcodecraeer.xrecyclerview.XLoadRecyclerView, written from the app's callers:
// a support RecyclerView whose listener hears onLoadMore when the list is scrolled to its end.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;

public class XLoadRecyclerView extends XRecyclerViewBase {
    public interface LoadingListener {
        void onLoadMore();
    }

    private LoadingListener loadingListener;

    public XLoadRecyclerView(Context context) {
        super(context);
    }

    public XLoadRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XLoadRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoadingListener(LoadingListener listener) {
        this.loadingListener = listener;
    }

    /** Clears the load-more state, as after the list was reloaded from its first page. */
    public void setReset() {
        resetState();
    }

    @Override
    boolean hasLoadMoreListener() {
        return loadingListener != null;
    }

    @Override
    void onLoadMore() {
        loadingListener.onLoadMore();
    }
}
