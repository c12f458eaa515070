/*
 * Turns an HTTP response into a string: getString and postString send the request through
 * HttpHelper and pass any non-null response to readBody, which decodes the body as UTF-8. readBody
 * returns null for a missing response, a status other than 200 or 206, a missing entity, a read
 * failure, or a body whose length does not match the declared Content-Length.
 */
package com.elvivio.boluojie.net;

import com.elvivio.boluojie.util.AppLogger;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

/**
 * {@link HttpClient}获取HTTP响应数据的封装类。
 * 
 */
public class HttpResponseReader {

	private static final int BUFFER_SIZE = 1024;

	private static String readBody(HttpResponse httpResp, String encoding) {
		AppLogger.logCallerTrace("Start");
		String ret = null;
		if (httpResp == null)
			return ret;
		// Check that our http status code received a success
		StatusLine statusLine = httpResp.getStatusLine();
		if (statusLine == null) {
			return ret;
		}
		AppLogger.logCallerTrace("getStatusCode:" + statusLine.toString());
		if ((statusLine.getStatusCode() != 200 && statusLine.getStatusCode() != 206)) {
			return ret;
		}

		HttpEntity entity = httpResp.getEntity();
		if (entity == null) {
			return ret;
		}
		InputStream fileIs = null;
		// getContentLength reports -1 when the length is unknown; reading then continues until the
		// stream ends.
		int iContentLength = (int) entity.getContentLength();
		int iRead = 0;

		ArrayList<byte[]> byteList = null;
		byteList = new ArrayList<byte[]>();

		try {
			byte[] b = null;
			fileIs = entity.getContent();
			while (true) {
				// Each read gets a fresh buffer, and only the n bytes actually read are copied
				// into the list.
				b = new byte[BUFFER_SIZE];
				int n = fileIs.read(b);
				if (n > 0) {
					iRead += n;
					byteList.add(Arrays.copyOf(b, n));
				}
				if (n <= 0) {
					break;
				}
				// 已读满Content-Length时结束
				if (iContentLength != -1 && iRead >= iContentLength)
					break;
			}
			fileIs.close();

		} catch (Exception e) {
			AppLogger.logCallerTrace(e.getMessage());
			return ret;
		} finally {
			if (fileIs != null) {
				try {
					fileIs.close();
				} catch (Exception ex) {
					AppLogger.logCallerTrace(ex.getMessage());
				}
			}
		}
		AppLogger.logCallerTrace("doInBackground iContentLength:"
				+ iContentLength + ":" + iRead);

		// Example: a Content-Length of 3000 read in chunks of 1024, 1024 and 952 gives iRead 3000
		// and a result. If the stream ends at 2048, the sizes differ and null is returned; an
		// empty body also returns null.
		if (iRead > 0 && (iRead == iContentLength || iContentLength == -1)) {

			byte[] charData = byteList.get(0);

			// A single chunk is decoded directly; several chunks are joined, in arrival order,
			// into one array of iRead bytes.
			if (byteList.size() > 1) {
				charData = new byte[iRead];
				int offset = 0;
				// byte[] 对象转byte[]数组
				for (int i = 0; i < byteList.size(); i++) {
					byte[] chunk = byteList.get(i);
					System.arraycopy(chunk, 0, charData, offset, chunk.length);
					offset += chunk.length;
				}
			}

			// 字节数组转换成字符串
			String sResultData = null;
			try {
				sResultData = new String(charData, 0, iRead, encoding);
				return sResultData;

			} catch (UnsupportedEncodingException e) {
				AppLogger.logCallerTrace(e.getMessage());
			}

		}

		return ret;
	}

	/**
	 * HTTP Get返回数据。
	 * 
	 * @param url
	 * @return
	 */
	public static String getString(String url) {
		String sResultData = null;

		HttpResponse httpResp = HttpHelper.httpGet(url);
		if (httpResp != null) {
			sResultData = readBody(httpResp, "UTF-8");
		}

		return sResultData;
	}

	/**
	 * HTTP Post返回数据。
	 * 
	 * @param url
	 * @param postData
	 * @return
	 */
	public static String postString(String url, String postData) {
		String sResultData = null;

		HttpResponse httpResp = HttpHelper.httpPost(url, postData);
		if (httpResp != null) {
			sResultData = readBody(httpResp, "UTF-8");
		}

		return sResultData;
	}
}
