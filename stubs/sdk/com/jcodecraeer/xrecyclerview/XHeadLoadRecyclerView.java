// Stand-in for com.jcodecraeer.xrecyclerview.XHeadLoadRecyclerView, written from the app's callers:
// an XHeadRecyclerView whose listener hears onLoadMore when the list is scrolled to its end.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;

public class XHeadLoadRecyclerView extends XHeadRecyclerView {
    public interface LoadingListener {
        void onLoadMore();
    }

    private LoadingListener loadingListener;

    public XHeadLoadRecyclerView(Context context) {
        super(context);
    }

    public XHeadLoadRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XHeadLoadRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoadingListener(LoadingListener listener) {
        this.loadingListener = listener;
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
