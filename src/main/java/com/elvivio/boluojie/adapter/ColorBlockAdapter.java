/*
 * Gives an AdapterView one solid-colour block for each entry of an int colour array. The count and
 * the items come straight from the array, and a null array counts as empty.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class ColorBlockAdapter extends BaseAdapter {

	private Context context;
	private int[] colors;
	public ColorBlockAdapter(Context context,int[] colors){
		this.context = context;
		this.colors = colors;
	}
	@Override
	public int getCount() {
		return colors == null ? 0 : colors.length;
	}

	@Override
	public Object getItem(int position) {
		return colors == null ? null : colors[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call builds a new 600x600 pixel block and ignores convertView, so no row view is
		// ever recycled.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(600, 600);
		LinearLayout layout = new LinearLayout(context);
		layout.setBackgroundColor(colors[position]);
		layout.setLayoutParams(params);
		return layout;
	}
	
}
