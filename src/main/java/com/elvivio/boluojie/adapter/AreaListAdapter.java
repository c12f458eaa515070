/*
 * Binds a list of AreaInfo rows, each showing a letter string from a separate list and the area
 * name, and turns a tap on a row into the hosting screen's result. Rows are recycled through a
 * view holder kept in the view tag. setLetters supplies the letter list, which getView indexes
 * with the same position as the items. The click handler sets the result on the Activity passed as
 * context and then finishes it.
 */
package com.elvivio.boluojie.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.AreaInfo;
import com.elvivio.boluojie.entity.Entity;

import java.util.ArrayList;

public class AreaListAdapter extends CommonListAdapter {
	/**
	 * Parallel to the items: entry i is the letter shown for item i, so it needs at least as many
	 * entries as there are items or getView throws for the missing positions.
	 */
	private ArrayList<String> letters = new ArrayList<String>();
	
	public AreaListAdapter(Context context, ArrayList<? extends Entity> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AreaViewHolder holder = null;

		// Out-of-range positions hand back the view as given, without binding it.
		if (position < 0 || position >= items.size())
			return convertView;

		if (null == convertView) {
			holder = new AreaViewHolder();
			convertView = (LinearLayout) LayoutInflater.from(parent.getContext())
					.inflate(R.layout.adapter_area_item, parent, false);
			holder.letterView = (TextView) convertView.findViewById(R.id.tv_letter);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_text);
			convertView.setTag(holder);
		} else {
			holder = (AreaViewHolder) convertView.getTag();
		}
		AreaInfo areaInfo = (AreaInfo) getItem(position);
		holder.nameView.setTextColor(parent.getContext().getResources()
				.getColor(R.color.main_font_color));

		holder.nameView.setText(areaInfo.getName());
		holder.nameView.setTextColor(Color.BLACK);
		holder.letterView.setVisibility(View.VISIBLE);
		holder.letterView.setText(letters.get(position));

		// the tag keeps the holder for reuse, so the position lives in the holder
		holder.index = position;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reading the index from the tag at click time, rather than capturing position,
				// gives the row's current item after the view has been recycled.
				int index = ((AreaViewHolder) v.getTag()).index;
				AreaInfo info =  (AreaInfo) getItem(index ); 
				Intent intent = new Intent();
				intent.putExtra("area_id", info.getId());
				// The caller receives result code 1 with these two extras and the screen closes;
				// context must be an Activity or the casts fail.
				intent.putExtra("area_name", info.getName());
				((Activity)context).setResult(1, intent);
				((Activity)context).finish();
			}
		});

		return convertView;
	}

	class AreaViewHolder {
		TextView letterView;
		TextView nameView;
		int index;
	}

	public void setLetters(ArrayList<String> letters) {
		this.letters = letters;
	}

}
