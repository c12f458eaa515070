/*
 * Shows a verification row, inflated from a layout with an icon and a description text. The row is
 * visible only when the AuthenticateInfo status equals 20 and is GONE for any other status. One
 * setAuthenticate variant turns on marquee scrolling for long descriptions; the other can instead
 * color the text with the main color when given TYPE_MAIN_COLOR.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.AuthenticateInfo;
import com.elvivio.boluojie.util.AppLogger;

public class AuthenticateLayout extends LinearLayout {
	/**
	 * Passed as type to the two-argument setAuthenticate to color the description with main_color;
	 * any other value leaves the color unchanged.
	 */
	public final static int TYPE_MAIN_COLOR = 1;
	
	private Context context;
	private TextView descView;
	private LinearLayout container;
	private ImageView iconView;
	private View contentView;

	public AuthenticateLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
		initData();
		setupListeners();
	}

	public AuthenticateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
		initData();
		setupListeners();
	}

	public AuthenticateLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
		initData();
		setupListeners();
	}

	private void setupListeners() {

	}

	private void initViews() {
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.layout_authenticate, this);
		container=(LinearLayout) findViewById(R.id.linear_authenticate);
		descView=(TextView) findViewById(R.id.tv_authenticate);
		iconView=(ImageView) findViewById(R.id.iv_authenticate);
	}

	private void initData() {
	}
	
	/**
	 * Status 20 is the only visible case. The other branch hides only this layout and leaves the
	 * inner container's visibility as it was.
	 */
	public void setAuthenticate(AuthenticateInfo authenticate){
		if(authenticate.getStatus()==20){
			// Both the layout and its inner container are made visible.
			setVisibility(View.VISIBLE);
			container.setVisibility(View.VISIBLE);
			AppLogger.logInfo(authenticate.getDescribe());
			descView.setText(authenticate.getDescribe());
			// More than 10 characters switches to a marquee, e.g. an 11-character description
			// scrolls while a 10-character one does not; the marquee runs only while the text view
			// has focus, hence the focus calls.
			if(authenticate.getDescribe().length() > 10){
				descView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				descView.setHorizontallyScrolling(true);
				descView.setFocusableInTouchMode(true);
				descView.setFocusable(true);
				descView.requestFocus();
			}
		}else{
			setVisibility(View.GONE);
		}
	}
	
	/**
	 * The argument is a color resource id, resolved through getColor, not a packed color value.
	 */
	public void setTextColor(int color) {
		if (descView != null) {
			descView.setTextColor(getResources().getColor(color));
		}
	}

	/**
	 * Unlike the one-argument form, this variant never sets up the marquee.
	 */
	public void setAuthenticate(AuthenticateInfo authenticate, int type) {
		if(authenticate.getStatus()==20){
			setVisibility(View.VISIBLE);
			container.setVisibility(View.VISIBLE);
			AppLogger.logInfo(authenticate.getDescribe());
			descView.setText(authenticate.getDescribe());
			if(type == TYPE_MAIN_COLOR){
				descView.setTextColor(context.getResources().getColor(R.color.main_color));
			}
		}else{
			setVisibility(View.GONE);
		}
	}
}
