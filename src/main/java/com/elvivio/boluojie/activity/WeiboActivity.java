package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.l;
import com.bumptech.glide.request.a.c;
import com.bumptech.glide.request.b.j;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.ShareMessageHolder;
import com.elvivio.boluojie.login.WeiboShareHelper;
import com.elvivio.boluojie.util.AppLogger;
import com.sina.weibo.sdk.api.share.f;
import com.sina.weibo.sdk.api.share.r;

import org.json.JSONObject;

public class WeiboActivity extends BaseActivity implements f.b_2 {

	private boolean isSharing;
	private String shareTitle;
	private String shareWebUrl;
	private int resId;
	private String resUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		weiboHandler = r.a(this, "YOUR_WEIBO_APP_KEY");
		weiboHandler.d();
		if (savedInstanceState != null) {
			weiboHandler.a(getIntent(), this);
		}
		Intent intent = getIntent();
		shareTitle = intent.getStringExtra("title");
		shareWebUrl = intent.getStringExtra("url");
		resId = intent.getIntExtra("res", 0);
		resUrl = intent.getStringExtra("resurl");
		if (!TextUtils.isEmpty(resUrl)) {
			l.a(this).a(resUrl).j().b(new j<Bitmap>() {
				@Override
				public void a(Bitmap resource, c<? super Bitmap> transition) {
					new WeiboShareHelper(mApplication,WeiboActivity.this).shareToWeibo(weiboHandler, resource, shareWebUrl, shareTitle);
				}
			});
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_share_logo);
			new WeiboShareHelper(mApplication,this).shareToWeibo(weiboHandler, bitmap, shareWebUrl, shareTitle);
		}

	}

	private com.sina.weibo.sdk.api.share.g weiboHandler;

	private boolean responded = false;
	private boolean isFirstResume = true;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		weiboHandler.a(intent, this);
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
	public void a(com.sina.weibo.sdk.api.share.c response) {
		AppLogger.logInfo("BaseResponse");
		responded = true;
		DefaultStatusHolder.getDefaultStatus().c(new ShareMessageHolder(response));
		if (!isFinishing()) {
			finish();
		}
	}

}
