/*
 * Previews a local image and, on submit, writes it to UPLOAD_PATH and returns that path to the
 * caller. init loads the image from the "path" extra into bitmap. onClick hands the work to a
 * background thread through run(), which posts to handler so that dismissing the dialog, setting
 * the result and finishing happen on the main thread.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.utils.ImageUtils;
import com.elvivio.boluojie.widget.ShowImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONObject;

public class ShowActivity extends BaseActivity implements View.OnClickListener,
		Runnable {
	private ShowImageView imageView;
	private TextView submitButton;
	private String imagePath;
	private int imageWidth = 0;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {

	}

	@Override
	protected void initViews() {
		imageView = (ShowImageView) findViewById(R.id.cli_image);
		submitButton = (TextView) findViewById(R.id.tv_submit);

	}

	@Override
	protected void initEvents() {
		submitButton.setOnClickListener(this);
	}

	@Override
	protected void init() {
		imagePath = getIntent().getStringExtra("path");
		imageWidth = getIntent().getIntExtra("width", 600);

		AppLogger.logInfo("path:" + imagePath);
		// Loads the file sized to 600x600, bypassing Glide's memory and disk caches; submitting
		// does nothing until this callback sets bitmap.
		Glide.with(this).load("file://" + imagePath).asBitmap()
				.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(600, 600)
				.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap bmp, GlideAnimation<? super Bitmap> glideAnimation) {
						bitmap = bmp;
						imageView.setImageBitmap(bmp);
					}
				});

	}

	@Override
	public void onClick(View v) {
		if (bitmap == null) {
			return;
		}
		showLoadingDialog("图片压缩中...");
		new Thread(ShowActivity.this).start();
	}

	@Override
	public void run() {
		if (bitmap != null) {
			ImageUtils.saveBitmap(bitmap, new File(UPLOAD_PATH));
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Created as a field on the main thread, so handleMessage runs there even though run() sends
	 * from a worker thread. Result code 1000 carries UPLOAD_PATH under "path".
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			mLoadingDialog.dismiss();
			Intent intent = new Intent();
			intent.putExtra("path", UPLOAD_PATH);
			setResult(1000, intent);
			finish();
			return false;
		}
	});

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
