/*
 * Inflates the group chat plus panel and forwards a click on any of its six image buttons to a
 * GroupPlusInputListener as the button's view id, so the listener tells the buttons apart by id.
 * Clicks are ignored while no listener is set.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.elvivio.boluojie.R;

/**
 * 群加号界面
 * 
 */
public class GroupPlusInputView extends LinearLayout implements
		View.OnClickListener {

	private GroupPlusInputListener plusButtonClickListener;
	private LinearLayout rootLayout;
	private LinearLayout photoLayout, cameraLayout;
	private ImageButton photoButton, takePhotoButton, locationButton,
			giftButton, toolButton, vipButton;
	private LinearLayout extraLayout;

	public GroupPlusInputView(Context context) {
		this(context, null);
	}

	public GroupPlusInputView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The constructors chain here, so each of them inflates and wires the panel.
	 */
	public GroupPlusInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public void setPlusButtonClickListener(
			GroupPlusInputListener onPlusButtonClickListener) {
		this.plusButtonClickListener = onPlusButtonClickListener;
	}

	private void initViews() {
		// Inflates the group_plus layout into this view, which the findViewById lookups below
		// need.
		inflate(getContext(), R.layout.group_plus, this);
		photoButton = (ImageButton) findViewById(R.id.ib_photo);
		takePhotoButton = (ImageButton) findViewById(R.id.ib_takePhoto);
		locationButton = (ImageButton) findViewById(R.id.ib_location);
		giftButton = (ImageButton) findViewById(R.id.ib_gift);
		toolButton = (ImageButton) findViewById(R.id.ib_tool);
		vipButton = (ImageButton) findViewById(R.id.ib_vip);

		photoButton.setOnClickListener(this);
		takePhotoButton.setOnClickListener(this);
		locationButton.setOnClickListener(this);
		giftButton.setOnClickListener(this);
		toolButton.setOnClickListener(this);
		vipButton.setOnClickListener(this);
	}

	/**
	 * Forwards the clicked view's id so one callback can handle every button.
	 */
	@Override
	public void onClick(View v) {
		if (plusButtonClickListener != null) {
			plusButtonClickListener.onPlusButtonClick(v.getId());
		}
	}

	public interface GroupPlusInputListener {
		void onPlusButtonClick(int id);
	}
}
