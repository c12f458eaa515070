/*
 * Shows the users who praised an item in a grid: circular avatar, nickname, badges, a "gender,
 * age, city" line and a follow toggle. getView recycles cells through PraiseHolder, hides the
 * follow controls on the current user's own cell, and otherwise reflects UserInfo.isFollow.
 * Tapping the follow area calls toggleFollow, which sends delFollow or addFollow on an IO thread.
 * When ret is 0, delivered on the main thread, it flips the item's follow flag and calls
 * notifyDataSetChanged so the cell redraws. Tapping anywhere else on the cell opens the user's
 * profile.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.UserFollowModule;
import com.elvivio.boluojie.utils.MessageUtils;
import com.elvivio.boluojie.utils.StringUtils;
import com.elvivio.boluojie.widget.IconLinearLayout;

import java.util.ArrayList;

public class GridPraiseAdapter extends CommonListAdapter {

	public GridPraiseAdapter(BaseApplication app, Context c, ArrayList<? extends Entity> items) {
        super(app, c, items);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
    	PraiseHolder holder;
    	// An out-of-range position returns convertView without binding it.
    	if (pos >= 0 && pos < items.size()) {
    		if (convertView == null) {
    			holder = new PraiseHolder();
    			convertView = inflater.inflate(R.layout.adapter_gird_praise, parent, false);
    			holder.itemView = convertView.findViewById(R.id.ll_item);
    			holder.nameView = (TextView) convertView.findViewById(R.id.tv_nickname);
    			holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
    			holder.iconLayout = (IconLinearLayout) convertView.findViewById(R.id.ico_layout);
    			holder.followButton = (TextView) convertView.findViewById(R.id.tv_follow);
    			holder.followedLabel = (TextView) convertView.findViewById(R.id.tv_followed);
    			holder.followLayout = convertView.findViewById(R.id.fl_follow);
    			holder.cityView = (TextView)  convertView.findViewById(R.id.tv_city);
    			convertView.setTag(holder);
    		} else {
    			holder = (PraiseHolder) convertView.getTag();
    		}
    		// Reads the list directly and casts, so items must hold UserInfo.
    		final UserInfo user = (UserInfo) items.get(pos);
    		com.bumptech.glide.Glide.with(context).load(user.getAvatar())
		     			.bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)})
		 				.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(holder.avatarView);
    		holder.nameView.setText(user.getNickname());
    		holder.iconLayout.setImagesVisible(user.getIco());
    		holder.iconLayout.setGrade(app, user.getGrade());
            StringBuilder s = new StringBuilder();


            // Gender 2 gives the female label and any other value gives male. Example: gender 2,
            // age 25 and a blank city build "女，25岁，未知城市".
            if (user.getGender() == 2)
                s.append("女，");
            else
                s.append("男，");

            s.append(user.getAge()+"岁，");

            // A blank city is replaced by the 未知城市 placeholder.
            s.append(StringUtils.isBlank(user.getCity()) ? "未知城市" : user.getCity());

            holder.cityView.setText(s);

            // The own-user check hides both controls. When a recycled cell is later bound to
            // another user, updateFollowState sets both visibilities again, so the controls
            // return.
            if (user.getUid() == app.mUserInfo.getUid()) {
    			holder.followButton.setVisibility(View.GONE);
    			holder.followedLabel.setVisibility(View.GONE);
    		} else {
    			holder.updateFollowState(user.isFollow());
    		}
    		
    		holder.itemView.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				 Intent i = new Intent(context, UserInfoActivity.class);
                     i.putExtra("uid", user.getUid());
                     context.startActivity(i);
    			}
    		});
    		// The listener sits on the frame around both controls, so tapping either the follow
    		// button or the followed label toggles.
    		holder.followLayout.setOnClickListener(new View.OnClickListener() {
                @Override  
                public void onClick(View view) { 
                	toggleFollow(user);
                }
            });
    	}
    	return convertView;
    }


	/**
	 * The direction is chosen from the item's local follow flag at tap time; both the current
	 * user's uid and the target uid are sent as strings.
	 */
	private void toggleFollow(final UserInfo info) {
		String uid = info.getUid() + "";
		if (info.isFollow()) {
			// Removes the follow relation from the current user to the target user.
			RetrofitNetwork.retrofitAPI.create(API.UserApi.class).delFollow(app.mUserInfo.getUid() + "", uid)
					.subscribeOn(rx.schedulers.Schedulers.io())
					.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
					.subscribe(new rx.Subscriber() {
						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable e) {
							// A failure only shows a toast; the flag is untouched, so the cell
							// keeps showing the followed state.
							MessageUtils.showToastOrSnackbar(context, "取消关注失败");
						}

						@Override
						public void onNext(Object o) {
							onFollowResult((UserFollowModule) o);
						}

						public void onFollowResult(UserFollowModule result) {
							// Only ret 0 counts as success; any other ret leaves the flag as it
							// was and shows nothing.
							if (result.getRet() == 0) {
								info.setFollow(false);
								// notifyDataSetChanged rebinds the visible cells, and
								// updateFollowState then shows the new state.
								notifyDataSetChanged();
							}
						}
					});
		} else {
			// Adds the follow relation; the last two arguments are passed as null.
			RetrofitNetwork.retrofitAPI.create(API.UserApi.class).addFollow(app.mUserInfo.getUid() + "", uid, null, null)
					.subscribeOn(rx.schedulers.Schedulers.io())
					.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).
					subscribe(new rx.Subscriber() {
						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable e) {
							// A failure only shows a toast, and the item stays marked as not
							// followed.
							MessageUtils.showToastOrSnackbar(context, "关注失败");
						}

						@Override
						public void onNext(Object o) {
							onFollowResult((UserFollowModule) o);
						}

						public void onFollowResult(UserFollowModule result) {
							// Only ret 0 sets the flag; any other ret leaves the cell showing the
							// follow button.
							if (result.getRet() == 0) {
								info.setFollow(true);
								notifyDataSetChanged();
							}
						}
					});
		}
	}

	/**
	 * Caches the cell's child views; followLayout wraps both follow controls.
	 */
	class PraiseHolder {
		View itemView;
		TextView nameView;
		ImageView avatarView;
		IconLinearLayout iconLayout;
		TextView followButton;
		TextView followedLabel;
		View followLayout;

		TextView cityView;

		/**
		 * Exactly one of the two controls is visible afterwards: the followed label when
		 * following, otherwise the follow button.
		 */
		public void updateFollowState(boolean following) {
			if (following) {
				followButton.setVisibility(View.GONE);
				followedLabel.setVisibility(View.VISIBLE);
			} else {
				followButton.setVisibility(View.VISIBLE);
				followedLabel.setVisibility(View.GONE);
			}
		}
	}
}
