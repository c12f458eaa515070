/*
 * Renders official notifications with only a circular avatar, relative time and message body, no
 * name or unread styling. It overrides the inherited getView with its own layout while keeping
 * NotifyListAdapter's sorting.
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

public class NotifyOfficialAdapter extends NotifyListAdapter {

	public NotifyOfficialAdapter(Context context, ArrayList<? extends Entity> items) {
		super(context, items);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// Out-of-range positions return convertView without binding.
		if(pos >= 0 && pos < items.size()){
			OfficialItemHolder holder;
			if(convertView == null){
				holder = new OfficialItemHolder();
				
				// Inflated against the parent without attaching, so the list itself adds the row.
				convertView = inflater.inflate(R.layout.adapter_notify_official_item, parent, false);
				
				holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
				holder.dateView = (TextView) convertView.findViewById(R.id.tv_dateline);
				holder.contentView = (TextView) convertView.findViewById(R.id.tv_text);
				
				convertView.setTag(holder);
			}else {
				holder = (OfficialItemHolder) convertView.getTag();
			}
			NotifyInfo notify = (NotifyInfo) getItem(pos);
			holder.dateView.setText(DateUtils.formatRelativeTime(notify.getDateline()));
			com.bumptech.glide.Glide.with(context).load(notify.getAvatar())
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)})
					.into(holder.avatarView);
			holder.contentView.setText(notify.getMsgBody());
			
		}
		return convertView;
	}

	/**
	 * Only the three views this layout binds are cached.
	 */
	class OfficialItemHolder{
		ImageView avatarView;
		TextView dateView, contentView;
	}

	
}
