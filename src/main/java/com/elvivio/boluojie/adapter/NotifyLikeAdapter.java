/*
 * Renders "like" notifications as rows with a circular avatar, name, relative time and message
 * body. It reuses NotifyListAdapter's data handling but overrides getView with its own layout and
 * a holder kept as the row tag, and it marks unread items with a bar and a distinct background.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.common.DateUtils;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.NotifyInfo;

import java.util.ArrayList;

public class NotifyLikeAdapter extends NotifyListAdapter {

	public NotifyLikeAdapter(Context context, ArrayList<? extends Entity> items) {
		super(context, items);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// Out-of-range positions return convertView untouched.
		if(pos >= 0 && pos < items.size()){
			LikeItemHolder holder;
			if(convertView == null){
				holder = new LikeItemHolder();
				
				convertView = inflater.inflate(R.layout.adapter_notify_like_item, parent, false);
				holder.rootView = convertView.findViewById(R.id.ll_root);
				holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.dateView = (TextView) convertView.findViewById(R.id.tv_dateline);
				holder.contentView = (TextView) convertView.findViewById(R.id.tv_text);
				holder.unreadBar = convertView.findViewById(R.id.view_unread_bar);
				
				convertView.setTag(holder);
			}else {
				holder = (LikeItemHolder) convertView.getTag();
			}
			final NotifyInfo notify = (NotifyInfo) getItem(pos);

			// Both branches set the bar and background so recycled rows drop the previous item's
			// unread look.
			if(notify.getUnread()>0){
				holder.unreadBar.setVisibility(View.VISIBLE);
				holder.rootView.setBackgroundResource(R.drawable.shape_rectangle_notify_live_unread);
			}else {
				holder.unreadBar.setVisibility(View.GONE);
				holder.rootView.setBackgroundResource(R.drawable.shape_rectangle_notify_live_read);
			}

			holder.nameView.setText(notify.getName());
			holder.dateView.setText(DateUtils.formatRelativeTime(notify.getDateline()));
			// Glide caches the image on disk and crops it to a circle before putting it into the
			// avatar view.
			com.bumptech.glide.Glide.with(context).load(notify.getAvatar())
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)})
				.into(holder.avatarView);
			holder.contentView.setText(notify.getMsgBody());
		}
		return convertView;
	}

	/**
	 * Views cached on the row so rebinding skips findViewById.
	 */
	class LikeItemHolder{
		View rootView;
		ImageView avatarView;
		TextView nameView, dateView, contentView;
		View unreadBar;
	}

	
}
