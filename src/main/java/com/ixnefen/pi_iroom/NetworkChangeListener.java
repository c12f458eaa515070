/*
 * Listens for connectivity-change broadcasts and calls IjkMediaPlayer.psglobal_refresh for each
 * broadcast after the first. register and unregister are synchronized and check the registered
 * flag, so repeated calls to either one do nothing and the receiver is not registered twice.
 */
package com.ixnefen.pi_iroom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ixnefen.libp31.PSLog;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class NetworkChangeListener extends BroadcastReceiver {
    private boolean registered = false;
    // The first broadcast received is ignored.
    private boolean skipFirst = true;

    public synchronized void register(Context context) {
        if (!registered) {
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    public synchronized void unregister(Context context) {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        PSLog.s("NetworkChangeListener", "onReceive " + intent + ", " + skipFirst);
        // skipFirst is never set back to true, not even by unregister, so after a re-registration
        // every broadcast triggers a refresh.
        if (skipFirst) {
            skipFirst = false;
        } else {
            IjkMediaPlayer.psglobal_refresh();
        }
    }
}
