/*
 * Lists image folders for a picker, with a cover thumbnail, a name, an image count and a selected
 * mark. Position 0 can be a special "add" entry, marked by the path string image_add, which shows
 * a fixed icon and no count. Rows are recycled through a FolderHolder kept in the view's tag.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.ImageFloder;

import java.util.List;

public class ImageFolderAdapter extends CommonListAdapter {
	private FolderHolder holder;

	public ImageFolderAdapter(Context context, List<? extends Entity> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// With a null root, any layout parameters set on the row's root element are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_dir_item, null);
			holder = new FolderHolder();

			holder.imageView = (ImageView) convertView
					.findViewById(R.id.id_dir_item_image);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.id_dir_item_name);
			holder.countView = (TextView) convertView
					.findViewById(R.id.id_dir_item_count);
			holder.selectView = (ImageView) convertView
					.findViewById(R.id.iv_select);
			convertView.setTag(holder);
		} else {
			holder = (FolderHolder) convertView.getTag();
		}

		ImageFloder item = (ImageFloder) getItem(position);

		holder.nameView.setText(item.getName());
		// Both conditions must hold: an entry whose path is image_add at any other position is
		// loaded as a file.
		if ("image_add".equals(item.getFirstImagePath()) && position == 0) {
			holder.countView.setVisibility(View.GONE);
			// Clears any Glide load still pending on this recycled ImageView, so it cannot replace
			// the add icon when it finishes.
			com.bumptech.glide.Glide.clear(holder.imageView);
			holder.imageView.setImageResource(R.drawable.ic_photo_add);
		} else {
			// Loads from the local file, scaled to 200x200 pixels, with source and result both
			// disk-cached.
			com.bumptech.glide.Glide.with(context).load("file://" + item.getFirstImagePath())
					.override(200,200).diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(holder.imageView);
			holder.countView.setText(item.getCount() + "张");
			holder.countView.setVisibility(View.VISIBLE);
		}
		// Set on every bind so a recycled row does not keep the previous folder's mark.
		if (item.isSelect()) {
			holder.selectView.setVisibility(View.VISIBLE);
		} else {
			holder.selectView.setVisibility(View.GONE);
		}
		return convertView;
	}

	class FolderHolder {
		ImageView imageView;
		TextView nameView;
		TextView countView;
		ImageView selectView;
	}
}
