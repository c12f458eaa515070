/*
 * Shows a sign-in reward popup for a gold amount and hands that amount back when the user
 * confirms. The constructor finds the views, wires both clickable views, then fills the text.
 * setListener must be called before the confirm button is tapped, because the confirm branch calls
 * the listener directly.
 */
package com.elvivio.boluojie.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivio.boluojie.R;

public class SignInDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private int gold;
	private String extraText;
	private ImageView closeButton;
	private TextView goldText;
	private TextView sureText;

	public SignInDialog(Context context, int gold) {
		super(context, R.style.MyDialog);
		this.context = context;
		this.gold = gold;
		setContentView(R.layout.dialog_signin);
		findViews();
		bindListeners();
		fillContent();
	}

	private void findViews() {
		closeButton = (ImageView) findViewById(R.id.iv_close);
		goldText = (TextView) findViewById(R.id.tv_goldDes);
		sureText = (TextView) findViewById(R.id.tv_sure);
	}

	private void bindListeners() {
		closeButton.setOnClickListener(this);
		sureText.setOnClickListener(this);
	}

	private void fillContent() {
		// A gold value of 0 hides the line; any other value, negative ones included, is shown,
		// e.g. 5 gives 恭喜您获得奖励5金币.
		if(gold==0){
			goldText.setVisibility(View.GONE);
		}else {
			goldText.setVisibility(View.VISIBLE);
			goldText.setText("恭喜您获得奖励"+gold+"金币");
		}
	}

	private OnConfirmListener listener;

	public void setListener(OnConfirmListener listener) {
		this.listener = listener;
	}

	public interface OnConfirmListener {
		void onConfirm(int gold);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			dismiss();
			break;
		case R.id.tv_sure:
			listener.onConfirm(gold);
			dismiss();
			break;
		}
	}
}
