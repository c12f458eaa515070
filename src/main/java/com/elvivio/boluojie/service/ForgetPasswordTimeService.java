/*
 * Counts down app.mForgetPasswordTime once a second on a new thread, from 60 set in onCreate down
 * to zero. Nothing is broadcast; callers read the application field directly. onStartCommand
 * leaves the count alone, so a second start while the service is alive keeps the current value,
 * and only a fresh onCreate resets it. onDestroy cancels the timer.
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

public class ForgetPasswordTimeService extends Service {

	private BaseApplication app;
	private Subscription timerSubscription = null;
	private volatile boolean running = false;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppLogger.logInfo("onCreate");
		app = (BaseApplication)this.getApplicationContext();
		app.mForgetPasswordTime = 60;
		// The first tick arrives one second after creation, taking the value from 60 to 59.
		timerSubscription = Observable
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
					// Stops at zero; later ticks leave the field unchanged.
					if(app.mForgetPasswordTime>0){
						app.mForgetPasswordTime--;
					}
				}
			});
		
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unsubscribing only when still subscribed keeps the timer thread from touching the field
		// after destruction.
		if(timerSubscription!=null && !timerSubscription.isUnsubscribed()){
			timerSubscription.unsubscribe();
		}
	}

}
