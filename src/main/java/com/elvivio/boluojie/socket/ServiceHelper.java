/*
 * An Android service that owns one LongConnection for its whole lifetime and hands it to bound
 * clients in the same process through LocalBinder.
 */
package com.elvivio.boluojie.socket;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elvivio.boluojie.util.AppLogger;

public class ServiceHelper extends Service {

	private LongConnection connection = new LongConnection();

	private LocalBinder binder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		AppLogger.logInfo("ServiceHelper.onBind");
		return binder;
	}

	/**
	 * getService returns the same instance on every bind.
	 */
	public class LocalBinder extends Binder {
		public LongConnection getService() {
			return connection;
		}
	}

	/**
	 * Closes the socket and joins the connection's receive thread before the service goes away.
	 */
	@Override
	public void onDestroy() {
		AppLogger.logInfo("ServiceAction onDestroy");
		connection.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppLogger.logInfo("ServiceAction onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppLogger.logInfo("onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

}
