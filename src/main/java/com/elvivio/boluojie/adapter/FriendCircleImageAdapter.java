/*
 * Shows a post's images in a grid and opens a full-screen pager when one is tapped. Each cell
 * loads a local file when its path lies under external storage, otherwise a remote URL, through
 * Glide with center crop; an empty image string clears the cell to the background color. On click,
 * openImagePager joins every item's path into one comma-separated string and passes it, with the
 * tapped index, to ImagePagerActivity. setList swaps the backing list, and the grid shows the new
 * items once it is refreshed.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.CommonListAdapter;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.ImagePagerActivity;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.FriendCircleImageInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FriendCircleImageAdapter extends CommonListAdapter {
	private FrameLayout.LayoutParams layoutParams;
	private int columns;



	public FriendCircleImageAdapter(BaseApplication app, Context context, ArrayList<? extends Entity> valueList) {
		super(app, context, valueList);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ImageHolder holder;
		// There is no range check here, so getItem must accept every position the grid passes in.
		if (convertView == null) {
			holder = new ImageHolder();
			convertView = inflater.inflate(R.layout.adapter_grid_image_quan,
					parent, false);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_image);
			holder.position = pos;
			convertView.setTag(holder);
		} else {
			holder = (ImageHolder) convertView.getTag();
		}
		holder.position = pos;
		FriendCircleImageInfo item = (FriendCircleImageInfo) getItem(pos);
		if (!TextUtils.isEmpty(item.getImage())) {
			if (item.getImage().contains(Environment.getExternalStorageDirectory()+"")) {
				com.bumptech.glide.Glide.with(context).load("file://" + item.getImage())
						.placeholder(R.color.background)
						.diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
						.into(holder.imageView);
			} else {
				com.bumptech.glide.Glide.with(context).load(item.getImage())
						.placeholder(R.color.background)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.centerCrop()
						.into(holder.imageView);
			}
		} else {
			// Clearing cancels any pending load on a recycled cell so an older request cannot fill
			// it later.
			com.bumptech.glide.Glide.clear(holder.imageView);
			holder.imageView.setImageResource(R.color.background);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "friend_circle", "点击图片");
				// The position comes from the tag, which is refreshed on every bind, so it is the
				// cell's current index.
				openImagePager(((ImageHolder) v.getTag()).position);
			}
		});

		return convertView;
	}

	/**
	 * Replaces the list without calling notifyDataSetChanged, so the caller must refresh the grid
	 * itself.
	 */
	public void setList(List<?> list) {
		items = list;
	}

	/**
	 * Example: a local item with path L followed by a remote item whose original-size URL is U
	 * gives "L,U,", with a comma after every entry. An item whose image is null takes the remote
	 * branch.
	 */
	private void openImagePager(int pos) {
		// local files pass their own path, remote images the original-size URL
		String path = "";
        // The unchecked cast requires items to hold only FriendCircleImageInfo.
        for (FriendCircleImageInfo item : (List<FriendCircleImageInfo>)items){
            if (item.getImage() != null && item.getImage().contains(Environment.getExternalStorageDirectory()+ "")){
                path += item.getImage() + ",";
            }
            else{
                path += item.getImage_original() + ",";
            }
        }
		Intent intent = new Intent(context, ImagePagerActivity.class);

		intent.putExtra("path", path);
		intent.putExtra("pos", pos);
		context.startActivity(intent);

	}

	class ImageHolder {
		ImageView imageView;
		int position;
	}
}
