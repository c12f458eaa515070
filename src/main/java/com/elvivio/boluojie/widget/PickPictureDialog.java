/*
 * Dialog for choosing two photos to send from a ChatActivity, which it must be opened from because
 * the context is cast to it throughout. The photo list is shared with that activity through its
 * multImagesByKey map under multImageKey, so picks survive across dialog instances; an entry whose
 * source path is "image_add" stands for the add tile. When the list already holds photos, a
 * background thread writes a sampled PNG copy of each into the temp dir and records its path, and
 * a handler refreshes the grid after each one; sending needs both copies.
 */
package com.elvivio.boluojie.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.elvivio.boluojie.R;
import com.elvivio.boluojie.activity.ImagePagerActivity;
import com.elvivio.boluojie.activity.ImageSelectActivity;
import com.elvivio.boluojie.activity.message.ChatActivity;
import com.elvivio.boluojie.adapter.PickPicAdapter;
import com.elvivio.boluojie.common.BitmapUtils;
import com.elvivio.boluojie.entity.Entity;
import com.elvivio.boluojie.entity.MultImageInfo;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.CacheDirs;
import com.elvivio.boluojie.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;

public class PickPictureDialog extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, Runnable{
	private Button btnSend;
	private Button btnCancel;
	private GridView gridPickPic;

	private PickPicAdapter adapter;
	private Context context;
	private ArrayList<MultImageInfo> images;

	public interface PhotoPickCallback {
		void onComplete();
	}

	public PickPictureDialog(Context context) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.dialog_pick_picture);
		this.context = context;
		loadImages();
		findViews();
		setListeners();
		setupAdapter();
	}

	/**
	 * Reuses the list stored for the current key, or creates and stores an empty one, so later
	 * edits made here are seen by the activity.
	 */
	private void loadImages() {
		if (((ChatActivity) context).multImagesByKey.containsKey(((ChatActivity) context).multImageKey)) {
			images = ((ChatActivity) context).multImagesByKey.get(((ChatActivity) context).multImageKey);
		} else {
			images = new ArrayList<MultImageInfo>();
			((ChatActivity) context).multImagesByKey.put(((ChatActivity) context).multImageKey, images);
		}
	}

	private void findViews() {
		btnSend = (Button) findViewById(R.id.btn_send);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		gridPickPic = (GridView) findViewById(R.id.gv_pickPic);
	}

	private void setListeners() {
		btnSend.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		gridPickPic.setOnItemClickListener(this);
		gridPickPic.setOnItemLongClickListener(this);
	}

	private void setupAdapter() {
		// An empty list gets only the add tile; otherwise compression starts. The handler field is
		// initialised before the constructor body runs, so it already exists when the thread posts
		// to it.
		if (images.size() == 0) {
			MultImageInfo info = new MultImageInfo();
			info.setSrcPath("image_add");
			images.add(info);
		}else {
			new Thread(this).start();
		}
		adapter = new PickPicAdapter(context, images);
		gridPickPic.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// Needs at least two entries with the second not the add tile; if either compressed
			// path is still empty, for example while the background thread is working, the tap
			// does nothing and the dialog stays open.
			if (images.size() >= 2 && !images.get(1).getSrcPath().equals("image_add")) {
				if (TextUtils.isEmpty(images.get(0).getComPrePath()) || TextUtils.isEmpty(images.get(1).getComPrePath())) {
					break;
				}
				((ChatActivity) context).agreeDealingWithPics(((ChatActivity) context).multImageKey, 13, images.get(0).getComPrePath(), images.get(1).getComPrePath());
				dismiss();
			}else {
				new CustomAlertDialog((ChatActivity) context).centerMessage().setTitle("必须要有两张照片才能上传哦").setNegButton("确认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
			}
			break;
		case R.id.btn_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void run() {
		// Iterates a copy taken under the list lock, so a deletion from the long-press path cannot
		// shift indices mid-loop; the MultImageInfo objects are shared, so setComPrePath updates
		// the real entries.
		ArrayList<MultImageInfo> snapshot;
		synchronized (images) {
			snapshot = new ArrayList<MultImageInfo>(images);
		}
		if (snapshot.size()>0) {
			for (int i = 0; i < snapshot.size(); i++) {
				MultImageInfo info = snapshot.get(i);
				// Skips the add tile and entries already compressed, so reopening the dialog only
				// processes newly added photos.
				if (!info.getSrcPath().equals("image_add") && TextUtils.isEmpty(info.getComPrePath())) {
					Bitmap b = BitmapUtils.decodeSampledBitmap(info.getSrcPath(), 600);
					String comPrePath = CacheDirs.getTmpDir() + System.currentTimeMillis() +"_clip_temp.png";
					ImageUtils.saveBitmap(b, new File(comPrePath));
					info.setComPrePath(comPrePath);
					handler.sendEmptyMessage(0);
					AppLogger.logInfo("i:"+i+"comPrePath:"+comPrePath);
				}
			}
		}
	}
	
	/**
	 * Created without a Looper argument, so messages are handled on the thread that built the
	 * dialog; message 0 refreshes the grid, and returning false lets the default handling run as
	 * well.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what==0) {
				adapter.notifyDataSetChanged();
			}
			return false;
		}
	});
	
	/**
	 * Index of the add tile when it sits in slot 0 or 1, otherwise the list size: [photo, add]
	 * gives 1, [add] gives 0 and [photo, photo] gives 2.
	 */
	private int getAddPosition() {
		if (images != null && images.size() != 0) {
			if (images.size()>=1 && images.get(0).getSrcPath().equals("image_add")) {
				return 0;
			}else if(images.size()>=2 && images.get(1).getSrcPath().equals("image_add")){
				return 1;
			}else {
				return images.size();
			}
		}
		return 0;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MultImageInfo info = images.get(position);
		if (info != null) {
			if ("image_add".equals(info.getSrcPath())) {
				// The dialog closes before the selector opens; ChatActivity receives the result
				// under request code 89.
				Intent intent = new Intent((ChatActivity)context, ImageSelectActivity.class);
				intent.putExtra("max_count", 2);
				intent.putExtra("count", getAddPosition());
				intent.putExtra("tag", 81);
				((ChatActivity)context).startActivityForResult(intent, 89);
				dismiss();
			} else {
				openImagePager(position);
			}
		}
	}
	
	private void openImagePager(int position) {
		String path = "";
		for (Entity entity : images) {
			MultImageInfo info = (MultImageInfo) entity;
			if (!"image_add".equals(info.getSrcPath())) {
				path += "file://" + info.getSrcPath() + ",";
			}
		}
		AppLogger.logInfo("path=" + path);
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("path", path);
		intent.putExtra("pos", position);
		context.startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		AppLogger.logInfo("SrcPath=" + images.get(position).getSrcPath());
		// The add tile ignores long presses, but true is still returned so no item click follows.
		if (!images.get(position).getSrcPath().equals("image_add")) {
			new CustomAlertDialog((ChatActivity) context).centerMessage().setTitle("确认要删除该照片吗？").setPosButton("确认", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppLogger.logInfo("((ChatActivity) mContext).mMultImages.size()="
							+ images.size());
					synchronized (images) {
					images.remove(position);
					// Restores the add tile when nothing is left or the one remaining entry is a
					// photo: deleting the first of [a, b] leaves [b, add], while deleting a from
					// [a, add] leaves [add] as is.
					if (images.size() == 0 || (images.size() == 1 && !images.get(0).getSrcPath().equals("image_add"))) {
						MultImageInfo info = new MultImageInfo();
						info.setSrcPath("image_add");
						images.add(info);
					}
					}
					adapter.notifyDataSetChanged();
				}
			}).setNegButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This dismiss resolves to the enclosing dialog, so cancelling the delete also
					// closes the picker.
					dismiss();
				}
			}).show();
		}
		return true;
	}
}
