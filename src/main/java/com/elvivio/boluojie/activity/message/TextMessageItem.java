/*
 * Shows a one-to-one text message. initViews puts the body into an emoticon text view inside the
 * bubble, white for the user's own messages and in the hot text color otherwise. A long press asks
 * the host ChatActivity to show a copy menu for the body, so the context must be that activity.
 */
package com.elvivio.boluojie.activity.message;

import android.content.Context;
import android.view.View;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.MessageInfo;
import com.elvivio.boluojie.widget.EmoticonsTextView;

public class TextMessageItem extends MessageItem implements View.OnLongClickListener {
	private EmoticonsTextView bodyText;

	public TextMessageItem(BaseApplication application, MessageInfo messageInfo,
			Context context) {
		super(application, messageInfo, context);
	}

	@Override
	protected void initViews() {
		View chatMessageView = inflater.inflate(R.layout.message_text, null);
		messageContainer.addView(chatMessageView);
		this.bodyText = ((EmoticonsTextView) chatMessageView
				.findViewById(R.id.message_etv_msgtext));
		this.bodyText.setText(messageInfo.getBody());
		// Taps on the text reach onClick, but its id matches no base class case, so they do
		// nothing.
		this.bodyText.setOnClickListener(this);
		this.bodyText.setOnLongClickListener(this);

		messageContainer.setOnClickListener(this);
		if (messageInfo.getSelf()) {
			bodyText.setTextColor(context.getResources().getColor(R.color.white));
		}else {
			bodyText.setTextColor(context.getResources().getColor(R.color.hot_text_color));
		}
	}

	@Override
	protected void bindContent() {

	}

	/**
	 * Base click handling runs first; the cases below add no behavior.
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.message_etv_msgtext:
			break;
		case R.id.iv_messageStatus:
			break;
		case R.id.message_layout_messagecontainer:
			break;
		}
	}

	@Override
	public void onStatusChanged(int status) {

	}

	/**
	 * Returning true consumes the long press, so no click fires after it.
	 */
	public boolean onLongClick(View v) {
		((ChatActivity)context).showCopyMenu(messageInfo.getBody());
		return true;
	}

}
