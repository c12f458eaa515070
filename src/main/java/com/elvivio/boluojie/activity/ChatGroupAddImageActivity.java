/*
 * Collects an optional picture for a new chat group, then creates the group under the name passed
 * in the "name" extra. Pictures chosen elsewhere come back through onActivityResult, which stores
 * the local path and shows a preview. Tapping the title's right text calls getImageSign. The
 * response with code 9015 then supplies a bucket name and an authorization, and the picture is
 * uploaded with them; if no picture was chosen, the group is created at once. The group/add
 * response closes the naming activity and this one, and opens the completion screen with the
 * returned group info.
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
import com.elvivio.boluojie.entity.GroupListItemInfo;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.utils.JsonUtils;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class ChatGroupAddImageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code passed to sendDataNoBlock for group/add; its response comes back to onDataRecv
	 * under the same value.
	 */
	private static final int GROUP_ADD_REQUEST = 1001;
	private String groupName = "";
	/**
	 * Local file path of the chosen picture. Empty means none was chosen, which makes the 9015
	 * response skip the upload and create the group directly.
	 */
	private String imagePath = "";
	private Button sendButton;
	private ImageView previewImage, backgroundImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_group_add_image);
		initUploadManager();
		initTitle(getResources().getStringArray(
				R.array.chat_group_add_image_activity_title));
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
		// Null when the extra is absent; the value is sent unchanged as the group name.
		groupName = getIntent().getStringExtra("name");
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
		switch (iCode) {
		case 9015:
			String bucketName = JsonUtils.getString(jsonObj, "buctetName");
			String authorization = JsonUtils.getString(jsonObj, "authorization");
			if (!TextUtils.isEmpty(imagePath)) {
				uploadcloudImages(authorization, bucketName, imagePath, "上传中...");
			} else {
				createGroup();
			}
			break;
		case GROUP_ADD_REQUEST:
			// Closes the earlier naming step by its registered name before this screen starts the
			// completion screen and finishes itself.
			mApplication.destroyActivity("ChatGroupAddNameActivity");
			GroupListItemInfo info = gson.fromJson(JsonUtils.getString(jsonObj, "info"), GroupListItemInfo.class);
			Intent i = new Intent(this, ChatGroupAddCompleteActivity.class);
			i.putExtra("info", info);
			startActivity(i);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The shared upload handling sees every result first, before the path cases below.
		dealUploadImage(requestCode, resultCode, data);
		AppLogger.logInfo("resultCode---------------" + resultCode);
		switch (requestCode) {
		// Request code 89 returns a list under "imagelist"; only its first path is used, and an
		// empty or missing list keeps the previous choice.
		case 89: {
			if (data != null) {
				List<String> pathlist = data.getStringArrayListExtra("imagelist");
				if (pathlist != null && pathlist.size() > 0) {
					imagePath = pathlist.get(0);
					showSelectedImage("file://" + imagePath);
				}
			}
			break;
		}
		case 1000:
			if (data != null) {
				String path = data.getStringExtra("path");
				// A path is accepted only if the file exists on disk, so a stale path leaves the
				// previous choice in place.
				if (path != null && (new File(path)).exists()) {
					imagePath = path;
					AppLogger.logInfo("mPath=" + imagePath);
					showSelectedImage("file://" + imagePath);
				}
			}
			break;
		}
	}

	@Override
	protected void onImageUploadComplete() {
		createGroup();
	}

	/**
	 * Builds the query as appsecret followed by fs and name pairs through addSome. It is reached
	 * from the 9015 branch when no picture exists and from onImageUploadComplete after an upload.
	 */
	private void createGroup() {
		StringBuilder sb = new StringBuilder();
		sb.append("appsecret=").append("YOUR_APP_SECRET");
		// Fall back to the user's avatar when no group image was uploaded
		if (TextUtils.isEmpty(getImagePaths())) {
			addSome(sb, "fs", mApplication.mUserInfo.getAvatar());
		} else {
			addSome(sb, "fs", getImagePaths());
		}
		addSome(sb, "name", groupName);
		sendDataNoBlock("group/add", sb.toString(), GROUP_ADD_REQUEST);
	}

	private void showSelectedImage(String file) {
		AppLogger.logInfo("file=" + file);
		// Once a picture exists, the background switches to a fixed drawable, and Glide keeps both
		// the source and the decoded image in its disk cache.
		backgroundImage.setImageResource(R.drawable.pic_chat_group_add_image);
		Glide.with(this)
				.load(file)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(previewImage);
		sendButton.setText("修改图片");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_right:
			getImageSign();
			break;
		case R.id.bnt_send:
			uploadImage(1);
			break;
		default:
			break;
		}
	}

	private boolean isImageSelected() {
		if (TextUtils.isEmpty(imagePath)) {
			showCustomToast("请上传图片");
			return false;
		}
		return true;
	}

}
