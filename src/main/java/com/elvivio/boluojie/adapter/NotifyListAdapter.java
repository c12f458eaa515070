/*
 * Base list adapter for notifications, showing avatar, name, relative time and message body per
 * row. Subclasses override getView with their own layouts but inherit sortByDateline, which
 * reorders the shared item list newest-first through DatelineComparator and compareStrings. Unread
 * items are shown by changing the name's text color.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.common.DateUtils;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.NotifyInfo;
import com.elvivio.boluojie.util.AppLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NotifyListAdapter extends CommonListAdapter{
	
	public NotifyListAdapter(Context context, ArrayList<? extends Entity> items) {
		super(context, items);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// Positions outside the list bind nothing and return convertView as given.
		if(pos >= 0 && pos < items.size()){
			NotifyItemHolder holder;
			if(convertView == null){
				holder = new NotifyItemHolder();
				convertView = inflater.inflate(R.layout.adapter_notify_list_item, parent, false);
				
				holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.dateView = (TextView) convertView.findViewById(R.id.tv_dateline);
				holder.contentView = (TextView) convertView.findViewById(R.id.tv_text);
				
				convertView.setTag(holder);
			}else {
				holder = (NotifyItemHolder) convertView.getTag();
			}
			
			NotifyInfo notify = (NotifyInfo) getItem(pos);
			holder.dateView.setText(DateUtils.formatRelativeTime(notify.getDateline()));
			AppLogger.logInfo("notify.getUnread()="+notify.getUnread());
			// Unread count above zero uses the chat-body color, otherwise black; setting both
			// cases keeps recycled rows consistent.
			if(notify.getUnread()>0){
				holder.nameView.setTextColor(context.getResources().getColor(R.color.font_chat_body));
			}else {
				holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
			}
			
			com.bumptech.glide.Glide.with(context).load(notify.getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL)
					.bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)}).into(holder.avatarView);
			holder.contentView.setText(notify.getMsgBody());
			holder.nameView.setText(notify.getName());
		}
		return convertView;
	}

	class NotifyItemHolder{
		ImageView avatarView;
		TextView nameView, dateView, contentView;
		int counter;
	}
	
	/**
	 * Sorts items in place and does not call notifyDataSetChanged, so the visible list only
	 * changes after the adapter is refreshed.
	 */
	public void sortByDateline(){
		Collections.sort(items, new DatelineComparator());
	}
	
	/**
	 * Null-safe string order: identical references (including both null) are 0, null sorts before
	 * any string, otherwise String.compareTo decides.
	 */
	private int compareStrings(String left, String right){
		if(left == right)
			return 0;
		if(left == null)
			return -1;
		else if(right == null)
			return 1;
		else 
			return left.compareTo(right);
	}
	
	// newest dateline first
	class DatelineComparator implements Comparator<Object> {
		@Override  
	    public int compare(Object left, Object right) {
			NotifyInfo leftCI = (NotifyInfo)left;
			NotifyInfo rightCI = (NotifyInfo)right;
			// Arguments are swapped to get descending order: left "2", right "1" gives
			// compareStrings("1","2") < 0, so "2" comes first; a null dateline on right gives -1,
			// so null datelines end up last. Order is by text, so it tracks time only when
			// datelines share one format and length.
			return compareStrings(rightCI.getDateline(), leftCI.getDateline());
		}
	}
	
}
