/*
 * Builds a rounded pill holding one white TextView and recolours both in setGender: blue for
 * gender 1, pink for any other value, with the age appended only when it is positive.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Small badge with the gender sign and the age: blue for gender 1 (男), pink otherwise (女).
 */
public class GenderLinearLayout extends LinearLayout {

	private static final int COLOR_MALE = Color.parseColor("#5AB4FF");
	private static final int COLOR_FEMALE = Color.parseColor("#FF6EA0");

	private TextView genderText;
	private GradientDrawable background;

	public GenderLinearLayout(Context context) {
		super(context);
		init(context);
	}

	public GenderLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GenderLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int padH = dp(4);
		setPadding(padH, dp(1), padH, dp(1));
		background = new GradientDrawable();
		background.setCornerRadius(dp(8));
		background.setColor(COLOR_FEMALE);
		// The same GradientDrawable stays referenced in background, so setGender changes its
		// colour in place instead of creating a new drawable.
		setBackgroundDrawable(background);
		genderText = new TextView(context);
		genderText.setTextColor(Color.WHITE);
		genderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		genderText.setSingleLine(true);
		addView(genderText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * @param gender 1 for male, any other value for female
	 * @param age shown beside the sign when above 0
	 */
	public void setGender(int gender, int age) {
		boolean male = gender == 1;
		background.setColor(male ? COLOR_MALE : COLOR_FEMALE);
		String sign = male ? "\u2642" : "\u2640";
		// E.g. gender 1 with age 23 shows the male sign, a space and 23; an age of 0 or below
		// shows the sign alone.
		genderText.setText(age > 0 ? sign + " " + age : sign);
		invalidate();
	}

	/**
	 * Converts dp to whole pixels by truncation; with density 1.5, 1dp gives 1px and 8dp gives
	 * 12px.
	 */
	private int dp(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
