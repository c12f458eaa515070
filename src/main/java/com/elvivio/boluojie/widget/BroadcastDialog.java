/*
 * Dialog in which the user types a message to send with a gift. A text watcher keeps a character
 * counter and the send button's look and clickability in step with the trimmed input. Tapping send
 * when the context is a LivePlayerActivity closes the dialog and hands the gift and the trimmed
 * text to that activity's sendGiftWithText.
 */
package com.elvivio.boluojie.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvivio.boluojie.BaseLiveActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.LivePlayerActivity;
import com.elvivio.boluojie.entity.GiftInfo;

public class BroadcastDialog extends Dialog implements View.OnClickListener{
	
	private TextView countText,sendButton;
	private Context context;
	private EditText inputField;
	private GiftInfo gift;

	public BroadcastDialog(Context context, GiftInfo gift) {
		// The layout must be set before bindViews, because findViewById searches the content view.
		super(context, R.style.MyDialog);
		setContentView(R.layout.dialog_broadcasting);
		this.context = context;
		this.gift = gift;
		bindViews();
		setListeners();
		initData();
	}

	private void bindViews(){
		countText = (TextView)findViewById(R.id.tv_num);
		inputField = (EditText)findViewById(R.id.ed_text);
		sendButton = (TextView)findViewById(R.id.tv_send);
	}
	
	private void setListeners(){
		sendButton.setOnClickListener(this);
		inputField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Counts trimmed characters, so the input "  hi " shows 2/40.
				countText.setText(s.toString().trim().length()+"/40");
				// Input made only of whitespace counts as empty, so the button stops taking clicks
				// and switches to the grey normal-state look.
				if(s.toString().trim().length() == 0){
					sendButton.setClickable(false);
					sendButton.setTextColor(Color.parseColor("#bdbdbd"));
					// setBackground exists from API level 16 on, and older releases take
					// setBackgroundDrawable instead.
					if (Build.VERSION.SDK_INT >= 16) {
						Drawable drawable = context.getResources().getDrawable(R.drawable.shape_rectangle_broadcasting_send_normal);
						sendButton.setBackground(drawable);
					}else{
						Drawable drawable = context.getResources().getDrawable(R.drawable.shape_rectangle_broadcasting_send_normal);
						sendButton.setBackgroundDrawable(drawable);
					}
					
				}else{
					sendButton.setClickable(true);
					sendButton.setTextColor(Color.parseColor("#a55812"));
					if (Build.VERSION.SDK_INT >= 16) {
						Drawable drawable = context.getResources().getDrawable(R.drawable.shape_rectangle_broadcasting_send_check);
						sendButton.setBackground(drawable);
					}else{
						Drawable drawable = context.getResources().getDrawable(R.drawable.shape_rectangle_broadcasting_send_check);
						sendButton.setBackgroundDrawable(drawable);
					}
				}
			}
		});
	}

	private void initData(){
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send:
			// On any other context the tap does nothing and the dialog stays open.
			if(context instanceof LivePlayerActivity){
				// The text is read after dismiss, and the EditText still holds it at that point.
				dismiss();
				((BaseLiveActivity)context).sendGiftWithText(gift, inputField.getText().toString().trim());
			}
			break;

		default:
			break;
		}
	}
	
}
