/*
 * Builds each row of an A-Z city list in code as a grey letter header above the city name. The
 * list is used as given and must already be sorted, so that cities of one letter sit together.
 * getView asks getSectionForPosition for a row's letter and getPositionForSection for the first
 * row with that letter, and shows the header only on that first row.
 */
package com.elvivio.boluojie.widget.sortlistview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the A-Z city list (sorted by PinyinComparator). The first city of each letter carries
 * the letter as a section title above it.
 */
public class CityListAdapter extends BaseAdapter implements SectionIndexer {

	private final Context context;
	private final List<CityItem> list;

	public CityListAdapter(Context context, List<CityItem> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are built once and then recycled; the ViewHolder kept in the tag saves finding the
		// two text views again.
		if (convertView == null) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			holder = new ViewHolder();
			holder.letter = new TextView(context);
			holder.letter.setBackgroundColor(Color.parseColor("#EEEEEE"));
			holder.letter.setTextColor(Color.parseColor("#999999"));
			holder.letter.setPadding(dp(15), dp(4), dp(15), dp(4));
			row.addView(holder.letter, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			holder.city = new TextView(context);
			holder.city.setTextColor(Color.parseColor("#333333"));
			holder.city.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			holder.city.setPadding(dp(15), dp(12), dp(15), dp(12));
			row.addView(holder.city, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CityItem item = list.get(position);
		int section = getSectionForPosition(position);
		// Visibility is set in both branches because a recycled row keeps the state of the city it
		// showed before. Example: A Anqing, A Anshan, B Beijing: position 1 has section 'A', whose
		// first position is 0, so its header is hidden; position 2 is the first 'B' row and shows
		// it.
		if (position == getPositionForSection(section)) {
			holder.letter.setVisibility(View.VISIBLE);
			holder.letter.setText(item.getSortLetter());
		} else {
			holder.letter.setVisibility(View.GONE);
		}
		holder.city.setText(item.getCity());
		return convertView;
	}

	/** The letter (as a char code) that the city at position is sorted under. */
	@Override
	public int getSectionForPosition(int position) {
		String letter = list.get(position).getSortLetter();
		// A null or empty letter counts as '#'.
		return letter == null || letter.length() == 0 ? '#' : letter.charAt(0);
	}

	/** The first position whose city is sorted under the letter section, or -1 when none is. */
	@Override
	public int getPositionForSection(int section) {
		// Scans from the top on every call, and getView calls it for every row it binds, so the
		// cost grows with the list length.
		for (int i = 0; i < getCount(); i++) {
			String letter = list.get(i).getSortLetter();
			if (letter != null && letter.length() > 0 && Character.toUpperCase(letter.charAt(0)) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	private int dp(int dp) {
		// Converts dp to pixels, truncated: at a density of 2, dp(15) gives 30.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	private static class ViewHolder {
		TextView letter;
		TextView city;
	}
}
