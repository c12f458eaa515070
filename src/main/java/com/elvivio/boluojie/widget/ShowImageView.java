package com.elvivio.boluojie.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elvivio.boluojie.widget.photoview.PhotoView;

/**
 * Full-screen preview of a picture before it is sent: the picture fits the view and can be
 * zoomed and panned.
 */
public class ShowImageView extends PhotoView {

	public ShowImageView(Context context) {
		super(context);
	}

	public ShowImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShowImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
