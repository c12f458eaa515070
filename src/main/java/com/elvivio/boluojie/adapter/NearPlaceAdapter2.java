/*
 * Builds the list rows for place suggestions, showing each entry's name and address. It inflates
 * the row layout only when the list offers no recycled row, and it keeps the two text views in a
 * holder stored as the row's tag so later binds skip the view lookups.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.PlaceSuggesionInfo;

import java.util.ArrayList;

public class NearPlaceAdapter2 extends CommonListAdapter{

	public NearPlaceAdapter2(Context context, ArrayList<? extends Entity> items) {
		super(context, items);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// Positions outside the item list bind nothing and return the given convertView unchanged,
		// which may be null.
		if(pos >= 0 && pos < items.size()){
			PlaceItemHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.adapter_near_place_item, null);
				holder = new PlaceItemHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.addressView = (TextView) convertView.findViewById(R.id.tv_addr);
				
				convertView.setTag(holder);
			}else {
				holder = (PlaceItemHolder) convertView.getTag();
			}
			// getItem is expected to yield a PlaceSuggesionInfo here; any other Entity subtype in
			// the list fails this cast.
			PlaceSuggesionInfo item = (PlaceSuggesionInfo) getItem(pos);
			holder.nameView.setText(item.getName());
			holder.addressView.setText(item.getAddress());
		}
		return convertView;
	}

	/**
	 * Per-row cache of looked-up views, stored as the row's tag and read back when the row is
	 * recycled.
	 */
	class PlaceItemHolder{
		TextView nameView, addressView;
		int counter;
	}
	
}
