package com.elvivio.boluojie.common;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Asks the Baidu location client for the device position, with address (province, city), and
 * hands it to the listener given. One client serves all listeners; it stops when the last
 * listener is removed.
 */
public class LocationHelper {

    private LocationClient client;
    private int listeners;

    public synchronized void start(Context context, BDLocationListener listener) {
        if (context == null || listener == null) {
            return;
        }
        if (client == null) {
            client = new LocationClient(context.getApplicationContext());
            LocationClientOption option = new LocationClientOption();
            option.setIsNeedAddress(true);
            client.setLocOption(option);
        }
        client.registerLocationListener(listener);
        listeners++;
        client.start();
    }

    public synchronized void stop(BDLocationListener listener) {
        if (client == null || listener == null) {
            return;
        }
        client.unRegisterLocationListener(listener);
        listeners = Math.max(0, listeners - 1);
        if (listeners == 0) {
            client.stop();
        }
    }
}
