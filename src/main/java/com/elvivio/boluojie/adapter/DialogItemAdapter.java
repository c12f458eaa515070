/*
 * Shows a plain list of strings, as given to either constructor, one per row of a dialog list.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elvivio.boluojie.BaseStringAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.widget.HandyTextView;

import java.util.List;

public class DialogItemAdapter extends BaseStringAdapter {

	public DialogItemAdapter(Context context, String... items) {
		super(context, items);
	}

	public DialogItemAdapter(Context context, List<String> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered. Its text view is then looked up
		// on every bind and filled with the string at that position.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_dialog, parent,
					false);
		}
		HandyTextView handyView = (HandyTextView) convertView
				.findViewById(R.id.listitem_dialog_text);
		handyView.setText((CharSequence) getItem(position));
		return convertView;
	}
}
