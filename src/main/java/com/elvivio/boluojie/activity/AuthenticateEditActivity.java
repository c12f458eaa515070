/*
 * Edits certification details: it shows a description passed in the launching intent, takes a text
 * entry and, when the user's certification flag is set, one card image picked from the album or
 * the camera. Tapping send validates the input, then either submits the text at once or calls
 * getImageSign first. The reply with code 9015 starts the cloud upload of cardPath1,
 * onImageUploadComplete submits using the first cloud path, and the reply to request 1001 ends the
 * flow. The slot index, path and has-image flag for each card tie picker results to the preview
 * views.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.elvivio.boluojie.utils.FileUtils2;
import com.elvivio.boluojie.utils.JsonUtils;
import com.elvivio.boluojie.widget.ActionSheetDialog;
import com.elvivio.boluojie.widget.ActionSheetDialog.OnSheetItemClickListener;
import com.elvivio.boluojie.widget.ActionSheetDialog.SheetItemColor;
import com.elvivio.boluojie.widget.CustomAlertDialog;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * 认证资料编辑页
 */
public class AuthenticateEditActivity extends BaseActivity implements View.OnClickListener {

	private TextView descText;
	private EditText descInput;
	private ImageView cardImage1, cardImage2, cardImage3;
	private TextView sendButton, cardUploadHint;
	/**
	 * Local file paths of the chosen card images; null or an empty string means the slot has no
	 * image, and send checks only cardPath1.
	 */
	private String cardPath1, cardPath2, cardPath3;
	/**
	 * Whether a slot currently shows a chosen image; while false, a tap opens the picker directly
	 * instead of the options sheet.
	 */
	private boolean hasCardImage1, hasCardImage2, hasCardImage3;
	/**
	 * Request code of the certification submit; onDataRecv can use it as a case label because it
	 * is a constant, and inside onActivityResult the parameter of the same name hides it.
	 */
	private final int requestCode = 1001;
	/**
	 * Slot that the next picker result is written to; the only tap handler here sets it to 1.
	 */
	private int imageSlot = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_authenticate);
		// Upload handling in the base class is set up first, then title, views and listeners; init
		// runs last because it reads the views.
		initUploadManager();
		initTitle(getResources().getStringArray(R.array.authenticate_edit_activity_title));
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		cardImage1 = (ImageView)findViewById(R.id.iv_card_upload);
		descText = (TextView)findViewById(R.id.tv_authenticate);
		descInput = (EditText)findViewById(R.id.ed_authenticate);
		sendButton = (TextView)findViewById(R.id.tv_send);
		cardUploadHint = (TextView)findViewById(R.id.tv_card_upload);
	}

	@Override
	protected void onImageUploadComplete(){
		// At least one cloud path is needed because submitCertification reads index 0 when the
		// certification flag is set.
		if(mImageCloudPaths.size() >= 1){
			submitCertification();
		}else{
			showCustomToast("请确定资料填写完全");
		}
	}

	/**
	 * Builds the request body starting with the appsecret pair, then the description, and adds the
	 * first cloud image only under the certification flag; the reply comes back with code 1001.
	 */
	private void submitCertification(){
		StringBuilder sb = new StringBuilder();
		sb.append("appsecret=");
		sb.append("YOUR_APP_SECRET");
		addSome(sb, "describe", descInput.getText().toString());
		if(mApplication.mUserInfo.getJudge().isCertification()){
			addSome(sb, "image_1", mImageCloudPaths.get(0));
		}
		sendDataNoBlock("user/edit_certification", sb.toString(), requestCode);
	}

	@Override
	protected void initEvents() {
		sendButton.setOnClickListener(this);
		cardImage1.setOnClickListener(this);
	}

	@Override
	protected void init() {
		String desc = getIntent().getStringExtra("desc");
		descText.setText(desc);
		// Without the certification flag no image is needed, so the hint and the card view are
		// hidden and only the text is submitted.
		if(!mApplication.mUserInfo.getJudge().isCertification()){
			cardUploadHint.setVisibility(View.GONE);
			cardImage1.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
		switch (iCode) {
		// Reply carrying the bucket name and authorization; the upload runs only when a card path
		// was chosen, so with no path nothing further happens.
		case 9015:
			String buctetName =  JsonUtils.getString(jsonObj, "buctetName");
			String auth   =  JsonUtils.getString(jsonObj, "authorization");
			if(!TextUtils.isEmpty(cardPath1)){
				uploadcloudImages(auth, buctetName, cardPath1, "上传中...");
			}
			break;
		// Submit succeeded: the earlier AuthenticateActivity is destroyed by name, the completion
		// page opens and this page finishes.
		case requestCode:
			BaseApplication.destroyActivity("AuthenticateActivity");
			startActivity(new Intent(this, AuthenticateCompleteActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_card_upload:
			imageSlot = 1;
			showImageOptions(imageSlot, cardPath1, hasCardImage1);
			break;
		case R.id.tv_send:
			if(validateInput()){
				// Flagged users need an uploaded image, so submission happens later in
				// onImageUploadComplete; everyone else submits the text directly.
				if(mApplication.mUserInfo.getJudge().isCertification()){// 图片认证提交
					getImageSign();
				}else{
					submitCertification();
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 显示图片预览、删除、本地上传、相机拍照
	 */
	private void showImageOptions(final int slot,final String path, final boolean hasImage){
		// With no image yet the tap goes straight to uploadImage(1); otherwise a sheet offers
		// view, camera, album and delete, in that order.
		if(!hasImage){
			uploadImage(1);
		}else{
			new ActionSheetDialog(this).build()
	        .setCancelable(false)
	        .setCanceledOnTouchOutside(false)
	        .addSheetItem(getResources().getString(R.string.view_image), SheetItemColor.Default,
	                new OnSheetItemClickListener() {
	                    @Override
	                    public void onItemClick(int which) {
	                        // Preview needs a path; with an empty one a tip is shown instead of
	                        // opening the pager.
	                        if(!TextUtils.isEmpty(path)){
	                        	Intent intent = new Intent(AuthenticateEditActivity.this, ImagePagerActivity.class);
								intent.putExtra("path",FileUtils2.toPreviewPath(path));
	                        	startActivity(intent);
	                        }else{
	                        	showCustomToast(getResources().getString(R.string.view_image_tip));
	                        }
	                    }
	                })
	        .addSheetItem(getResources().getString(R.string.upload_by_carmera), SheetItemColor.Default,
	                new OnSheetItemClickListener() {
	                    @Override
	                    public void onItemClick(int which) {
	                    	try {
	                    		// The camera writes its picture to UPLOAD_PATH under request 8006;
	                    		// if the intent cannot be started, a toast is shown.
	                    		Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
		                		camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(UPLOAD_PATH)));
		                		startActivityForResult(camera, 8006);
							} catch (Exception e) {
								showCustomToast(getResources().getString(R.string.upload_by_carmera_tip));
							}
	                    }
	                })
	        .addSheetItem(getResources().getString(R.string.upload_by_album), SheetItemColor.Default,
	                new OnSheetItemClickListener() {
	                    @Override
	                    public void onItemClick(int which) {
	                    	try {
	                    		// Album picker limited to one compressed image; its result comes
	                    		// back as request 89 in onActivityResult.
	                    		Intent intent = new Intent(AuthenticateEditActivity.this, ImageSelectActivity.class);
								intent.putExtra("max_count", 1);
								intent.putExtra("compress", true);
								intent.putExtra("tag", 1);
								startActivityForResult(intent, 89);
							} catch (Exception e) {
								new CustomAlertDialog(AuthenticateEditActivity.this)
								.centerMessage().setMessage(getResources().getString(R.string.upload_by_album_tip))
								.setNegButton(getResources().getString(R.string.sure), new View.OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								}).show();
							}
	                    }
	                })
	        .addSheetItem(getResources().getString(R.string.del_image), SheetItemColor.Default,
	                new OnSheetItemClickListener() {
	                    @Override
	                    public void onItemClick(int which) {
	                    	// Delete restores the placeholder drawable and clears the flag and the
	                    	// path, so the next tap opens the picker again and validation treats
	                    	// the slot as empty.
	                    	switch(slot){
	                    	case 1:
	                    		cardImage1.setImageResource(R.drawable.bg_card_1);
	                    		hasCardImage1 = false;
	                    		cardPath1 = "";
	                    		break;
	                    	case 2:
	                    		cardImage2.setImageResource(R.drawable.bg_card_2);
	                    		hasCardImage2 = false;
	                    		cardPath2 = "";
	                    		break;
	                    	case 3:
	                    		cardImage3.setImageResource(R.drawable.bg_card_2);
	                    		hasCardImage3 = false;
	                    		cardPath3 = "";
	                    		break;
	                    	}
	                    }
	                }).show();
		}
	}
	/**
	 * 输入校验
	 */
	private boolean validateInput(){
		// A description is always required, the image only under the certification flag; for
		// example, a flagged user with text but no card path gets the image toast and false.
		if(TextUtils.isEmpty(descInput.getText())){
			showCustomToast("请输入认证信息");
			return false;
		}else if(mApplication.mUserInfo.getJudge().isCertification() && 
				TextUtils.isEmpty(cardPath1)){
			showCustomToast("请确定图片填写完整");
			return false;
		}
		return true;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The base class handles its own upload request codes before the cases below.
		dealUploadImage(requestCode, resultCode, data);
		switch (requestCode) {
		case 89:
			if(data != null){
				// The album returns a list, and only the first entry is used, matching max_count
				// 1; a missing or empty list leaves the slot unchanged.
				List<String> list = data.getStringArrayListExtra("imagelist");
				if (list != null && list.size() > 0) {
					switch(imageSlot){
					case 1:
						cardPath1 = list.get(0);
						hasCardImage1 = true;
						Glide.with(this).load("file://"+cardPath1).diskCacheStrategy(DiskCacheStrategy.ALL).into(cardImage1);
						break;
					case 2:
						cardPath2 = list.get(0);
						hasCardImage2 = true;
						Glide.with(this).load("file://"+cardPath2).diskCacheStrategy(DiskCacheStrategy.ALL).into(cardImage2);
						break;
					case 3:
						cardPath3 = list.get(0);
						hasCardImage3 = true;
						Glide.with(this).load("file://"+cardPath3).diskCacheStrategy(DiskCacheStrategy.ALL).into(cardImage3);
						break;
					}
				}
			}
			break;
		case 1000:
			// This result carries a single path extra; the flag and the preview change only when
			// that file exists on disk.
			if(data != null){
				switch(imageSlot){
				case 1:
					cardPath1 = data.getStringExtra("path");
					if(cardPath1 != null && new File(cardPath1).exists()){
						hasCardImage1 = true;
						Glide.with(this).load("file://"+cardPath1).diskCacheStrategy(DiskCacheStrategy.ALL).into(cardImage1);
					}
					break;
				case 2:
					cardPath2 = data.getStringExtra("path");
					if(cardPath2 != null && new File(cardPath2).exists()){
						hasCardImage2 = true; 
						Glide.with(this).load("file://"+cardPath2).diskCacheStrategy(DiskCacheStrategy.ALL).into(cardImage2);
					}
					break;
				case 3:
					cardPath3 = data.getStringExtra("path");
					if(cardPath3 != null && new File(cardPath3).exists()){
						hasCardImage3 = true;
						Glide.with(this).load("file://"+cardPath3).diskCacheStrategy(DiskCacheStrategy.ALL).into(cardImage3);
					}
					break;
				}
			}
			break;
		}
	}
}
