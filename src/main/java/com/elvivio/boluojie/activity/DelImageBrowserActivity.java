/*
 * Full-screen pager for a comma-separated list of image paths that lets the user delete images one
 * at a time and returns the remaining paths. init() splits the "path" extra and starts at the
 * "pos" index. More than one path is album type, where the pager's item index is offset by a
 * multiple of the count and every use reduces it with % imageCount. Each deletion removes the
 * current image from pathList, decides the type again and builds a new adapter. The title-bar back
 * button and the back key both finish with result code 1 and the remaining paths under "pathlist".
 */
package com.elvivio.boluojie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.adapter.ImageBrowserAdapter;
import com.elvivio.boluojie.widget.DropTextView;
import com.elvivio.boluojie.widget.ScrollViewPager;
import com.elvivio.boluojie.widget.CustomAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

/**
 * 图片浏览界面
 */
public class DelImageBrowserActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, View.OnTouchListener {
	public static final String imageTypeKey = "image_type";
	// 相册、相片
	public static final String imageAlbumType = "image_album";
	public static final String imagePhotoType = "image_photo";
	private ScrollViewPager viewPager;

	/**
	 * Pager item index, including the offset; the image it shows is position % imageCount.
	 */
	private int position;
	private ImageBrowserAdapter imageAdapter;
	private String pathString;
	private int imageCount;
	private String imageType;
	private boolean enabled = true;
	/**
	 * The paths still kept; this is the list handed back to the caller.
	 */
	private ArrayList<String> pathList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagebrowser);
		initTitleBar();
		initViews();
		initEvents();
		init();
	}

	private void initTitleBar() {
		// 标题

		mTvTitleLeft = (TextView) findViewById(R.id.tv_title_left);
		mTvTitleCenter = (TextView) findViewById(R.id.tv_title_center);
		mTvTitleRight = (TextView) findViewById(R.id.tv_title_right);
		// The right title text works as the delete button; onClick handles it by its id.
		mTvTitleRight.setText("删除");
		mIvArrow = (ImageView) findViewById(R.id.iv_arrow);
		mBtnTitleLeft = (ImageButton) findViewById(R.id.btn_title_left);
		mBtnTitleRight = (ImageButton) findViewById(R.id.btn_title_right);
		mDropTvTitleCenter = (DropTextView) findViewById(R.id.droptv_center);
		mFlTitleBg = (View) findViewById(R.id.fl_titlebar);
		mVdivider = (View) findViewById(R.id.v_divider);
		mBtnTitleRight.setVisibility(View.GONE);
		mIvArrow.setVisibility(View.GONE);

		mBtnTitleLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Result code 1 with the remaining paths lets the caller see which images were
				// deleted.
				Intent intent = new Intent();
				intent.putStringArrayListExtra("pathlist", pathList);
				setResult(1, intent);
				finish();
				overridePendingTransition(0, R.anim.zoom_exit);
			}

		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra("pathlist", pathList);
			setResult(1, intent);
			finish();
			overridePendingTransition(0, R.anim.zoom_exit);
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void initViews() {
		viewPager = (ScrollViewPager) findViewById(R.id.svp_pager);

	}

	protected void initEvents() {
		viewPager.setOnPageChangeListener(this);
		viewPager.setOnClickListener(this);

		mTvTitleRight.setOnClickListener(this);
	}

	protected void init() {

		position = getIntent().getIntExtra("pos", 0);
		pathString = getIntent().getStringExtra("path");
		// Strips a single trailing comma, so "a,b," becomes "a,b"; only the last character is
		// checked.
		pathString = pathString.substring(pathString.length() - 1,
				pathString.length()).contains(",") ? pathString.substring(0,
				pathString.length() - 1) : pathString;
		// Two or more parts mean album type; one path is shown as a single photo.
		imageType = pathString.split(",").length > 1 ? imageAlbumType
				: imagePhotoType;
		if (imageAlbumType.equals(imageType)) {

			Collections.addAll(pathList, pathString.split(","));
			imageCount = pathString.split(",").length;
			// Clamps a start index past the end to the last image, so pos 5 with 3 images becomes
			// 2.
			if (position >= imageCount) {
				position = imageCount - 1;
			}
			if (imageCount > 1) {
				// With 3 images and pos 1 the item is 3001, and 3001 % 3 + 1 gives the title
				// "2/3".
				position = position + imageCount * 1000;
				mTvTitleCenter.setText(position % imageCount + 1 + "/"
						+ imageCount);
				imageAdapter = new ImageBrowserAdapter(mApplication,
						pathString.split(","), imageType);
				viewPager.setAdapter(imageAdapter);
				viewPager.setCurrentItem(position, false);
			}
		} else if (imagePhotoType.equals(imageType)) {
			imageCount = 1;
			pathList.add(pathString);
			mTvTitleCenter.setText("1/1");
			imageAdapter = new ImageBrowserAdapter(mApplication,
					new String[] { pathString }, imageType);
			viewPager.setAdapter(imageAdapter);
		}

	}

	@Override
	protected void onDataRecv(JSONObject rev, int id) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int pos) {
		position = pos;
		// The selected item is reduced with the modulo to give the 1-based counter in the title.
		mTvTitleCenter.setText(position % imageCount + 1 + "/" + imageCount);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_title_right:
			new CustomAlertDialog(this).centerMessage().setTitle("提示").setMessage("要删除这张照片吗?")
					.setPosButton("确定", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Removes by the reduced index: with 3 images at item 3001 this
							// removes index 1.
							pathList.remove(position % imageCount);
							if (pathList.size() == 0) {
								// Deleting the last image finishes with code 1 but no intent data.
								setResult(1);
								finish();
								overridePendingTransition(
										0,
										R.anim.zoom_exit);
							} else {
								// The remaining count decides the type again, and the pager gets a
								// new adapter for it.
								imageType = pathList.size() > 1 ? imageAlbumType
										: imagePhotoType;
								if (imageAlbumType.equals(imageType)) {
									imageCount = pathList.size();
									// Tracing 3 images at 3001 after one deletion: 2 remain, 3001
									// exceeds 2 so position becomes 1, then 1 + 2000 = 2001, shown
									// as "2/2".
									if (position > imageCount) {
										position = imageCount - 1;
									}
									if (imageCount > 1) {
										position = position + imageCount
												* 1000;
										mTvTitleCenter.setText(position
												% imageCount
												+ 1
												+ "/"
												+ imageCount);
										// The adapter takes an array, so the remaining paths are
										// copied out of the list.
										String[] sArr = new String[pathList
												.size()];
										for (int i = 0; i < pathList.size(); i++) {
											sArr[i] = pathList.get(i);
										}
										imageAdapter = new ImageBrowserAdapter(
												mApplication, sArr,
												imageType);
										viewPager.setAdapter(imageAdapter);
										viewPager.setCurrentItem(position, false);
									}
								} else if (imagePhotoType.equals(imageType)) {
									// With one image left the offset is dropped and the pager gets
									// a single-item adapter at index 0.
									imageCount = 1;
									position = 0;
									mTvTitleCenter.setText("1/1");
									imageAdapter = new ImageBrowserAdapter(
											mApplication, new String[] { pathList.get(0)}, imageType);
									viewPager.setAdapter(imageAdapter);
								}
							}

						}
					}).setNegButton("取消", new View.OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					}).show();
			break;

		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves touch events to the view's normal handling.
		return false;
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.zoom_exit);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
