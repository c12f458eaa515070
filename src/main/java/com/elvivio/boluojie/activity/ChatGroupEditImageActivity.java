/*
 * Replaces a group's picture with one the user picks. The picture comes back in onActivityResult,
 * from a list (request 89) or from a path (1000), and is stored in imagePath. Saving with the
 * title's right button asks for an upload signature, and onDataRecv uses it to upload imagePath.
 * onImageUploadComplete then sends group/edit_image with the uploaded paths. The
 * EDIT_IMAGE_REQUEST reply returns result 1 with those paths as "image" and closes the screen.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.utils.JsonUtils;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * Changes a group's image: pick one, upload it, then group/edit_image (id, fs). On success the
 * caller gets result 1 with the new "image" URL (ChatGroupSettingActivity, request 127).
 */
public class ChatGroupEditImageActivity extends BaseActivity implements View.OnClickListener {

	private static final int EDIT_IMAGE_REQUEST = 1001;
	private int groupId;
	/**
	 * Empty until a picture is chosen; the save button checks it before asking for a signature.
	 */
	private String imagePath = "";
	private Button sendButton;
	private ImageView previewImage, backgroundImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_group_add_image);
		initUploadManager();
		initTitle(new String[]{"", "修改群头像", "保存"});
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		previewImage = (ImageView) findViewById(R.id.iv_image);
		backgroundImage = (ImageView) findViewById(R.id.iv_image_bg);
		sendButton = (Button) findViewById(R.id.bnt_send);
	}

	@Override
	protected void initEvents() {
		sendButton.setOnClickListener(this);
		mTvTitleRight.setOnClickListener(this);
	}

	@Override
	protected void init() {
		groupId = getIntent().getIntExtra("id", 0);
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
		switch (iCode) {
		// The signature reply carries the authorization and bucket used to upload the one chosen
		// file; onImageUploadComplete runs once the upload ends.
		case REQUEST_IMAGE_SIGN:
			uploadcloudImages(JsonUtils.getString(jsonObj, "authorization"),
					JsonUtils.getString(jsonObj, "buctetName"), imagePath, "上传中...");
			break;
		case EDIT_IMAGE_REQUEST:
			Intent data = new Intent();
			// The same value that was sent as fs, so the caller loads the picture the server
			// stored.
			data.putExtra("image", getImagePaths());
			setResult(1, data);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The upload helper sees every result first; the switch below then picks up the chosen
		// file.
		dealUploadImage(requestCode, resultCode, data);
		switch (requestCode) {
		case 89:
			if (data != null) {
				List<String> pathlist = data.getStringArrayListExtra("imagelist");
				// Only the first picked path is used; an empty or missing list leaves the earlier
				// choice in place.
				if (pathlist != null && pathlist.size() > 0) {
					imagePath = pathlist.get(0);
					showSelectedImage("file://" + imagePath);
				}
			}
			break;
		case 1000:
			if (data != null) {
				String path = data.getStringExtra("path");
				// A path is taken only if the file exists, so a missing file leaves imagePath
				// unchanged.
				if (path != null && new File(path).exists()) {
					imagePath = path;
					showSelectedImage("file://" + imagePath);
				}
			}
			break;
		}
	}

	@Override
	protected void onImageUploadComplete() {
		StringBuilder sb = new StringBuilder();
		sb.append("appsecret=").append("YOUR_APP_SECRET");
		addSome(sb, "id", groupId + "");
		addSome(sb, "fs", getImagePaths());
		// Blocking send with a progress text; the reply reaches onDataRecv as EDIT_IMAGE_REQUEST.
		sendData("group/edit_image", sb.toString(), EDIT_IMAGE_REQUEST, "请求中...");
	}

	private void showSelectedImage(String file) {
		// The background swaps to the chosen-state drawable, and the button is relabeled to change
		// the picture.
		backgroundImage.setImageResource(R.drawable.pic_chat_group_add_image);
		Glide.with(this).load(file).diskCacheStrategy(DiskCacheStrategy.ALL).into(previewImage);
		sendButton.setText("修改图片");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_right:
			// Saving with no picture only shows a toast; no signature or upload is requested.
			if (TextUtils.isEmpty(imagePath)) {
				showCustomToast("请上传图片");
			} else {
				getImageSign();
			}
			break;
		case R.id.bnt_send:
			uploadImage(1);
			break;
		default:
			break;
		}
	}
}
