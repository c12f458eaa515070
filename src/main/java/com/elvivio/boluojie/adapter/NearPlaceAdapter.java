/*
 * Lists nearby places with a name, an address and a check mark for the selected one. getView binds
 * a NearPlacePoiInfo into a recycled or newly inflated row. A place without an address shows a
 * separate no-address view instead of its name and address.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.NearPlacePoiInfo;

import java.util.ArrayList;

public class NearPlaceAdapter  extends CommonListAdapter {
	public NearPlaceAdapter(Context context, ArrayList<? extends Entity> items) {
		super(context, items);
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		
		// An out-of-range position returns the given view unchanged.
		if (pos < 0 || pos >= items.size()) return convertView;
		PlaceHolder holder = null;
		if(convertView == null) {
			// Inflating with no parent means the layout_ attributes on the layout's root element
			// are ignored.
			convertView = inflater.inflate(R.layout.adapter_near_place_item, null);
			holder = new PlaceHolder();
			holder.addrLayout =  convertView.findViewById(R.id.ll_addr);
			holder.nameText = (TextView)convertView.findViewById(R.id.tv_name);
			holder.addrText = (TextView)convertView.findViewById(R.id.tv_addr);
			holder.addrNoText = (TextView)convertView.findViewById(R.id.tv_addr_no);
			holder.checkIcon = (ImageView)convertView.findViewById(R.id.iv_checked);
			convertView.setTag(holder);
		}
		else holder = (PlaceHolder)convertView.getTag();
		
		NearPlacePoiInfo poi = (NearPlacePoiInfo)getItem(pos);
		holder.nameText.setText(poi.getTitle());
		// With no address, the address block is removed, the no-address view is shown, and the
		// name and address are made invisible so they keep their space. Each branch sets all four
		// views because a recycled row keeps the previous item's state.
		if(TextUtils.isEmpty(poi.getAddress())){
			holder.addrLayout.setVisibility(View.GONE);
			holder.addrNoText.setVisibility(View.VISIBLE);
			holder.addrText.setVisibility(View.INVISIBLE);
			holder.nameText.setVisibility(View.INVISIBLE);
		}else{
			holder.addrLayout.setVisibility(View.VISIBLE);
			holder.addrNoText.setVisibility(View.GONE);
			holder.nameText.setVisibility(View.VISIBLE);
			holder.addrText.setVisibility(View.VISIBLE);
			holder.addrText.setText(poi.getAddress());
		}

		// The check icon follows isCheck on every bind, so a reused row never keeps an old check
		// mark.
		if(poi.isCheck()){
			holder.checkIcon.setVisibility(View.VISIBLE);
		}else {
			holder.checkIcon.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	class PlaceHolder {
		int index;
		View addrLayout;
		TextView nameText;
		TextView addrText;
		TextView addrNoText;
		ImageView checkIcon;
	}
}
