/*
 * Downloads a file from the intent's "url" extra to its "target" path, picking one of three routes
 * by the "type" extra. For "asset", the response body is written to disk on an IO thread, and
 * unless the subtype is "STICKER" the saved archive is then unzipped beside it. A "record"
 * download is handed to downloadManager with no callback, so it raises no notifications or
 * broadcasts here. Any other type reports through downloadListener, which turns JSON status
 * messages into notifications under id 202 and broadcasts "ret" and "percentage" on
 * broadcastIntent. UnzipDownloadListener is a separate callback that unzips a given archive once
 * its status reports success.
 */
package com.elvivio.boluojie.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.common.ApiClient2;
import com.elvivio.boluojie.entity.BasicInfo;
import com.elvivio.boluojie.network.API;
import com.elvivio.boluojie.network.RetrofitNetwork;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.utils.JsonUtils;
import com.elvivio.boluojie.utils.ZipUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DownloadService extends Service{

	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;
	private final int notificationId = 202;
	/**
	 * Shared by the "record" and default routes; asset downloads go through Retrofit instead.
	 */
	private ApiClient2 downloadManager = new ApiClient2();
	/**
	 * Overwritten by every status message from both downloadListener and UnzipDownloadListener, so
	 * it only ever holds the latest parsed status.
	 */
	private BasicInfo basicInfo;
	private Gson gson = new Gson();
	/**
	 * One Intent is reused for every broadcast, so extras build up: a failure broadcast sent after
	 * a progress one still carries the last "percentage", because putExtra only replaces the key
	 * it is given.
	 */
	private Intent broadcastIntent = new Intent("com.elvivio.boluojie.activity.message.ChatActivity");
	
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
    @Override
	public void onCreate() {
		super.onCreate();

	}
	
	@Override
	public void onStart(final Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent carries no extras to act on, so the call returns before any download
		// starts.
		if(intent==null){
			return;
		}
		final String url = intent.getStringExtra("url");
		final String path = intent.getStringExtra("target");
		// With no "iCode" extra this is 0; the value is passed through to downloadManager
		// unchanged.
		final int iCode = intent.getIntExtra("iCode", 0);
		String downloadType = intent.getStringExtra("type");
		
		// Calling equals on the literal means a missing "type" extra falls through to the default
		// route instead of throwing.
		if("asset".equals(downloadType)) {
			//资源下载
			intent.getStringExtra("assetid");
			// Asset requests need this extra, because onNext calls subType.equals on it after the
			// file is saved.
			final String subType = intent.getStringExtra("subtype");
			// With a null or empty target nothing is downloaded and no broadcast is sent.
			if(!TextUtils.isEmpty(path)){
				// Both subscribeOn and the first observeOn use the IO scheduler, so the map that
				// writes the file runs off the main thread.
				RetrofitNetwork.retrofitAPI.create(API.ServiceApi.class).downLoadSticker(url)
					.subscribeOn(Schedulers.io())
					.observeOn(Schedulers.io())
					.map(new Func1() {
						@Override
						public Object call(Object t) {
							return saveStreamToFile((ResponseBody) t);
						}
						// Copies the stream in 2048-byte chunks and overwrites any file already at
						// the path. It returns the path on success and null after an IOException,
						// and the caller's isEmpty check stops a null result from reaching unzip.
						public String saveStreamToFile(ResponseBody body){
							String destPath = path;
							InputStream is = null;
							byte[] buf = new byte[2048];
							int len = 0;
							FileOutputStream fos = null;
							try {
								is = body.byteStream();
								File file = new File(destPath);
								fos = new FileOutputStream(file);
								while ((len = is.read(buf)) != -1) {
									fos.write(buf, 0, len);
								}
								fos.flush();
								return destPath;
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								// Both streams are closed whether the copy worked or failed, and
								// any error while closing is ignored.
								try {
									if (is != null) {
										is.close();
									}
									if (fos != null) {
										fos.close();
									}
								} catch (IOException e) {
								}
							}
							return null;
						}
					})
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<String>() {
						@Override
						public void onCompleted() {
						}
						@Override
						public void onError(Throwable e) {
						}
						@Override
						public void onNext(String path) {
							//解压
							if(!TextUtils.isEmpty(path) && !subType.equals("STICKER")){
								// Unzips into the path with ".zip" replaced by a separator, so
								// "/sdcard/x/pack.zip" extracts into "/sdcard/x/pack/". Extraction
								// runs on an IO thread because onNext is on the main thread.
								Observable.create(new Observable.OnSubscribe<Void>() {
									@Override
									public void call(Subscriber<? super Void> subscriber) {
										try {
											ZipUtils.unzip(path, 
													path.replace(".zip", File.separator));
										} catch (Exception e) {
											e.printStackTrace();
										} finally{
											subscriber.unsubscribe();
										}
									}
								})
								.subscribeOn(Schedulers.io())
								.subscribe(new Subscriber<Void>() {
									@Override
									public void onCompleted() {
									}
									@Override
									public void onError(Throwable e) {
									}
									@Override
									public void onNext(Void v) {
									}
								});
							}
						}
					});
			}
		} else if("record".equals(downloadType)) {
			//录音下载
			downloadManager.download(url, path, null, iCode);
		} else {
			// Only this route passes downloadListener, so only it produces progress notifications
			// and broadcasts.
			downloadManager.download(url, path, downloadListener, iCode);
		}
	}
	
	
	/**
	 * Handles JSON status messages. A "ret" of "0" posts the completion notice and broadcasts ret
	 * 0 at 100 percent. A "ret" of "3" sends nothing from the switch. Any other value broadcasts
	 * ret -1 and stops the service. For "0" and "3", the "load" field then selects a progress
	 * update (1) or a downloading notice (2).
	 */
	private ApiClient2.ResponseCallback downloadListener = new ApiClient2.ResponseCallback() {
		@Override
		public void onSuccess3(String msg, int iCode) {

			AppLogger.logInfo("DownloadService.jsonStr="+msg);
			basicInfo = gson.fromJson(msg, BasicInfo.class);
			JSONObject jsonObject = JsonUtils.parse(msg);
			// Gson returns null for empty input, and in that case the service stops without
			// broadcasting.
			if (basicInfo != null) {
				switch (basicInfo.getRet()) {
					case "0":
						notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
						setCompleteNotification(notificationBuilder);
						// The completion notice obeys the "user_setting_notify" preference, which
						// defaults to true, but the broadcast below is sent either way.
						if (Prefs.getBoolean("user_setting_notify", true)) {
							// Reusing id 202 replaces any progress notification that is still
							// showing.
							notificationManager.notify(202, notificationBuilder.build());
						}
						broadcastIntent.putExtra("ret",0);
						broadcastIntent.putExtra("percentage", 100);
						sendBroadcast(broadcastIntent);
						break;
					// Breaks instead of returning, so the "load" check below still runs for this
					// status.
					case "3":
						break;
					case "-1":
						broadcastIntent.putExtra("ret",-1);
						sendBroadcast(broadcastIntent);
						DownloadService.this.stopSelf();
						return;
					default:
						broadcastIntent.putExtra("ret", -1);
						sendBroadcast(broadcastIntent);
						DownloadService.this.stopSelf();
						return;
				}
				// Only reached for ret "0" or "3"; a "load" of 1 or 2 picks the notification, and
				// any other value posts nothing.
				int load = JsonUtils.getInt(jsonObject,"load");
				if(load==1){
					broadcastIntent.putExtra("ret",1);
					broadcastIntent.putExtra("percentage", JsonUtils.getInt(jsonObject, "percentage"));
					sendBroadcast(broadcastIntent);
					AppLogger.logInfo("percentage--->" + JsonUtils.getInt(jsonObject,"percentage") );
					notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
					setProgressNotification(notificationBuilder, JsonUtils.getInt(jsonObject, "percentage"));
					// Unlike the completion notice, progress is posted without checking
					// "user_setting_notify".
					notificationManager.notify(202, notificationBuilder.build());
				}else if(load==2){
					AppLogger.logInfo("load---->"+load);
					notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
					setDownloadingNotification(notificationBuilder);
					notificationManager.notify(202, notificationBuilder.build());
				}
			}else{
				DownloadService.this.stopSelf();
			}
		}
		@Override
		public void onFailure3(int errorCode, int iCode) {
		}
	};

	/**
	 * Keeps the archive path and unzips it once a status message reports ret "0".
	 */
	public class UnzipDownloadListener implements ApiClient2.ResponseCallback {
		String url;
		String zipPath;
		
		public UnzipDownloadListener(String url, String zipPath) {
			this.url = url;
			this.zipPath = zipPath;
		}
		@Override
		public void onSuccess3(String msg, int iCode) {
			// Writes the service's shared basicInfo field rather than a local variable.
			basicInfo = gson.fromJson(msg, BasicInfo.class);
			if (basicInfo != null) {
				switch (basicInfo.getRet()) {
				case "0":
					//解压zip包
					Observable.create(new Observable.OnSubscribe<Void>() {
						@Override
						public void call(Subscriber<? super Void> subscriber) {
							try {
								// The target directory is derived the same way as for asset
								// downloads: ".zip" is replaced with a separator.
								ZipUtils.unzip(zipPath, 
										zipPath.replace(".zip", File.separator));
							} catch (Exception e) {
								e.printStackTrace();
							} finally{
								subscriber.unsubscribe();
							}
						}
					})
					.subscribeOn(Schedulers.io())
					.subscribe(new Subscriber<Void>() {
						@Override
						public void onCompleted() {
						}
						@Override
						public void onError(Throwable e) {
						}
						@Override
						public void onNext(Void v) {
						}
					});
					break;

				// Any ret other than "0" is ignored, with no broadcast and no stop.
				default:

					break;
				}
			}
		}

		@Override
		public void onFailure3(int errorCode, int iCode) {
		}
	}

	//初始化通知信息
	private void setDownloadingNotification(NotificationCompat.Builder builder) {
		// Sets a title, ticker and icon but no progress bar; it is not ongoing, so the user can
		// dismiss it.
		builder.setContentTitle("魔法表情").setTicker("下载中...")
				.setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_DEFAULT)
				.setOngoing(false)
				.setSmallIcon(R.drawable.ic_logo);
	}

	//设置通知栏信息
	private void setProgressNotification(NotificationCompat.Builder builder, int percentage) {
		// Shows a determinate bar out of 100, so a percentage of 40 fills 40 percent of it.
		builder.setContentTitle("魔法表情")
				.setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_DEFAULT)
				.setOngoing(false)
				.setProgress(100, percentage, false)
				.setSmallIcon(R.drawable.ic_logo);
	}
	
	//消息提醒
	private void setCompleteNotification(NotificationCompat.Builder builder) {
		// Both sound and vibration preferences default to false; the notice cancels itself when
		// tapped.
		boolean isSound = Prefs.getBoolean("user_setting_sound", false);
		boolean isVibra = Prefs.getBoolean("user_setting_vibration", false);
			builder.setContentTitle("魔法表情")
					.setContentText("下载完成")
					.setTicker("下载完成...")
					.setWhen(System.currentTimeMillis())
					.setPriority(Notification.PRIORITY_DEFAULT)
					.setAutoCancel(true)
					.setOngoing(false)
					.setSmallIcon(R.drawable.ic_logo);
			// With both preferences on, the two defaults are combined with a bitwise OR. With one
			// on, it sets that default and clears the other. With neither on, sound and vibration
			// are both cleared.
			if(isSound && isVibra){
				builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
			}else{
				if (isSound) {
					builder.setDefaults(Notification.DEFAULT_SOUND);
					builder.setVibrate(null);
				}else if (isVibra) {
					builder.setDefaults(Notification.DEFAULT_VIBRATE);
					builder.setSound(null);
				} else {
					builder.setSound(null);
					builder.setVibrate(null);
				}
			}
	}
}
