/*
 * Shows a grid of local images that the user can tap to select up to a cap, or tap to preview full
 * size. In MODE_MULTI each item is a file name inside folderPath; in MODE_SINGLE each item is
 * already a full path. Selections live in the static selectedPaths as full paths, so they are
 * shared across every adapter instance and folder. Each toggle rewrites the host screen's title
 * with the running total. The context must be an ImageSelectActivity that is also a BaseActivity,
 * or the casts throw.
 */
package com.elvivio.boluojie.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.ImagePagerActivity;
import com.elvivio.boluojie.activity.ImageSelectActivity;
import com.elvivio.boluojie.utils.MessageUtils;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.widget.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter2 extends CommonListAdapter<String> {

	public static final int MODE_SINGLE = 1001;
	public static final int MODE_MULTI = 1002;
	/**
	 * Both constructors overwrite this, so the field default never takes effect.
	 */
	private int mode = MODE_MULTI;

	private int itemWidth;
	private int itemHeight;

	private String folderPath;
	/**
	 * Static, so it keeps selections across instances and screens until something clears it.
	 */
	public static ArrayList<String> selectedPaths = new ArrayList<String>();

	public ImageGridAdapter2(Context context, List<String> items) {
		super(context, items, R.layout.grid_item);
		this.mode = MODE_SINGLE;
		// A third of the saved display width; for example, 1080 becomes 360, and 0 if nothing is
		// saved.
		itemWidth = (int) (Prefs.getInt("display_width", 0) / 3f);
		itemHeight = itemWidth;
	}

	/**
	 * Giving a folder path selects MODE_MULTI, in which items are names joined to that folder.
	 */
	public ImageGridAdapter2(Context context, List<String> items,
			String folderPath) {
		super(context, items, R.layout.grid_item);
		this.folderPath = folderPath;
		this.mode = MODE_MULTI;
		itemWidth = (int) (Prefs.getInt("display_width", 0) / 3f);
		itemHeight = itemWidth;
	}

	private void updateTitle() {
		int selectedSize = selectedPaths.size();
		TextView mTvTitleCenter = ((BaseActivity) context).mTvTitleCenter;
		// Counts images already chosen on the screen plus those selected here. For example, count
		// 2, three selected and maxCount 9 show 图片(5/9).
		mTvTitleCenter.setText("图片("
				+ (((ImageSelectActivity) context).count + selectedSize) + "/"
				+ ((ImageSelectActivity) context).maxCount + ")");
	}

	@Override
	public void bindItemView(CommonViewHolder holder, final String path) {
		// The row starts out unselected and undimmed, because recycled views keep the last item's
		// state. The check at the end reapplies the selected look.
		holder.setImageResource(R.id.id_item_select,
				R.drawable.picture_unselected);
		final ImageView imageView = (ImageView) holder
				.getView(R.id.id_item_image);
		final ImageView selectView = (ImageView) holder
				.getView(R.id.id_item_select);
		if(mode == MODE_MULTI){
			com.bumptech.glide.Glide.with(this.context).load("file://"+folderPath + "/" + path)
			.diskCacheStrategy(DiskCacheStrategy.ALL).override(100,100).into(imageView);
		}else{
			com.bumptech.glide.Glide.with(this.context).load("file://"+path)
			.diskCacheStrategy(DiskCacheStrategy.ALL).override(100,100).into(imageView);
		}
		imageView.setColorFilter(null);

		selectView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selection key is always the full path: folderPath/name in MODE_MULTI, and
				// the item itself otherwise.
				if (mode == MODE_MULTI) {
					if (selectedPaths.contains(folderPath + "/" + path)) {
						selectedPaths.remove(folderPath + "/" + path);
						selectView.setImageResource(R.drawable.picture_unselected);
						imageView.setColorFilter(null);
					} else if (selectedPaths.size()
							+ ((ImageSelectActivity) context).count >= ((ImageSelectActivity) context).maxCount) {// 未选择该图片
						MessageUtils.showSnackbarWithFallback(
								(ImageSelectActivity) context, "你最多只能选择"
										+ ((ImageSelectActivity) context).maxCount
										+ "张图片", true);
						return;
					} else {
						selectedPaths.add(folderPath + "/" + path);
						selectView.setImageResource(R.drawable.pictures_selected);
						// A translucent black filter dims selected images.
						imageView.setColorFilter(Color.parseColor("#77000000"));
					}
					updateTitle();
				} else {
					if (selectedPaths.contains(path)) {
						selectedPaths.remove(path);
						selectView.setImageResource(R.drawable.picture_unselected);
						imageView.setColorFilter(null);
					} else if (selectedPaths.size()
							+ ((ImageSelectActivity) context).count >= ((ImageSelectActivity) context).maxCount) {// 未选择该图片
						MessageUtils.showSnackbarWithFallback(
								(ImageSelectActivity) context, "你最多只能选择"
										+ ((ImageSelectActivity) context).maxCount
										+ "张图片", true);
						return;
					} else {
						selectedPaths.add(path);
						selectView.setImageResource(R.drawable.pictures_selected);
						imageView.setColorFilter(Color.parseColor("#77000000"));
					}
					updateTitle();
				}
			}
		});

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mode == MODE_MULTI) {
					Intent intent = new Intent(context,
							ImagePagerActivity.class);
					intent.putExtra("path", "file://" + folderPath + "/" + path);
					intent.putExtra("pos", 1);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context,
							ImagePagerActivity.class);
					intent.putExtra("path", "file://" + path);
					intent.putExtra("pos", 1);
					context.startActivity(intent);
				}

			}
		});

		// Reapplies the selected look for paths chosen earlier, including ones chosen while
		// another folder was shown.
		if (mode == MODE_MULTI) {
			if (selectedPaths.contains(folderPath + "/" + path)) {
				selectView.setImageResource(R.drawable.pictures_selected);
				imageView.setColorFilter(Color.parseColor("#77000000"));
			}
		} else {
			if (selectedPaths.contains(path)) {
				selectView.setImageResource(R.drawable.pictures_selected);
				imageView.setColorFilter(Color.parseColor("#77000000"));
			}
		}
	}

}
