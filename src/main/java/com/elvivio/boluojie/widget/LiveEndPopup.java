/*
 * Full-screen popup shown when a live session ends, with the host's blurred and round avatars,
 * name, grade icons, a follow button and an exit button. bindInfo fills it from a LivePlayerInfo.
 * Both buttons act only when the popup's context is a LivePlayerActivity, and both end by
 * finishing that activity. isExiting lets the owner tell whether the exit button was the cause.
 */
package com.elvivio.boluojie.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.LivePlayerActivity;
import com.elvivio.boluojie.entity.LivePlayerInfo;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.TextFlagHolder;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.UserFollowModule;

public class LiveEndPopup extends PopupWindow implements View.OnClickListener {

	private ImageView blurAvatarView, avatarView;
	private Button likeButton, exitButton;
	private IconLinearLayout iconLayout;
	private TextView nameText;
	private ViewGroup rootView;
	private Context context;
	private BaseApplication baseApp;
	/**
	 * Set only by the exit button and never reset.
	 */
	private boolean exiting = false;

	@SuppressWarnings("deprecation")
	public LiveEndPopup(Context context, BaseApplication baseApp) {
		super(context);
		rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_live_end, null);
		setContentView(rootView);
		// Match-parent size plus a colour-0 drawable, which is fully transparent ARGB, make the
		// popup cover the screen without a background of its own.
		setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new ColorDrawable(0));
		setTouchable(true);
		this.context = context;
		this.baseApp = baseApp;
		initViews();
		bindClicks();
		initState();
	}

	private void initViews() {
		likeButton = (Button) rootView.findViewById(R.id.bt_like);
		exitButton = (Button) rootView.findViewById(R.id.bt_exit);
		iconLayout = (IconLinearLayout) rootView.findViewById(R.id.ico_layout);
		blurAvatarView = (ImageView) rootView.findViewById(R.id.iv_bluravatar);
		avatarView = (ImageView) rootView.findViewById(R.id.iv_avatar);
		nameText = (TextView) rootView.findViewById(R.id.tv_name);
	}

	private void bindClicks() {
		likeButton.setOnClickListener(this);
		exitButton.setOnClickListener(this);
	}

	private void initState() {
	}

	/**
	 * Does nothing for null. The same avatar URL is loaded twice: blurred with radius 5 and
	 * center-cropped as the backdrop, and circle-cropped for the round avatar.
	 */
	public void bindInfo(LivePlayerInfo playerInfo) {
		if (playerInfo == null)
			return;
		nameText.setText(playerInfo.getNickname());
		com.bumptech.glide.Glide.with(context)
				.load(playerInfo.getAvatar()).bitmapTransform(new com.bumptech.glide.load.Transformation[] {new jp.wasabeef.glide.transformations.BlurTransformation(context, 5)})
				.diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(blurAvatarView);
		com.bumptech.glide.Glide.with(context)
				.load(playerInfo.getAvatar()).bitmapTransform(new com.bumptech.glide.load.Transformation[] {new jp.wasabeef.glide.transformations.CropCircleTransformation(context)})
				.diskCacheStrategy(DiskCacheStrategy.ALL).into(avatarView);
		iconLayout.setGrade(baseApp, playerInfo.getGrade());
		// An already-followed host gets a non-clickable button labelled as followed; otherwise
		// only the label is set.
		if(playerInfo.getIco().isFollow()){
			likeButton.setClickable(false);
			likeButton.setText("已关注");
		}else {
			likeButton.setText("关注");
		}
	}

	public boolean isExiting() {
		return exiting;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_like:
			if(context instanceof LivePlayerActivity){
				// Sends the current user's uid and the live uid. A failed follow shows a short
				// message and leaves the popup open.
				RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
						.addFollow(String.valueOf(baseApp.mUserInfo.getUid()), ((LivePlayerActivity) context).getLiveUid(), ((LivePlayerActivity) context).getLiveUid(), ((LivePlayerActivity) context).followSource)
						.subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber() {

							@Override
							public void onCompleted() {

							}

							@Override
							public void onError(Throwable e) {
								Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT).show();

							}

							@Override
							public void onNext(Object o) {
								// Each emitted item is cast to UserFollowModule; its contents are
								// not read.
								onFollowSuccess((UserFollowModule) o);
							}

							// Success shows a toast, finishes the activity and then posts a
							// TextFlagHolder with the live uid and true on the DefaultStatusHolder
							// bus; finish() returns at once, so the post still runs.
							public void onFollowSuccess(final UserFollowModule newsModule) {
								LivePlayerActivity activity = (LivePlayerActivity)context;
								Toast.makeText(activity, "已关注", Toast.LENGTH_SHORT).show();
								activity.finish();
								DefaultStatusHolder.getDefaultStatus().post(new TextFlagHolder(((LivePlayerActivity) LiveEndPopup.this.context).getLiveUid(), true));
							}
						});
			}
			break;
		case R.id.bt_exit:
			if(context instanceof LivePlayerActivity){
				// Set before finishing so isExiting reports true to anything that checks during
				// teardown; the activity's result is code 1 with the live uid under live_uid.
				exiting = true;
				Intent intent = new Intent();
				intent.putExtra("live_uid", ((LivePlayerActivity) context).getLiveUid());
				((LivePlayerActivity) context).setResult(1, intent);
				((LivePlayerActivity) context).finish();
			}
			break;
		default:
			break;
		}
	}
}
