/*
 * Shows each TagInfo's tag text in its own row.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.TagInfo;

import java.util.ArrayList;

public class TagAdapter  extends CommonListAdapter {
	
	public TagAdapter(Context context, ArrayList<? extends Entity> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call with no parent, and any recycled convertView is
		// ignored, so no holder is needed.
		convertView = LayoutInflater.from(context).inflate(R.layout.adapter_mult_tag_list_item, null);
		TextView text = (TextView)convertView.findViewById(R.id.tv_text);
		text.setText(((TagInfo)getItem(position)).getTag());
		return convertView;
	}

}
