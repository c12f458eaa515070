/*
 * Sends blocking HTTP GET and POST requests with fixed 15-second timeouts, retries when an attempt
 * throws, and returns null when every attempt fails. Each attempt builds a fresh client through
 * createClient, which gives URLs starting with "https" a client with an explicit http/https scheme
 * registry and all other URLs a default client. A failed attempt shuts down that client's
 * connection manager before the next try.
 */
package com.elvivio.boluojie.net;

import com.elvivio.boluojie.util.AppLogger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 请求HTTP响应数据。
 * 
 */
public class HttpHelper {

	private static final int MAX_RETRIES = 3;

	/**
	 * Used for both the connect timeout and the socket read timeout.
	 */
	private static final int TIMEOUT_MS = 15 * 1000;

	private static HttpParams createParams() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		return params;
	}

	private static ClientConnectionManager createConnManager(HttpParams params)
			throws Exception {
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		// HTTPS hosts are checked with the library's browser-compatible hostname verifier.
		sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

		SchemeRegistry registry = new SchemeRegistry();
		// Plain http maps to port 80, and https maps to port 443 with the socket factory above.
		registry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		registry.register(new Scheme("https", sf, 443));

		return new ThreadSafeClientConnManager(params, registry);
	}

	private static HttpClient createClient(String url) throws Exception {
		HttpClient client = null;
		HttpParams params = createParams();

		// Any URL whose text starts with "https" gets the registry-backed client; the test is
		// case-sensitive.
		if (url.startsWith("https")) {
			ClientConnectionManager connManager = createConnManager(params);
			client = new DefaultHttpClient(connManager, params);
		} else {
			client = new DefaultHttpClient(params);
		}

		return client;
	}

	public static HttpResponse httpGet(String url) {
		HttpResponse httpResp = null;
		HttpClient httpClient = null;
		// The first attempt runs before the count is checked, so with MAX_RETRIES at 3 the checks
		// at 3, 2 and 1 pass and the check at 0 fails, giving up to four attempts in all.
		int nCount = MAX_RETRIES;
		do {
			AppLogger.logCallerTrace("Get:" + url);

			try {
				HttpGet get = new HttpGet(url);
				httpClient = createClient(url);
				httpResp = httpClient.execute(get);
			} catch (Exception e) {
				AppLogger.logCallerTrace(e.toString());
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
					httpClient = null;
				}
			}
		} while ((nCount-- > 0) && (null == httpResp));

		return httpResp;
	}

	public static HttpResponse httpPost(String url, String postData) {
		HttpResponse httpResp = null;
		HttpClient httpClient = null;
		int nCount = MAX_RETRIES;
		do {
			AppLogger.logCallerTrace("Post:" + url + ":" + postData);

			try {
				HttpPost post = new HttpPost(url);
				// With null postData the request is sent without a body; otherwise the string is
				// sent as UTF-8 bytes.
				if (postData != null) {
					post.setEntity(new ByteArrayEntity(postData.getBytes("UTF-8")));
				}
				httpClient = createClient(url);
				httpResp = httpClient.execute(post);
			} catch (Exception e) {
				AppLogger.logCallerTrace(e.toString());
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
					httpClient = null;
				}
			}
		} while ((nCount-- > 0) && (null == httpResp));

		return httpResp;
	}
}
