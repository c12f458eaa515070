/*
 * Loads a page given by the launching intent into a WebView, showing load progress and the page
 * title in the title bar, and can share a separate link through WeChat, Weibo or QQ. init() builds
 * the final URL from the "url" extra, the stored user token and an optional anchor uid, and
 * configures the WebView before loading it. The share methods start the platform flows with the
 * current title bar text and the "shareurl" extra. Results come back by two routes:
 * onActivityResult for QQ and WeChat, and the event bus for Weibo, where WeiboActivity posts a
 * ShareMessageHolder. The activity registers on that bus in onCreate and unregisters in onDestroy.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.squareup.otto.Subscribe;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.ShareMessageHolder;
import com.elvivio.boluojie.login.QqLoginHelper;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.utils.MessageUtils;
import com.elvivio.boluojie.widget.ShareDialog;
import com.elvivio.boluojie.wxapi.WXEntryActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class WebActivity extends BaseActivity implements View.OnClickListener {

	private boolean isShare = false;
	private ShareDialog shareDialog;
	private String shareUrl;
	private String url;
	private WebView webView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_web);
		// The registration is what lets onResponseEvent receive the Weibo result that
		// WeiboActivity posts; onDestroy removes it.
		DefaultStatusHolder.getDefaultStatus().register(this);
		initTitle(new String[] { "", "", "" });
		this.initViews();
		this.initEvents();
		// init() must run after initViews(), because it uses webView and progressBar.
		this.init();
	}

	protected void initViews() {
		webView = (WebView) findViewById(R.id.wv_web);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
	}

	protected void initEvents() {
		mBtnTitleLeft.setOnClickListener(this);
	}

	protected void init()
	{
		mVdivider.setVisibility(View.GONE);
		url = getIntent().getStringExtra("url");
		// The "token" extra defaults to true, so the token is added unless the caller passes
		// false.
		boolean istoken = getIntent().getBooleanExtra("token", true);
		String mtitle = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(mtitle)) {
			mTvTitleCenter.setText(mtitle);
		}
		if (url != null && !url.contains("token") && istoken) {
			url = url + (url.contains("?") ? "&" : "?") + "token=" + Prefs.getString("user_token", "");
		}
		if (url != null) {
			String anchor_uid = getIntent().getStringExtra("anchor_uid");
			if (!TextUtils.isEmpty(anchor_uid)) {
				url = url + (url.contains("?") ? "&" : "?") + "anchorUid=" + anchor_uid;
			}
		}
		isShare = getIntent().getBooleanExtra("isshare", false);
		if (isShare) {
			mTvTitleRight.setText("分享");
			// The shared link comes from its own extra and is not the loaded url, so the token
			// appended above is not part of what gets shared.
			shareUrl = getIntent().getStringExtra("shareurl");
			mTvTitleRight.setOnClickListener(this);
		}
		// 日志中隐藏 token 的值
		AppLogger.logInfo("url:" + (url == null ? null : url.replaceAll("token=[^&]*", "token=***")));
		webView.getSettings().setJavaScriptEnabled(true); //可用JS
		webView.getSettings().setDomStorageEnabled(true); //开启本地DOM存储
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setGeolocationEnabled(true);//启用地理定位

		webView.requestFocus(View.FOCUS_DOWN);// 设置获取 Focus
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.setInitialScale(5);
		// Both clients are the inner classes at the end of this class: one drives the progress bar
		// and the other replaces the title when a page finishes loading.
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new TitleWebViewClient());
		webView.loadUrl(url);
	}



	/**
	 * This passes no "type" extra, unlike shareToWeChatSession, which passes type 0. Both use
	 * request code 57, so onActivityResult checks mApplication.mWXErrCode afterwards.
	 */
	public void shareToWeixinTimeline() {

		Intent intent = new Intent(WebActivity.this, WXEntryActivity.class);
		intent.putExtra("isshareweb", true);
		intent.putExtra("title", mTvTitleCenter.getText().toString());
		intent.putExtra("url", shareUrl);
		startActivityForResult(intent, 57);

	}

	/**
	 * This is started without a result, because the Weibo outcome arrives as a ShareMessageHolder
	 * event handled by onResponseEvent.
	 */
	public void shareToWeibo() {
		Intent intent = new Intent(WebActivity.this, WeiboActivity.class);
		intent.putExtra("title", mTvTitleCenter.getText().toString());
		intent.putExtra("url", shareUrl);
		startActivity(intent);
	}

	public void shareToWeChatSession() {
		Intent intent = new Intent(WebActivity.this, WXEntryActivity.class);
		intent.putExtra("isshareweb", true);
		intent.putExtra("title", mTvTitleCenter.getText().toString());
		intent.putExtra("url", shareUrl);
		intent.putExtra("type", 0);
		startActivityForResult(intent, 57);
	}

	public void shareToQq()
	{
		// The share title is whatever the title bar shows at that moment. After a page loads, that
		// is the page title cut to 8 characters by TitleWebViewClient.
		new QqLoginHelper(mApplication,this).shareToQQ(mTvTitleCenter.getText().toString(), "http://static.example/logo.png", shareUrl, qqShareListener);
	}

	public void shareToQzone()
	{
		QqLoginHelper qqloginHelper = new QqLoginHelper(mApplication,this);
		ArrayList<String> iconList = new ArrayList<>();
		iconList.add("http://static.example/logo.png");
		qqloginHelper.shareToQzone(mTvTitleCenter.getText().toString(), iconList, shareUrl, qzoneShareListener);
	}

	//qq
	IUiListener qqShareListener = new IUiListener()
	{

		// Only a completed share gives feedback; onError and onCancel do nothing.
		@Override
		public void onComplete(Object object) {
			MessageUtils.showToast(WebActivity.this, "分享成功");
		}

		@Override
		public void onError(UiError uiError) {

		}

		@Override
		public void onCancel() {

		}
	};

	/**
	 * This is the Qzone counterpart of qqShareListener. onActivityResult picks between the two by
	 * request code.
	 */
	IUiListener qzoneShareListener = new IUiListener()
	{

		@Override
		public void onComplete(Object object) {
			MessageUtils.showToast(WebActivity.this, "分享成功");
		}

		@Override
		public void onError(UiError uiError) {

		}

		@Override
		public void onCancel() {

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_title_left:
			goBackOrFinish();
			break;
		case R.id.tv_title_right:
			// A new dialog is built on each tap of the share text. It is pinned to the bottom of
			// the screen with the animation style and stretched to the full display width.
			shareDialog = new ShareDialog(mApplication, this);
			Window window = shareDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.dialogWindowAnim);
			//获取屏幕宽、高用
			Display d = getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
			p.width = (int)(d.getWidth() * 1); //宽度设置为屏幕宽度
			window.setAttributes(p);   //设置生效
			shareDialog.show();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes 10103 and 10104 are handed to the Tencent SDK, each with its own listener,
		// so the right onComplete toast fires.
		if (requestCode == 10103)
		{
			Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
		}
		else if (requestCode == 10104)
		{
			Tencent.onActivityResultData(requestCode, resultCode, data, qzoneShareListener);
		}

		switch (requestCode) {
			case 57:
				// mWXErrCode is a field on the application object that is set elsewhere. If it is
				// empty, nothing is shown; "success" is only logged, and any other value shows a
				// failure toast.
				if (!TextUtils.isEmpty(mApplication.mWXErrCode)) {
					switch (mApplication.mWXErrCode) {
						case "success":
							AppLogger.logInfo("succes");
							break;
						default:
							showCustomToast("分享失败");
							break;
					}
				}
				break;
			default:
				break;
		}
	}

	@Subscribe
	public void onResponseEvent(ShareMessageHolder shareMessageHolder)
	{
		// This ignores events that carry no response.
		if (shareMessageHolder==null||shareMessageHolder.getShareMessage()==null) return;
		com.sina.weibo.sdk.api.share.BaseResponse shareMessage=shareMessageHolder.getShareMessage();
		// errCode 0 shows success, 1 shows cancelled, and 2 shows failure with the SDK's errMsg;
		// any other code is ignored.
		switch (shareMessage.errCode) {
			case 0:
				MessageUtils.showSnackbarWithFallback(this,"分享成功",true);
				break;
			case 1:
				MessageUtils.showSnackbarWithFallback(this,"取消分享",true);
				break;
			case 2:
				MessageUtils.showSnackbarWithFallback(this,"分享失败" + "Error Message: " + shareMessage.errMsg,true);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For Back, the key is always reported as handled (true), so the system does not also
		// close the activity. Any other key goes to the superclass.
		boolean isdown = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK://Back键
				goBackOrFinish();
				break;
			default:
				isdown = super.onKeyDown(keyCode, event);
				break;
		}
		return isdown;
	}


	/**
	 * Steps back only when there is history and the current URL differs from the original URL of
	 * the first history entry; otherwise the activity finishes. For example, after loading A and
	 * following a link to B, the current URL B is not A, so goBack() returns to A. If a page has
	 * redirected back to A's URL, the activity closes instead.
	 */
	public void goBackOrFinish() {
		if (webView.canGoBack()) {
			WebBackForwardList webBackForwardList = webView.copyBackForwardList();
			if (webBackForwardList.getSize() > 0 && !webView.getUrl().equals(webBackForwardList.getItemAtIndex(0).getOriginalUrl())) {
				webView.goBack();
			} else
			{
				finish();
			}
		} else
		{
			finish();
		}
	}

	@Override
	protected void onDataRecv(JSONObject response, int whichRequest)
	{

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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DefaultStatusHolder.getDefaultStatus().unregister(this);
		if (webView != null)
		{
			// The WebView is destroyed only if initViews found it.
			webView.destroy();
		}
	}

	/**
	 * 页面加载完成后用网页标题（最多8个字符）作为标题
	 * **/
	public class TitleWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			String webviewtitle = view.getTitle();
			// A title such as "0123456789" is shown as "01234567". A null title is passed to
			// setText unchanged.
			if (null != webviewtitle && webviewtitle.length() > 8) {
				webviewtitle = webviewtitle.substring(0, 8);
			}
			mTvTitleCenter.setText(webviewtitle);
		}

	}

	/** 设置进度条 **/
	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is reset to 0 and hidden, and the divider that init() hid is shown
			// again. Any lower value makes the bar visible again, for example when a link starts a
			// new load.
			if (newProgress == 100) {
				progressBar.setProgress(0);
				progressBar.setVisibility(View.GONE);
				mVdivider.setVisibility(View.VISIBLE);
			} else {
				if (progressBar.getVisibility() == View.GONE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
