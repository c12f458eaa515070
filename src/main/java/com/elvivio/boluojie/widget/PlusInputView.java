package com.elvivio.boluojie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.elvivio.boluojie.R;

/**
 * 私聊加号界面: the photo / camera / location / gift / tool / VIP buttons under the chat input.
 * A click hands the button's id to the listener.
 */
public class PlusInputView extends LinearLayout implements View.OnClickListener {

	private OnPlusButtonClickListener plusButtonClickListener;

	public PlusInputView(Context context) {
		this(context, null);
	}

	public PlusInputView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PlusInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public void setOnPlusButtonClickListener(OnPlusButtonClickListener listener) {
		this.plusButtonClickListener = listener;
	}

	private void initViews() {
		// Same buttons as the group chat's panel, so the same layout serves both.
		inflate(getContext(), R.layout.group_plus, this);
		int[] ids = { R.id.ib_photo, R.id.ib_takePhoto, R.id.ib_location, R.id.ib_gift, R.id.ib_tool, R.id.ib_vip };
		for (int id : ids) {
			ImageButton button = (ImageButton) findViewById(id);
			if (button != null) {
				button.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (plusButtonClickListener != null) {
			plusButtonClickListener.onPlusButtonClick(v.getId());
		}
	}

	public interface OnPlusButtonClickListener {
		void onPlusButtonClick(int checkPosition);
	}
}
