/*
 * Lists followed users from UserFollowInfo items, binding avatar, gender icon, shortened nickname,
 * age and distance. Tapping a row opens UserInfoActivity with request code 26. The tapped item is
 * found through the index stored on the holder in the view's tag, so the holder is refreshed on
 * every bind.
 */
package com.elvivio.boluojie.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.UserFollowInfo;

import java.util.ArrayList;

public class FollowAdapter extends CommonListAdapter {

	public FollowAdapter(Context context, ArrayList<? extends Entity> data) {
		super(context, data);
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		final int position = pos;
		// An out-of-range position returns the convertView unchanged.
		if (position >= 0 && position < items.size()) {
			FollowHolder holder;
			if (v == null) {
				holder = new FollowHolder();
				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.adapter_follow_item, parent, false);
				holder = new FollowHolder();
				holder.avatar = (ImageView) v.findViewById(R.id.iv_avatar);
				holder.key = (ImageView) v.findViewById(R.id.iv_key);
				holder.nickname = (TextView) v.findViewById(R.id.tv_nickname);
				holder.age = (TextView) v.findViewById(R.id.tv_age);
				holder.distance = (TextView) v.findViewById(R.id.tv_distance);
				holder.gender = (ImageView) v.findViewById(R.id.iv_gender);
				holder.description = (LinearLayout) v.findViewById(R.id.ll_des);
				v.setTag(holder);
			} else {
				holder = (FollowHolder) v.getTag();
			}

			final UserFollowInfo info = (UserFollowInfo) getItem(position);
			// A null item leaves the recycled view's earlier content and listener in place.
			if (info != null) {
				com.bumptech.glide.Glide.with(context).load(info.getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.avatar);
				
				// Resets whatever a recycled view had: the description is always shown and the key
				// icon always hidden.
				holder.description.setVisibility(View.VISIBLE);
				holder.key.setVisibility(View.GONE);

				// 1 shows the male icon and 2 the female icon; any other value clears the icon, so
				// no stale one stays.
				switch (info.getGender()) {
				case 1:
					holder.gender.setImageResource(R.drawable.ic_near_male);
					break;
				case 2:
					holder.gender.setImageResource(R.drawable.ic_near_female);
					break;
				default:
					holder.gender.setImageDrawable(null);
					break;
				}

				// Names of 5 or more characters are cut to the first 4 plus "..", e.g. "abcdef"
				// becomes "abcd.."; shorter names are shown whole.
				if (info.getNickname().toString().length() >= 5) {
					holder.nickname.setText(info.getNickname().toString()
							.substring(0, 4)
							+ "..");
				} else {
					holder.nickname.setText(info.getNickname());
				}
				holder.age.setText(info.getAge() + "");
				holder.distance.setText(info.getDistance());
				// Stored so that the click listener looks up the item this view now shows rather
				// than one captured earlier.
				holder.index = position;

				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// v is the row itself here, so its tag is the holder that was set when the
						// row was bound.
						FollowHolder holder = (FollowHolder) v.getTag();
						int index = holder.index;
						UserFollowInfo info = (UserFollowInfo) getItem(index);
						if (info != null) {
							Intent intent = new Intent(context,
									UserInfoActivity.class);
							intent.putExtra("uid", info.getUid());
							((Activity) context).startActivityForResult(intent,
									26);
						}
					}
				});
			}
		}
		return v;
	}

	class FollowHolder {
		ImageView avatar;
		ImageView key;
		TextView nickname;// 昵称
		TextView age;// 年龄
		TextView distance;// 距离
		ImageView gender;// 性别
		LinearLayout description;
		int index;
	}

}
