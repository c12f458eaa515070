/*
 * Lets the user crop a picture from the "path" extra and returns the path of the cropped file. The
 * image is decoded into the ClipImageLayout. A tap on the title-right view shows a loading dialog
 * and runs this object on a new thread, which saves the clipped bitmap to UPLOAD_PATH. The thread
 * then messages the main-thread handler, which dismisses the dialog and finishes with result code
 * 1000.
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
import com.elvivio.boluojie.widget.ClipImageLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONObject;

public class CircleClipActivity extends BaseActivity implements View.OnClickListener, Runnable {

	private ClipImageLayout clipLayout;
	private int width = 0;
	private Bitmap bitmap;
	private String imagePath;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_clip);
		initTitle(getResources().getStringArray(R.array.circle_clip_activity_title));
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
	}

	@Override
	protected void initViews() {
		clipLayout = (ClipImageLayout) findViewById(R.id.cli_image);
	}

	@Override
	protected void initEvents() {
		mTvTitleRight.setOnClickListener(this);
	}

	@Override
	protected void init() {
		imagePath = getIntent().getStringExtra("path");
		width = getIntent().getIntExtra("width", 600);
        // Decoded at no more than 600x600 with both Glide caches skipped, so a new file written to
        // the same path is read fresh each time.
        Glide.with(this).load("file://" + imagePath)
                .asBitmap()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(600, 600)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        clipLayout.setImage(resource);
                    }
                });
	}

	@Override
	public void onClick(View v) {
		showLoadingDialog("图片压缩中...");
		// The save runs off the main thread; the UI is touched again only through handler.
		new Thread(this).start();
	}

	@Override
	public void run() {
		ImageUtils.saveBitmap(clipLayout.getClippedBitmap(), new File(UPLOAD_PATH));
		handler.sendEmptyMessage(0);
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and can dismiss
	 * the dialog and finish.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			mLoadingDialog.dismiss();
			Intent intent = new Intent();
			// The caller gets the fixed UPLOAD_PATH, and that file is overwritten on each crop.
			intent.putExtra("path", UPLOAD_PATH);
			setResult(1000, intent);
			finish();
			return false;
		}
	});
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Resume and pause are reported to the Umeng analytics agent in matching pairs for session
	    // tracking.
	    MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
}
