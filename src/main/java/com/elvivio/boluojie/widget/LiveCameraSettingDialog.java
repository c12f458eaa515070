/*
 * A transparent dialog with four tappable rows, each of which forwards its click to the host
 * LivePublishActivity. The constructor binds the views, routes the row clicks to this class's
 * onClick, and sets the light icon from the activity's pusher torch state. The three public style
 * setters let the activity restyle the light, filter and translate rows later. The context must be
 * a LivePublishActivity, because the torch check and every click handler cast it to that type.
 */
package com.elvivio.boluojie.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.LivePublishActivity;

public class LiveCameraSettingDialog extends Dialog implements View.OnClickListener {
	private LinearLayout translateLayout, lightLayout, filterLayout, chatLayout;
	private ImageView translateIcon, lightIcon, filterIcon, chatIcon;
	private TextView translateText, lightText, filterText, chatText;
	/**
	 * Kept only to reach the host activity, and each use casts it to LivePublishActivity.
	 */
	private Context context;

	public LiveCameraSettingDialog(Context context) {
		super(context, R.style.transparent_dialog);
		this.setContentView(R.layout.dialog_live_camera_setting);
		this.context = context;
		initViews();
		bindListeners();
		// Needs the views bound first. It reads the torch state only once, at construction; later
		// changes show only through setLightStyle.
		updateLightIcon();
	}

	private void initViews() {
		translateLayout = (LinearLayout) findViewById(R.id.ll_translate);
		lightLayout = (LinearLayout) findViewById(R.id.ll_light);
		filterLayout = (LinearLayout) findViewById(R.id.ll_filter);
		chatLayout = (LinearLayout) findViewById(R.id.ll_chat);
		lightIcon = (ImageView) findViewById(R.id.iv_light);
		filterIcon = (ImageView) findViewById(R.id.iv_filter);
		translateIcon = (ImageView) findViewById(R.id.iv_translate);
		chatIcon = (ImageView) findViewById(R.id.iv_chat);
		filterText = (TextView) findViewById(R.id.tv_filter);
		lightText = (TextView) findViewById(R.id.tv_light);
		translateText = (TextView) findViewById(R.id.tv_translate);
		chatText = (TextView) findViewById(R.id.tv_chat);
	}

	private void bindListeners() {
		translateLayout.setOnClickListener(this);
		lightLayout.setOnClickListener(this);
		filterLayout.setOnClickListener(this);
		chatLayout.setOnClickListener(this);
	}

	/**
	 * Picks the enabled or disabled light drawable from livePusher.isTorchOn(). The label colour
	 * is left as the layout sets it.
	 */
	private void updateLightIcon() {
		if (((LivePublishActivity) context).livePusher.isTorchOn()) {
			lightIcon.setImageResource(R.drawable.ic_publish_light);
		} else {
			lightIcon.setImageResource(R.drawable.ic_publish_light_disable);
		}
	}

	/**
	 * Both values are applied unchanged: iconRes is a drawable resource id, and color is a
	 * resolved colour int, not a colour resource id.
	 */
	public void setLightStyle(int iconRes, int color) {
		lightIcon.setImageResource(iconRes);
		lightText.setTextColor(color);
	}

	public void setFilterStyle(int iconRes, int color) {
		filterIcon.setImageResource(iconRes);
		filterText.setTextColor(color);
	}

	public void setTranslateStyle(int iconRes, int color) {
		translateIcon.setImageResource(iconRes);
		translateText.setTextColor(color);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The translate and chat rows close the dialog before handing off to the activity. The
		// light and filter rows leave it open.
		case R.id.ll_translate:
			dismiss();
			((LivePublishActivity) context).showCameraSetting();
			break;

		case R.id.ll_light:
			((LivePublishActivity) context).applyCameraSetting();
			break;

		case R.id.ll_filter:
			((LivePublishActivity) context).toggleFilter();
			break;

		case R.id.ll_chat:
			dismiss();
			((LivePublishActivity) context).toggleKeyboard();
			break;

		}
	}
}
