/*
 * Collects a line of text and passes it to an OnSendListener when Send is tapped, while the close
 * icon only dismisses. Views are found and wired after setContentView, and initContent does
 * nothing.
 */
package com.elvivio.boluojie.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.elvivio.boluojie.R;

public class SpeakerBoxDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private ImageView closeButton;
	private EditText editText;
	private Button sendButton;
	

	public SpeakerBoxDialog(Context context) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.dialog_speaker_box);
		this.context = context;
		findViews();
		bindListeners();
		initContent();
	}
	
	private void findViews() {
		closeButton = (ImageView) findViewById(R.id.iv_close);
		editText = (EditText) findViewById(R.id.edt_text);
		sendButton = (Button) findViewById(R.id.bt_send);
	}

	private void bindListeners() {
		closeButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
	}

	private void initContent() {

	}

	private OnSendListener listener;

	public void setListener(OnSendListener listener) {
		this.listener = listener;
	}

	public interface OnSendListener {
		void onSend(String text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			dismiss();
			break;
		case R.id.bt_send:
			// An empty field leaves the dialog open and sends nothing. Otherwise the dialog is
			// dismissed first and the listener then receives the text, so setListener must have
			// been called beforehand.
			if(!TextUtils.isEmpty(editText.getText().toString())){
				dismiss();
				listener.onSend(editText.getText().toString());
			}
			break;
		}
	}
}
