/*
 * Background service that posts the payload from the start intent's "url" extra to "quan/add". It
 * turns each response into broadcasts on ACTION_FRIEND_CIRCLE and a notification with id 102. The
 * response's "ret" decides the outcome. "3" reports progress and leaves the service running. "0"
 * is success: it updates the cached user, the gold count and the friend list, then stops. Any
 * other value, an unparsable response, or a request failure broadcasts an error and stops. One
 * broadcastIntent is reused, so extras set by earlier callbacks stay on it until the success path
 * replaces it.
 */
package com.elvivio.boluojie.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.common.ApiClient2;
import com.elvivio.boluojie.entity.BasicInfo;
import com.elvivio.boluojie.entity.FriendCircleInfo;
import com.elvivio.boluojie.entity.UserInfo;
import com.elvivio.boluojie.util.AppLogger;
import com.elvivio.boluojie.util.Prefs;
import com.elvivio.boluojie.utils.JsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class UploadService extends Service {
	
	public static final String ACTION_FRIEND_CIRCLE = "com.elvivio.boluojie.RECEIVER_FRIEND_CIRCLE";
	
	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;
	private BasicInfo basicInfo;
	private ApiClient2 requestClient = new ApiClient2();
	private Gson gson = new Gson();
	private Intent broadcastIntent = new Intent(ACTION_FRIEND_CIRCLE);

	private ApiClient2.ResponseCallback responseListener = new ApiClient2.ResponseCallback() {
		@Override
		public void onSuccess3(String content, int flag) {
			BaseApplication baseApplication = (BaseApplication) getApplication();
			// The content is parsed twice: into BasicInfo for "ret" and "msg", and as a JSONObject
			// for the other fields.
			basicInfo = gson.fromJson(content, BasicInfo.class);
			JSONObject jsonObj = JsonUtils.parse(content);
			if (basicInfo != null) {
				switch (basicInfo.getRet()) {
				case "1":
					// Server code "1" is sent to receivers as -11, together with the server's
					// message.
					broadcastIntent.putExtra("ret", -11);
					broadcastIntent.putExtra("msg", basicInfo.getMsg());
					sendBroadcast(broadcastIntent);
					stopSelf();
					break;
				case "0":
					FriendCircleInfo friendCircleInfo = gson.fromJson(JsonUtils.getString(jsonObj, "info"), FriendCircleInfo.class);
					UserInfo userInfo = gson.fromJson(JsonUtils.getString(jsonObj, "self"), UserInfo.class);
					if (userInfo != null) {
						// This replaces the app-wide user object and stores its gold count in
						// Prefs.
						baseApplication.mUserInfo =  userInfo;
						Prefs.putLong("user_gold", userInfo.getGold());
					}
				    // The reward gold is truncated to int and falls back to 0 when the user or the
				    // reward is missing; a reward of 5.0 broadcasts gold 5.
				    int gold = userInfo != null && userInfo.getReward() != null ?  (int)userInfo.getReward().getGold() : 0;
				    broadcastIntent.putExtra("ret", 0);
				    broadcastIntent.putExtra("friendinfo", friendCircleInfo);
				    AppLogger.logInfo("UploadService/gold:" + gold);
					broadcastIntent.putExtra("gold", gold);
					if (gold > 0) {
						// gold > 0 implies userInfo was non-null and was just stored in mUserInfo,
						// so this dereference acts on the fresh user.
						baseApplication.mUserInfo.getTask().setQuan(false);
					}
	                sendBroadcast(broadcastIntent);
	                // A fresh intent keeps the success extras off later broadcasts.
	                broadcastIntent = new Intent(ACTION_FRIEND_CIRCLE);
	                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					notificationBuilder = new NotificationCompat.Builder(UploadService.this.getApplicationContext());
					setupCompletedNotification(notificationBuilder);
					// The completion notice is shown only when the notify setting is on (default
					// on); the 3 s cancel scheduled in setupCompletedNotification runs either way.
					if (Prefs.getBoolean("user_setting_notify", true)) {
						notificationManager.notify(102, notificationBuilder.build());
					}
					// The friend list is cached per user under uid + "friend_list"; for uid 42 the
					// key is "42friend_list".
					String friendListStr = Prefs.getString(Prefs.getInt("user_uid", 0) + "friend_list", "");
					if (!TextUtils.isEmpty(friendListStr)) {
						Type fcType = new TypeToken<ArrayList<FriendCircleInfo>>() {}.getType();
						ArrayList<FriendCircleInfo> circleInfos = gson.fromJson(friendListStr, fcType);
						// The first cached entry is swapped for the server's entry only when the
						// list is non-empty and the "friend_list_isload" flag is set.
						if (circleInfos.size() >= 1 && Prefs.getBoolean(Prefs.getInt("user_uid", 0) + "friend_list_isload", false)) {
							circleInfos.set(0, friendCircleInfo);
						}
						friendListStr = gson.toJson(circleInfos);
						Prefs.putString(Prefs.getInt("user_uid", 0) + "friend_list", friendListStr);
					}
					// The flag is cleared on every success, whether or not a cached list existed.
					Prefs.putBoolean(Prefs.getInt("user_uid", 0) + "friend_list_isload", false);
					stopSelf();
					break;
				case "3":
					// load 1 carries a percentage for a progress bar, load 2 shows a plain sending
					// notice, and any other value is ignored.
					int load = JsonUtils.getInt(jsonObj, "load");
	                if (load == 1) {
	                	broadcastIntent.putExtra("ret", -3);
	                	broadcastIntent.putExtra("percentage", JsonUtils.getInt(jsonObj, "percentage"));
	                	sendBroadcast(broadcastIntent);
	                	AppLogger.logInfo("percentage--->" + JsonUtils.getInt(jsonObj, "percentage"));
	                	notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		                notificationBuilder = new NotificationCompat.Builder(UploadService.this.getApplicationContext());
			    		setupProgressNotification(notificationBuilder, JsonUtils.getInt(jsonObj, "percentage"));
			    		notificationManager.notify(102, notificationBuilder.build());
	                } else if (load == 2) {
	                	AppLogger.logInfo("load---->" + load);
	                	notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			            notificationBuilder = new NotificationCompat.Builder(UploadService.this.getApplicationContext());
			    		setupUploadingNotification(notificationBuilder);
			    		notificationManager.notify(102, notificationBuilder.build());
	                }
	                break;
	            // "-1" is handled the same as the default branch and is reported as -2.
	            case "-1" : 
	            	broadcastIntent.putExtra("ret", -2);
	                sendBroadcast(broadcastIntent);
	                stopSelf();
					break;
	            default :
	            	broadcastIntent.putExtra("ret", -2);
	                sendBroadcast(broadcastIntent);
	                stopSelf();
	                break;
				}
			} else {
				stopSelf();
			}
		}

		@Override
		public void onFailure3(int errorCode, int requestCode) {
			// Transport failures use the same -2 code as unknown server results.
			broadcastIntent.putExtra("ret", -2);
			sendBroadcast(broadcastIntent);
			stopSelf();
		}
	};

	private void setupUploadingNotification(NotificationCompat.Builder notificationBuilder) {
		notificationBuilder.setContentTitle("我的事儿")
	    .setTicker("发送中...")
	    .setWhen(System.currentTimeMillis())
	    .setPriority(Notification.PRIORITY_DEFAULT)
	    .setOngoing(false)
	    .setSmallIcon(R.drawable.ic_logo);
	}

	private void setupCompletedNotification(NotificationCompat.Builder notificationBuilder) {
		boolean sound = Prefs.getBoolean("user_setting_sound", false);
		boolean vibration = Prefs.getBoolean("user_setting_vibration", false);
		notificationBuilder.setContentTitle("我的事儿")
		  .setContentText("发布完成")
		  .setTicker("发送完成...")
		  .setWhen(System.currentTimeMillis())
		  .setPriority(Notification.PRIORITY_DEFAULT)
		  .setAutoCancel(true)
		  .setOngoing(false)
		  .setSmallIcon(R.drawable.ic_logo);
		// Each setting combination enables only the chosen defaults and explicitly clears the
		// other, so no sound or vibration slips through.
		if (sound && vibration) {
			notificationBuilder.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE);
		} else if (sound) {
			notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
			notificationBuilder.setVibrate(null);
		} else if (vibration) {
			notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
			notificationBuilder.setSound(null);
		} else {
			notificationBuilder.setSound(null);
			notificationBuilder.setVibrate(null);
		}
		// Handler() binds to the current thread's Looper; after 3000 ms it cancels id 102 through
		// the notificationManager field.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				notificationManager.cancel(102);
			}
		}, 3000);
	}
	
	/**
	 * The progress bar is determinate: a percentage of 40 fills 40 of the 100 steps.
	 */
	private void setupProgressNotification(NotificationCompat.Builder notificationBuilder, int percentage) {
		notificationBuilder.setContentTitle("我的事儿")
	    .setWhen(System.currentTimeMillis())
	    .setPriority(Notification.PRIORITY_DEFAULT)
	    .setOngoing(false)
	    .setProgress(100, percentage, false)
	    .setSmallIcon(R.drawable.ic_logo);
	}
	

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent is skipped. Otherwise each start sends one post with the "url" extra as
		// its parameter string and 0 as the request code.
		if (intent != null) {
			String param = intent.getStringExtra("url");
			requestClient.post("quan/add", param, responseListener, 0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
