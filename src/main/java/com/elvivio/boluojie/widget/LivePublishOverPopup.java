/*
 * Fills the whole window with the summary shown when a live broadcast ends. The constructor
 * inflates the layout, finds the views, wires the clicks and starts the avatar loads. The caller
 * then calls bindSettleInfo to write the numbers. refreshCredits only re-reads the LiveSettleInfo
 * that bindSettleInfo stored, so it must come after it. Each click is passed on to the host only
 * when the context is a LivePublishActivity; in any other context the taps do nothing.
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

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.LivePublishActivity;
import com.elvivio.boluojie.common.DateUtils;
import com.elvivio.boluojie.entity.LiveSettleInfo;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.utils.StringUtils;

public class LivePublishOverPopup extends PopupWindow implements View.OnClickListener {
	private ViewGroup contentRoot;
	private Context context;
	private BaseApplication app;
	private TextView nameView, contentView, creditView, costView, fansView, liveTimeView, rmbView, recordTextView;
	private IconLinearLayout iconLayout;
	private View dividerView, deleteView;
	private TextView sharesView;
	private TextView webUsersView;
	private ImageView blurAvatarView, avatarView;
	private LiveSettleInfo settleInfo;
	/**
	 * Set to true only on the exit path, and only for a LivePublishActivity host; isDismissed
	 * reports it. The popup's own dismiss() does not change this flag.
	 */
	private boolean dismissed = false;

	public LivePublishOverPopup(Context context, BaseApplication app) {
		super(context);
		contentRoot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_live_publish_over, null);
		setContentView(contentRoot);
		// MATCH_PARENT in both directions makes the popup cover the full window, and the fully
		// transparent ColorDrawable leaves only the inflated layout visible.
		setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setTouchable(true);
		this.context = context;
		this.app = app;
		bindViews();
		bindListeners();
		loadAvatars();
	}

	private void bindViews() {
		liveTimeView = (TextView) contentRoot.findViewById(R.id.tv_live_time);
		costView = (TextView) contentRoot.findViewById(R.id.tv_cost_num);
		fansView = (TextView) contentRoot.findViewById(R.id.tv_fans);
		creditView = (TextView) contentRoot.findViewById(R.id.tv_gift_credit);
		costView = (TextView) contentRoot.findViewById(R.id.tv_cost_num);
		webUsersView = (TextView) contentRoot.findViewById(R.id.tv_web_users);
		sharesView = (TextView) contentRoot.findViewById(R.id.tv_shares);
		blurAvatarView = (ImageView) contentRoot.findViewById(R.id.iv_bluravatar);
		avatarView = (ImageView) contentRoot.findViewById(R.id.iv_avatar);
		rmbView = (TextView) contentRoot.findViewById(R.id.tv_rmb);
		nameView = (TextView) contentRoot.findViewById(R.id.tv_name);
		contentView = (TextView) contentRoot.findViewById(R.id.textView);
		recordTextView = (TextView) contentRoot.findViewById(R.id.tv_record_text);
		dividerView = contentRoot.findViewById(R.id.devide_delete);
		deleteView = contentRoot.findViewById(R.id.tv_delete);
		iconLayout = (IconLinearLayout) contentRoot.findViewById(R.id.ico_layout);
		// The layout's 确定 is LivePublishOverDialog's; here iv_exit is the way out.
		contentRoot.findViewById(R.id.tv_sure).setVisibility(View.GONE);
	}

	/**
	 * Takes credits from the stored settleInfo, which stays null until bindSettleInfo runs.
	 * Calling this earlier throws a NullPointerException.
	 */
	public void refreshCredits() {
		creditView.setText("" + settleInfo.getCredits());
	}

	private void bindListeners() {
		contentRoot.findViewById(R.id.linear_live_share_weibo).setOnClickListener(this);
		contentRoot.findViewById(R.id.linear_live_share_wechat).setOnClickListener(this);
		contentRoot.findViewById(R.id.linear_live_share_quan).setOnClickListener(this);
		contentRoot.findViewById(R.id.linear_live_share_qq).setOnClickListener(this);
		contentRoot.findViewById(R.id.linear_live_share_qzone).setOnClickListener(this);
		contentRoot.findViewById(R.id.iv_exit).setOnClickListener(this);
		deleteView.setOnClickListener(this);
	}

	public boolean isDismissed() {
		return dismissed;
	}

	/**
	 * Both images come from app.mUserInfo, not from the UserInfo later given to bindSettleInfo.
	 * One copy is blurred with radius 5 for the background and the other is cropped to a circle.
	 * DiskCacheStrategy.ALL lets the second load reuse the cached source.
	 */
	private void loadAvatars() {
		com.bumptech.glide.Glide.with(context).load(app.mUserInfo.getAvatar())
				.bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.BlurTransformation(context, 5)})
				.diskCacheStrategy(DiskCacheStrategy.ALL).into(blurAvatarView)
		;
		com.bumptech.glide.Glide.with(context).load(app.mUserInfo.getAvatar())
				.bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)})
				.diskCacheStrategy(DiskCacheStrategy.ALL).into(avatarView)
		;
	}

	/**
	 * Stores info for refreshCredits. The nickname and grade come from userInfo, while every count
	 * comes from info and is turned into text by concatenating it with "". The desc argument is
	 * not read.
	 */
	public void bindSettleInfo(UserInfo userInfo, LiveSettleInfo info, String desc) {
		settleInfo = info;
		nameView.setText(userInfo.getNickname());
		costView.setText("" + info.getUsers());
		fansView.setText("" + info.getFollows());
		creditView.setText("" + info.getCredits());
		liveTimeView.setText(DateUtils.formatDuration(info.getMinute()));
		sharesView.setText("" + info.getShare());
		webUsersView.setText("" + info.getH5());
		iconLayout.setGrade(app, userInfo.getGrade());
		// A blank record text leaves whatever text recordTextView already shows.
		if (!StringUtils.isBlank(info.getAll_record_text())) {
			recordTextView.setText(info.getAll_record_text());
		}
		rmbView.setText("" + info.getRmb());
		// is_del_all_record shows or hides four views together: the divider, the delete button,
		// the textView label and the record text.
		if (info.is_del_all_record()) {
			dividerView.setVisibility(View.VISIBLE);
			deleteView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.VISIBLE);
			recordTextView.setVisibility(View.VISIBLE);
		} else {
			dividerView.setVisibility(View.GONE);
			deleteView.setVisibility(View.GONE);
			contentView.setVisibility(View.GONE);
			recordTextView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The flag is set before finishPublish runs. This path does not call dismiss on the
			// popup.
			case R.id.iv_exit:
				if (context instanceof LivePublishActivity) {
					dismissed = true;
					((LivePublishActivity) context).finishPublish();
				}
				break;
			case R.id.linear_live_share_wechat:
				if (context instanceof LivePublishActivity) {
					((LivePublishActivity) context).shareToTimeline();
				}
				break;
			case R.id.linear_live_share_weibo:
				if (context instanceof LivePublishActivity) {
					((LivePublishActivity) context).shareToWeibo();
				}
				break;
			// This entry does not call a share method; it passes 1002 to the host's
			// onRedPacketResult.
			case R.id.linear_live_share_quan:
				if (context instanceof LivePublishActivity) {
					((LivePublishActivity) context).onRedPacketResult(1002);
				}
				break;
			case R.id.linear_live_share_qzone:
				if (context instanceof LivePublishActivity) {
					((LivePublishActivity) context).shareQzone();
				}
				break;
			case R.id.linear_live_share_qq:
				if (context instanceof LivePublishActivity) {
					((LivePublishActivity) context).shareQQ();
				}
				break;
			case R.id.tv_delete:
				// deleteRecord runs only from the 确定 button of the confirmation. The 取消 listener
				// is empty.
				new CustomAlertDialog(context).centerMessage()
						.setMessage("确认删除?")
						.setPosButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (context instanceof LivePublishActivity) {
									((LivePublishActivity) context).deleteRecord();
								}
							}
						})
						.setNegButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						})
						.show();
				break;
		}
	}

}
