package com.elvivio.boluojie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout that tells its listener when the soft keyboard opens or closes, judged from its
 * own height change (the window resizes for the keyboard).
 */
public class KeyboardLayout extends RelativeLayout {

	public static final int KEYBOARD_STATE_INIT = -1;
	public static final int KEYBOARD_STATE_HIDE = -2;
	public static final int KEYBOARD_STATE_SHOW = -3;

	private boolean hasInit;
	private boolean hasKeyboard;
	private int maxHeight;
	private OnKeyboardStateListener listener;

	public KeyboardLayout(Context context) {
		super(context);
	}

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnkbdStateListener(OnKeyboardStateListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int height = b - t;
		if (!hasInit) {
			hasInit = true;
			maxHeight = height;
			if (listener != null) {
				listener.onKeyboardStateChanged(KEYBOARD_STATE_INIT);
			}
			return;
		}
		maxHeight = Math.max(maxHeight, height);
		// A shrink of more than a quarter of the full height is the keyboard.
		if (height < maxHeight * 3 / 4) {
			if (!hasKeyboard) {
				hasKeyboard = true;
				if (listener != null) {
					listener.onKeyboardStateChanged(KEYBOARD_STATE_SHOW);
				}
			}
		} else if (hasKeyboard) {
			hasKeyboard = false;
			if (listener != null) {
				listener.onKeyboardStateChanged(KEYBOARD_STATE_HIDE);
			}
		}
	}

	public interface OnKeyboardStateListener {
		/** state: -1 first layout, -2 keyboard hidden, -3 keyboard shown. */
		void onKeyboardStateChanged(int state);
	}
}
