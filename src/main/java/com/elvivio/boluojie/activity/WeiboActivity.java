/*
 * Shares a title, web link and image to Weibo and hands the SDK's response to other screens
 * through the event bus before closing itself. The image is downloaded from the "resurl" extra
 * with Glide when one is given, or else taken from the bundled share logo. The SDK's reply arrives
 * through onNewIntent, or through the intent when the activity is recreated from saved state, and
 * onResponse posts it as a ShareMessageHolder. If the user comes back to this screen without any
 * reply, onResume finishes it.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.ShareMessageHolder;
import com.elvivio.boluojie.login.WeiboShareHelper;
import com.elvivio.boluojie.util.AppLogger;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import org.json.JSONObject;

public class WeiboActivity extends BaseActivity implements IWeiboHandler.Response {

	private boolean isSharing;
	private String shareTitle;
	private String shareWebUrl;
	private int resId;
	private String resUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The API object is created and registered before any response handling, because both
		// branches below use it.
		weiboHandler = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		weiboHandler.registerApp();
		// A recreated activity only reads the response from its intent and does not start a second
		// share.
		if (savedInstanceState != null) {
			weiboHandler.handleWeiboResponse(getIntent(), this);
			return;
		}
		Intent intent = getIntent();
		shareTitle = intent.getStringExtra("title");
		shareWebUrl = intent.getStringExtra("url");
		resId = intent.getIntExtra("res", 0);
		resUrl = intent.getStringExtra("resurl");
		if (!TextUtils.isEmpty(resUrl)) {
			// With a remote image, the share starts only after Glide delivers the bitmap, so it
			// runs asynchronously after onCreate returns.
			Glide.with(this).load(resUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
					new WeiboShareHelper(mApplication,WeiboActivity.this).shareToWeibo(weiboHandler, resource, shareWebUrl, shareTitle);
				}
			});
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_share_logo);
			new WeiboShareHelper(mApplication,this).shareToWeibo(weiboHandler, bitmap, shareWebUrl, shareTitle);
		}

	}

	private com.sina.weibo.sdk.api.share.IWeiboShareAPI weiboHandler;

	private boolean responded = false;
	/**
	 * The first onResume follows onCreate while the share is still being launched, so only later
	 * resumes can trigger the early finish in onResume.
	 */
	private boolean isFirstResume = true;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The Weibo SDK returns its reply to this already running activity through a new intent.
		weiboHandler.handleWeiboResponse(intent, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLogger.logInfo("onResume");
		// 返回本页面却没有收到微博回调时直接关闭
		if (!responded && !isFirstResume && !isFinishing()) {
			finish();
		}
		isFirstResume = false;
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void init() {

	}

	@Override
	protected void onDataRecv(JSONObject response, int whichRequest) {

	}

	@Override
	public void onResponse(com.sina.weibo.sdk.api.share.BaseResponse response) {
		AppLogger.logInfo("BaseResponse");
		// Setting responded first keeps onResume from finishing a second time. Subscribers such as
		// WebActivity.onResponseEvent then get the response from the bus.
		responded = true;
		DefaultStatusHolder.getDefaultStatus().post(new ShareMessageHolder(response));
		if (!isFinishing()) {
			finish();
		}
	}

}
