// Stand-in for com.jcodecraeer.xrecyclerview.XHeadRecyclerView, written from the app's callers: a
// support RecyclerView with header views above the caller's adapter (no loading listener).
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class XHeadRecyclerView extends XRecyclerViewBase {

    public XHeadRecyclerView(Context context) {
        super(context);
    }

    public XHeadRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XHeadRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view) {
        addHeader(view);
    }

    /** Clears the loading state, as after the list was reloaded. */
    public void setReset() {
        resetState();
    }
}
