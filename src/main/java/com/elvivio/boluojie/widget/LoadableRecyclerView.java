/*
 * Pull-to-refresh container that also adds a footer view whose click asks for more data. The
 * footer is inflated in the constructor and attached on the first layout pass. Clicks go through
 * triggerLoad, which calls the load listener once and then blocks further loads until
 * setLoadingFinished clears the flag.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.widget.material.SwipeRefreshLayout;

public class LoadableRecyclerView extends SwipeRefreshLayout {
    private View footerView;
    private RecyclerView recyclerView;
    private boolean isLastPage = false;
    private boolean isLoading = false;

    public interface OnLoadListener {
        void onLoad();
    }

    private OnLoadListener loadListener;

    public LoadableRecyclerView(Context context) {
        this(context, null);
    }

    public LoadableRecyclerView(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        // Inflated without a parent, so getParent() stays null until onLayout adds it.
        footerView = LayoutInflater.from(context).inflate(R.layout.swipe_refresh_footer, null, false);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                triggerLoad();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // the footer may only be added once; later layout passes must not add it again
        if (footerView != null && footerView.getParent() == null) {
            addView(footerView);
        }
    }

    public void onScrollChanged(int dx, int dy) {

    }

    public void setLoadingFinished() {
        isLoading = false;
    }

    /**
     * The flag is set even when no listener is registered, so footer clicks are ignored until
     * setLoadingFinished is called. The caller must call it after every load, including failed
     * ones.
     */
    private void triggerLoad() {
        if (!isLoading) {
            isLoading = true;
            if (loadListener != null) {
                loadListener.onLoad();
            }
        }
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.loadListener = listener;
    }
}
