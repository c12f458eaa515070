/*
 * Wraps the shared dialog base with a single text field placed in its content area. Callers set
 * the title and one or two buttons, then read the trimmed input through getText, which treats
 * whitespace-only entry as no input.
 */
package com.elvivio.boluojie.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.elvivio.boluojie.GenericDialog;
import com.elvivio.boluojie.R;

/**
 * @description: 封装一个带有一个EditText框的对话框
 * 
 */

public class EditTextDialog extends GenericDialog {

	private EditText editText;

	public EditTextDialog(Context context) {
		super(context, 0);
		setContentLayout(R.layout.include_dialog_edittext);

		editText = (EditText) findViewById(R.id.dialog_edittext_enter);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}

	public void setPositiveButton(CharSequence text,
			DialogInterface.OnClickListener listener) {
		// The positive action goes into the base class's first button slot.
		super.setFirstButton(text, listener);
	}

	public void setButtons(CharSequence positiveText,
			DialogInterface.OnClickListener positiveListener,
			CharSequence negativeText,
			DialogInterface.OnClickListener negativeListener) {
		super.setFirstButton(positiveText, positiveListener);
		// The negative action takes the second slot, so positive and negative keep a fixed order.
		super.setSecondButton(negativeText, negativeListener);
	}

	/**
	 * 获取输入的信息。
	 * 
	 * @return null表示未输入。
	 */
	public String getText() {
		// Example: input "   " yields null, while input "  abc " yields "abc".
		if (isBlank(editText)) {
			return null;
		}
		return editText.getText().toString().trim();
	}

	public void requestFocus() {
		editText.requestFocus();
	}

	/**
	 * 判断输入框是否为空(忽略首尾空格)
	 */
	private boolean isBlank(EditText editText) {
		String content = editText.getText().toString().trim();
		if (content == null || content.length() <= 0) {
			return true;
		}
		return false;
	}
}
