/*
 * A RelativeLayout that inflates a text view and an image view and forwards text styling calls to
 * the inner TextView. It can be used like a label with an optional image beside it that is shown
 * only when a drawable is set.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvivio.boluojie.R;

public class DrawableTextView extends RelativeLayout{
	private Context context;
	private TextView textView;
	private ImageView dotView;

	public DrawableTextView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public DrawableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();
	}

	/**
	 * Inflating into this attaches the layout's views as children, so a second call would add
	 * another copy and repoint the fields.
	 */
	public void initView() {
		LayoutInflater.from(context).inflate(R.layout.layout_drawble_textview, this);
		textView = (TextView) findViewById(R.id.tv_text);
		dotView = (ImageView) findViewById(R.id.iv_dot);
	}

	/**
	 * These methods affect only the inner text view; the layout itself has no text of its own.
	 */
	public void setTextSize(int unit, float size) {
		textView.setTextSize(unit, size);
	}

	public void setTypeface(Typeface tf, int style) {
		textView.setTypeface(tf, style);
	}

	public void setTextColor(int color) {
		textView.setTextColor(color);
	}

	public void setAllCaps(boolean allCaps) {
		textView.setAllCaps(allCaps);
	}

	public CharSequence getText() {
		return textView.getText();
	}

	public void setText(CharSequence string) {
		textView.setText(string);
	}

	/**
	 * A null drawable hides the image view with GONE so it takes no space; any other drawable
	 * shows it.
	 */
	public void setImageDrawable(Drawable drawable) {
		if (drawable == null) {
			dotView.setVisibility(View.GONE);
		} else {
			dotView.setVisibility(View.VISIBLE);
		}
		// The drawable is set in both cases, so null also clears any previous image.
		dotView.setImageDrawable(drawable);
	}
	
	/**
	 * Applies single-line mode to the inner text view only.
	 */
	public void setSingleLine() {
		textView.setSingleLine();
	}
}
