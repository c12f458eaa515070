/*
 * Opens LivePlayerActivity for a stream, optionally after an HTTP lookup that may swap the
 * stream's host for an IP address. Each start method first calls clearLives when the application
 * is a BaseApplication; startLivePlayerOptionalClear also requires clear. Then it either launches
 * at once when bypass4Gdn is true, or enqueues a request carrying the stream URL in headers. A
 * successful reply whose trimmed body passes isValidIpAddress rewrites the URL, while any other
 * reply or a network failure launches with the original URL. Every launch casts context to
 * Activity and uses request code 103.
 */
package com.elvivio.boluojie.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.activity.LivePlayerActivity;
import com.elvivio.boluojie.common.ApiClient2;
import com.elvivio.boluojie.entity.LinkMicInfo;
import com.elvivio.boluojie.entity.LiveInfo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class LivePlayerLauncher {
	/**
	 * Sends the id, rtmp, user, num and live extras, all read from liveInfo.
	 */
	public static void startLivePlayer(final Context context,
			final LiveInfo liveInfo, boolean bypass4Gdn) {
		// Clearing runs synchronously before any lookup, so it takes effect even if the player
		// opens later.
		if (context.getApplicationContext() instanceof BaseApplication) {
			BaseApplication app = (BaseApplication) context
					.getApplicationContext();
			app.clearLives();
		}
		if (!bypass4Gdn) {
			Request request = new Request.Builder().url("http://sdkoptedge.chinanetcenter.com")
					.addHeader("WS_URL", liveInfo.getRtmp()).addHeader("WS_RETIP_NUM", "1")
					.addHeader("WS_URL_TYPE", "1").build();
			// Callbacks from enqueue run on OkHttp's background thread, so the launch in either
			// callback happens there, not on the caller's thread.
			ApiClient2.getHttpClient().newCall(request)
					.enqueue(new Callback() {
						@Override
						public void onFailure(Call call, IOException ex) {
							// Fallback launch with the unmodified stream URL.
							Intent intent = new Intent(context,
									LivePlayerActivity.class);
							intent.putExtra("id", liveInfo.getUser().getUid());
							intent.putExtra("rtmp", liveInfo.getRtmp());
							intent.putExtra("user", liveInfo.getUser());
							intent.putExtra("num", liveInfo.getUsers());
							intent.putExtra("live", liveInfo);
							((Activity) context).startActivityForResult(intent,
									103);
						}

						@Override
						public void onResponse(Call call,
								Response response) throws IOException {
							// When response.isSuccessful() is false, the player opens as on a network failure.
							if (response.isSuccessful()) {
								Uri uri = Uri.parse(liveInfo.getRtmp());
								// body().string() reads and closes the body. The trimmed text is
								// used only if isValidIpAddress accepts it.
								String ip = response.body().string()
										.trim();
								String url = isValidIpAddress(ip) ? liveInfo.getRtmp().replace(
										uri.getHost(), ip)
										+ "?wsHost=" + uri.getHost() : liveInfo.getRtmp();
								
								Intent intent = new Intent(context,
										LivePlayerActivity.class);
								intent.putExtra("id", liveInfo.getUser().getUid());
								intent.putExtra("rtmp", url);
								intent.putExtra("user", liveInfo.getUser());
								intent.putExtra("num", liveInfo.getUsers());
								intent.putExtra("live", liveInfo);
								((Activity) context).startActivityForResult(
										intent,
										103);	
							} else {
								onFailure(call, new IOException("HTTP " + response.code()));
							}
						}
					});

		} else {
			// Bypass path: launches immediately on the caller's thread with the original URL.
			Intent intent = new Intent(context, LivePlayerActivity.class);
			intent.putExtra("id", liveInfo.getUser().getUid());
			intent.putExtra("rtmp", liveInfo.getRtmp());
			intent.putExtra("user", liveInfo.getUser());
			intent.putExtra("num", liveInfo.getUsers());
			intent.putExtra("live", liveInfo);
			((Activity) context).startActivityForResult(
					intent,
					103);	
		}
	}
	
	/**
	 * Every path, the edge lookup's failure included, sets the link_mic extra.
	 */
	public static void startLinkMicPlayer(final Context context, final int userId,
			final String rtmp, final LinkMicInfo linkMic, final String avatar,
			boolean bypass4Gdn) {
		// Same flow as startLivePlayer, but the id, avatar and rtmp extras come from separate
		// arguments rather than a LiveInfo.
		if (context.getApplicationContext() instanceof BaseApplication) {
			BaseApplication app = (BaseApplication) context
					.getApplicationContext();
			app.clearLives();
		}
		if (!bypass4Gdn) {
			Request request = new Request.Builder().url("http://sdkoptedge.chinanetcenter.com")
					.addHeader("WS_URL", rtmp).addHeader("WS_RETIP_NUM", "1")
					.addHeader("WS_URL_TYPE", "1").build();
			ApiClient2.getHttpClient().newCall(request)
					.enqueue(new Callback() {
						@Override
						public void onFailure(Call call, IOException ex) {
							Intent intent = new Intent(context,
									LivePlayerActivity.class);
							intent.putExtra("id", userId);
							intent.putExtra("avatar", avatar);
							intent.putExtra("rtmp", rtmp);
							intent.putExtra("link_mic", linkMic);
							((Activity) context).startActivityForResult(intent,
									103);
						}

						@Override
						public void onResponse(Call call,
								Response response) throws IOException {
							if (response.isSuccessful()) {
								Uri uri = Uri.parse(rtmp);
								String ip = response.body().string()
										.trim();
								String url = isValidIpAddress(ip) ? rtmp.replace(
										uri.getHost(), ip)
										+ "?wsHost=" + uri.getHost() : rtmp;
								Intent intent = new Intent(context,
										LivePlayerActivity.class);
								intent.putExtra("id", userId);
								intent.putExtra("avatar", avatar);
								intent.putExtra("rtmp", url);
								intent.putExtra("link_mic", linkMic);
								((Activity) context).startActivityForResult(
										intent,
										103);	
							} else {
								// A non-2xx status becomes an IOException and is routed to
								// onFailure above, which launches with the original rtmp.
								onFailure(call, new IOException("HTTP " + response.code()));
							}
						}
					});
		} else {
			Intent intent = new Intent(context, LivePlayerActivity.class);
			intent.putExtra("id", userId);
			intent.putExtra("avatar", avatar);
			intent.putExtra("rtmp", rtmp);
			intent.putExtra("link_mic", linkMic);
			((Activity) context).startActivityForResult(
					intent,
					103);	
		}
	}
	
	/**
	 * Like startLinkMicPlayer without link_mic: only id, avatar and rtmp are sent.
	 */
	public static void startLivePlayerWithAvatar(final Context context,
			final int userId, final String rtmp,
			final String avatar, boolean bypass4Gdn) {
		if (context.getApplicationContext() instanceof BaseApplication) {
			BaseApplication app = (BaseApplication) context
					.getApplicationContext();
			app.clearLives();
		}
		if (!bypass4Gdn) {
			Request request = new Request.Builder().url("http://sdkoptedge.chinanetcenter.com")
					.addHeader("WS_URL", rtmp).addHeader("WS_RETIP_NUM", "1")
					.addHeader("WS_URL_TYPE", "1").build();
			ApiClient2.getHttpClient().newCall(request)
					.enqueue(new Callback() {
						@Override
						public void onFailure(Call call, IOException ex) {
							Intent intent = new Intent(context,
									LivePlayerActivity.class);
							intent.putExtra("id", userId);
							intent.putExtra("avatar", avatar);
							intent.putExtra("rtmp", rtmp);
							((Activity) context).startActivityForResult(intent,
									103);
						}

						@Override
						public void onResponse(Call call,
								Response response) throws IOException {
							if (response.isSuccessful()) {
								Uri uri = Uri.parse(rtmp);
								String ip = response.body().string()
										.trim();
								String url = isValidIpAddress(ip) ? rtmp.replace(
										uri.getHost(), ip)
										+ "?wsHost=" + uri.getHost() : rtmp;
								Intent intent = new Intent(context,
										LivePlayerActivity.class);
								intent.putExtra("id", userId);
								intent.putExtra("avatar", avatar);
								intent.putExtra("rtmp", url);
								((Activity) context).startActivityForResult(
										intent,
										103);	
							} else {
								onFailure(call, new IOException("HTTP " + response.code()));
							}
						}
					});

		} else {
			Intent intent = new Intent(context, LivePlayerActivity.class);
			intent.putExtra("id", userId);
			intent.putExtra("avatar", avatar);
			intent.putExtra("rtmp", rtmp);
			((Activity) context).startActivityForResult(
					intent,
					103);	
		}
	}
	
	/**
	 * Variant of startLivePlayer in which clearLives runs only when clear is true. The lookup and
	 * extras are identical.
	 */
	public static void startLivePlayerOptionalClear(final Context context,
			final LiveInfo liveInfo, boolean bypass4Gdn, boolean clear) {
		if (clear && context.getApplicationContext() instanceof BaseApplication) {
			BaseApplication app = (BaseApplication) context
					.getApplicationContext();
			app.clearLives();
		}
		if (!bypass4Gdn) {
			Request request = new Request.Builder().url("http://sdkoptedge.chinanetcenter.com")
					.addHeader("WS_URL", liveInfo.getRtmp()).addHeader("WS_RETIP_NUM", "1")
					.addHeader("WS_URL_TYPE", "1").build();
			ApiClient2.getHttpClient().newCall(request)
					.enqueue(new Callback() {
						@Override
						public void onFailure(Call call, IOException ex) {
							Intent intent = new Intent(context,
									LivePlayerActivity.class);
							intent.putExtra("id", liveInfo.getUser().getUid());
							intent.putExtra("rtmp", liveInfo.getRtmp());
							intent.putExtra("user", liveInfo.getUser());
							intent.putExtra("num", liveInfo.getUsers());
							intent.putExtra("live", liveInfo);
							((Activity) context).startActivityForResult(intent,
									103);
						}

						@Override
						public void onResponse(Call call,
								Response response) throws IOException {
							if (response.isSuccessful()) {
								Uri uri = Uri.parse(liveInfo.getRtmp());
								String ip = response.body().string()
										.trim();
								String url = isValidIpAddress(ip) ? liveInfo.getRtmp().replace(
										uri.getHost(), ip)
										+ "?wsHost=" + uri.getHost() : liveInfo.getRtmp();
								Intent intent = new Intent(context,
										LivePlayerActivity.class);
								intent.putExtra("id", liveInfo.getUser().getUid());
								intent.putExtra("rtmp", url);
								intent.putExtra("user", liveInfo.getUser());
								intent.putExtra("num", liveInfo.getUsers());
								intent.putExtra("live", liveInfo);
								((Activity) context).startActivityForResult(
										intent,
										103);
							} else {
								onFailure(call, new IOException("HTTP " + response.code()));
							}
						}
					});

		} else {
			Intent intent = new Intent(context, LivePlayerActivity.class);
			intent.putExtra("id", liveInfo.getUser().getUid());
			intent.putExtra("rtmp", liveInfo.getRtmp());
			intent.putExtra("user", liveInfo.getUser());
			intent.putExtra("num", liveInfo.getUsers());
			intent.putExtra("live", liveInfo);
			((Activity) context).startActivityForResult(
					intent,
					103);
		}
	}
	
	public static boolean isValidIpAddress(String ip) {
		while (ip.startsWith(" "))
			ip = ip.substring(1, ip.length()).trim();
		while (ip.endsWith(" "))
			ip = ip.substring(0, ip.length() - 1).trim();
		if (ip.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}") != true)
			return false;
		else {
			// The pattern guarantees exactly four all-digit parts, so parseInt cannot throw here.
			String[] strings = ip.split("\\.");
			if (Integer.parseInt(strings[0]) < 255
					&& Integer.parseInt(strings[1]) < 255
					&& Integer.parseInt(strings[2]) < 255
					&& Integer.parseInt(strings[3]) < 255)
				return true;
			else
				return false;
		}
	}
}
