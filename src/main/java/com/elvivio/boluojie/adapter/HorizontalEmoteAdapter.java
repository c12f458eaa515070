/*
 * Shows a horizontal strip of emote images from HorizontalEmote items. Type 0 names a drawable by
 * number, and any other type carries a URI that is loaded directly.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.entity.HorizontalEmote;
import com.elvivio.boluojie.utils.StringUtils;

import java.util.List;

public class HorizontalEmoteAdapter extends CommonListAdapter {

	/**
	 * Shared by the adapter and reassigned on each bind from a new holder or the recycled view's
	 * tag.
	 */
	private HorizontalEmoteHolder holder;
	
	public HorizontalEmoteAdapter(Context context, List<?> data) {
		super(context, data);
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		if (v == null) {
			holder = new HorizontalEmoteHolder();
			v = inflater.inflate(R.layout.item_horizontal_emote, null);
			holder.layout = (LinearLayout) v.findViewById(R.id.ll_emote);
			holder.image = (ImageView) v.findViewById(R.id.iv_emote);
			v.setTag(holder);
		}else{
			holder = (HorizontalEmoteHolder) v.getTag();
		}
		
		HorizontalEmote emote = (HorizontalEmote) getItem(pos);
		if(emote.getType()==0){
			holder.image.setImageURI(Uri.parse("res://app.example/"+StringUtils.toInt(emote.getPng())));
		}else{
			holder.image.setImageURI(Uri.parse(emote.getPng()));
		}
		
		return v;
	}
	
	class HorizontalEmoteHolder {
		LinearLayout layout;
		ImageView image;
	}

}
