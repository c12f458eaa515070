/*
 * Shows a swipeable full-screen gallery of images and lets the user save or delete the one in
 * view. The images come from a comma-separated path extra, or, when that is blank, from the
 * pathlist and id list extras, and the viewer starts at the pos extra. The inner adapter builds
 * one ImageDetailFragment per path and routes its long presses back to this activity. A long press
 * opens an action sheet that acts on the shared position field, which page changes and deletions
 * keep up to date. A delete goes through the user API, and on success the path and id arrays and
 * the adapter are rebuilt.
 */
package com.elvivio.boluojie.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.event.DefaultStatusHolder;
import com.elvivio.boluojie.event.IdHolder;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.fragment.ImageDetailFragment;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.network.retrofitmodule.UserImageModule;
import com.elvivio.boluojie.utils.ImageDownloader;
import com.elvivio.boluojie.utils.StringUtils;
import com.elvivio.boluojie.widget.ActionSheetDialog;
import com.elvivio.boluojie.widget.photoview.HackyViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.functions.Action0;
import rx.Subscriber;

public class ImagePagerActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

	private ImageView ivBack;
	private HackyViewPager viewPager;
	private ArrayList<String> pathList;
	private String imagePath;
	/**
	 * Index of the page in view; set on page selection and after a delete, and read by the
	 * long-press actions to pick the path or id to act on.
	 */
	private int position = 0;
	private String[] paths = null;
	private Integer[] ids = null;
	private boolean lock = false;// 是否有锁遮罩
	private ArrayList<Integer> idList; // 图片id
	/**
	 * Set only in list mode, so the delete item appears only when the viewer was opened with the
	 * list extras and self set to true.
	 */
	private boolean isSelf = false;
	private TextView indicatorText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.image_detail_pager);

		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		viewPager = (HackyViewPager) findViewById(R.id.pager);
		ivBack = (ImageView) findViewById(R.id.iv_back);
	}

	@Override
	protected void initEvents() {
		ivBack.setOnClickListener(this);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				position = arg0;
				// The indicator is one-based: selecting index 2 of 5 pages passes 3 and 5 to the
				// viewpager_indicator format.
				String text = getString(R.string.viewpager_indicator, arg0 + 1, viewPager.getAdapter().getCount());
				indicatorText.setText(text);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	protected void init() {
		imagePath = getIntent().getStringExtra("path");
		// A non-blank path extra takes precedence; otherwise both lists are read, and ids[i] must
		// belong to paths[i] because a delete removes the same index from both.
		if (StringUtils.isBlank(imagePath)) {
			pathList = getIntent().getStringArrayListExtra("pathlist");
			paths = pathList.toArray(new String[pathList.size()]);

			idList = getIntent().getIntegerArrayListExtra("id");
			ids = idList.toArray(new Integer[idList.size()]);

			isSelf = getIntent().getBooleanExtra("self", false);

		} else {
			// Drops one trailing comma before splitting, so a.jpg,b.jpg, yields two paths.
			imagePath = imagePath.substring(imagePath.length() - 1, imagePath.length()).contains(",") ?
					imagePath.substring(0, imagePath.length() - 1) : imagePath;
			paths = imagePath.split(",");
		}

		position = getIntent().getIntExtra("pos", 0);
		lock = getIntent().getBooleanExtra("lock", false);
		ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), paths);
		viewPager.setAdapter(adapter);

		indicatorText = (TextView) findViewById(R.id.indicator);
		// indicatorText is looked up before setCurrentItem below, because the page-change listener
		// writes to it when the pager moves to pos.
		String text = getString(R.string.viewpager_indicator, 1, viewPager.getAdapter().getCount());
		indicatorText.setText(text);

		viewPager.setCurrentItem(position);
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {
	}

	/**
	 * As a state pager adapter it may destroy off-screen pages and rebuild them through getItem.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public String[] paths;

		public ImagePagerAdapter(FragmentManager fm, String[] paths) {
			super(fm);
			this.paths = paths;
		}

		@Override
		public int getCount() {
			// A null array gives an empty pager.
			return paths == null ? 0 : paths.length;
		}

		@Override
		public Fragment getItem(int position) {
			ImageDetailFragment fragment =
					ImageDetailFragment.newInstance(paths[position], ImagePagerActivity.this.position, lock);
			// Long presses reach onLongClick here, which acts on the activity's position.
			fragment.setLongClickListener(ImagePagerActivity.this);

			return fragment;
		}

	}

	private void saveImage(String string) {
		ImageDownloader.downloadImage(this, string);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking; this call and the one in onPause are kept paired.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onLongClick(View v) {
		// The bounds check keeps the save action from indexing past the array; the long press is
		// consumed by returning true either way.
		if (paths != null && paths.length > position) {
			ActionSheetDialog dialog =
					new ActionSheetDialog(this).build().setCancelable(true).setCanceledOnTouchOutside(true);
			dialog.addSheetItem("保存图片", ActionSheetDialog.SheetItemColor.Default,
					new ActionSheetDialog.OnSheetItemClickListener() {

						@Override
						public void onItemClick(int which) {
							saveImage(paths[position]);

						}
					});

			if (isSelf) {
				dialog.addSheetItem("删除图片", ActionSheetDialog.SheetItemColor.Default,
						new ActionSheetDialog.OnSheetItemClickListener() {

							@Override
							public void onItemClick(int which) {
								deleteImage(position);
							}
						});
			}

			dialog.show();
		}

		return true;
	}

	public void deleteImage(final int index) {
		// Sends the uid and the image id at index to the delete API on an IO thread; the loading
		// dialog is shown on subscribe and dismissed on termination, whether by success or error.
		RetrofitNetwork.retrofitAPI.create(API.UserApi.class)
				.delImage(self.getUid() + "", ids[index])
				.subscribeOn(rx.schedulers.Schedulers.io())
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.doOnSubscribe(new Action0() {
					@Override
					public void call() {
						showLoadingDialog("正在删除图片...");
					}
				})
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.doOnTerminate(new Action0() {
					@Override
					public void call() {
						dismissLoadingDialog();
					}
				})
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new Subscriber() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onNext(Object o) {
						handleDelete((UserImageModule) o);
					}

					public void handleDelete(UserImageModule userImage) {
						// On success the same index is removed from both lists so paths and ids
						// stay aligned, and a new adapter is built so the pager count reflects the
						// shorter list.
						if (isCorrectRet(userImage)) {
							int current_id = idList.get(index);
							pathList.remove(index);
							idList.remove(index);

							if (pathList.size() > 0) {
								paths = pathList.toArray(new String[pathList.size()]);
								ids = idList.toArray(new Integer[idList.size()]);
								if (index == 0) {
									position = index;
								} else {
									// Moves to the page before the deleted one: with 4 images,
									// deleting index 2 leaves 3 and shows index 1, while deleting
									// index 0 stays at 0.
									position = (index - 1) % pathList.size();
								}

								ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), paths);
								viewPager.setAdapter(adapter);
								viewPager.setCurrentItem(position);

								String text = getString(R.string.viewpager_indicator, position + 1, pathList.size());
								indicatorText.setText(text);
							} else {
								// Deleting the last image closes the viewer.
								finish();
							}

							// The removed id is posted on every successful delete, including the
							// one that closes the viewer.
							DefaultStatusHolder.getDefaultStatus().post(new IdHolder(current_id));
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_key:
				AppLogger.logInfo("请购买钥匙！！！");
				break;

			default:
				break;
		}
	}

};
