package com.elvivio.boluojie.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Comment line of the friend circle. Its clickable nickname spans take the touch; a touch
 * anywhere else is left to the list row holding the view.
 */
public class QuanCommentTextView extends TextView {

	/** Set by the movement method while a touch lies on a clickable span. */
	private boolean spanTouched;

	public QuanCommentTextView(Context context) {
		super(context);
	}

	public QuanCommentTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuanCommentTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		spanTouched = false;
		boolean handled = super.onTouchEvent(event);
		// Only a touch on a span is consumed, so row clicks still reach the list.
		return spanTouched && handled;
	}

	/**
	 * Clicks the ClickableSpan under the finger and reports whether there was one.
	 */
	public static class ClickSpanMovementMethod extends LinkMovementMethod {

		private static ClickSpanMovementMethod instance;

		public static ClickSpanMovementMethod getInstance() {
			if (instance == null) {
				instance = new ClickSpanMovementMethod();
			}
			return instance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
				return false;
			}
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			if (layout == null) {
				return false;
			}
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);
			if (x > layout.getLineWidth(line)) {
				Selection.removeSelection(buffer);
				return false;
			}
			ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);
			if (spans.length == 0) {
				Selection.removeSelection(buffer);
				return false;
			}
			if (action == MotionEvent.ACTION_UP) {
				spans[0].onClick(widget);
				Selection.removeSelection(buffer);
			} else {
				Selection.setSelection(buffer, buffer.getSpanStart(spans[0]), buffer.getSpanEnd(spans[0]));
			}
			if (widget instanceof QuanCommentTextView) {
				((QuanCommentTextView) widget).spanTouched = true;
			}
			return true;
		}
	}
}
