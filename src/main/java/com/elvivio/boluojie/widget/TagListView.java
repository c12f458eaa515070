/*
 * Builds one TagView per TagInfo and styles it from the tag's own resources or with a default
 * rounded outline. The TagInfo is stored as the view's tag, so the single shared onClick can hand
 * both the view and its data to the listener. onMeasure and onLayout walk the children in the same
 * way: a tag starts a new row when it would pass the right limit and is not first in its row.
 * Items are separated by horizontalSpacing and rows by verticalSpacing. The two passes have to
 * keep the same rule, or the laid-out rows will not match the measured height.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.elvivio.boluojie.entity.TagInfo;

import java.util.List;

/**
 * Tags laid out in rows that wrap at the right edge. A tap on a tag tells the listener which
 * tag it was.
 */
public class TagListView extends ViewGroup implements View.OnClickListener {

	/**
	 * Both spacings are 8 dp, set in init by every constructor.
	 */
	private int horizontalSpacing;
	private int verticalSpacing;
	private OnTagClickListener onTagClickListener;

	public TagListView(Context context) {
		super(context);
		init();
	}

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TagListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		horizontalSpacing = dp(8);
		verticalSpacing = dp(8);
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		this.onTagClickListener = listener;
	}

	public void setTags(List<TagInfo> tags) {
		// Replaces any earlier tags; null leaves the view empty.
		removeAllViews();
		if (tags == null) {
			return;
		}
		for (TagInfo tag : tags) {
			addTag(tag);
		}
	}

	private void addTag(TagInfo tag) {
		TagView tagView = new TagView(getContext());
		tagView.setText(tag.getTag());
		// The view tag carries the TagInfo, and onClick reads it back.
		tagView.setTag(tag);
		tagView.setGravity(Gravity.CENTER);
		tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tagView.setPadding(dp(12), dp(5), dp(12), dp(5));
		// A resource id above 0 wins; otherwise the tag gets a white rounded background with a 1
		// dp grey outline.
		if (tag.getBackgroundResId() > 0) {
			tagView.setBackgroundResource(tag.getBackgroundResId());
		} else {
			GradientDrawable bg = new GradientDrawable();
			bg.setCornerRadius(dp(14));
			bg.setStroke(dp(1), Color.parseColor("#CCCCCC"));
			bg.setColor(Color.WHITE);
			tagView.setBackgroundDrawable(bg);
		}
		tagView.setTextColor(Color.parseColor("#666666"));
		// When only one side is set, the other side gets 0, which means no drawable there.
		if (tag.getLeftDrawableResId() > 0 || tag.getRightDrawableResId() > 0) {
			tagView.setCompoundDrawablesWithIntrinsicBounds(tag.getLeftDrawableResId(), 0, tag.getRightDrawableResId(), 0);
		}
		tagView.setOnClickListener(this);
		addView(tagView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onClick(View v) {
		// Clicks from other view types, or with no listener set, are ignored.
		if (v instanceof TagView && onTagClickListener != null) {
			onTagClickListener.onTagClick((TagView) v, (TagInfo) v.getTag());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// An UNSPECIFIED width never wraps, so all tags share one row.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// The x > 0 check keeps a tag that is wider than the row from leaving an empty row in
			// front of it.
			if (x > 0 && x + cw > maxWidth) {
				x = 0;
				y += rowHeight + verticalSpacing;
				rowHeight = 0;
			}
			// x always ends with one spacing too many, which usedWidth takes off: tags 100 and 60
			// wide with 8 spacing give x = 176 and a used width of 168.
			x += cw + horizontalSpacing;
			usedWidth = Math.max(usedWidth, x - horizontalSpacing);
			rowHeight = Math.max(rowHeight, ch);
		}
		// EXACTLY takes the given width; otherwise the widest row plus padding, capped at the
		// given size for AT_MOST.
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize : usedWidth + getPaddingLeft() + getPaddingRight();
		if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		// y is the top of the last row, so adding rowHeight gives the content height.
		int height = resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The right limit in the view's own coordinates, the counterpart of maxWidth in onMeasure.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// Same wrap rule as onMeasure, with the left padding as the start of each row.
			if (x > getPaddingLeft() && x + cw > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + verticalSpacing;
				rowHeight = 0;
			}
			child.layout(x, y, x + cw, y + ch);
			x += cw + horizontalSpacing;
			rowHeight = Math.max(rowHeight, ch);
		}
	}

	private int dp(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public interface OnTagClickListener {
		void onTagClick(TagView view, TagInfo tagInfo);
	}
}
