/*
 * Collects a family's name, motto and badge image, then hands them on to FamilyAddPriInfoActivity.
 * The name and motto are edited in EditTextActivity and the badge is picked in
 * FamilyImageAddActivity; onActivityResult copies what they return into nameText, signText and
 * imagePath. Those three values are the shared state read by isInputComplete, which drives the
 * look of the next button, and by checkRequiredFields, which guards the actual move to the next
 * step.
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONObject;

public class FamilyAddActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout nameRow;
	private LinearLayout signRow;
	private TextView nameText;
	private TextView signText;
	private FrameLayout imageFrame;
	private ImageView imageView;
	private TextView nextButton;
	/**
	 * Badge file path from FamilyImageAddActivity; it stays empty until a result arrives, which
	 * keeps the form incomplete.
	 */
	private String imagePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_add);
		initTitle(getResources().getStringArray(R.array.family_add_activity_title));
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
	}

	@Override
	protected void initViews() {
		nameRow = (LinearLayout) findViewById(R.id.linear_family_name);
		signRow = (LinearLayout) findViewById(R.id.linear_family_sign);
		nameText = (TextView) findViewById(R.id.tv_family_name);
		signText = (TextView) findViewById(R.id.tv_family_sign);
		imageFrame = (FrameLayout) findViewById(R.id.frame_image_add);
		imageView = (ImageView) findViewById(R.id.iv_image_add);
		nextButton = (TextView) findViewById(R.id.tv_next);
	}

	@Override
	protected void initEvents() {
		signRow.setOnClickListener(this);
		nameRow.setOnClickListener(this);
		imageFrame.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	@Override
	protected void init() {
		updateNextButton();
	}
	
	/**
	 * Only swaps the background drawable; the button stays clickable, so onClick must still
	 * validate.
	 */
	private void updateNextButton() {
		if (isInputComplete()) {
			nextButton.setBackgroundResource(R.drawable.shape_rectangle_family_next);
		} else {
			nextButton.setBackgroundResource(R.drawable.shape_rectangle_family_next_unable);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_next:
			// Even when the button is styled as ready, the fields are checked again here and a
			// toast is shown if any is missing.
			if (checkRequiredFields()) {
				MobclickAgent.onEvent(this,
						"family_establish","提交家族基本信息");
				// Registers this screen with mApplication under its class name before moving on to
				// the private-info step.
				mApplication.addDestroyActivity(this, "FamilyAddActivity");
				startActivity(new Intent(this, FamilyAddPriInfoActivity.class)
				.putExtra("name", nameText.getText().toString())
				.putExtra("sign", signText.getText().toString())
				.putExtra("fs", imagePath));
			}
			break;
		case R.id.linear_family_name:
			MobclickAgent.onEvent(this,
					"family_establish","家族名称");
			// Both text rows share request code 11; the result code that EditTextActivity derives
			// from the title (2001 for the name, 2002 for the motto) tells them apart in
			// onActivityResult.
			Intent intentTitle = new Intent(this, EditTextActivity.class);
			intentTitle.putExtra("default", nameText.getText().toString());
			// Names are capped at 8 characters, mottos below at 20.
			intentTitle.putExtra("number", 8);
			intentTitle.putExtra("title", "家族名称");
			startActivityForResult(intentTitle, 11);
			break;
		case R.id.linear_family_sign:
			MobclickAgent.onEvent(this,
					"family_establish","家族宣言");
			Intent intentSign = new Intent(this, EditTextActivity.class);
			intentSign.putExtra("default", signText.getText().toString());
			intentSign.putExtra("number", 20);
			intentSign.putExtra("title", "家族宣言");
			startActivityForResult(intentSign, 11);
			break;
		case R.id.frame_image_add:
			MobclickAgent.onEvent(this,
					"family_establish","家族徽章");
			Intent intent = new Intent(this, FamilyImageAddActivity.class);
			startActivityForResult(intent, 133);
			break;
		}
	}
	
	private boolean checkRequiredFields() {
		if (TextUtils.isEmpty(nameText.getText()) || TextUtils.isEmpty(signText.getText())
				|| TextUtils.isEmpty(imagePath))  {
			showCustomToast("请填写完全!!");
			return false;
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case 11:
			// A return without a data intent leaves the fields unchanged; a present result string
			// goes to the field matching the result code, and the button is refreshed whether or
			// not a string came back.
			if (data != null) {
				String result = data.getStringExtra("result");
				if (result != null) {
					switch(resultCode){
					case 2001:
						nameText.setText(result);
						break;
					case 2002:
						signText.setText(result);
						break;
					}
				}
				updateNextButton();
			}
			break;
			
		case 133:
			// The badge is accepted only when the picker returns result code 133 together with
			// data.
			if (data != null && resultCode == 133) {
				imagePath = data.getStringExtra("path");
				if (imagePath != null) {
					// The path is stored before this check, but the preview and the button refresh
					// happen only for a file that exists on disk.
					if (new File(imagePath).exists()) {
						// The image view is stretched to fill its frame once a badge is shown.
						ViewGroup.LayoutParams params = imageView.getLayoutParams();
						params.height = ViewGroup.LayoutParams.MATCH_PARENT;
						params.width = ViewGroup.LayoutParams.MATCH_PARENT;
						imageView.setLayoutParams(params);
						Glide.with(FamilyAddActivity.this)
						.load("file://" + imagePath)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.signature(new StringSignature("" + new File(imagePath).lastModified()))
						.bitmapTransform(new CropCircleTransformation(FamilyAddActivity.this))
						.into(imageView);
						
						updateNextButton();
					}
				}
			}
			break;
		}
	}

	/**
	 * Returns true only when the image path, name and motto are all non-empty.
	 */
	public boolean isInputComplete() {
		return !TextUtils.isEmpty(imagePath)
				&& !TextUtils.isEmpty(nameText.getText())
				&& !TextUtils.isEmpty(signText.getText());
	}
}
