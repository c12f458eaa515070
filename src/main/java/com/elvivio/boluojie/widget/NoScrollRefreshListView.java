package com.elvivio.boluojie.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * RefreshListView that is as tall as all its rows, for use inside a ScrollView.
 */
public class NoScrollRefreshListView extends RefreshListView {

	public NoScrollRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
