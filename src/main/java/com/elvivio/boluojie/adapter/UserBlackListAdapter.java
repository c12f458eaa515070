/*
 * Lists blocked users with avatar, nickname, a gender-and-age line and a status control. Tapping
 * the avatar opens UserInfoActivity for that user's uid, and tapping the status calls
 * onStatusClick on the hosting UserBlackListActivity with the row position, so the context passed
 * in must be that activity. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.UserBlackListActivity;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.common.ImageLoader2;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.UserBlackInfo;

import java.util.ArrayList;

public class UserBlackListAdapter extends CommonListAdapter {

	public UserBlackListAdapter(Context context, ArrayList<? extends Entity> items) {
		super(context, items);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// An out-of-range position returns convertView unchanged, which is null when no view is
		// being recycled.
		if (position < 0 || position >= items.size()) {
			return convertView;
		}
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_user_black_list, parent,
					false);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.genderAge = (TextView) convertView.findViewById(R.id.tv_gender_age);
			holder.status = (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.position = position;

		final UserBlackInfo info = (UserBlackInfo) getItem(position);
		ImageLoader2.loadImageWithTransform(holder.avatar, info.getAvatar(), true);
		holder.nickname.setText(info.getNickname());
		StringBuffer genderAge = new StringBuffer();
		// Gender 1 gives "男，", 2 gives "女，", anything else adds nothing; with gender 2 and age 25
		// the line reads "女，25岁".
		switch (info.getGender()) {
		case 1:
			genderAge.append("男，");
			break;
		case 2:
			genderAge.append("女，");
			break;
		default:
			break;
		}
		genderAge.append(info.getAge() + "岁");
		holder.genderAge.setText(genderAge);
		// Both listeners are replaced on every bind, so a recycled row acts on its current user
		// and position.
		holder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent(context, UserInfoActivity.class);
				intent2.putExtra("uid", info.getUid());
				context.startActivity(intent2);

			}
		});
		holder.status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((UserBlackListActivity) context).onStatusClick(position);
			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView avatar;
		TextView nickname;
		TextView genderAge;
		TextView status;
		int position;
	}

}
