/*
 * Starts the ServiceHelper service and logs that it started, for each broadcast this receiver
 * gets. onReceive does not read the intent's action, so BOOT_COMPLETED_ACTION plays no part in
 * this code.
 */
package com.elvivio.boluojie.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvivio.boluojie.socket.ServiceHelper;
import com.elvivio.boluojie.util.AppLogger;

public class OlympicsReceiver extends BroadcastReceiver {
	public static final String BOOT_COMPLETED_ACTION = "android.intent.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context,ServiceHelper.class);
		context.startService(service);
		AppLogger.logInfo("OlympicsReminder service has started!");
		
	}
}
