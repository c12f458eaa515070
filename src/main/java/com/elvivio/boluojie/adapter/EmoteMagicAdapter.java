/*
 * Shows magic emotes from PNG files already present in a local directory. Each file is loaded
 * through Glide when it exists, and the cell is left empty otherwise.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.entity.ChatEmoteMagic;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.utils.FileUtils2;

import java.io.File;
import java.util.List;

public class EmoteMagicAdapter extends CommonListAdapter {

	/**
	 * Directory that each emote's file name is resolved against; set once at construction.
	 */
	private String dir;
	
	public EmoteMagicAdapter(Context context, List<? extends Entity> data,String dir) {
		super(context, data);
		this.dir = dir;
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		EmoteMagicHolder holder;
		if (v == null) {
			holder = new EmoteMagicHolder();
			v = inflater.inflate(R.layout.listitem_emote_magic, null);
			holder.image = (ImageView) v.findViewById(R.id.emote_item_iv_image);
			v.setTag(holder);
		} else {
			holder = (EmoteMagicHolder) v.getTag();
		}
		ChatEmoteMagic emote = (ChatEmoteMagic) getItem(pos);
		// The path is dir, a slash, and then the file name FileUtils2 derives from the emote's png
		// value.
		String path = dir+"/"+FileUtils2.toFileName(emote.getPng());
		AppLogger.logInfo("EmoteMagicAdapter.path-"+path);
		if(new File(path).exists()){
			com.bumptech.glide.Glide.with(context).load("file://"+path).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);
		} else {
			com.bumptech.glide.Glide.clear(holder.image);
			holder.image.setImageDrawable(null);
		}
		return v;
	}

	class EmoteMagicHolder {
		ImageView image;
		int index;
	}
}
