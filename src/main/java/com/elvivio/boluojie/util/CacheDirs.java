package com.elvivio.boluojie.util;

import android.content.Context;

import com.elvivio.boluojie.BaseApplication;

import java.io.File;

/**
 * The app's file folders, all under its own external files folder (the internal one when no
 * external storage is mounted). Every getter creates its folder when missing and returns the path
 * with a trailing "/", so callers append file names directly.
 */
public class CacheDirs {

	private static String getRootDir() {
		Context context = BaseApplication.getInstance();
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		return root.getAbsolutePath() + "/";
	}

	private static String getDir(String path) {
		File dir = new File(getRootDir() + path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + "/";
	}

	public static String getTmpDir() {
		return getDir("tmp");
	}

	public static String getDownloadDir() {
		return getDir("download");
	}

	public static String getMsgDir() {
		return getDir("msg");
	}

	public static String getDbDir() {
		return getDir("db");
	}

	/** Unpacked assets of one type, e.g. "THEME"; each asset has a folder named by its id. */
	public static String getAssetDir(String type) {
		return getDir("asset/" + type);
	}

	public static String getGiftDir(String giftId) {
		return getDir("gift/" + giftId);
	}

	public static String getCarDir(String carId) {
		return getDir("car/" + carId);
	}

	public static String getMagicDir() {
		return getDir("magic");
	}

	public static String getMagicDir(String dir) {
		return getDir("magic/" + dir);
	}

	public static String getRecordDir() {
		return getDir("record");
	}

	public static String getRecordDir(String recordId) {
		return getDir("record/" + recordId);
	}

	/**
	 * Empties the folders that only hold working copies (temp files and replay downloads). Saved
	 * downloads and assets stay.
	 */
	public static void clearTempDirs() {
		deleteContents(new File(getTmpDir()));
		deleteContents(new File(getRecordDir()));
	}

	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteContents(file);
			}
			file.delete();
		}
	}
}
