/*
 * Renders gifts as grid cells showing image, name, gold cost and charm value, with the two numbers
 * formatted through string resources. Cells reuse a GiftGridHolder from the view tag. A null item
 * leaves the recycled cell showing whatever it held before.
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

public class GiftGridAdapter extends CommonListAdapter {

	/**
	 * Shared across calls and reassigned on every getView, so it only means the cell being bound
	 * now.
	 */
	GiftGridHolder holder = null;

	public GiftGridAdapter(Context context, ArrayList<? extends Entity> items) {
		super(context, items);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new GiftGridHolder();
			// Inflates through the parent's context instead of the adapter's inflater.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_gift_item, parent, false);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.goldView = (TextView) convertView.findViewById(R.id.tv_gold);
			holder.creditsView = (TextView) convertView.findViewById(R.id.tv_credits);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (GiftGridHolder) convertView.getTag();
		}
		GiftInfo gift = (GiftInfo) getItem(pos);
		// For a null gift nothing is rebound, so a reused cell keeps its previous gift's content.
		if(gift!=null){
			com.bumptech.glide.Glide.with(context).load(gift.getImage()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);
			// tool_item_gold is formatted with from_gold and tool_item_charm with to_credits.
			holder.goldView.setText(String.format(context.getResources().getString(R.string.tool_item_gold), gift
					.getFrom_gold()));
			holder.creditsView.setText(String.format(context.getResources().getString(R.string.tool_item_charm), gift
					.getTo_credits()));
			holder.nameView.setText(gift.getName());
		}
		return convertView;
	}

	/**
	 * Caches the cell's child views so findViewById runs only when a cell is first inflated.
	 */
	class GiftGridHolder {
		ImageView imageView;
		TextView goldView;
		TextView creditsView;
		TextView nameView;
		int position;
	}
}
