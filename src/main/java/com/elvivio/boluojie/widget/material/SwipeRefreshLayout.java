package com.elvivio.boluojie.widget.material;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's pull-to-refresh container: the support library's SwipeRefreshLayout (Material
 * spinner, OnRefreshListener, setRefreshing, setColorSchemeColors), under the app's own package
 * so that its layouts and LoadableRecyclerView name it here.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
