/*
 * Receives connectivity broadcasts and passes the NetworkInfo to one static listener shared by
 * every receiver instance. It does so only for networks whose type name is MOBILE or WIFI,
 * compared without regard to case. Other actions, a missing extra and other network types are
 * ignored.
 */
package com.brivatia.pgygame.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import app.core.common.listener.NetworkStateListener;
import com.brivatia.pgygame.util.LogUtils;

public class NetworkReceiver  extends BroadcastReceiver {


    public static final String logTag = NetworkReceiver.class.getSimpleName();
    public static boolean receiverEnabled = false;
    /**
     * Static, so it is shared by all instances and stays set until clearListener or setListener
     * replaces it.
     */
    public static NetworkStateListener listener = null;

    public static void clearListener() {
        listener = null;
    }

    public static void setListener(NetworkStateListener listener) {
        NetworkReceiver.listener = listener;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.debug(logTag, "network change");
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // The extra may be absent, and an empty type name cannot match either accepted type.
            if (info != null && !TextUtils.isEmpty(info.getTypeName())) {
                if (info.getTypeName().equalsIgnoreCase("MOBILE") || info.getTypeName().equalsIgnoreCase("WIFI")) {
                    if (listener != null) {
                        listener.onNetworkChanged(info);
                    }
                }
            }

        }
    }
}
