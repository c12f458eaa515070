/*
 * Lists tools with an icon, a gold cost and a charm value, formatting each number into a string
 * resource template; rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.common.ImageLoader2;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.ToolInfo;

import java.util.ArrayList;

public class ToolAdapter extends CommonListAdapter {

	public ToolAdapter(Context context, ArrayList<? extends Entity> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			// Inflates with the parent's context rather than the inherited inflater.
			convertView = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.adapter_tool_item, parent,
							false);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.iv_image);
			holder.goldText = (TextView) convertView
					.findViewById(R.id.tv_gold);
			holder.creditsText = (TextView) convertView
					.findViewById(R.id.tv_credits);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ToolInfo info = (ToolInfo) getItem(position);
		// A null item leaves a recycled row showing whatever it displayed before.
		if (info != null) {
			ImageLoader2.loadImage(holder.icon, info.getImage());
			// The tool_item_gold template is filled by String.format with getFrom_gold; the charm
			// line works the same way with getTo_credits.
			holder.goldText
					.setText(String.format(
							context.getResources().getString(
									R.string.tool_item_gold), info.getFrom_gold()));
			holder.creditsText
					.setText(String.format(
							context.getResources().getString(
									R.string.tool_item_charm), info.getTo_credits()));
		}

		return convertView;
	}

	/**
	 * Shared by every getView call, it only holds the holder of the row currently being bound and
	 * is overwritten at the start of each call.
	 */
	ViewHolder holder = null;

	class ViewHolder {
		ImageView icon;
		TextView goldText;
		TextView creditsText;
		int position;
	}

}
