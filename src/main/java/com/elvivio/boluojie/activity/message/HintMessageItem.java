/*
 * Displays a hint message in a team chat as a plain text label built from the message body.
 */
package com.elvivio.boluojie.activity.message;

import android.content.Context;
import android.view.View;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.MessageInfo;
import com.elvivio.boluojie.widget.HandyTextView;

/**
 * Text-only hint row. The body is set once in initViews, so bindContent and onStatusChanged have
 * nothing to do.
 */
public class HintMessageItem extends TeamMessageItem {
	private HandyTextView messageLabelTxt;

	public HintMessageItem(BaseApplication application, MessageInfo msg, Context context) {
		super(application, msg, context);
	}
	
	@Override
	protected void bindContent() {
		
	}
	
	@Override
	protected void initViews() {
		View viewGroup=inflater.inflate(R.layout.message_hint, null);
		messageLabelTxt = (HandyTextView) viewGroup.findViewById(R.id.message_hint_text);
		messageContainer.addView(viewGroup);
		messageLabelTxt.setText(messageInfo.getBody());
		// Visibility is set explicitly, so the label shows whatever its layout default is.
		messageLabelTxt.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStatusChanged(int status) {
		
	}
}
