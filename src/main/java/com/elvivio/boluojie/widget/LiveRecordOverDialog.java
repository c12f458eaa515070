/*
 * A full-screen popup that shows a LivePlayerInfo profile and LiveSettleInfo totals, with five
 * share targets and an exit button. It does no sharing itself: each tap goes to the
 * ShareActionListener the host supplies. Callers fill it in two independent steps, showPlayerInfo
 * for the name, grade and avatars and showSettleInfo for the counters, and either can come first.
 * Taps that arrive before setListener are dropped by the null checks in onClick.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.common.DateUtils;
import com.elvivio.boluojie.entity.LivePlayerInfo;
import com.elvivio.boluojie.entity.LiveSettleInfo;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class LiveRecordOverDialog extends PopupWindow implements View.OnClickListener {
	private Context context;
	private BaseApplication application;
	private ViewGroup rootView;
	/**
	 * Null until setListener is called, and while it is null every tap in onClick does nothing.
	 */
	private ShareActionListener listener;

	private TextView nameText, creditText, userNumText, timeText, fansText;
	private ImageView avatarView, blurAvatar;
	/**
	 * A custom layout that draws the grade through setGrade, which also needs the application.
	 */
	private IconLinearLayout gradeIcon;

	public LiveRecordOverDialog(BaseApplication app, Context context) {
		super(context);
		rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_live_record_over, null);

		this.setContentView(rootView);
		this.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.setBackgroundDrawable(new ColorDrawable(0));
		this.setTouchable(true);

		this.context = context;
		this.application = app;

		initViews();
		bindListeners();
	}

	private void initViews() {
		nameText = (TextView) rootView.findViewById(R.id.tv_name);
		gradeIcon = (IconLinearLayout) rootView.findViewById(R.id.ll_icon);
		userNumText = (TextView) rootView.findViewById(R.id.tv_user_num);
		timeText = (TextView) rootView.findViewById(R.id.tv_time);
		creditText = (TextView) rootView.findViewById(R.id.tv_credit);
		fansText = (TextView) rootView.findViewById(R.id.tv_fans);
		blurAvatar = (ImageView) rootView.findViewById(R.id.iv_bluravatar);
		avatarView = (ImageView) rootView.findViewById(R.id.iv_avatar);
	}

	/**
	 * The share rows are wired by id without being kept in fields, because only their clicks
	 * matter, and onClick switches on these same ids.
	 */
	private void bindListeners() {
		rootView.findViewById(R.id.linear_live_share_weibo).setOnClickListener(this);
		rootView.findViewById(R.id.linear_live_share_wechat).setOnClickListener(this);
		rootView.findViewById(R.id.linear_live_share_quan).setOnClickListener(this);
		rootView.findViewById(R.id.linear_live_share_qq).setOnClickListener(this);
		rootView.findViewById(R.id.linear_live_share_qzone).setOnClickListener(this);
		rootView.findViewById(R.id.iv_exit).setOnClickListener(this);
	}

	public void setListener(ShareActionListener listener) {
		this.listener = listener;
	}

	/**
	 * The avatar is loaded twice: blurred with radius 5 into the backdrop, and circle-cropped into
	 * the foreground, with every form cached on disk.
	 */
	public void showPlayerInfo(LivePlayerInfo userBean) {
		nameText.setText(userBean.getNickname());
		gradeIcon.setGrade(application, userBean.getGrade());
		Glide.with(context).load(userBean.getAvatar()).bitmapTransform(new BlurTransformation(context, 5))
				.diskCacheStrategy(DiskCacheStrategy.ALL).into(blurAvatar);
		Glide.with(context).load(userBean.getAvatar())
				.bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(context))
				.diskCacheStrategy(DiskCacheStrategy.ALL).into(avatarView);
	}

	/**
	 * Credits get a yuan-sign prefix, so 120 credits shows as "￥120". The other counts are made
	 * into strings so that setText does not read them as resource ids.
	 */
	public void showSettleInfo(LiveSettleInfo settleInfo) {
		userNumText.setText(settleInfo.getUsers() + "");
		fansText.setText(settleInfo.getFollows() + "");
		creditText.setText("￥" + settleInfo.getCredits());
		timeText.setText(DateUtils.formatDuration(settleInfo.getMinute()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each case calls exactly one listener method and never dismisses the popup, so the
		// listener has to close it if that is wanted.
		case R.id.iv_exit:
			if (null != listener) {
				listener.onExit();
			}
			break;

		case R.id.linear_live_share_weibo:
			if (null != listener) {
				listener.onWeiboClick();
			}
			break;

		case R.id.linear_live_share_wechat:
			if (null != listener) {
				listener.onWechatClick();
			}
			break;

		case R.id.linear_live_share_quan:
			if (null != listener) {
				listener.onQuanClick();
			}
			break;

		case R.id.linear_live_share_qq:
			if (null != listener) {
				listener.onQqClick();
			}
			break;

		case R.id.linear_live_share_qzone:
			if (null != listener) {
				listener.onQzoneClick();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Implemented by the host, with one callback for each clickable control. onQuanClick matches
	 * the linear_live_share_quan row.
	 */
	public interface ShareActionListener {
		void onExit();

		void onWeiboClick();

		void onWechatClick();

		void onQuanClick();

		void onQqClick();

		void onQzoneClick();
	}
}
