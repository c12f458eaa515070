/*
 * Shows each DropTextInfo as a text cell, styled red on a checked background when its select flag
 * is set and grey on a normal background otherwise.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.entity.DropTextInfo;
import com.elvivio.boluojie.entity.Entity;

import java.util.ArrayList;

public class DropTextAdapter extends CommonListAdapter {

	public DropTextAdapter(BaseApplication app, Context context, ArrayList<? extends Entity> data) {
		super(context, data);
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		DropTextHolder holder;
		// Inflated without a parent, so the cell takes its layout params from the grid when it is
		// attached.
		if (v == null) {
			v = LayoutInflater.from(context).inflate(
					R.layout.droptext_grid_item, null);
			holder = new DropTextHolder();
			holder.text = (TextView) v.findViewById(R.id.tv_text);
			v.setTag(holder);
		} else {
			holder = (DropTextHolder) v.getTag();
		}
		DropTextInfo info = (DropTextInfo) getItem(pos);
		holder.text.setText(info.getText());
		// Both branches set the colour and the background, so a recycled cell never keeps the
		// previous item's selected look; a change of select flag appears only after the data is
		// rebound.
		if (info.isSelect()) {
			holder.text.setTextColor(context.getResources().getColor(
					R.color.main_red));
			holder.text
					.setBackgroundResource(R.drawable.shape_rectangle_categoryid_check_bg);
		} else {
			holder.text.setTextColor(context.getResources().getColor(
					R.color.hot_text_color));
			holder.text
					.setBackgroundResource(R.drawable.shape_rectangle_categoryid_normal_bg);
		}
		return v;
	}

	class DropTextHolder {
		TextView text;
	}
}
