/*
 * Lists live entries as rows with a circular avatar, a nickname and a check mark, and lets a tap
 * on the mark flip the entry's check flag. Rows are recycled through a FollowHolder kept in the
 * view's tag. Each click writes the flag back into items and calls notifyDataSetChanged, so
 * visibility is always redrawn from the entity.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.LiveInfo;

import java.util.List;

public class FollowLiveAdapter extends CommonListAdapter {
	/**
	 * Shared by all calls; each getView reassigns it before use.
	 */
	FollowHolder holder = null;

	public FollowLiveAdapter(Context context, List<?> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Only a fresh row looks up its child views; a recycled row reuses those saved in its tag.
		if (convertView == null) {
			holder = new FollowHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.adapter_key_follow_live_list_item, parent, false);
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.checkView = (ImageView) convertView
					.findViewById(R.id.iv_check);
			holder.nicknameView = (TextView) convertView
					.findViewById(R.id.tv_nickname);
			convertView.setTag(holder);
		} else {
			holder = (FollowHolder) convertView.getTag();
		}
		LiveInfo item = (LiveInfo) getItem(position);
		// For a null item the row is returned with whatever a recycled view last showed.
		if (item != null) {
			// CropCircleTransformation cuts the avatar into a circle, and DiskCacheStrategy.ALL
			// caches both the source and the transformed image.
			com.bumptech.glide.Glide.with(context).load(item.getUser().getAvatar())
					.bitmapTransform(new com.bumptech.glide.load.Transformation[] { new jp.wasabeef.glide.transformations.CropCircleTransformation(context) })
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(holder.avatarView);
			if (item.isCheck()) {
				holder.checkView.setVisibility(View.VISIBLE);
			} else {
				holder.checkView.setVisibility(View.GONE);
			}
			holder.nicknameView.setText(item.getUser().getNickname());
			// The tag carries the row's current position, so a recycled row's listener reads the
			// right index rather than one captured earlier.
			holder.checkView.setTag(position);
			holder.checkView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					((LiveInfo) items.get(position)).setCheck(
							!((LiveInfo) items.get(position)).isCheck());
					FollowLiveAdapter.this.notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}

	class FollowHolder {
		int position;// 无意义的
		ImageView avatarView;
		TextView nicknameView;
		ImageView checkView;
	}

}
