/*
 * Sends the user's first certification request: a required description plus, when
 * getJudge().isCertification() is true, one card image that must be uploaded first. With an image,
 * sending asks for an upload signature, uploads the picked file, and posts user/add_certification
 * with its cloud path only after the upload ends. Without one, it posts the description at once.
 * Success closes the screen registered as AuthenticateActivity and opens the completion screen.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.utils.JsonUtils;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * 申请认证: the first certification request (user/add_certification), the same form as
 * AuthenticateEditActivity: a description and, for users that need it, one card image.
 */
public class AuthenticateApplyActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code of the user/add_certification call, told apart in onDataRecv from the
	 * image-signature reply.
	 */
	private static final int APPLY_REQUEST = 1001;
	private EditText descInput;
	private ImageView cardImage;
	private TextView sendButton, cardUploadHint;
	/**
	 * Local file of the picked card image. It is set only in onActivityResult when the file
	 * exists, and must be present before an upload starts.
	 */
	private String cardPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_authenticate);
		initUploadManager();
		initTitle(new String[]{"", "申请认证", ""});
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		cardImage = (ImageView) findViewById(R.id.iv_card_upload);
		descInput = (EditText) findViewById(R.id.ed_authenticate);
		sendButton = (TextView) findViewById(R.id.tv_send);
		cardUploadHint = (TextView) findViewById(R.id.tv_card_upload);
	}

	@Override
	protected void initEvents() {
		sendButton.setOnClickListener(this);
		cardImage.setOnClickListener(this);
	}

	@Override
	protected void init() {
		// Users without this flag get no card field, and sendApply and onClick skip the image for
		// them too, so these three checks must stay in step.
		if (!mApplication.mUserInfo.getJudge().isCertification()) {
			cardUploadHint.setVisibility(View.GONE);
			cardImage.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onImageUploadComplete() {
		// Reached after an upload. At least one cloud path is required, and sendApply sends the
		// first as image_1.
		if (mImageCloudPaths.size() >= 1) {
			sendApply();
		} else {
			showCustomToast("请确定资料填写完全");
		}
	}

	private void sendApply() {
		StringBuilder sb = new StringBuilder();
		sb.append("appsecret=").append("YOUR_APP_SECRET");
		addSome(sb, "describe", descInput.getText().toString());
		if (mApplication.mUserInfo.getJudge().isCertification()) {
			addSome(sb, "image_1", mImageCloudPaths.get(0));
		}
		sendData("user/add_certification", sb.toString(), APPLY_REQUEST, "提交中...");
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
		switch (iCode) {
		// The signature reply gives the authorization and bucket name for uploading cardPath. The
		// upload's end comes back through onImageUploadComplete.
		case REQUEST_IMAGE_SIGN:
			if (!TextUtils.isEmpty(cardPath)) {
				uploadcloudImages(JsonUtils.getString(jsonObj, "authorization"),
						JsonUtils.getString(jsonObj, "buctetName"), cardPath, "上传中...");
			}
			break;
		case APPLY_REQUEST:
			BaseApplication.destroyActivity("AuthenticateActivity");
			startActivity(new Intent(this, AuthenticateCompleteActivity.class));
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_card_upload:
			uploadImage(1);
			break;
		case R.id.tv_send:
			// The description is checked first. Users needing a card then go through getImageSign;
			// the others post straight away.
			if (TextUtils.isEmpty(descInput.getText())) {
				showCustomToast("请输入认证信息");
			} else if (mApplication.mUserInfo.getJudge().isCertification()) {
				if (TextUtils.isEmpty(cardPath)) {
					showCustomToast("请确定图片填写完整");
				} else {
					getImageSign();
				}
			} else {
				sendApply();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The base class sees the result first. Request 89 gives a list under imagelist whose
		// first entry is taken; request 1000 gives a single path extra.
		dealUploadImage(requestCode, resultCode, data);
		String path = null;
		if (requestCode == 89 && data != null) {
			List<String> list = data.getStringArrayListExtra("imagelist");
			if (list != null && list.size() > 0) {
				path = list.get(0);
			}
		} else if (requestCode == 1000 && data != null) {
			path = data.getStringExtra("path");
		}
		// A path whose file is gone is ignored, so cardPath keeps its earlier value.
		if (path != null && new File(path).exists()) {
			cardPath = path;
			Glide.with(this).load("file://" + cardPath).diskCacheStrategy(DiskCacheStrategy.ALL).into(cardImage);
		}
	}
}
