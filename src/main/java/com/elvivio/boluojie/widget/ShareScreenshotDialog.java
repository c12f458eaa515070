/*
 * A dialog with the MyDialog style that shows a bitmap passed to setScreenshot above two text
 * buttons, both of which use this class as their click listener. The views are bound in the
 * constructor, so setScreenshot can be called at any point after construction.
 */
package com.elvivio.boluojie.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;

public class ShareScreenshotDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private BaseApplication application;

	private ImageView imageView;
	private TextView reportText, shareText;

	public ShareScreenshotDialog(Context context, BaseApplication app) {
		super(context, R.style.MyDialog);
		this.setContentView(R.layout.dialog_share_screenshot);

		this.context = context;
		this.application = app;

		initViews();
		bindListeners();
		initData();
	}

	private void initViews() {
		imageView = (ImageView) findViewById(R.id.iv_image);
		reportText = (TextView) findViewById(R.id.tv_report);
		shareText = (TextView) findViewById(R.id.tv_share);
	}

	private void bindListeners() {
		shareText.setOnClickListener(this);
		reportText.setOnClickListener(this);
	}

	private void initData() {

	}

	/**
	 * The bitmap is handed straight to the image view, and how it fits is decided by that view's
	 * settings in the layout.
	 */
	public void setScreenshot(Bitmap bmp) {
		imageView.setImageBitmap(bmp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}
}
