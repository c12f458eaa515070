/*
 * A plain TextView subclass; TagListView creates one per tag, and its click handler uses this type
 * to tell tag views apart from other views.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One tag of a TagListView.
 */
public class TagView extends TextView {

	public TagView(Context context) {
		super(context);
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
