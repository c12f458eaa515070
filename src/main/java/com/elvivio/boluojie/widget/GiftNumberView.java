/*
 * A reusable gift-amount picker that holds a number and switches between two modes with the
 * ib_choice button. In CHOICE mode the number is picked from a SimpleListDialog of presets. In
 * KEYBOARD mode the edit field becomes focusable for typing. updateStatus redraws the field text,
 * arrow and button drawables for the current mode. Callers can set the preset list and the
 * starting number, and read the number back.
 */
package com.elvivio.boluojie.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.adapter.DialogItemAdapter;
import com.elvivio.boluojie.dialog.SimpleListDialog;
import com.elvivio.boluojie.utils.StringUtils;

/**
 * 礼物数量选择控件
 */
public class GiftNumberView extends LinearLayout implements View.OnClickListener {

	private Context context;
	private EditText numberEdit;
	private ImageView arrowView;
	private LinearLayout numberLayout;
	private ImageButton choiceButton;

	private SimpleListDialog listDialog;
	private ChoiceStatus status = ChoiceStatus.CHOICE;
	/**
	 * Presets shown by the list dialog; setNumbers replaces them for later lists.
	 */
	private String[] numbers = { "1", "10", "100", "520", "999", "1314" };
	/**
	 * Current amount, changed by setMinNumber and by picking from the list.
	 */
	private int number = 1;

	public GiftNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init();
	}

	public GiftNumberView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GiftNumberView(Context context) {
		this(context, null);
	}

	/**
	 * Inflates the layout first, because findViews needs the children, and then draws the starting
	 * number in CHOICE style.
	 */
	public void init(){
		inflate(this.context, R.layout.layout_gift_number, this);
		findViews();
		bindListeners();
		updateText();
	}

	private void findViews(){
		numberEdit = (EditText) findViewById(R.id.edt_num);
		choiceButton = (ImageButton) findViewById(R.id.ib_choice);
		arrowView = (ImageView) findViewById(R.id.iv_arrowDown);
		numberLayout = (LinearLayout) findViewById(R.id.ll_num);
	}

	private void bindListeners(){
		numberLayout.setOnClickListener(this);
		choiceButton.setOnClickListener(this);
	}

	private void updateText(){
		numberEdit.setText(number+"个礼物");
		updateStatus();
	}
	
	/**
	 * Sets the current number and redraws it; no lower bound is applied to later picks.
	 */
	public void setMinNumber(int minNumber) {
		this.number = minNumber;
		updateText();
	}

	/**
	 * Returns the stored number, which is updated by setMinNumber and list picks; typed text is
	 * not parsed into it here.
	 */
	public int getNumber() {
		return number;
	}

	/**
	 * Takes effect the next time the list dialog is opened.
	 */
	public void setNumbers(String[] numbers) {
		this.numbers = numbers;
	}

	public enum ChoiceStatus {
		CHOICE, KEYBOARD
	}

	/**
	 * CHOICE shows "N个礼物" in a non-editable field that opens the list on tap. KEYBOARD drops those
	 * tap handlers and shows plain digits in a focusable field.
	 */
	private void updateStatus(){
		if (status.equals(ChoiceStatus.CHOICE)) {
			numberEdit.setFocusable(false);
			numberEdit.setFocusableInTouchMode(false);
			numberEdit.setText(number + "个礼物");
			numberLayout.setOnClickListener(this);
			numberEdit.setOnClickListener(this);
			arrowView.setVisibility(View.VISIBLE);
			setButtonBackground(choiceButton,
					context.getResources().getDrawable(
							R.drawable.shape_tool_to_myactive));
			choiceButton.setImageDrawable(context.getResources().getDrawable(
					R.drawable.btn_gift_choice));
		} else if (status.equals(ChoiceStatus.KEYBOARD)) {
			numberLayout.setOnClickListener(null);
			numberLayout.setFocusable(false);
			numberEdit.setOnClickListener(null);
			numberEdit.setFocusableInTouchMode(true);
			numberEdit.setFocusable(true);
			numberEdit.requestFocus();
			numberEdit.setText(String.valueOf(number));
			arrowView.setVisibility(View.INVISIBLE);

			setButtonBackground(choiceButton, context.getResources()
					.getDrawable(R.drawable.shape_tool_to_myactive_checked));
			choiceButton.setImageDrawable(context.getResources().getDrawable(
					R.drawable.btn_gift_choice_checked));
		}
	}

	/**
	 * Uses setBackground above SDK 16 and the older setBackgroundDrawable otherwise.
	 */
	@TargetApi(16)
	private void setButtonBackground(ImageButton choiceButton,
									 Drawable drawable) {
		if (Build.VERSION.SDK_INT > 16) {
			choiceButton.setBackground(drawable);
		} else {
			choiceButton.setBackgroundDrawable(drawable);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_num:
				showNumberList();
				break;
			case R.id.edt_num:
				showNumberList();
				break;
			// Entering keyboard mode redraws before requesting the keyboard so the field can take
			// focus; leaving it opens the preset list and updateStatus then restores the label.
			case R.id.ib_choice:
				if (status.equals(ChoiceStatus.CHOICE)) {
					status = ChoiceStatus.KEYBOARD;
					updateStatus();
					showKeyboard();
				} else if (status.equals(ChoiceStatus.KEYBOARD)) {
					status = ChoiceStatus.CHOICE;
					showNumberList();
				}
				updateStatus();
				break;
		}
	}

	private void showKeyboard() {
		numberEdit.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(numberEdit,
				InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Builds a new list dialog from the current presets on each call. A pick stores the parsed
	 * value and shows it with the suffix, for example "100" gives "100个礼物".
	 */
	private void showNumberList() {
		listDialog = new SimpleListDialog(context);
		listDialog.setTitle("选择数量");
		listDialog.setMaxVisibleItems(8);
		listDialog.setAdapter(new DialogItemAdapter(context, numbers));
		listDialog.setOnItemSelectListener(new SimpleListDialog.OnItemSelectListener() {
			@Override
			public void onItemSelected(int position) {
				number = StringUtils.toInt(numbers[position]);
				numberEdit.setText(number + "个礼物");
			}
		});
		listDialog.show();
	}
}
