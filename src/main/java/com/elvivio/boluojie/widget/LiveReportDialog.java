/*
 * A focusable full-screen popup with a text box for a report. It opens with the soft keyboard
 * forced up and switches the submit button's style as text is typed or cleared. On submit, it
 * hides the keyboard, dismisses itself and passes the trimmed text to the host LivePlayerActivity.
 * Both buttons act only when the host is a LivePlayerActivity.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.LivePlayerActivity;

public class LiveReportDialog extends PopupWindow implements View.OnClickListener {
	private ViewGroup rootView;

	private Context context;
	private BaseApplication application;

	private TextView submitText, exitText;
	private EditText reportEdit;

	public LiveReportDialog(Context context, BaseApplication app) {
		super(context);
		rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_live_report, null);

		this.setContentView(rootView);
		this.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.setBackgroundDrawable(new ColorDrawable(0));
		// Making the popup focusable lets the EditText inside it receive key input from the soft
		// keyboard.
		this.setFocusable(true);
		this.setTouchable(true);

		this.context = context;
		this.application = app;

		initViews();
		bindListeners();
		focusInput();
	}

	private void initViews() {
		exitText = (TextView) rootView.findViewById(R.id.tv_report_exit);
		submitText = (TextView) rootView.findViewById(R.id.tv_report);
		reportEdit = (EditText) rootView.findViewById(R.id.ed_report_text);
		reportEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// This checks the untrimmed length, so text made only of spaces gives the button
				// its selected style, even though submitting trims that text and rejects it.
				if (s.toString().length() > 0) {
					submitText.setBackgroundResource(R.drawable.shape_rectangle_live_report_select);
					submitText.setTextColor(context.getResources().getColor(R.color.black));
				} else {
					submitText.setBackgroundResource(R.drawable.shape_rectangle_live_report_normal);
					submitText.setTextColor(context.getResources().getColor(R.color.bg_black_77));
				}
			}
		});
	}

	private void bindListeners() {
		exitText.setOnClickListener(this);
		submitText.setOnClickListener(this);
	}

	/**
	 * SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which is why both buttons
	 * call hideInputMethod before dismissing.
	 */
	private void focusInput() {
		reportEdit.setFocusable(true);
		reportEdit.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_report_exit:
			if (context instanceof LivePlayerActivity) {
				((LivePlayerActivity) context).hideInputMethod();
				dismiss();
			}
			break;

		case R.id.tv_report:
			// The trimmed text is both what gets checked and what gets sent, so "  spam " submits
			// "spam". Blank input leaves the popup open and shows no message.
			String reportText = reportEdit.getText().toString().trim();
			if (context instanceof LivePlayerActivity && !TextUtils.isEmpty(reportText)) {
				((LivePlayerActivity) context).hideInputMethod();
				dismiss();
				((LivePlayerActivity) context).submitReport(reportText);
			}
			break;

		}
	}
}
