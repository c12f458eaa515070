/*
 * Shows a message in a two-button dialog styled with R.style.MyDialog. The constructor sets the
 * content view before it looks up the buttons and the message view, because findViewById only
 * finds them after that. Both buttons close the dialog. Only the negative button then also calls
 * isRecordMode on the host, and only when the context is a LivePublishActivity.
 */
package com.elvivio.boluojie.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.LivePublishActivity;

public class LivePublishEndDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private Button negativeButton, positiveButton;
	private TextView messageView;
	private String message;

	public LivePublishEndDialog(Context context, String message) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.dialog_live_publish_end);
		this.context = context;
		this.message = message;
		bindViews();
		bindListeners();
		showMessage();
	}

	private void bindViews() {
		negativeButton = (Button) findViewById(R.id.btn_neg);
		positiveButton = (Button) findViewById(R.id.btn_pos);
		messageView = (TextView) findViewById(R.id.tv_text);
	}

	private void bindListeners() {
		negativeButton.setOnClickListener(this);
		positiveButton.setOnClickListener(this);
	}
	
	private void showMessage() {
		messageView.setText(message);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_pos:
				dismiss();
				break;
			// The negative path calls dismiss first and then the host. Any other context makes
			// this button act like the positive one.
			case R.id.btn_neg:
				dismiss();
				if(context instanceof LivePublishActivity) {
					((LivePublishActivity)context).isRecordMode();
				}
				break;
			default:
				break;
		}
	}
}
