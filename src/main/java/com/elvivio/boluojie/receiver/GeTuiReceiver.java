/*
 * Handles push broadcasts by reading the integer "action" extra. Only action 10001 is handled: its
 * payload bytes become a string that is handed to the application's connectionHelper. Broadcasts
 * are dropped if they have no extras, a different action, no payload, or arrive while
 * connectionHelper is null.
 */
package com.elvivio.boluojie.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvivio.boluojie.BaseApplication;
import com.elvivio.boluojie.util.AppLogger;

public class GeTuiReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		AppLogger.logInfo("GeTuiReceiver = " + "收到个推推送" + bundle.getInt("action"));
		switch (bundle.getInt("action")) {
			case 10001:
				String taskid = bundle.getString("taskid");
				String messageid = bundle.getString("messageid");
				byte[] payload = bundle.getByteArray("payload");
				if (payload != null && (((BaseApplication) context.getApplicationContext()).connectionHelper != null)) {
					// Decodes the bytes with the platform default charset.
					String message = new String(payload);
					AppLogger.logInfo("GeTuiReceiver = " + message);
					((BaseApplication) context.getApplicationContext()).connectionHelper.onPushMessage(message);
				}
				break;
			default:
				break;
		}
	}

}
