/*
 * Dialog of share targets that forwards each tap to the activity it was opened from, picking the
 * call by testing the context against a fixed set of activity classes. The ll_wechat and ll_quan
 * targets close the dialog and check WeixinManager.isWeixinSupported, then either start
 * WXEntryActivity for result with a prepared intent for the two live activities or call the
 * activity's own share method for the others. The ll_qq, ll_qzone and ll_weibo targets call the
 * activity directly and leave the dialog open.
 */
package com.elvivio.boluojie.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.FamilyInfoActivity;
import com.elvivio.boluojie.activity.FamilyInfoLessActivity;
import com.elvivio.boluojie.activity.FamilyInviteActivity;
import com.elvivio.boluojie.activity.LivePlayerActivity;
import com.elvivio.boluojie.activity.LivePublishActivity;
import com.elvivio.boluojie.activity.WebActivity;
import com.elvivio.boluojie.login.WeixinManager;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.wxapi.WXEntryActivity;

public class ShareDialog extends Dialog implements View.OnClickListener{

	/**
	 * Must be one of the activity types tested in onClick for a tap to have any effect; the
	 * not-installed path also casts it to BaseActivity.
	 */
	private Context context;
	private LinearLayout weiboLayout;
	private LinearLayout wechatLayout;
	private LinearLayout quanLayout;
	private LinearLayout qqLayout;
	private LinearLayout qzoneLayout;
	private BaseApplication app;
	private LinearLayout rootLayout;

	public ShareDialog(BaseApplication app,Context context) {
		super(context,R.style.MyDialog);
		setContentView(R.layout.dialog_web_share);
		this.context = context;
		this.app = app;
		findViews();
		setListeners();
		initData();
	}

	private void findViews() {
		wechatLayout = (LinearLayout) findViewById(R.id.ll_wechat);
		quanLayout = (LinearLayout) findViewById(R.id.ll_quan);
		weiboLayout = (LinearLayout) findViewById(R.id.ll_weibo);
		rootLayout = (LinearLayout) findViewById(R.id.ll_root);
		qqLayout = (LinearLayout) findViewById(R.id.ll_qq);
		qzoneLayout = (LinearLayout) findViewById(R.id.ll_qzone);
	}

	private void setListeners() {
		wechatLayout.setOnClickListener(this);
		quanLayout.setOnClickListener(this);
		weiboLayout.setOnClickListener(this);
		qqLayout.setOnClickListener(this);
		qzoneLayout.setOnClickListener(this);
	}
	
	/**
	 * Usable only after construction, since rootLayout is found in the constructor.
	 */
	public void setRootBackgroundColor(int color){
		rootLayout.setBackgroundColor(color);
	}

	private void initData() {
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_wechat:
			// The dialog closes before the share starts, whether or not the check below passes.
			dismiss();
			Intent intent = new Intent(context, WXEntryActivity.class);
			intent.putExtra("issharelive", true);
			// The ll_quan branch builds the same intent with type 1 and reads the timeline URL and
			// title fields instead.
			intent.putExtra("type", 0);
			// When the check fails, the context is cast to BaseActivity to show a toast saying the
			// app is not installed.
			if (WeixinManager.isWeixinSupported(context)) {
				// These are separate if statements, not else-if, so a context that is an instance
				// of several tested classes triggers each matching call.
				if (context instanceof LivePublishActivity) {
					intent.putExtra("url", ((LivePublishActivity)context).shareUrlFriend);
					AppLogger.logInfo("url:"
							+ ((LivePublishActivity)context).shareUrlFriend);
					intent.putExtra("title",
							((LivePublishActivity)context).shareTitleFriend);
					intent.putExtra("avatar",
							((LivePublishActivity)context).shareAvatarUrl);
					((LivePublishActivity)context).startActivityForResult(intent,
							57);
				}
				if (context instanceof LivePlayerActivity) {
					intent.putExtra("url", ((LivePlayerActivity)context).sessionUrl);
					AppLogger.logInfo("url:"
							+ ((LivePlayerActivity)context).sessionUrl);
					intent.putExtra("title",
							((LivePlayerActivity)context).sessionTitle);
					intent.putExtra("avatar",
							((LivePlayerActivity)context).avatarUrl);
					((LivePlayerActivity)context).startActivityForResult(intent,
							57);
				}
				// For these activities the intent built above is not used; the activity runs its
				// own share.
				if (context instanceof WebActivity) {
					((WebActivity)context).shareToWeChatSession();
				}
				if (context instanceof FamilyInfoLessActivity) {
					((FamilyInfoLessActivity)context).shareToWeixinSession();
				}
				if (context instanceof FamilyInviteActivity) {
					((FamilyInviteActivity)context).shareToWeChatWithType();
				}
				if (context instanceof FamilyInfoActivity) {
					((FamilyInfoActivity)context).shareToWeixinSession();
				}
			} else {
				((BaseActivity) context).showCustomToast("您还未安装微信");
			}
			break;

		case R.id.ll_qq:
			// Only the four non-live activity types are handled here; from LivePublishActivity or
			// LivePlayerActivity the tap does nothing and the dialog stays open.
			if (context instanceof WebActivity) {
				((WebActivity)context).shareToQq();
			}
			if (context instanceof FamilyInfoLessActivity) {
				((FamilyInfoLessActivity)context).shareToQq();
			}
			if (context instanceof FamilyInviteActivity) {
				((FamilyInviteActivity)context).shareToQq();
			}
			if (context instanceof FamilyInfoActivity) {
				((FamilyInfoActivity)context).shareToQq();
			}
			break;
		// Handles the same four types as ll_qq, again without dismissing.
		case R.id.ll_qzone:
			if (context instanceof WebActivity) {
				((WebActivity) context).shareToQzone();
			}
			if (context instanceof FamilyInfoLessActivity) {
				((FamilyInfoLessActivity)context).shareToQzone();
			}
			if (context instanceof FamilyInviteActivity) {
				((FamilyInviteActivity)context).shareToQzone();
			}
			if (context instanceof FamilyInfoActivity) {
				((FamilyInfoActivity)context).shareToQzone();
			}
			break;
		case R.id.ll_quan:
			dismiss();
			Intent shareQuanIntent = new Intent(context, WXEntryActivity.class);
			shareQuanIntent.putExtra("issharelive", true);
			shareQuanIntent.putExtra("type", 1);
			if (WeixinManager.isWeixinSupported(context)) {
				if (context instanceof LivePublishActivity) {
					shareQuanIntent.putExtra("url",
							((LivePublishActivity) context).shareUrlTimeline);
					AppLogger.logInfo("url:"
							+ ((LivePublishActivity) context).shareUrlTimeline);
					shareQuanIntent.putExtra("title",
							((LivePublishActivity) context).shareTitleTimeline);
					shareQuanIntent.putExtra("avatar",
							((LivePublishActivity) context).shareAvatarUrl);
					((LivePublishActivity) context).startActivityForResult(
							shareQuanIntent, 57);
				}
				// LivePlayerActivity supplies timelineUrl and timelineTitle here but the same
				// avatarUrl as in the ll_wechat branch.
				if (context instanceof LivePlayerActivity) {
					shareQuanIntent.putExtra("url",
							((LivePlayerActivity) context).timelineUrl);
					AppLogger.logInfo("url:"
							+ ((LivePlayerActivity) context).timelineUrl);
					shareQuanIntent.putExtra("title",
							((LivePlayerActivity) context).timelineTitle);
					shareQuanIntent.putExtra("avatar",
							((LivePlayerActivity) context).avatarUrl);
					((LivePlayerActivity) context).startActivityForResult(
							shareQuanIntent, 57);
				}
				if (context instanceof WebActivity) {
					((WebActivity)context).shareToWeixinTimeline();
				}
				if (context instanceof FamilyInfoLessActivity) {
					((FamilyInfoLessActivity)context).shareToWeixinTimeline();
				}
				if (context instanceof FamilyInviteActivity) {
					((FamilyInviteActivity)context).shareToWeixinTimeline();
				}
				if (context instanceof FamilyInfoActivity) {
					((FamilyInfoActivity)context).shareToWeixinTimeline();
				}

			} else {
				((BaseActivity) context).showCustomToast("您还未安装微信");
			}
			
			break;
		case R.id.ll_weibo:
			// Every tested activity type, including both live ones, gets a shareToWeibo call; the
			// dialog stays open.
			if (context instanceof LivePublishActivity) {
				((LivePublishActivity) context).shareToWeibo();
			}
			if (context instanceof LivePlayerActivity) {
				((LivePlayerActivity) context).shareToWeibo();
			}
			if (context instanceof WebActivity) {
				((WebActivity)context).shareToWeibo();
			}
			if (context instanceof FamilyInfoLessActivity) {
				((FamilyInfoLessActivity)context).shareToWeibo();
			}
			if (context instanceof FamilyInviteActivity) {
				((FamilyInviteActivity)context).shareToWeibo();
			}
			if (context instanceof FamilyInfoActivity) {
				((FamilyInfoActivity)context).shareToWeibo();
			}
			break;
		default:
			break;
		}
	}
}
