/*
 * Lists gifts with their name, image, the credits the recipient gets and the gold the sender pays,
 * shown as plain numbers. A gift whose id is 0 keeps its slot but its row is set to GONE.
 * Visibility is set on both branches, so a recycled row hidden this way shows again when it is
 * bound to a real gift.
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
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.GiftInfo;

import java.util.ArrayList;

public class GiftListAdapter extends CommonListAdapter {

	public GiftListAdapter(Context c, ArrayList<? extends Entity> items) {
		super(c, items);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		GiftListHolder holder;
		// An out-of-range position returns convertView without binding it.
		if (pos >= 0 && pos < items.size()) {
			if (convertView == null) {
				holder=new GiftListHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_gift, parent, false);
				holder = new GiftListHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.imageView = (ImageView) convertView.findViewById(R.id.iv_list_item_gift);
				holder.creditsView = (TextView) convertView.findViewById(R.id.tv_credits);
				holder.goldView = (TextView) convertView.findViewById(R.id.tv_gold);
				convertView.setTag(holder);
			} else {
				holder = (GiftListHolder) convertView.getTag();
			}
			GiftInfo gift = (GiftInfo) getItem(pos);
			// Id 0 marks a row to hide; its fields are left as they were, since the row is not
			// shown.
			if(gift.getId()==0){
				convertView.setVisibility(View.GONE);
			}else{
			convertView.setVisibility(View.VISIBLE);
			holder.nameView.setText(gift.getName());
			com.bumptech.glide.Glide.with(context).load(gift.getImage()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);

			// String.valueOf prints the raw numbers, unlike the format resources used by
			// GiftGridAdapter.
			holder.creditsView.setText(String.valueOf(gift.getTo_credits()));
			holder.goldView.setText(String.valueOf(gift.getFrom_gold()));
			}
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class GiftListHolder {
		ImageView imageView;
		TextView nameView;
		TextView creditsView;
		TextView goldView;
	}
}
