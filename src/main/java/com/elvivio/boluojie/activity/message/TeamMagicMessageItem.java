/*
 * Shows a group chat magic message as an animated GIF inside the transparent bubble. initViews
 * inflates the GIF view into messageContainer and calls loadMagicFile. That method shows the file
 * at once if it is already in the download directory, and in every case starts a download of the
 * URL to the same path. When the download reply has ret "0", downloadCallback decodes the file at
 * filePath into the view.
 */
package com.elvivio.boluojie.activity.message;

import android.content.Context;
import android.view.View;
import android.widget.MediaController;

import com.google.gson.Gson;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.common.ApiClient2;
import com.elvivio.boluojie.entity.BasicInfo;
import com.elvivio.boluojie.entity.MessageInfo;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.CacheDirs;
import com.elvivio.boluojie.utils.FileUtils2;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class TeamMagicMessageItem extends TeamMessageItem implements
		View.OnClickListener, View.OnLongClickListener {
	private GifImageView gifView;
	private String filePath;

	public TeamMagicMessageItem(BaseApplication application,
			MessageInfo messageInfo, Context context) {
		super(application, messageInfo, context);
	}

	@Override
	protected void initViews() {
		View chatMessageView = inflater.inflate(R.layout.message_magic, null);
		gifView = (GifImageView) chatMessageView.findViewById(R.id.giv_magic);
		messageContainer.addView(chatMessageView);
		String url = messageInfo.getFile();
		loadMagicFile(url);
		AppLogger.logInfo("gif-----"+url);
	}

	/**
	 * Field initializers run in the constructor, before create reaches initViews, so the callback
	 * exists when loadMagicFile passes it on. The reply is parsed as BasicInfo; ret "3" or any
	 * other value, or a null parse, leaves the view unchanged.
	 */
	private ApiClient2.ResponseCallback downloadCallback = new ApiClient2.ResponseCallback() {
		@Override
		public void onSuccess3(String jsonStr, int flag) {
			AppLogger.logInfo("DownloadService.jsonStr="+jsonStr);
			BasicInfo info = new Gson().fromJson(jsonStr,BasicInfo.class);
			if(info!=null){
				switch (info.getRet()) {
					case "0":
						File f = new File(filePath);
						GifDrawable gif = null;
						try {
							// If decoding fails the error is logged and the view is given a null
							// drawable.
							gif = new GifDrawable(f);
						} catch (IOException e2) {
							AppLogger.logError("MagicMessageItem.onInitViews.e-"+e2.getMessage());
						}
						gifView.setImageDrawable(gif);
						break;
					case "3":
						break;
				}
			}
		}

		@Override
		public void onFailure3(int arg0, int arg1) {
		}
	};

	private void loadMagicFile(String url) {
		ApiClient2 api = new ApiClient2();
		// The local name comes from FileUtils2.toFileName of the URL, so the same URL always maps
		// to the same file in the download directory.
		filePath = CacheDirs.getDownloadDir() + FileUtils2.toFileName(url);
		File dest = new File(filePath);
		if (dest.exists()) {
			File f = new File(filePath);
			GifDrawable gif = null;
			try {
				gif = new GifDrawable(f);
			} catch (IOException e2) {
				AppLogger.logError("MagicMessageItem.onInitViews.e-"+e2.getMessage());
			}
			gifView.setImageDrawable(gif);
			// A MediaController is attached and shown only on this already-cached path.
			MediaController mc = new MediaController(context);
			mc.setMediaPlayer(gif);
			mc.show();
		}
		// Runs whether or not the file already exists, writing to the same filePath the callback
		// later reads.
		api.download(url, filePath, downloadCallback, 0);
	}

	@Override
	protected void bindContent() {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		}
	}

	@Override
	public void onAvatarLoaded(String strURL) {
		// Stores the given string as the message's percentage value.
		messageInfo.setPercentage(strURL);
	}

	@Override
	public void onStatusChanged(int status) {
	}

	/**
	 * Returns false, so a long press is not consumed.
	 */
	public boolean onLongClick(View v) {
		return false;
	}
}
