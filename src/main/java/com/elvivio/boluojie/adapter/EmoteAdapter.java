/*
 * Binds ChatEmoji items into a grid of emote images. The delete-button drawable is treated as a
 * special cell, and entries with no character are hidden.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.entity.ChatEmoji;
import com.elvivio.boluojie.entity.Entity;

import java.util.ArrayList;

public class EmoteAdapter extends CommonListAdapter {

	public EmoteAdapter(Context context, ArrayList<? extends Entity> data) {
		super(context, data);
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		EmoteHolder holder;
		if (v == null) {
			holder = new EmoteHolder();
			v = inflater.inflate(R.layout.listitem_emote, null);
			holder.image = (ImageView) v.findViewById(R.id.emote_item_iv_image);
			v.setTag(holder);
		} else {
			holder = (EmoteHolder) v.getTag();
		}
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) holder.image
				.getLayoutParams();
		ChatEmoji emote = (ChatEmoji) getItem(pos);
		// Visibility is reset first because a recycled view may have been hidden by an earlier
		// empty entry.
		v.setVisibility(View.VISIBLE);
		// The delete entry is recognised by its drawable id; it gets no background and no tag.
		if (emote.getId() == R.drawable.del_btn_press) {
			v.setBackgroundDrawable(null);
			holder.image.setImageResource(emote.getId());
		} else if (TextUtils.isEmpty(emote.getCharacter())) {
			v.setVisibility(View.GONE);
		} else {
			// The emoji object is stored on the image so it can be read back from the view.
			holder.image.setTag(emote);
			holder.image.setImageResource(emote.getId());
		}
		return v;
	}

	class EmoteHolder {
		ImageView image;
		int index;
	}
}
