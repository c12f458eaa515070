/*
 * Runs a 60-second countdown. onCreate sets remainingSeconds to 60, mirrors it into
 * app.mFamilyAddTime and starts a one-second interval on a new thread. Each tick lowers the count
 * while it is above zero, mirrors it and broadcasts it under "code" on ACTION_RECV_CODE.
 * onStartCommand resets the count to 60 without starting a second timer, and onDestroy
 * unsubscribes the timer.
 */
package com.elvivio.boluojie.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.util.AppLogger;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class FamilyAddTimeService extends Service {
	
	public static final String ACTION_RECV_CODE = "com.elvivio.boluojie.recvcode";

	private volatile boolean isCounting = false;
	private int remainingSeconds;
	private Intent broadcastIntent = new Intent(ACTION_RECV_CODE);
	private BaseApplication app;
	private Subscription subscription;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppLogger.logInfo("onCreate");
		app = (BaseApplication)this.getApplicationContext();
		remainingSeconds = 60;
		app.mFamilyAddTime = remainingSeconds;
		// The first tick comes one second after creation, so the first broadcast carries 59.
		subscription = Observable
			.interval(1000, TimeUnit.MILLISECONDS)
			.subscribeOn(Schedulers.newThread())
			.subscribe(new Subscriber<Long>() {
				@Override
				public void onCompleted() {
					AppLogger.logInfo("onCompleted");
				}
				@Override
				public void onError(Throwable e) {
				}
				@Override
				public void onNext(Long second) {
					AppLogger.logInfo("onNext:"+second);
					// Locks the same monitor as onStartCommand, so a reset can't interleave with a
					// decrement.
					synchronized (FamilyAddTimeService.this) {
						// Once the count reaches zero, ticks neither change it nor broadcast until
						// the service is destroyed.
						if(remainingSeconds>0){
							remainingSeconds--;
							app.mFamilyAddTime = remainingSeconds;
							broadcastIntent.putExtra("code", remainingSeconds);
							sendBroadcast(broadcastIntent);
						}
					}
				}
			});
		
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		synchronized (this) {
			// Every start restarts the count, so with 20 seconds left it goes back to 60 and the
			// next broadcast carries 59.
			remainingSeconds = 60;
			app.mFamilyAddTime = remainingSeconds;
		}
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public void onDestroy() {
		if (subscription != null) {
			subscription.unsubscribe();
		}
		super.onDestroy();
	}

}
