/*
 * Turns an XML element's "file" attribute into a local .amr path. A value starting with "http" is
 * downloaded into the temp directory through ApiClient2. Any other non-empty value is used as a
 * key for BytesFetcher, and the returned bytes are written into the message directory.
 * resolveFileLocation picks the route and stores the result, which may be null, as the element's
 * "file_location" attribute.
 */
package com.elvivio.boluojie.service;

import android.text.TextUtils;

import com.elvivio.boluojie.common.BytesFetcher;
import com.elvivio.boluojie.common.ApiClient2;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.CacheDirs;
import com.elvivio.boluojie.xml.XmlElement;

import java.io.FileOutputStream;

public class AmrFileHelper {

	/**
	 * Returns true in every path after a 500 ms pause. The outcome of download is not checked
	 * here.
	 */
	public static boolean transferFile(String from, String to, int retry) {
		ApiClient2 apiClient2 = new ApiClient2();
		apiClient2.download(from, to, null, retry);
		
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			AppLogger.logInfo("error e " + e.getMessage());
		}

		return true;
	}
	
	public static String downloadToAmr(String from) {
		// The name is the current millisecond time, so two calls in the same millisecond get the
		// same path.
		String file = CacheDirs.getTmpDir() + System.currentTimeMillis()	+ ".amr";
		if (!transferFile(from, file, 0)) {
			return null;
		}
		return file;
	}
	
	/**
	 * Returns null for a null or empty key. Otherwise it returns the target path, or null when
	 * nothing was fetched or the write failed.
	 */
	public static String fetchBytesToAmr(String file) {
		String location = null;
		if (!TextUtils.isEmpty(file)) {
			// The path is set before fetching and is reset to null on every failure branch below.
			location = CacheDirs.getMsgDir() + System.currentTimeMillis()	+ ".amr";
			FileOutputStream fos = null;
			try {
				byte[] buffer = BytesFetcher.fetch(file, 0);
				if (buffer != null) {
					fos = new FileOutputStream(location);
					fos.write(buffer);
				} else {
					location = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				location = null;
			} finally {
				// Closing in finally releases the stream even when write throws; a failed close is
				// only printed and leaves the path returned.
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return location;
	}

	public static void resolveFileLocation(XmlElement content) {
		if (content != null) {
			String sLocation = null;
			String sFile = content.getAttribute("file");
			if (sFile != null && sFile.length() > 0) {
				// The "http" prefix also matches "https"; everything else is treated as a fetch
				// key.
				if (sFile.startsWith("http")) {
					sLocation = downloadToAmr(sFile);
					AppLogger.logInfo("sFile = " + sFile);
					AppLogger.logInfo("sLocation = " + sLocation);
				} else {
					sLocation = fetchBytesToAmr(sFile);
				}
				// The attribute is written even when the result is null, so callers must check it.
				content.setAttributeValue("file_location", sLocation);
			}
		}
	}

}
