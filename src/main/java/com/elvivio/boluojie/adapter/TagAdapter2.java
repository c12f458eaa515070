/*
 * Shows a list of strings as tags, each row a recycled adapter_tag_item view whose TextView is
 * found once and kept in the view's tag.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvivio.boluojie.BaseStringAdapter;
import com.elvivio.boluojie.R;

import java.util.List;

public class TagAdapter2 extends BaseStringAdapter {

	public TagAdapter2(Context context, List<String> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_tag_item, parent,
					false);
			holder.text = (TextView) convertView.findViewById(R.id.tv_tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The item is cast to String, matching the List<String> handed to the constructor.
		holder.text.setText((String) getItem(position));
		return convertView;
	}

	class ViewHolder {
		TextView text;
	}

}
