/*
 * Shows a reward popup with an optional gold line and an optional description, and both clickable
 * views only dismiss it. The constructor sets the layout, then finds the views, wires the clicks
 * and fills the text, in that order, because each step uses the views found before it.
 */
package com.elvivio.boluojie.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivio.boluojie.R;

public class RewardDialog extends Dialog implements View.OnClickListener {
	private String goldDescription;
	private String description;
	private ImageView closeButton;
	private TextView goldText;
	private TextView sureText;
	private TextView descText;

	public RewardDialog(Context context, String goldDescription, String description) {
		super(context, R.style.MyDialog);
		this.goldDescription = goldDescription;
		this.description = description;
		setContentView(R.layout.dialog_reward);
		
		findViews();
		bindListeners();
		fillContent();
	}

	private void findViews() {
		closeButton = (ImageView) findViewById(R.id.iv_close);
		goldText = (TextView) findViewById(R.id.tv_goldDes);
		sureText = (TextView) findViewById(R.id.tv_sure);
		descText = (TextView) findViewById(R.id.tv_des);
	}

	private void bindListeners() {
		closeButton.setOnClickListener(this);
		sureText.setOnClickListener(this);
	}

	/**
	 * Each text view is hidden with GONE when its string is null or empty, so no blank row takes
	 * space; otherwise it is made visible and given the string.
	 */
	private void fillContent() {
		if(TextUtils.isEmpty(goldDescription)){
			goldText.setVisibility(View.GONE);
		}else {
			goldText.setVisibility(View.VISIBLE);
			goldText.setText(goldDescription);
		}
		
		if(TextUtils.isEmpty(description)){
			descText.setVisibility(View.GONE);
		}else {
			descText.setVisibility(View.VISIBLE);
			descText.setText(description);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			dismiss();
			break;
		case R.id.tv_sure:
			dismiss();
			break;
		}
	}
}
