/*
 * A transparent dialog listing share targets. Each tap calls the matching share method on the
 * host, which may be a BaseLiveActivity or a WebActivity, and then closes the dialog. The two
 * WeChat rows first check WeixinManager.isWeixinSupported, and if it fails they show a toast
 * through a cast to BaseActivity. The caller supplies the title at construction and can set the
 * root background colour afterwards.
 */
package com.elvivio.boluojie.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.BaseLiveActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.WebActivity;
import com.elvivio.boluojie.login.WeixinManager;

public class LiveShareDialog extends Dialog implements View.OnClickListener {
	private BaseApplication application;
	private Context context;
	/**
	 * Copied into the title view once, during construction, so later changes to this field are not
	 * shown.
	 */
	private String shareTitle;

	private LinearLayout wechatLayout, rootLayout, quanLayout, qzoneLayout, qqLayout, weiboLayout;
	private TextView titleText;

	public LiveShareDialog(BaseApplication app, Context context, String shareTitle) {
		super(context, R.style.transparent_dialog);
		this.setContentView(R.layout.dialog_live_share);
		this.context = context;
		this.application = app;
		this.shareTitle = shareTitle;

		initViews();
		bindListeners();
		showTitle();
	}

	private void initViews() {
		wechatLayout = (LinearLayout) findViewById(R.id.ll_wechat);
		quanLayout = (LinearLayout) findViewById(R.id.ll_quan);
		weiboLayout = (LinearLayout) findViewById(R.id.ll_weibo);
		rootLayout = (LinearLayout) findViewById(R.id.ll_root);
		qqLayout = (LinearLayout) findViewById(R.id.ll_qq);
		qzoneLayout = (LinearLayout) findViewById(R.id.ll_qzone);
		titleText = (TextView) findViewById(R.id.tv_share_title);
	}

	private void bindListeners() {
		wechatLayout.setOnClickListener(this);
		quanLayout.setOnClickListener(this);
		weiboLayout.setOnClickListener(this);
		qqLayout.setOnClickListener(this);
		qzoneLayout.setOnClickListener(this);
	}

	/**
	 * Takes a resolved colour int, not a colour resource id.
	 */
	public void setRootBackground(int color) {
		rootLayout.setBackgroundColor(color);
	}

	private void showTitle() {
		titleText.setText(shareTitle);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The host types are checked with two separate ifs rather than else-if. A host of neither
		// type gets no call, but the dialog still closes.
		case R.id.ll_wechat:
			if (WeixinManager.isWeixinSupported(context)) {
				if (context instanceof BaseLiveActivity) {
					((BaseLiveActivity) context).shareToTimeline();
				}
				if (context instanceof WebActivity) {
					((WebActivity) context).shareToWeChatSession();
				}
			} else {
				((BaseActivity) context).showCustomToast("您还未安装微信");
			}
			break;

		case R.id.ll_quan:
			if (WeixinManager.isWeixinSupported(context)) {
				// For a live host, this row calls onRedPacketResult with the code 1002 rather than
				// a share method.
				if (context instanceof BaseLiveActivity) {
					((BaseLiveActivity) context).onRedPacketResult(1002);
				}
				if (context instanceof WebActivity) {
					((WebActivity) context).shareToWeixinTimeline();
				}
			} else {
				((BaseActivity) context).showCustomToast("您还未安装微信");
			}
			break;

		case R.id.ll_weibo:
			if (context instanceof BaseLiveActivity) {
				((BaseLiveActivity) context).shareToWeibo();
			}
			if (context instanceof WebActivity) {
				((WebActivity) context).shareToWeibo();
			}
			break;

		case R.id.ll_qq:
			if (context instanceof BaseLiveActivity) {
				((BaseLiveActivity) context).shareQQ();
			}
			if (context instanceof WebActivity) {
				((WebActivity) context).shareToQq();
			}
			break;

		case R.id.ll_qzone:
			if (context instanceof BaseLiveActivity) {
				((BaseLiveActivity) context).shareQzone();
			}
			if (context instanceof WebActivity) {
				((WebActivity) context).shareToQzone();

			}
			break;

		}
		// Runs after the switch for every click, including the toast path taken when WeChat is
		// missing.
		dismiss();
	}
}
