/*
 * Base for popup windows built around a given content view and an optional item list: the main
 * constructor stores the view, context and items, calls setup only when extra params are passed,
 * makes touches outside the window close it, then runs the subclass hooks initView, initData and
 * initListener in that order.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

public abstract class BasePopupWindow<T> extends PopupWindow {
	protected View contentView;
	protected Context context;

	protected List<T> items;

	public View findViewById(int id) {
		return contentView.findViewById(id);
	}
	
	public BasePopupWindow(Context context, View contentView, int width, int height, boolean focusable) {
		this(context, contentView, width, height, focusable, null);
	}

	public BasePopupWindow(Context context, View contentView, int width, int height, boolean focusable, List<T> items) {
		// Passes an empty params array, not null, so the main constructor skips setup.
		this(context, contentView, width, height, focusable, items, new Object[] {});
	}

	public BasePopupWindow(Context context, View contentView, int width, int height, boolean focusable, List<T> items, Object... params) {
		super(contentView, width, height, focusable);
		this.contentView = contentView;
		this.context = context;

		if (items != null) {
			this.items = items;
		}

		if (params != null && params.length > 0) {
			setup(params);
		}

		// A background drawable plus outside-touchable lets the window see touches outside its
		// bounds, which the interceptor below turns into a dismiss.
		setBackgroundDrawable(new BitmapDrawable());
		setTouchable(true);
		setOutsideTouchable(true);

		setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				final int action = ev.getAction();
				if (action ==  MotionEvent.ACTION_OUTSIDE) {
					dismiss();
					return true;
				}
				return false;
			}
		});
		
		// These hooks and setup run inside the superclass constructor, before the subclass's own
		// field initializers, so they must not rely on values those initializers set.
		initView();
		initData();
		initListener();
	}
	
	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel: with density 1.5, 3 dp gives 4.5 +
	 * 0.5 = 5.
	 */
	protected static int dpToPx(Context context, int dp) {
		float scaledDensity = context.getResources().getDisplayMetrics().density;
		return (int) ( dp * scaledDensity + 0.5f);
	}
	
	public abstract void initView();

	/**
	 * Setup this with params.
	 *
	 * @params params one or more params
	 */
	protected abstract void setup(Object... params);
	
	public abstract void initData();
	public abstract void initListener();
}
