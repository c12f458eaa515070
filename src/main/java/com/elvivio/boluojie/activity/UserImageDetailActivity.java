/*
 * Shows a user's photos as a grid of thumbnails and hands a tapped position to ImagePagerActivity.
 * Three lists read from the intent (thumbnails, full images, ids) are kept aligned by index. The
 * grid draws the thumbnails, while the pager gets the full images and the ids. The activity is
 * registered on the DefaultStatusHolder bus between onCreate and onDestroy, so an IdHolder event
 * can remove the matching entry from all three lists and redraw the grid.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.common.ImageLoader2;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.IdHolder;
import com.elvivio.boluojie.utils.DensityUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * All photos of a user (UserInfoActivity's album): thumbnails ("image_path_list") in a grid; a tap
 * opens the full images ("origin_image_list") in ImagePagerActivity, which lets the owner ("self")
 * delete them by id ("image_id_list"). A deletion (IdHolder) drops the photo here too.
 */
public class UserImageDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private GridView gridView;
	private ImageGridAdapter adapter;
	private boolean isSelf;
	private ArrayList<String> thumbList;
	private ArrayList<Integer> idList;
	private ArrayList<String> originList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_image_detail);
		initTitle("相册");
		initViews();
		initEvents();
		init();
		// Registered only after init, so the lists and the adapter already exist when the first
		// IdHolder event can arrive.
		DefaultStatusHolder.getDefaultStatus().register(this);
	}

	@Override
	protected void onDestroy() {
		DefaultStatusHolder.getDefaultStatus().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		gridView = (GridView) findViewById(R.id.gv_image);
	}

	@Override
	protected void initEvents() {
		gridView.setOnItemClickListener(this);
	}

	@Override
	protected void init() {
		// Any missing extra becomes an empty list, so the adapter and onImageDeleted never meet
		// null.
		isSelf = getIntent().getBooleanExtra("self", false);
		thumbList = getIntent().getStringArrayListExtra("image_path_list");
		idList = getIntent().getIntegerArrayListExtra("image_id_list");
		originList = getIntent().getStringArrayListExtra("origin_image_list");
		if (thumbList == null) {
			thumbList = new ArrayList<String>();
		}
		if (idList == null) {
			idList = new ArrayList<Integer>();
		}
		// If full images are missing or their count differs, the pager gets the thumbnail paths so
		// its positions still match the grid. For example, 5 thumbnails and 4 full images means
		// the 5 thumbnails are sent.
		if (originList == null || originList.size() != thumbList.size()) {
			originList = new ArrayList<String>(thumbList);
		}
		adapter = new ImageGridAdapter();
		gridView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		// The grid position is also the pager's start index, which holds because all three lists
		// share their indexes.
		intent.putStringArrayListExtra("pathlist", originList);
		intent.putIntegerArrayListExtra("id", idList);
		intent.putExtra("self", isSelf);
		intent.putExtra("pos", position);
		startActivity(intent);
	}

	@Subscribe
	public void onImageDeleted(IdHolder holder) {
		// An id not in the list changes nothing; the size checks keep a shorter thumbnail or
		// full-image list from throwing when the id list is longer.
		int index = idList.indexOf(holder.getId());
		if (index >= 0) {
			idList.remove(index);
			if (index < thumbList.size()) {
				thumbList.remove(index);
			}
			if (index < originList.size()) {
				originList.remove(index);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
	}

	private class ImageGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return thumbList.size();
		}

		@Override
		public Object getItem(int position) {
			return thumbList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Items are identified by their position only.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused as it is; a new cell fills the column width, is 110 dp
			// tall and crops the image to its centre.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(UserImageDetailActivity.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(UserImageDetailActivity.this, 110)));
			}
			ImageLoader2.loadImage(imageView, thumbList.get(position));
			return imageView;
		}
	}
}
