/*
 * Shows a fixed list of strings as selectable rows in which at most one position is highlighted,
 * with blue text and a selected icon. setSelected changes that position and redraws the list.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.CommonListAdapter;

import java.util.Arrays;

public class SelectAdapter extends CommonListAdapter {

	/**
	 * -1 matches no position, so nothing is highlighted until setSelected is called.
	 */
	private int selected = -1;
	public SelectAdapter(Context context, String[] values) {
		super(context, Arrays.asList(values));
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		final int position = pos;
		if (position >= 0 && position < items.size()) {
			if (v == null) {
				SelectHolder holder = new SelectHolder();
				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.adapter_select_item, parent, false);
				holder = new SelectHolder();
				holder.text = (TextView) v.findViewById(R.id.tv_content);
				holder.icon = (ImageView) v.findViewById(R.id.iv_select);
				v.setTag(holder);
			}

			// Read from the tag for new and recycled views alike, because the holder created above
			// is only stored there.
			SelectHolder holder = (SelectHolder) v.getTag();
			holder.text.setText((String) items.get(position));
			// Both branches set the colour and the icon, so a recycled row loses any earlier
			// highlight.
			if(position == selected){
				holder.text.setTextColor(context.getResources().getColor(R.color.text_color_blue));
				holder.icon.setImageResource(R.drawable.ic_search_selected);
			}else{
				holder.text.setTextColor(context.getResources().getColor(R.color.text_color_gray76));
				holder.icon.setImageResource(R.drawable.ic_search_unselected);
			}
		}
		return v;
	}
	
	/**
	 * Any int is accepted; a value outside the item range highlights nothing. notifyDataSetChanged
	 * makes the visible rows rebind.
	 */
	public void setSelected(int selected){
		this.selected = selected;
		notifyDataSetChanged();
	}
	
	class SelectHolder {
		TextView text;
		ImageView icon;
	}

}
