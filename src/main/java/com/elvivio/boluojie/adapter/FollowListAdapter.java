/*
 * Renders a follower or following list from UserFollowInfo items: avatar, nickname, a
 * gender/age/city line, badge icons, and a follow button that reflects follow_status. Tapping the
 * row opens UserInfoActivity with request code 26. Tapping the follow area calls back into the
 * host activity, which is treated as UserFansListActivity if it is one and as
 * UserFollowListActivity otherwise. The host's selectedIndex is set before its follow or unfollow
 * method runs, and unfollowing first asks for confirmation in a CustomAlertDialog.
 */
package com.elvivio.boluojie.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.UserFansListActivity;
import com.elvivio.boluojie.activity.UserFollowListActivity;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.UserFollowInfo;
import com.elvivio.boluojie.utils.StringUtils;
import com.elvivio.boluojie.widget.CustomAlertDialog;
import com.elvivio.boluojie.widget.IconLinearLayout;

import java.util.ArrayList;

public class FollowListAdapter extends CommonListAdapter {

	public FollowListAdapter(BaseApplication app, Context context, ArrayList<? extends Entity> data) {
		// app is passed on to CommonListAdapter and read back as app when the grade is set.
		super(app,context, data);
	}

	/**
	 * Shared by the adapter and reassigned on each bind, either to a new holder or to the recycled
	 * view's tag.
	 */
	private FollowListHolder holder = null;
	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		final int position = pos;
		if (position >= 0 && position < items.size()) {
			if (v == null) {
				v = inflater.inflate(R.layout.adapter_follow_list_item,
						parent, false);
				holder = new FollowListHolder();
				holder.avatar = (ImageView) v.findViewById(R.id.iv_avatar);
				holder.nickname = (TextView) v.findViewById(R.id.tv_nickname);
				holder.follow = (TextView) v.findViewById(R.id.tv_follow);
				holder.followed = (TextView) v.findViewById(R.id.tv_followed);
				holder.city = (TextView) v.findViewById(R.id.tv_city);
				holder.icons = (IconLinearLayout) v.findViewById(R.id.ico_layout);
				
				holder.container = v.findViewById(R.id.fl_follow);
				holder.index = position;
				v.setTag(holder);
			} else {
				holder = (FollowListHolder) v.getTag();
			}
			// Overwritten on every bind so the row listener reads the position now displayed, not
			// the one the view was created for.
			holder.index = position;

			final UserFollowInfo info = (UserFollowInfo) getItem(position);
			com.bumptech.glide.Glide.with(context).load(info.getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL)
					.bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)}).into(holder.avatar);
			
			// String concatenation turns a null nickname into the text "null" instead of failing.
			holder.nickname.setText(info.getNickname() + "");

			StringBuilder detailBuilder = new StringBuilder();
			// Gender 2 reads as female and every other value as male; e.g. gender 2, age 25 and a
			// blank city give "女, 25岁, 未知城市".
			if (info.getGender() == 2) {
				detailBuilder.append("女, ");
			} else {
				detailBuilder.append("男, ");
			}
			detailBuilder.append(info.getAge() + "岁, "
					+ (StringUtils.isBlank(info.getCity()) ? "未知城市" : info
							.getCity()));
			
			holder.city.setText(detailBuilder.toString());

			holder.icons.setImagesVisible(info.getIco());
			holder.icons.setGrade(app, info.getGrade());
			// Statuses "0" and "2" show the follow button, "1" shows already-followed and "3"
			// shows mutual; any other value leaves both views as the recycled row had them.
			if(info.getFollow_status().equals("0")){
				holder.follow.setVisibility(View.VISIBLE);
				holder.followed.setVisibility(View.GONE);
				holder.follow.setText("关注");
			}else if(info.getFollow_status().equals("1")){
				holder.follow.setVisibility(View.GONE);
				holder.followed.setVisibility(View.VISIBLE);
				holder.followed.setText("已关注");
			}else if(info.getFollow_status().equals("2")){
				holder.follow.setVisibility(View.VISIBLE);
				holder.followed.setVisibility(View.GONE);
				holder.follow.setText("关注");
			}else if(info.getFollow_status().equals("3")){
				holder.follow.setVisibility(View.GONE);
				holder.followed.setVisibility(View.VISIBLE);
				holder.followed.setText("互相关注");
			}
			
			holder.index = pos;
			// The row listener reads the index from the tag's holder, so it follows the latest
			// bind.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FollowListHolder holder = (FollowListHolder) v.getTag();
					int index = holder.index;
					UserFollowInfo info = (UserFollowInfo) getItem(index);
					if (info != null) {
						Intent intent = new Intent(context, UserInfoActivity.class);
						intent.putExtra("uid", info.getUid());
						((Activity) context).startActivityForResult(intent, 26);
					}
				}
			});
			// Unlike the row listener, this one captures position and info directly; it is rebuilt
			// on every bind so it stays current.
			holder.container.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Fans hosts use addFollow and delFollow; every other host is cast to
					// UserFollowListActivity and uses followUser and unfollowUser.
					if(context instanceof UserFansListActivity){
						((UserFansListActivity)context).selectedIndex = position;
						// Statuses "0" and "2" follow at once; any other status asks before
						// unfollowing.
						if(info.getFollow_status().equals("0") || info.getFollow_status().equals("2") ){//未关注此人
							((UserFansListActivity)context).addFollow(info.getUid()+"");
						}else{//取消关注
							CustomAlertDialog dialog = new CustomAlertDialog(context).centerMessage();
							dialog.setTitle("确定不关注此人?")
								.setPosButton("确定", new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										((UserFansListActivity)context).delFollow(info.getUid()+"");
									}
								}).setNegButton("取消", new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										
									}
								}).show();
						}
					}else{
						((UserFollowListActivity)context).selectedIndex = position;
						if(info.getFollow_status().equals("0")  || info.getFollow_status().equals("2")){//未关注此人
							((UserFollowListActivity)context).followUser(info.getUid()+"");
						}else{//取消关注
							CustomAlertDialog dialog = new CustomAlertDialog(context).centerMessage();
							dialog.setTitle("确定不关注此人?")
								.setPosButton("确定", new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										((UserFollowListActivity)context).unfollowUser(info.getUid()+"");
									}
								}).setNegButton("取消", new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										
									}
								}).show();
						}
					}
				}
			});
		}
		return v;
	}

	class FollowListHolder {
		ImageView avatar;
		TextView nickname;
		TextView follow;
		TextView followed;
		TextView city;
		IconLinearLayout icons;
		
		View container;
		int index;
	}

}
