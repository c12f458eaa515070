/*
 * Lets the user pick images from external storage and returns their paths to the caller. A worker
 * thread queries MediaStore for jpeg and png rows, collects the accepted files into allImages and
 * groups their directories into folders. scanHandler then fills the grid on the main thread and
 * builds the folder popup. Choosing a folder reloads the grid from that directory, and the
 * optional camera entry runs capture and then ShowActivity, returning the photo with result 8006.
 * The done button returns ImageGridAdapter2's static selection, or compressed copies made by
 * CompressThread, with result 8005 and the tag extra.
 */
package com.elvivio.boluojie.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvivio.boluojie.BaseActivity;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.adapter.ImageGridAdapter2;
import com.elvivio.boluojie.util.CacheDirs;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.common.BitmapUtils;
import com.elvivio.boluojie.entity.ImageFloder;
import com.elvivio.boluojie.utils.ImageUtils;
import com.elvivio.boluojie.utils.MessageUtils;
import com.elvivio.boluojie.widget.ImageFolderPopup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class ImageSelectActivity extends BaseActivity implements ImageFolderPopup.OnFolderSelectListener {
	public static final String EMPTY_STRING = "";

	private GridView gridView;
	private TextView chooseDirText;
	private TextView totalCountText;
	private ImageFolderPopup dirPopupWindow;
	private List<String> dirImages;
	private int screenHeight;
	/**
	 * Together with maxFolderCount, tracks the folder with the most accepted files during the
	 * scan; onFolderSelected reuses it for the chosen folder.
	 */
	private File largestDir;
	private int maxFolderCount;
	private List<ImageFloder> folders = new ArrayList<ImageFloder>();
	private ImageGridAdapter2 imageAdapter;
	/**
	 * Directories already turned into folder entries; set to null when a scan ends, so onCreate
	 * creates a new set before scanning.
	 */
	private HashSet<String> scannedDirs = new HashSet<String>();
	int totalImageCount = 0;
	/**
	 * This default is overwritten in init by the max_count extra.
	 */
	public int maxCount = 9;// 默认支持图片最大选择数量
	private boolean compress = false;
	private int tag = 0;
	private RelativeLayout bottomLayout;
	private boolean hasCamera = false;
	public int count = 0;
	/**
	 * Threshold in bytes for isLargeEnough, applied only while minLimit is true.
	 */
	private final long minFileSize = 51200;
	private boolean minLimit = true;

	/**
	 * Every accepted image from the scan, newest first, shown until a folder is chosen.
	 */
	private List<String> allImages = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_select);
		initTitle(new String[] {
				EMPTY_STRING, "图片", "完成"
		});
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		initViews();
		initEvents();
		init();

		ImageGridAdapter2.selectedPaths = new ArrayList<String>();
		scannedDirs = new HashSet<String>();
		// The scan runs on a worker thread, started once the extras and fields above are set. Its
		// handler runs on the main thread after onCreate returns, so gridView is set by then.
		scanImages();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppLogger.logInfo("requestCode:" + requestCode + "resultCode:" + resultCode);
		switch (requestCode) {
			// Return from the camera: the capture wrote to UPLOAD_PATH through EXTRA_OUTPUT, so
			// the file's existence is checked rather than data, which may be null.
			case 8006:
				AppLogger.logInfo("拍照回来= resultCode" + resultCode + " " + data);
				File file = new File(UPLOAD_PATH);
				AppLogger.logInfo("-------" + file.getAbsolutePath());
				if (resultCode == RESULT_OK && file.exists()) {
					AppLogger.logInfo("file.exists()");
					// ShowActivity's result comes back under request code 1000.
					Intent intent = new Intent(this, ShowActivity.class);
					intent.putExtra("path", file.getAbsolutePath());
					startActivityForResult(intent, 1000);
				}
				break;
			case 1000:
				if (data != null) {
					String path = data.getStringExtra("path");
					// The path is passed on only if it loads as a bitmap; otherwise the picker
					// stays open.
					if (null != path && null != BitmapUtils.loadFromPath(path)) {
						Intent intent = new Intent();
						intent.putExtra("path", path);
						setResult(8006, intent);
						finish();
					}
				}
		}
	}

	private boolean isLargeEnough(String path) {
		long fileSize = 0;
		try {
			FileInputStream fis = new FileInputStream(path);
			// available() serves as the size, and on any IOException fileSize stays 0. With
			// minLimit true, a 40000-byte file or an unreadable one is rejected and a 60000-byte
			// file is accepted.
			fileSize = fis.available();
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return !minLimit || fileSize >= minFileSize;
	}

	/**
	 * 只接受符合大小限制的jpg、png、jpeg图片文件
	 */
	private boolean acceptFile(File dir, String filename) {
		// The extension match is case-sensitive, so a name ending in .JPG is not accepted.
		return isLargeEnough(dir.getAbsoluteFile() + "/" + filename)
				&& (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg"));
	}

	/**
	 * Same test as acceptFile, applied to a full path taken from a MediaStore row.
	 */
	private boolean isValidImage(String path) {
		return isLargeEnough(path)
				&& (path.endsWith(".jpg") || path.endsWith(".png") || path.endsWith(".jpeg"));
	}

	/**
	 * Bound to the main thread, so the scan thread's message lands where views may be touched.
	 */
	private Handler scanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissLoadingDialog();
			showImages();
			showDirPopup();
		}
	};

	private void showImages() {
		// When nothing was accepted the grid gets no adapter, but the folder popup is still built
		// afterwards.
		if (allImages.size() == 0) {
			MessageUtils.showSnackbar(ImageSelectActivity.this, "擦，一张图片没扫描到");
		} else {
			imageAdapter = new ImageGridAdapter2(ImageSelectActivity.this, allImages);
			gridView.setAdapter(imageAdapter);
			totalCountText.setText(totalImageCount + "张");
		}
	}

	private void showDirPopup() {
		// Full width and 70% of the screen height, for example 1344 pixels on a 1920-pixel-high
		// screen.
		dirPopupWindow = new ImageFolderPopup(this, LayoutParams.MATCH_PARENT,
				(int) (screenHeight * 0.7), folders,
				LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_dir, null));
		dirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// 恢复背景亮度
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});

		dirPopupWindow.setOnFolderSelectListener(this);
	}

	/**
	 * 扫描拿到所有的图片文件夹
	 */
	private void scanImages() {
		// Without mounted storage no scan runs, so dirPopupWindow stays null and the bottom bar
		// click does nothing.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			MessageUtils.showSnackbar(this, "暂无外部存储");
			return;
		}

		showLoadingDialog("图片加载中..");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = ImageSelectActivity.this.getContentResolver();
				// Rows come newest-modified first, so allImages and each folder's first image path
				// follow that order.
				Cursor mCursor =
						mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?", new String[] {
										"image/jpeg", "image/png"
								}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
				// The camera entry goes first in folders, marked by the image_add path that
				// onFolderSelected checks for.
				if (hasCamera) {
					ImageFloder imageFloder = new ImageFloder();
					imageFloder.setFirstImagePath("image_add");
					imageFloder.setName("拍照");
					folders.add(imageFloder);
				}
				String firstImagePath = null;
				while (mCursor.moveToNext()) {
					// 获取图片的路径
					String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));

					if (firstImagePath == null) {
						firstImagePath = path;
					}

					// 获取该图片的父路径名
					File parentFile = new File(path).getParentFile();
					if (parentFile == null) {
						continue;
					}
					String dirPath = parentFile.getAbsolutePath();
					boolean validImage = isValidImage(path);
					// Each row is checked even when its directory was seen before, so allImages
					// gets every accepted file while folders gets one entry per directory.
					if (validImage) {
						allImages.add(path);
					}
					ImageFloder imageFloder = null;
					// 利用一个HashSet防止多次扫描同一个文件夹
					if (scannedDirs.contains(dirPath)) {
						continue;
					} else {
						scannedDirs.add(dirPath);
						imageFloder = new ImageFloder();
						imageFloder.setDir(dirPath);
						imageFloder.setFirstImagePath(path);
					}

					int picSize = 0;
					// The folder count comes from listing the directory with acceptFile, not from
					// cursor rows; a directory with no accepted file gets no entry.
					String[] list = parentFile.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							return acceptFile(dir, filename);
						}
					});
					if (null != list && list.length > 0) {
						picSize = list.length;
						// The sum of folder counts, not allImages.size(), is what the grid footer
						// shows.
						totalImageCount += picSize;

						imageFloder.setCount(picSize);
						folders.add(imageFloder);

						if (picSize > maxFolderCount) {
							maxFolderCount = picSize;
							largestDir = parentFile;
						}
					}
				}
				mCursor.close();

				// 扫描完成，辅助的HashSet也就可以释放内存了
				scannedDirs = null;

				// 通知Handler扫描图片完成
				scanHandler.sendEmptyMessage(0x110);

			}
		}).start();

	}

	@Override
	public void onFolderSelected(ImageFloder imageFloder) {

		// The capture writes to UPLOAD_PATH and is handled in onActivityResult under 8006.
		if (imageFloder.getFirstImagePath().equals("image_add")) {
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(UPLOAD_PATH)));
			AppLogger.logInfo("path:" + UPLOAD_PATH);
			startActivityForResult(camera, 8006);
		} else {
			largestDir = new File(imageFloder.getDir());
			// Lists the folder again with the same filter and reverses the listing's order; the
			// adapter also gets the directory path because these are bare file names.
			dirImages = Arrays.asList(largestDir.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return acceptFile(dir, filename);
				}
			}));
			Collections.reverse(dirImages);
			imageAdapter = new ImageGridAdapter2(ImageSelectActivity.this, dirImages, largestDir.getAbsolutePath());
			gridView.setAdapter(imageAdapter);
			totalCountText.setText(imageFloder.getCount() + "张");
			chooseDirText.setText(imageFloder.getName());
			dirPopupWindow.dismiss();
		}

	}

	@Override
	protected void initViews() {
		gridView = (GridView) findViewById(R.id.id_gridView);
		chooseDirText = (TextView) findViewById(R.id.id_choose_dir);
		totalCountText = (TextView) findViewById(R.id.id_total_count);
		bottomLayout = (RelativeLayout) findViewById(R.id.id_bottom_ly);
	}

	@Override
	protected void initEvents() {
		mTvTitleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Selections live in a static list on ImageGridAdapter2, which onCreate resets to
				// an empty list.
				ArrayList<String> pathList = ImageGridAdapter2.selectedPaths;
				if (pathList != null && pathList.size() > 0) {
					// With compress set, the result is sent later by compressHandler once
					// CompressThread ends; otherwise the paths return at once with result 8005 and
					// the caller's tag.
					if (compress) {
						showLoadingDialog("图片压缩中...");
						new CompressThread().start();
					} else {
						Intent intent = new Intent();
						intent.putExtra("imagelist", pathList);
						intent.putExtra("tag", tag);
						setResult(8005, intent);
						finish();
					}
				} else {
					showCustomToast("请选择图片");
				}
			}

		});

		bottomLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup exists only after the scan handler has run.
				if (dirPopupWindow == null) {
					return;
				}
				dirPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
				dirPopupWindow.showAsDropDown(bottomLayout, 0, 0);

				// 设置背景颜色变暗
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// Dims the window while the popup is open; its dismiss listener sets alpha back to
				// 1.
				lp.alpha = .3f;
				getWindow().setAttributes(lp);
			}
		});
	}

	/**
	 * Runs on the main thread and finishes with the compressed paths in the same extras as the
	 * uncompressed result.
	 */
	private Handler compressHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			dismissLoadingDialog();
			Bundle bundle = msg.getData();
			ArrayList<String> pathlist = bundle.getStringArrayList("compress_path");
			Intent intent = new Intent();
			intent.putExtra("imagelist", pathlist);
			intent.putExtra("tag", tag);
			setResult(8005, intent);
			finish();
			return false;
		}
	});

	private class CompressThread extends Thread {
		@Override
		public void run() {
			ArrayList<String> pathlist = new ArrayList<String>();
			ArrayList<String> selectedPaths = ImageGridAdapter2.selectedPaths;
			for (String path : selectedPaths) {
				AppLogger.logInfo("path=" + path);
				// Each selected image is decoded through decodeScaled with 600 and saved under the
				// temp dir with a timestamp name; images that fail to decode are skipped, so the
				// list can be shorter than the selection.
				Bitmap bitmap = BitmapUtils.decodeScaled(path, 600);
				String comPrePath = CacheDirs.getTmpDir() + System.currentTimeMillis() + "_clip_temp";
				if (bitmap != null) {
					ImageUtils.saveBitmap(bitmap, new File(comPrePath));
					pathlist.add(comPrePath);
					AppLogger.logInfo("comPrePath:" + comPrePath);
				}
			}
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("compress_path", pathlist);
			msg.setData(bundle);
			compressHandler.sendMessage(msg);
		}
	}

	@Override
	protected void init() {
		count = getIntent().getIntExtra("count", 0);
		minLimit = getIntent().getBooleanExtra("min_limit", true);
		AppLogger.logInfo("min_limit=" + minLimit);

		maxCount = getIntent().getIntExtra("max_count", 0);
		// Caps the extra at 9, so 12 becomes 9, while a missing extra leaves 0.
		if (maxCount > 9) {
			maxCount = 9;
		}
		tag = getIntent().getIntExtra("tag", 0);
		compress = getIntent().getBooleanExtra("compress", false);
		hasCamera = getIntent().getBooleanExtra("has_camera", false);
	}

	@Override
	protected void onDataRecv(JSONObject jsonObj, int iCode) {}

}
