/*
 * Routes WeChat SDK traffic for the app. onCreate first hands the launching intent to the SDK,
 * then reads boolean extras to start outgoing actions: an auth request for a login code, a web
 * page share built from the url and title extras or from the first preloaded share format, or a
 * live share whose thumbnail is the avatar image merged with a play icon. Replies from WeChat
 * arrive in onResp through handleIntent; onResp writes the status and any auth code to static
 * BaseApplication fields and closes the activity.
 */
package com.elvivio.boluojie.wxapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.login.WeixinManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements
		IWXAPIEventHandler {
	/**
	 * Built with this activity as context when the instance is created, before onCreate registers
	 * it.
	 */
	private final IWXAPI api = WXAPIFactory.createWXAPI(this,
			WeixinManager.wxAppId, false);
	private PayReq payReq;
	private boolean isWxPay,  shareWeb;
	private boolean shareToVip;
	private String url;
	/**
	 * Share target handed to WeixinManager; onCreate resets it to the "type" extra, or 1 when that
	 * extra is absent.
	 */
	private int shareType=1;
	private boolean shareLive;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AppLogger.logInfo("register--------------" + api.registerApp(WeixinManager.wxAppId));
			api.sendReq(payReq);
			WXEntryActivity.this.finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api.registerApp(WeixinManager.wxAppId);
		// Done before reading the extras, so a launch that carries a WeChat reply reaches onResp.
		api.handleIntent(getIntent(), this);
		
		// The branches below are separate ifs, and finish() does not return, so if several flags
		// are set, every matching action runs.
		boolean getcode=getIntent().getBooleanExtra("getCode", false);
		shareToVip=getIntent().getBooleanExtra("issharetovip", false);
		shareLive=getIntent().getBooleanExtra("issharelive", false);
		shareWeb=getIntent().getBooleanExtra("isshareweb", false);
		isWxPay=getIntent().getBooleanExtra("isWxPay", false);
		url=getIntent().getStringExtra("url");
		shareType=getIntent().getIntExtra("type", 1);
		if(getcode)
		{
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "none";
			api.sendReq(req);
			AppLogger.logCallerTrace("req:");
			finish();
		}
		if(shareWeb)
		{
			IWXAPI api2 = WXAPIFactory.createWXAPI(this, WeixinManager.wxAppId);
			api2.registerApp(WeixinManager.wxAppId);	
			if(mApplication.mPreload.getShare_format()==null||mApplication.mPreload.getShare_format().size()==0)
			{
				finish();
			}	
			
			// The title extra is shared as given; a missing or empty url extra leaves the link as
			// an empty string.
			String sharetitle=getIntent().getStringExtra("title");
			AppLogger.logInfo("sharetitle:"+sharetitle);
			String shareurl="";
			if(!TextUtils.isEmpty(url))					
				shareurl=url;
			WeixinManager.shareWebpage(this, shareType, api2, shareurl, sharetitle,"");
			finish();
		}
		if(shareToVip)
		{
			IWXAPI api2 = WXAPIFactory.createWXAPI(this, WeixinManager.wxAppId);
			api2.registerApp(WeixinManager.wxAppId);	
			// This branch returns at once on an empty list, because it reads item 0 of that list.
			if(mApplication.mPreload.getShare_format()==null||mApplication.mPreload.getShare_format().size()==0)
			{
				finish();
				return;
			}	
			String shareurl=mApplication.mPreload.getShare_format().get(0).getUrl();
			// The current uid replaces each _uid_ placeholder, so "a=_uid_" with uid 42 becomes
			// "a=42"; a non-empty url extra then replaces the whole link.
			shareurl=shareurl.replace("_uid_", ""+mApplication.mUserInfo.getUid());
			String content=mApplication.mPreload.getShare_format().get(0).getContent();
			if(!TextUtils.isEmpty(url))
				shareurl=url;
			WeixinManager.shareWebpage(this, shareType, api2, shareurl, content,"");
			finish();
		}
		if(shareLive){
			final  String image=getIntent().getStringExtra("avatar");
			// Holds the "title" extra, which is passed after url, in the slot where the other
			// branches pass the title or content.
			final String shareurl=getIntent().getStringExtra("title");
			final IWXAPI api2 = WXAPIFactory.createWXAPI(this, WeixinManager.wxAppId);
			api2.registerApp(WeixinManager.wxAppId);
			// The share waits for Glide's callback, so the activity stays open until one of the
			// two callbacks below finishes it.
			Glide.with(this).load(image).asBitmap().into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap loadedImage, GlideAnimation<? super Bitmap> glideAnimation) {
					// mergeBitmaps recycles the overlay after drawing, so each callback decodes a
					// fresh play icon.
					Bitmap icon1 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_share_play);
					loadedImage = mergeBitmaps(loadedImage, icon1);
					WeixinManager.shareWebpageWithThumb(WXEntryActivity.this, shareType, loadedImage, api2, url,shareurl,"");
					finish();
				}

				@Override
				public void onLoadFailed(Exception e, Drawable errorDrawable) {
					super.onLoadFailed(e,errorDrawable);
					Bitmap icon1 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_share_play);
					// When the avatar cannot load, the app logo takes its place under the play
					// icon, so the share still carries a thumbnail.
					Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo);
					Bitmap bitmap = mergeBitmaps(icon, icon1);
					WeixinManager.shareWebpageWithThumb(WXEntryActivity.this, shareType, bitmap, api2,url, shareurl,"");
					finish();
				}
			});
		}
	}

	/** Draws icon1 stretched over bitmap into a new bitmap and recycles icon1. */
	public Bitmap mergeBitmaps(Bitmap bitmap, Bitmap icon1) {
		Bitmap newBitmap = null;
        // A null base gives null and leaves icon1 unrecycled; icon1 must be non-null, since its
        // size is read before the check further down.
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int ww = icon1.getWidth();
            int wh = icon1.getHeight();
            AppLogger.logInfo("w:"+w);
            AppLogger.logInfo("h:"+h);
            AppLogger.logInfo("ww:"+ww);
            AppLogger.logInfo("wh:"+wh);
            newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(newBitmap);
            cv.drawBitmap(bitmap, 0, 0, null);
            // The overlay fills the whole base size, so a 64×64 icon over a 200×150 avatar is
            // drawn at 200×150.
            cv.drawBitmap(icon1,null,new RectF(0,0,w,h), null);
            cv.save(Canvas.ALL_SAVE_FLAG);
            cv.restore();
            if (icon1 != null && !icon1.isRecycled()) {
                icon1.recycle();
            }
        }
        return newBitmap;
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AppLogger.logCallerTrace("newintent:");
		// Stores the new intent so later getIntent() calls see it, then passes it to the SDK so
		// its reply reaches onResp.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		AppLogger.logCallerTrace("onReq:");
	}

	@Override
	public void onResp(BaseResp resp) {
		AppLogger.logCallerTrace("onResp:" + resp.errCode);
		@SuppressWarnings("unused")
		Bundle result = new Bundle();
		// On errCode ERR_OK, mWXErrCode becomes "success" and an auth reply also stores its code;
		// any other code sets "error" and leaves mWXCode as it was.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				if(resp instanceof SendAuth.Resp){
					BaseApplication.mWXCode=((SendAuth.Resp)resp).code;//获取code
					AppLogger.logCallerTrace("onResp:" + BaseApplication.mWXCode);
				}
				BaseApplication.mWXErrCode="success";
				break;
			default:
				BaseApplication.mWXErrCode="error";
				break;
		}
		// Every reply closes the activity, whatever its outcome.
		finish();
	}

	/**
	 * The BaseActivity hooks stay empty because this activity shows no views of its own.
	 */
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
	protected void onDataRecv(JSONObject jsonObj, int iCode) {

	}

}
