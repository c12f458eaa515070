/*
 * Plays an animated GIF message, cached in the app's download directory under the file name taken
 * from its URL. initViews calls loadGif. loadGif shows the cached copy at once if there is one,
 * then starts a download to the same path. downloadListener reloads the GIF from that path when
 * the reply reports success. Clicks only run the base handler, and progress updates are just
 * stored on the message.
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

public class MagicMessageItem extends MessageItem implements View.OnClickListener,View.OnLongClickListener{
	private String gifPath;
	private GifImageView magicView;
	
	public MagicMessageItem(BaseApplication mApplication, MessageInfo msg, Context context) {
		super(mApplication, msg,context);
	}
	
	@Override
	protected void initViews() {
		View viewGroup = inflater.inflate(R.layout.message_magic, null);
		magicView = (GifImageView) viewGroup
				.findViewById(R.id.giv_magic);
		messageContainer.addView(viewGroup);
		String gif = messageInfo.getFile();
		loadGif(gif);
		AppLogger.logInfo("gif-----" + gif);
	}
	
	
	private void loadGif(String file) {
		ApiClient2 client = new ApiClient2();
		// The cache path is the download directory plus the URL's file name, so two URLs ending in
		// the same name share one file.
		gifPath = CacheDirs.getDownloadDir()+FileUtils2.getFileName(file);
		if (new File(gifPath).exists()) {
			File gifFile = new File(gifPath);
			GifDrawable drawable = null;
			// If the file cannot be decoded, drawable stays null and the view is given no image.
			try {
				drawable = new GifDrawable(gifFile);
			} catch (IOException e) {
				AppLogger.logError("MagicMessageItem.onInitViews.e-"+e.getMessage());
			}
			magicView.setImageDrawable(drawable);
			MediaController mc = new MediaController(context);
			mc.setMediaPlayer(drawable);
			mc.show();
		}
		// The download to gifPath starts whether or not a cached copy was shown; its reply arrives
		// in downloadListener with id 0.
		client.download(file, gifPath, downloadListener,0);
	}
	
	private ApiClient2.ResponseCallback downloadListener = new ApiClient2.ResponseCallback() {

		@Override
		public void onSuccess3(String jsonStr, int cid) {

			AppLogger.logInfo("DownloadService.jsonStr="+jsonStr);
			Gson gson = new Gson();
	        BasicInfo basicInfo = gson.fromJson(jsonStr, BasicInfo.class);
			  
			// A null parse result ends here. Only ret "0" reloads the file from gifPath; "3", "-1"
			// and every other code change nothing.
			if (basicInfo == null)
				return;
			switch (basicInfo.getRet()) {
			case "0":
				File gifFile = new File(gifPath);
				GifDrawable drawable = null;
				try {
					drawable = new GifDrawable(gifFile);
				} catch (IOException e) {
					AppLogger.logError("MagicMessageItem.onInitViews.e-"+e.getMessage());
				}
				magicView.setImageDrawable(drawable);
				break;

			case "3":
			case "-1":
			default:
				break;
			}
		}

		// On failure the view stays as it was: the cached GIF if one was shown, otherwise empty.
		@Override
		public void onFailure3(int code, int cid) {

		}
	};
	

	@Override
	protected void bindContent() {
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		v.getId();
	}

	@Override
	public void onStatusChanged(int percentage) {
		messageInfo.setPercentage("" + percentage);
	}

	@Override
	public void setStatus(int status) {
		
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}
}
