/*
 * Fills a grid of visitor avatars, loading each through ImageLoader2. Cells are recycled through a
 * UserVisitViewHolder kept in the view's tag. Tapping a cell resolves the visitor from the
 * position stored in the holder and, if the hosting BaseActivity's checkInfo() passes, records an
 * analytics event and opens that user's profile.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.BaseListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.UserInfoActivity;
import com.elvivio.boluojie.common.ImageLoader2;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.UserVisitInfo;
import com.elvivio.boluojie.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class UserVisitAdapter extends BaseListAdapter {

	public UserVisitAdapter(Context context, ArrayList<? extends Entity> list) {
		super(context, list);
	}


	class UserVisitViewHolder {
		CircleImageView avatarImage;
		int position;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parentView) {
		// An out-of-range position returns the given view unchanged, which may be null.
		if (pos < 0 || pos >= items.size()) {
			return view;
		}
		if (view == null) {
			UserVisitViewHolder holder = new UserVisitViewHolder();
			view = inflater.inflate(R.layout.adapter_grid_visite_image, parentView, false);
			holder.avatarImage = (CircleImageView) view.findViewById(R.id.iv_image);
			view.setTag(holder);
		}
		final UserVisitViewHolder holder = (UserVisitViewHolder) view.getTag();
		// The position is stored so the click listener finds the visitor this cell is currently
		// bound to.
		holder.position = pos;
		UserVisitInfo item = (UserVisitInfo) getItem(pos);
		ImageLoader2.loadImage(holder.avatarImage, item.getAvatar());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserVisitViewHolder holder = (UserVisitViewHolder) v.getTag();
				int position = holder.position;
				UserVisitInfo visit = (UserVisitInfo) getItem(position);
				// A null visit, or checkInfo() returning false, does nothing. The screen is opened
				// without a result, and context must be a BaseActivity.
				if (visit != null && ((BaseActivity) context).checkInfo()) {
					MobclickAgent.onEvent(context, "user_visit", "点击用户头像");
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("uid", visit.getUid());
					context.startActivity(intent);
				}
			}
		});
		return view;
	}
}
