/*
 * A singleton that starts and binds ServiceHelper on the first connect. Once the service is bound,
 * it starts the service's LongConnection with the credentials that connect stored. The connection
 * and the context are static, and each getInstance call replaces the context. The listener set
 * here is told when the connection has been started.
 */
package com.elvivio.boluojie.socket;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elvivio.boluojie.util.AppLogger;

public class LongConnectionManager {

	public interface ConnectionListener {
		void onConnected(LongConnection longConnection);
	}

	private ConnectionListener listener;
	public static LongConnection longConnection;
	public static Context context;
	private String jid = "";
	private String token = "";
	private String socketIp = "";
	private String socketPort = "";

	private static LongConnectionManager instance;

	private LongConnectionManager() {
	}

	public static LongConnectionManager getInstance(Context context) {
		LongConnectionManager.context = context;
		if (instance == null) {
			instance = new LongConnectionManager();
		}
		return instance;
	}

	/**
	 * While a connection exists, new credentials are only stored and not passed to it; they are
	 * used when a later bind starts a new connection.
	 */
	@SuppressWarnings("deprecation")
	public void connect(String jid, String token, String socketIp,
			String socketPort) {
		this.jid = jid;
		this.token = token;
		this.socketIp = socketIp;
		this.socketPort = socketPort;
		if (longConnection == null) {
			Intent serviceIntent = new Intent(context, ServiceHelper.class);
			context.startService(serviceIntent);
			context.bindService(serviceIntent, serviceConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Stops the receive thread, drops the connection, then stops and unbinds the service.
	 * Exceptions, such as unbinding a service that is not bound, are swallowed.
	 */
	public void disconnect() {
		try {
			if (longConnection != null) {
				longConnection.onDestroy();
				longConnection = null;
			}
			if (serviceConnection != null) {
				context.stopService(new Intent(context, ServiceHelper.class));
				context.unbindService(serviceConnection);
			}
		} catch (Exception e) {
		}
	}

	public void setConnectionListener(ConnectionListener callback) {
		this.listener = callback;
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			AppLogger.logInfo("onServiceDisconnected");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Accepts only the in-process binder from ServiceHelper. The listener is called even
			// when onCreate ignored empty credentials.
			if (service instanceof ServiceHelper.LocalBinder) {
				AppLogger.logInfo("onServiceConnected");
				ServiceHelper.LocalBinder binder = (ServiceHelper.LocalBinder) service;
				longConnection = binder.getService();
				longConnection.onCreate(context, jid, token, socketIp,
						socketPort);
				AppLogger.logInfo("BaseApplication longConnection="
						+ longConnection);
				if (listener != null) {
					listener.onConnected(longConnection);
				}
			}

		}
	};
}
