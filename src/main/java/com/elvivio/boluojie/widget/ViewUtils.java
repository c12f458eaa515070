/*
 * Static helpers for reading and writing common widgets found by id, mostly in pairs that search
 * either an Activity or a parent View. A lookup that finds nothing is tolerated: setters do
 * nothing and getters return null, false, GONE or -1, but a view of the wrong class still fails at
 * the cast.
 */
package com.elvivio.boluojie.widget;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class ViewUtils {


	/**
	 * Returns the size bits of the spec unchanged in every mode; a spec made with size 300 and
	 * AT_MOST yields 300.
	 */
	public static int getSpecSize(int measureSpec) {
		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);
		if (specMode == View.MeasureSpec.EXACTLY) {
			return specSize;
		} else if (specMode == View.MeasureSpec.AT_MOST) {
			return Math.min(specSize, specSize);
		}
		return specSize;
	}
	/**
	 * Top offset of the window's content frame within its parent; before layout this is 0.
	 */
	public static int getContentTop(Activity act) {
		return act.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
	}

	/**
	 * index counts RadioButton children only: with children [TextView, RadioButton, View,
	 * RadioButton], index 1 returns the child at position 3. Returns null when there are fewer
	 * buttons than that.
	 */
	public static RadioButton getRadioButton(RadioGroup radioGroup, int index) {
		int rdIndex = 0;
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			if (radioGroup.getChildAt(i) instanceof RadioButton) {
				if (rdIndex == index) {
					return (RadioButton) radioGroup.getChildAt(i);
				} else {
					rdIndex++;
				}
			}
		}
		return null;
	}


	/**
	 * Inverse of getRadioButton: the index among RadioButton children only, or -1 when no
	 * RadioButton child has that id.
	 */
	public static int indexOfRadioButton(RadioGroup radioGroup, int checkedId) {
		int rdIndex = 0;
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			if (radioGroup.getChildAt(i) instanceof RadioButton) {
				if (radioGroup.getChildAt(i).getId() == checkedId) {
					return rdIndex;
				} else {
					rdIndex++;
				}
			}
		}
		return -1;
	}


	public static boolean hasText(Activity act, int resId) {
		return hasText((EditText) act.findViewById(resId));
	}


	public static boolean hasText(View parentView, int resId) {
		return hasText((EditText) parentView.findViewById(resId));
	}


	/**
	 * True only when getTrimmedText finds non-blank text.
	 */
	public static boolean hasText(EditText et) {
		return getTrimmedText(et) != null;
	}


	/**
	 * These getters cast to EditText, so a plain TextView at that id throws; getTextView accepts
	 * either.
	 */
	public static String getText(Activity act, int resId) {
		return getTrimmedText((EditText) act.findViewById(resId));
	}


	public static String getText(View parentView, int resId) {
		return getTrimmedText((EditText) parentView.findViewById(resId));
	}


	/**
	 * Null for a missing view, empty text or text that is all whitespace; otherwise the text
	 * trimmed at both ends, so "  ab " gives "ab".
	 */
	public static String getTrimmedText(EditText et) {
		if (et == null || et.length() <= 0) {
			return null;
		} else {
			String text = et.getText().toString().trim();
			return text.length() == 0 ? null : text;
		}
	}


	public static void setEditText(Activity act, int resId, String data) {
		EditText et = (EditText) act.findViewById(resId);
		if (et != null) {
			et.setText(data);
		}
	}


	public static void setEditText(View parentView, int resId, String data) {
		EditText et = (EditText) parentView.findViewById(resId);
		if (et != null) {
			et.setText(data);
		}
	}


	public static String getTextView(Activity act, int resId) {
		return getTrimmedText((TextView) act.findViewById(resId));
	}


	public static String getTextView(View parentView, int resId) {
		return getTrimmedText((TextView) parentView.findViewById(resId));
	}


	/**
	 * Same result rules as the EditText version, but it accepts any TextView, EditText included.
	 */
	public static String getTrimmedText(TextView tv) {
		if (tv == null || tv.length() <= 0) {
			return null;
		} else {
			String text = tv.getText().toString().trim();
			return text.length() == 0 ? null : text;
		}
	}


	public static void setTextViewText(Activity act, int resId, String text) {
		TextView tv = (TextView) act.findViewById(resId);
		if (tv != null) {
			tv.setText(text);
		}
	}


	public static void setTextViewText(View parentView, int resId, String text) {
		TextView tv = (TextView) parentView.findViewById(resId);
		if (tv != null) {
			tv.setText(text);
		}
	}


	/**
	 * The last argument goes straight to TextView.setTextColor(int), which reads it as a packed
	 * ARGB color.
	 */
	public static void setTextColor(Activity act, int viewResId, int resId) {
		TextView tv = (TextView) act.findViewById(viewResId);
		if (tv != null) {
			tv.setTextColor(resId);
		}
	}


	public static void setTextColor(View parentView, int viewResId, int resId) {
		TextView tv = (TextView) parentView.findViewById(viewResId);
		if (tv != null) {
			tv.setTextColor(resId);
		}
	}


	public static void setChecked(Activity act, int resId, boolean checked) {
		CheckBox cb = (CheckBox) act.findViewById(resId);
		if (cb != null) {
			cb.setChecked(checked);
		}
	}


	public static void setChecked(View parentView, int resId, boolean checked) {
		CheckBox cb = (CheckBox) parentView.findViewById(resId);
		if (cb != null) {
			cb.setChecked(checked);
		}
	}


	/**
	 * A missing view reports false, the same as an unchecked box.
	 */
	public static boolean isChecked(Activity act, int resId) {
		CheckBox cb = (CheckBox) act.findViewById(resId);
		return cb != null ? cb.isChecked() : false;
	}


	public static boolean isChecked(View parentView, int resId) {
		CheckBox cb = (CheckBox) parentView.findViewById(resId);
		return cb != null ? cb.isChecked() : false;
	}


	public static void setVisibility(View parentView, int resId, int visibility) {
		View view = parentView.findViewById(resId);
		if (view != null) {
			view.setVisibility(visibility);
		}
	}


	/**
	 * A missing view reports GONE.
	 */
	public static int getVisibility(View parentView, int resId) {
		View view = parentView.findViewById(resId);
		return view != null ? view.getVisibility() : View.GONE;
	}


	public static void setImageResource(View parentView, int resId,
			int imageResId) {
		ImageView iv = (ImageView) parentView.findViewById(resId);
		if (iv != null) {
			iv.setImageResource(imageResId);
		}
	}


	public static void setOnClickListener(View parentView, int resId,
			View.OnClickListener onClickListener) {
		View view = parentView.findViewById(resId);
		if (view != null) {
			view.setOnClickListener(onClickListener);
		}
	}
}
