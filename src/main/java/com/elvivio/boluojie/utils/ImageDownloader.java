/*
 * Saves a remote image into the download directory through Glide, skipping the load when a file
 * named by FileUtils2.fileNameFor(url) already exists there. The load is asynchronous:
 * FileUtils2.saveBitmap runs only in onResourceReady, after the method has returned.
 */
package com.elvivio.boluojie.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.elvivio.boluojie.util.CacheDirs;

import java.io.File;

public class ImageDownloader {

	/**
	 * 通用图片下载
	 */
	public static void downloadImage(Context context, String url) {
		String filename = CacheDirs.getDownloadDir() + FileUtils2.fileNameFor(url);
		File file = new File(filename);
		// The image is fetched only when no file exists at that path; otherwise the user is told
		// the folder where it already is.
		if (!file.exists()) {
			Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
					FileUtils2.saveBitmap(resource, url);
				}
			});
		} else {
			MessageUtils.showToastOrSnackbar(context, "该图片已下载在" + CacheDirs.getDownloadDir() + "文件夹中，无需重复下载");
		}
	}

	/**
	 * 静默下载图片（不提示用户）
	 */
	public static void downloadImageQuietly(Context mContext, String url, boolean log) {
		// Same check and save as downloadImage, but an existing file is skipped without any
		// message.
		String filename = CacheDirs.getDownloadDir() + FileUtils2.fileNameFor(url);
		File file = new File(filename);
		if (!file.exists()) {
			Glide.with(mContext).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
					FileUtils2.saveBitmap(resource, url);
				}
			});
		}
	}

	public interface BitmapCallback {
		void onBitmapLoaded(Bitmap bitmap);
	}
}
