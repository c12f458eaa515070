/*
 * Comment-entry dialog with cancel and send buttons that opens the keyboard when shown; the owner
 * reads the text through getComment from its send listener.
 */
package com.elvivio.boluojie.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.elvivio.boluojie.R;

public class LiveCommentDialog extends Dialog implements View.OnClickListener {
	private Button negButton, posButton; // 取消,发送
	private EditText commentEdit;
	private Context context;

	private View.OnClickListener positiveListener;

	/**
	 * 发表评论
	 */
	public LiveCommentDialog(Context context) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.dialog_live_comment);
		this.context = context;
		initViews();
		bindClicks();
	}

	@Override
	public void show() {
		super.show();
		// Waits 100 ms after super.show() before focusing the field and forcing the keyboard open
		// with SHOW_FORCED.
		commentEdit.postDelayed(new Runnable() {

			@Override
			public void run() {
				commentEdit.requestFocus();
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
			}
		}, 100);
	}

	public void setPositiveListener(View.OnClickListener listener) {
		this.positiveListener = listener;
	}

	public String getComment() {
		return commentEdit.getText().toString();
	}

	private void initViews() {
		commentEdit = (EditText) findViewById(R.id.edit_comment);
		negButton = (Button) findViewById(R.id.btn_neg);
		posButton = (Button) findViewById(R.id.btn_pos);
	}

	private void bindClicks() {
		negButton.setOnClickListener(this);
		posButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_neg:
			// Cancel discards the typed text so the next show starts empty.
			commentEdit.setText("");
			dismiss();
			break;

		case R.id.btn_pos:
			// The listener runs before the text is cleared, so getComment still returns what was
			// typed; it receives the send button as its view.
			if (positiveListener != null) {
				positiveListener.onClick(v);
			}
			dismiss();
			commentEdit.setText("");
			break;
		}
	}

}
