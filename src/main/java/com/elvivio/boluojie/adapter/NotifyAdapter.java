/*
 * Binds notification rows showing the sender's avatar, name, relative time, message text and an
 * optional image, and can reorder its items newest first. The name is drawn black when
 * AppSqlite.hasUnreadNotify returns true for that sender and notification id, and in the body
 * color otherwise. sort reorders the item list in place without notifying, so the caller refreshes
 * the view afterwards.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.common.DateUtils;
import com.elvivio.boluojie.common.ImageLoader2;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.NotifyInfo;
import com.elvivio.boluojie.util.AppSqlite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NotifyAdapter extends CommonListAdapter {

	public NotifyAdapter(Context context, ArrayList<? extends Entity> list) {
		super(context, list);
	}

	@Override
	public View getView(int pos, View view, ViewGroup parentView) {
		// Out-of-range positions return the passed-in view unbound.
		if (pos < 0 || pos >= items.size()) {
			return view;
		}

		NotifyViewHolder holder = null;
		if (view == null) {
			holder = new NotifyViewHolder();
			view = inflater.inflate(R.layout.adapter_notify_quan_item,
					parentView, false);
			holder.avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
			holder.nameView = (TextView) view.findViewById(R.id.tv_name);
			holder.datelineView = (TextView) view.findViewById(R.id.tv_dateline);
			holder.textView = (TextView) view.findViewById(R.id.tv_text);
			holder.quanImageView = (ImageView) view.findViewById(R.id.iv_quan);
			view.setTag(holder);
		}else{
			holder = (NotifyViewHolder) view.getTag();
		}
		NotifyInfo info = (NotifyInfo) getItem(pos);
		holder.datelineView.setText(DateUtils.formatRelativeTime(info.getDateline()));
		if(AppSqlite.hasUnreadNotify(info.getFromJid(),String.valueOf(info.getId()))){
			holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
		}else{
			holder.nameView.setTextColor(context.getResources().getColor(R.color.font_chat_body));
		}
		ImageLoader2.loadImageWithTransform(holder.avatarView,
				info.getAvatar(), true);
		// An empty message image hides the thumbnail; otherwise it is shown and loaded.
		if(TextUtils.isEmpty(info.getMsgImage())){
			holder.quanImageView.setVisibility(View.GONE);
		}else{
			holder.quanImageView.setVisibility(View.VISIBLE);
			ImageLoader2.loadImage(holder.quanImageView, info.getMsgImage());
		}
		holder.textView.setText(info.getMsgBody());
		holder.nameView.setText(info.getName());
		return view;
	}

	public void sort() {
		Collections.sort(items, new DateComparator());
	}

	class DateComparator implements Comparator<Object> {
		public int compare(Object object1, Object object2) {// 实现接口中的方法
			NotifyInfo p1 = (NotifyInfo) object1; // 强制转换
			NotifyInfo p2 = (NotifyInfo) object2;
			// The arguments are swapped, so larger dateline strings come first by plain string
			// order, and a null dateline sorts last.
			return compareDateStrings(p2.getDateline(), p1.getDateline());
		}
	}

	/**
	 * Identical references, including two nulls, are equal. A null before sorts ahead of any
	 * string, and a null after sorts behind it.
	 */
	private int compareDateStrings(final String before, final String after) {
		if (before == after)
			return 0;
		if (before == null)
			return -1;
		if (after == null)
			return 1;
		return before.compareTo(after);
	}
	
	class NotifyViewHolder {
		ImageView avatarView;
		TextView nameView;
		TextView datelineView;
		TextView textView;
		ImageView quanImageView;
		int position;
	}

}
