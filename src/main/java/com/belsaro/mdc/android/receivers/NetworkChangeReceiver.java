/*
 * Listens for connectivity-change broadcasts, reads the current status from
 * NetworkUtil.getConnectivityStatus and posts it as a NetworkChangeEvent on the default EventBus
 * for subscribers to handle.
 */
package com.belsaro.mdc.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.belsaro.android.lib.log.Logger;
import com.belsaro.mdc.android.eventbus.NetworkChangeEvent;
import com.belsaro.mdc.android.network.util.NetworkUtil;

import org.greenrobot.eventbus.EventBus;

public class NetworkChangeReceiver extends BroadcastReceiver {

    public static final String TAG = "NETWORK_CHANGE_RECEIVER";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.d(TAG, "Network changed onReceive");

        // Intents without an action are dropped here, which keeps the equalsIgnoreCase call below
        // from dereferencing null.
        if(intent.getAction() == null)
            return;

        if(intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
            int status = NetworkUtil.getConnectivityStatus(context);
            Logger.d(TAG, "Network changed: " + status);
            sendPushNotificationBroadcast(status);
        }
    }

    /**
     * Sends no Android broadcast; the status is wrapped in a NetworkChangeEvent and posted on the
     * default EventBus.
     */
    private void sendPushNotificationBroadcast(int networkStatus) {
        NetworkChangeEvent event = new NetworkChangeEvent(networkStatus);
        EventBus.getDefault().post(event);
    }

}
