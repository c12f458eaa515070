/*
 * Lists a live room's admins under a header row. Position 0 is always the header, which reads the
 * admin count and limit from the host BaseLiveActivity. Later positions show a user's circular
 * avatar, name, gender icon, grade and age. Two view types keep the list from handing a header
 * view to a user row, or the reverse. The context must be a BaseLiveActivity and items must hold
 * an entry at index 0 for the header, because the range check and getItem run for it too.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.BaseLiveActivity;
import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.LiveUserInfo;
import com.elvivio.boluojie.widget.IconLinearLayout;

import java.util.List;

public class LiveAdminAdapter extends CommonListAdapter {
	private AdminHolder holder = null;

	public LiveAdminAdapter(BaseApplication app, Context context,
			List<? extends Entity> items) {
		super(app, context, items);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * The header uses type 0 and every other position uses type 1, matching the two layouts
	 * inflated below.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		}
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		// The type is found before the range check; out-of-range positions return convertView
		// untouched.
		if (position < 0 || position >= items.size()) {
			return convertView;
		}
		if (convertView == null) {
			if (viewType == 0) {
				convertView = inflater.inflate(
						R.layout.adapter_live_admins1, parent, false);
				holder = new AdminHolder();
				holder.titleView = (TextView) convertView
						.findViewById(R.id.tv_text);

				convertView.setTag(holder);
			} else {
				convertView = inflater.inflate(R.layout.adapter_live_admins,
						parent, false);
				holder = new AdminHolder();
				holder.avatarView = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				holder.genderView = (ImageView) convertView
						.findViewById(R.id.iv_gender);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.ageView = (TextView) convertView
						.findViewById(R.id.tv_age);

				holder.gradeView = (IconLinearLayout) convertView
						.findViewById(R.id.ico_layout);

				holder.position = position;
				convertView.setTag(holder);
			}
		} else {
			holder = (AdminHolder) convertView.getTag();
		}
		holder.position = position;
		// Fetched for the header as well, though only user rows read it.
		LiveUserInfo item = (LiveUserInfo) getItem(position);
		if (viewType == 0) {
			// For example, three admins out of five show 管理员（3/5）.
			holder.titleView.setText("管理员（"
					+ ((BaseLiveActivity) context).adminCount + "/" + ((BaseLiveActivity) context).maxAdminCount
					+ ")");
		} else {
			com.bumptech.glide.Glide.with(context).load(item.getUser().getAvatar())
					.bitmapTransform(new com.bumptech.glide.load.Transformation[] { new jp.wasabeef.glide.transformations.CropCircleTransformation(context) })
					.diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.avatarView);
			holder.nameView.setText(item.getUser().getNickname() + "");
			// Gender 1 shows the male icon and 2 the female icon. Any other value clears the image
			// so a recycled row drops the previous user's icon.
			switch (item.getUser().getGender()) {
			case 1:
				holder.genderView.setImageResource(R.drawable.ic_near_male);
				break;
			case 2:
				holder.genderView.setImageResource(R.drawable.ic_near_female);
				break;
			default:
				holder.genderView.setImageDrawable(null);
				break;
			}
			// The grade layout needs the application object as well as the user's grade.
			holder.gradeView.setGrade(app, item.getUser().getGrade());
			holder.position = position;
			holder.ageView.setText(item.getUser().getAge() + "");
		}
		return convertView;
	}

	class AdminHolder {
		TextView titleView;
		ImageView avatarView;
		ImageView genderView;
		TextView nameView;
		TextView ageView;
		IconLinearLayout gradeView;
		int position;// 无意义的
	}
}
