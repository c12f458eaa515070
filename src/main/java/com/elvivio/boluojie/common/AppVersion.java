/*
 * Looks up the running app's own package info and returns its version code or version name,
 * falling back to a default when the lookup fails.
 */
package com.elvivio.boluojie.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * @ClassName: AppVersion
 * @Description: 获取Android Package name，版本号等封装类
 */

public class AppVersion {

	/*
	 * 获取VersionCode
	 */
	public static Integer getVersionCode(Context context) {
		// Returned as 0 when the package lookup fails.
		Integer version=0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName().toString(), 0);
			version = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}
	
	
	/*
	 * 获取VersionName
	 */
	public static String getVersionName(Context context) {
		// Returned as an empty string when the package lookup fails.
		String verName = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName().toString(), 0);
			verName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verName;
	}
	
}
