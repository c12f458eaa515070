/*
 * Composes a friend-circle post of text and up to six pictures. The pictures are kept in images
 * together with a sentinel add tile whose source path is ADD_TILE. Picker results (89) append
 * pictures, and preview results (83) drop the ones no longer kept; each time, refreshAddTile
 * re-places the tile. A post with pictures first fetches an upload signature and uploads the paths
 * from getLocalPaths, then publish runs from onImageUploadComplete; a text-only post publishes at
 * once. publish hands the form body to UploadService and closes with result 1 without waiting for
 * the server.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.adapter.ImageGridAdapter;
import com.elvivio.boluojie.entity.MultImageInfo;
import com.elvivio.boluojie.service.UploadService;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Writes a friend-circle post: a text and up to 6 pictures. The pictures are uploaded first, then
 * UploadService posts quan/add (uid, text, location, lat, lng, fs) and reports through its
 * broadcast; the caller (request 74) gets result 1 and refreshes.
 */
public class FriendCircleAddActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Counts real pictures and the tile together: at 6 pictures there is no room left, so the tile
	 * is dropped.
	 */
	private static final int MAX_IMAGES = 6;
	/**
	 * Marks the grid's add tile; the loops over images skip entries with this source path.
	 */
	private static final String ADD_TILE = "image_add";
	private EditText contentInput;
	private TextView locationText;
	private GridView imageGrid;
	private ImageGridAdapter imageAdapter;
	private ArrayList<MultImageInfo> images = new ArrayList<MultImageInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_circle_add);
		initUploadManager();
		initTitle(new String[]{"", "发布动态", "发布"});
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		contentInput = (EditText) findViewById(R.id.ed_content);
		locationText = (TextView) findViewById(R.id.tv_location);
		imageGrid = (GridView) findViewById(R.id.gv_image);
	}

	@Override
	protected void initEvents() {
		mTvTitleRight.setOnClickListener(this);
	}

	@Override
	protected void init() {
		// Falls back to a fixed label when no city is known; whatever shows here is posted as the
		// location.
		locationText.setText(TextUtils.isEmpty(mApplication.mCity) ? "未知城市" : mApplication.mCity);
		imageAdapter = new ImageGridAdapter(this, images);
		imageGrid.setAdapter(imageAdapter);
		refreshAddTile();
	}

	/** Keeps the add tile last while fewer than MAX_IMAGES pictures are chosen. */
	private void refreshAddTile() {
		// Walks backwards so a removal does not shift the entries still to be checked.
		for (int i = images.size() - 1; i >= 0; i--) {
			if (ADD_TILE.equals(images.get(i).getSrcPath())) {
				images.remove(i);
			}
		}
		// E.g. with 5 pictures the tile is added as the 6th cell; with 6 none is added.
		if (images.size() < MAX_IMAGES) {
			MultImageInfo add = new MultImageInfo();
			add.setSrcPath(ADD_TILE);
			images.add(add);
		}
		imageAdapter.notifyDataSetChanged();
	}

	private String getLocalPaths() {
		StringBuilder sb = new StringBuilder();
		for (MultImageInfo info : images) {
			if (!ADD_TILE.equals(info.getSrcPath())) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				// Joins the compressed paths, which for picker results equal the source paths,
				// e.g. "a.jpg,b.jpg"; empty when only the tile is present.
				sb.append(info.getComPrePath());
			}
		}
		return sb.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case 89:
			// Picked pictures (the picker's camera shot comes as "path").
			List<String> picked = data.getStringArrayListExtra("imagelist");
			// A camera shot comes as a single path; it is wrapped in a list so both cases share
			// the loop below.
			if (picked == null && data.getStringExtra("path") != null) {
				picked = new ArrayList<String>();
				picked.add(data.getStringExtra("path"));
			}
			if (picked != null) {
				// The tile is removed first, so new pictures go in before it and it cannot count
				// against the limit.
				if (!images.isEmpty() && ADD_TILE.equals(images.get(images.size() - 1).getSrcPath())) {
					images.remove(images.size() - 1);
				}
				for (String path : picked) {
					// Picks beyond six are dropped without notice.
					if (images.size() < MAX_IMAGES) {
						MultImageInfo info = new MultImageInfo();
						info.setSrcPath(path);
						info.setComPrePath(path);
						images.add(info);
					}
				}
				refreshAddTile();
			}
			break;
		case 83:
			// The preview returns the pictures still kept.
			if (resultCode == 1) {
				ArrayList<String> kept = data.getStringArrayListExtra("pathlist");
				if (kept != null) {
					for (int i = images.size() - 1; i >= 0; i--) {
						MultImageInfo info = images.get(i);
						// Kept entries are matched by compressed path; the tile is never removed
						// here and refreshAddTile puts it back last.
						if (!ADD_TILE.equals(info.getSrcPath()) && !kept.contains(info.getComPrePath())) {
							images.remove(i);
						}
					}
					refreshAddTile();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
		// Only the signature reply is handled here; the post itself goes through UploadService
		// rather than sendData, so no reply arrives here for it.
		if (iCode == REQUEST_IMAGE_SIGN) {
			uploadcloudImages(JsonUtils.getString(jsonObj, "authorization"),
					JsonUtils.getString(jsonObj, "buctetName"), getLocalPaths(), "上传中...");
		}
	}

	@Override
	protected void onImageUploadComplete() {
		publish();
	}

	private void publish() {
		StringBuilder sb = new StringBuilder();
		sb.append("appsecret=").append("YOUR_APP_SECRET");
		addSome(sb, "uid", self.getUid() + "");
		addSome(sb, "text", contentInput.getText().toString());
		addSome(sb, "location", locationText.getText().toString());
		addSome(sb, "lat", mApplication.mLat + "");
		addSome(sb, "lng", mApplication.mLng + "");
		addSome(sb, "fs", getImagePaths());
		Intent intent = new Intent(this, UploadService.class);
		// The whole form body travels as the "url" extra; the service sends it after this screen
		// has closed.
		intent.putExtra("url", sb.toString());
		startService(intent);
		// The timestamp and the per-user "<uid>friend_list_isload" flag are set at hand-off,
		// before UploadService has sent anything.
		mApplication.mFriendCircleTime = System.currentTimeMillis();
		Prefs.putBoolean(self.getUid() + "friend_list_isload", true);
		setResult(1);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_title_right) {
			boolean hasText = !TextUtils.isEmpty(contentInput.getText().toString().trim());
			// Pictures are detected from the joined local paths, so the add tile alone counts as
			// none.
			boolean hasImages = !TextUtils.isEmpty(getLocalPaths());
			if (!hasText && !hasImages) {
				showCustomToast("请输入内容或选择图片");
			} else if (hasImages) {
				getImageSign();
			} else {
				mImageCloudPaths.clear();
				publish();
			}
		}
	}
}
