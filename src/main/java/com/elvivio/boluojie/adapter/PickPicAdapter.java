/*
 * Shows picked local images in a grid, where an entry whose source path is "image_add" is drawn as
 * the add button. getView inflates a fresh view on each call rather than reusing convertView.
 * openImagePager joins the source paths of all real images and opens ImagePagerActivity with them
 * and a position.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.ImagePagerActivity;
import com.elvivio.boluojie.common.ImageLoader2;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.MultImageInfo;
import com.elvivio.boluojie.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class PickPicAdapter extends CommonListAdapter {

	public PickPicAdapter(Context context, ArrayList<? extends Entity> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder and view are made on every call, so the tag is set but never read back
		// here.
		ViewHolder holder = new ViewHolder();
		convertView = inflater.inflate(R.layout.adapter_tool_pick_pic_image,
				parent, false);
		holder.image = (ImageView) convertView.findViewById(R.id.iv_image);
		holder.position = position;
		convertView.setTag(holder);

		MultImageInfo image = (MultImageInfo) getItem(position);
		// Comparing from the constant keeps a null source path from throwing.
		if ("image_add".equals(image.getSrcPath())) {
			holder.image.setImageResource(R.drawable.pic_opinion_addimg);
		} else {
			AppLogger.logInfo("image.getComPrePath()--->"
					+ image.getComPrePath());
			// The grid loads the getComPrePath image, while openImagePager passes getSrcPath
			// values.
			ImageLoader2.loadLocalImage(holder.image, image.getComPrePath());
		}

		return convertView;
	}

	class ViewHolder {
		ImageView image;
		int position;
	}

	private void openImagePager(int position) {
		String path = "";
		// Items are viewed through a raw cast as MultImageInfo; each real path is followed by a
		// comma, so paths a and b give "a,b,". The pos extra is passed unchanged, so it matches an
		// index in that list only when no add entry comes before it.
		for (MultImageInfo info : (List<MultImageInfo>) (List) items) {
			if (!("image_add".equals(info.getSrcPath()))) {
				path += info.getSrcPath() + ",";
			}
		}
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("path", path);
		intent.putExtra("pos", position);
		context.startActivity(intent);
	}

}
