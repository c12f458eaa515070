/*
 * Fills ListView rows for users with an avatar, grade icons, a nickname and a "distance, gender,
 * age" line. Rows are recycled through a UserListViewHolder kept in each view's tag. Tapping a row
 * looks up the user by the position stored in that holder and opens the profile screen for a
 * result.
 */
package com.elvivio.boluojie.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.BaseListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.common.ImageLoader2;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.widget.IconLinearLayout;

import java.util.ArrayList;

public class UserListAdapter extends BaseListAdapter {
	public static final int FIRST_VIEW_TYPE = 1001;
	public static final int SECOND_VIEW_TYPE = 1002;

	private int selectedIndex = 0;

	public UserListAdapter(BaseApplication app, Context context, ArrayList<? extends Entity> list) {
		super(app, context, list);
	}

	class UserListViewHolder {
		ImageView avatarImage;
		TextView nicknameText;
		TextView distanceText;
		IconLinearLayout iconLayout;
		int position;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parentView) {
		// An out-of-range position returns the given view unchanged, which may be null.
		if (pos < 0 || pos >= items.size()) {
			return view;
		}
		// A holder is made only when a row is freshly inflated; after this block, the view's tag
		// always holds a UserListViewHolder.
		if (view == null) {
			final UserListViewHolder holder = new UserListViewHolder();
			view = inflater.inflate(R.layout.adapter_user_list_item, parentView, false);
			holder.avatarImage = (ImageView) view.findViewById(R.id.iv_avatar);
			holder.nicknameText = (TextView) view.findViewById(R.id.tv_nickname);
			holder.distanceText = (TextView) view.findViewById(R.id.tv_distance);
			holder.iconLayout = (IconLinearLayout) view.findViewById(R.id.ico_layout);
			view.setTag(holder);
		}

		final UserListViewHolder holder = (UserListViewHolder) view.getTag();
		final UserInfo item = (UserInfo) getItem(pos);
		
		ImageLoader2.loadImageWithTransform(holder.avatarImage, item.getAvatar(), true);
		holder.iconLayout.setGrade(app,item.getGrade());
		holder.iconLayout.setImagesVisible(item.getIco());
		holder.nicknameText.setText(item.getNickname());
		// Gender 2 maps to 女 and any other value maps to 男. For example, distance "1.2km", gender
		// 2 and age 25 give "1.2km，女，25岁".
		String gender = item.getGender() == 2 ? "女" : "男";
		holder.distanceText.setText(item.getDistance() + "，" + gender + "，" + item.getAge() + "岁");
		// The click listener reads this position back from the tag when tapped, so a recycled row
		// opens the user it was last bound to.
		holder.position = pos;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserListViewHolder holder = (UserListViewHolder) v.getTag();
				int position = holder.position;
				UserInfo user = (UserInfo) getItem(position);
				// A missing user does nothing. Otherwise the profile opens with the "uid" extra
				// and request code 26, which requires context to be an Activity.
				if (user != null) {
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("uid", user.getUid());
					((Activity) context).startActivityForResult(intent, 26);
				}
			}
		});
		return view;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

}
