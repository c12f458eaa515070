/*
 * Shows a small rounded badge whose text and fill color depend on a type string. Each constructor
 * inflates the badge layout into this view and builds one GradientDrawable with 4dp corners;
 * setType later recolors that same drawable and attaches it to the inner layout.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.utils.DensityUtils;

public class LiveIconLayout extends LinearLayout {

	private Context ctx;
	private LinearLayout iconLayout;
	private ImageView iconVIcon;
	private TextView iconText;
	/**
	 * Created once per view and reused, so each setType call changes only its color.
	 */
	private GradientDrawable gradient;

	public LiveIconLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.ctx = context;
		initViews();
		initData();
	}

	public LiveIconLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LiveIconLayout(Context context) {
		this(context, null, 0);
	}

	private void initViews() {
		inflate(ctx, R.layout.layout_live_icon, this);
		iconLayout = (LinearLayout) findViewById(R.id.ll_icon);
		iconVIcon = (ImageView) findViewById(R.id.iv_icon);
		iconText = (TextView) findViewById(R.id.tv_icon);

		gradient = new GradientDrawable();
		gradient.setCornerRadius(DensityUtils.dpToPx(ctx, 4));
	}

	private void initData() {

	}

	/**
	 * API 16 and below take the setBackgroundDrawable path and later levels use setBackground;
	 * both attach the shared gradient.
	 */
	private void setColorBg(LinearLayout iconLayout, int color) {
		gradient.setColor(color);
		if(Build.VERSION.SDK_INT<=16){
			iconLayout.setBackgroundDrawable(gradient);
		}else{
			iconLayout.setBackground(gradient);
		}
	}

	/**
	 * Only "1" and "2" are handled. Any other value, including null, leaves the text and
	 * background as they were.
	 */
	public void setType(String type) {
		if ("1".equals(type)) {
			iconText.setText("官 方");
			int officialBgColor = ctx.getResources().getColor(
					R.color.live_chat_official);
			setColorBg(this.iconLayout, officialBgColor);
		} else if ("2".equals(type)) {
			iconText.setText("销 售");
			int saleBgColor = ctx.getResources().getColor(
					R.color.live_chat_sale);
			setColorBg(this.iconLayout, saleBgColor);
		}
	}
}
