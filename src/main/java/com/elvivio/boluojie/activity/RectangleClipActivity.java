/*
 * Lets the user crop the image named by the "path" extra and returns the crop's location to the
 * caller. init loads the file through Glide as a bitmap limited to 600 by 600, with memory and
 * disk caching off, and hands it to clipLayout. A tap on submit shows a loading dialog and runs
 * run() on a new thread, which saves the clipped bitmap to UPLOAD_PATH. The handler then closes
 * the dialog, returns UPLOAD_PATH under "path" with result code 1000, and finishes.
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
import com.elvivio.boluojie.utils.ImageUtils;
import com.elvivio.boluojie.widget.RectangleClipImageLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONObject;

public class RectangleClipActivity extends BaseActivity implements View.OnClickListener, Runnable {

	private int width = 0;
	private RectangleClipImageLayout clipLayout;
	private TextView submitText;
	private String imagePath;
	private Bitmap bitmap;
	/**
	 * The Handler is built with the looper of the thread that creates the activity, which is the
	 * main thread. The background save therefore signals here rather than touching the dialog or
	 * finishing the activity itself.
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rectangle_clip);
		initViews();
		initEvents();
		init();
	} 
	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {

	}

	@Override
	protected void initViews() {
		clipLayout = (RectangleClipImageLayout) findViewById(R.id.cli_image);
		submitText = (TextView) findViewById(R.id.tv_submit);
	}

	@Override
	protected void initEvents() {
		submitText.setOnClickListener(this);
	}

	@Override
	protected void init() {
		imagePath = getIntent().getStringExtra("path");
		width = getIntent().getIntExtra("width", 600); 
		// With both caches skipped, a file rewritten at the same path is decoded again instead of
		// being served from a cache.
		Glide.with(this).load("file://"+imagePath).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(600, 600).into(new SimpleTarget<Bitmap>(){
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				clipLayout.setImage(resource);
			}
		});
	}

	@Override
	public void onClick(View v) {
		showLoadingDialog("图片压缩中...");
		new Thread(this).start();
	} 
	@Override
	public void run() {
		// Runs off the main thread. The message is sent only after saveBitmap returns, so the
		// caller receives the path once the write call has finished.
		ImageUtils.saveBitmap(clipLayout.getClippedBitmap(), new File(UPLOAD_PATH));
		handler.sendEmptyMessage(0);
	}
	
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
