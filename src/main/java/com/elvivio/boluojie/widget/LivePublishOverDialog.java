/*
 * A full-screen popup that sums up a LiveSettleInfo next to the signed-in user's avatar. The
 * constructor inflates the layout, binds the views and starts two Glide loads of that avatar, one
 * as a blurred backdrop and one as a circular crop. The counters stay empty until showSettleInfo
 * fills them. The confirm button closes the popup and finishes the host, but only when the host is
 * a LivePublishActivity. application.mUserInfo must already be set, because loadAvatars reads it
 * during construction.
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
import com.elvivio.boluojie.activity.LivePublishActivity;
import com.elvivio.boluojie.common.DateUtils;
import com.elvivio.boluojie.entity.LiveSettleInfo;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class LivePublishOverDialog extends PopupWindow implements View.OnClickListener {
	private Context context;
	private BaseApplication application;
	private ViewGroup rootView;

	private TextView liveTimeText, costNumText, fansText, giftCreditText, webUsersText, sharesText, sureButton,
			rmbText;
	private ImageView avatarView, blurAvatar;
	private LiveSettleInfo settleInfo;
	private TextView hiddenText;

	public LivePublishOverDialog(Context context, BaseApplication app) {
		super(context);
		rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_live_publish_over, null);

		this.setContentView(rootView);
		// The content is inflated without a parent, so this MATCH_PARENT window layout mode is
		// what makes the popup fill the screen.
		this.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// A ColorDrawable of colour 0 is fully transparent, so only the layout's own backgrounds
		// show.
		this.setBackgroundDrawable(new ColorDrawable(0));
		this.setTouchable(true);

		this.context = context;
		this.application = app;

		initViews();
		bindListeners();
		loadAvatars();
	}

	private void initViews() {
		liveTimeText = (TextView) rootView.findViewById(R.id.tv_live_time);
		costNumText = (TextView) rootView.findViewById(R.id.tv_cost_num);
		sureButton = (TextView) rootView.findViewById(R.id.tv_sure);
		fansText = (TextView) rootView.findViewById(R.id.tv_fans);
		giftCreditText = (TextView) rootView.findViewById(R.id.tv_gift_credit);
		costNumText = (TextView) rootView.findViewById(R.id.tv_cost_num);
		webUsersText = (TextView) rootView.findViewById(R.id.tv_web_users);
		sharesText = (TextView) rootView.findViewById(R.id.tv_shares);
		blurAvatar = (ImageView) rootView.findViewById(R.id.iv_bluravatar);
		avatarView = (ImageView) rootView.findViewById(R.id.iv_avatar);
		rmbText = (TextView) rootView.findViewById(R.id.tv_rmb);
	}

	private void bindListeners() {
		sureButton.setOnClickListener(this);
	}

	/**
	 * Loads the same avatar URL twice: blurred with radius 5 into the backdrop, and circle-cropped
	 * into the foreground. DiskCacheStrategy.ALL keeps both the source and the transformed results
	 * on disk.
	 */
	private void loadAvatars() {
		Glide.with(context).load(application.mUserInfo.getAvatar()).bitmapTransform(new BlurTransformation(context, 5))
				.diskCacheStrategy(DiskCacheStrategy.ALL).into(blurAvatar);
		Glide.with(context).load(application.mUserInfo.getAvatar())
				.bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(context))
				.diskCacheStrategy(DiskCacheStrategy.ALL).into(avatarView);
	}

	/**
	 * Each number is concatenated with "" because setText(int) would treat an int as a string
	 * resource id. Minutes go through DateUtils.formatDuration instead.
	 */
	public void showSettleInfo(LiveSettleInfo settleInfo, String H5_Users) {
		this.settleInfo = settleInfo;
		costNumText.setText(settleInfo.getUsers() + "");
		fansText.setText(settleInfo.getFollows() + "");
		giftCreditText.setText(settleInfo.getCredits() + "");
		liveTimeText.setText(DateUtils.formatDuration(settleInfo.getMinute()));
		sharesText.setText(settleInfo.getShare() + "");
		webUsersText.setText(settleInfo.getH5() + "");
		rmbText.setText(settleInfo.getRmb() + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sure:
			// 点确定退出直播间
			if (context instanceof LivePublishActivity) {
				this.dismiss();
				((LivePublishActivity) context).finish();
			}

			break;

		// Only the confirm button is registered with this listener, so no other id reaches this
		// switch.
		default:
			break;
		}
	}
}
