/*
 * Starts and stops the accelerator VPN for one Activity. start() stores the callback and registers
 * a non-exported receiver for three actions prefixed with the package name. connect() asks for VPN
 * consent on the UI thread, either launching the system prompt or going straight on. Once consent
 * is given, handleActivityResult starts AgotozVpnService with the current token and title. stop()
 * sends the stop action to the same service, and release() unregisters the receiver.
 */
package com.example.speed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;

import androidx.core.content.ContextCompat;

import com.example.sdkinterface.AccelerateCallback;
import com.example.sdkinterface.PingInfoCallback;

/**
 * Game acceleration: asks for VPN consent (request code 1, forwarded back through
 * handleActivityResult), runs AgotozVpnService and reports its session broadcasts to the callback.
 */
public class AgotozSDK {
    public static final int REQUEST_VPN = 1;

    private final Activity activity;
    private final String title;
    private String token;
    private AccelerateCallback callback;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Suffix matching is enough because the filter admits only the three package-prefixed
            // actions. Anything that is not start or stop is start_err, which carries an error
            // extra.
            if (action.endsWith(".start_vpn")) {
                callback.startSuccess();
            } else if (action.endsWith(".stop_vpn_success")) {
                callback.stopSuccess();
            } else {
                callback.error(intent.getStringExtra("error"));
            }
        }
    };

    public AgotozSDK(Activity activity, String token, String title) {
        this.activity = activity;
        this.token = token;
        this.title = title;
    }

    public void start(AccelerateCallback callback, PingInfoCallback pingInfoCallback) {
        this.callback = callback;
        String pkg = activity.getPackageName();
        IntentFilter filter = new IntentFilter(pkg + ".start_vpn");
        filter.addAction(pkg + ".stop_vpn_success");
        filter.addAction(pkg + ".start_err");
        // Must run before connect() for the start result to reach the callback.
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from this app.
        ContextCompat.registerReceiver(activity, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void updateToken(String token) {
        this.token = token;
    }

    public void connect() {
        activity.runOnUiThread(() -> {
            // prepare returns null when consent was already given, so the service then starts
            // through the same path as an accepted prompt.
            Intent prepare = VpnService.prepare(activity);
            if (prepare != null) {
                activity.startActivityForResult(prepare, REQUEST_VPN);
            } else {
                handleActivityResult(REQUEST_VPN, Activity.RESULT_OK, null);
            }
        });
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A declined prompt returns RESULT_CANCELED, so nothing starts and no callback is made.
        if (requestCode == REQUEST_VPN && resultCode == Activity.RESULT_OK) {
            // token is read at this moment, so a value set with updateToken before consent
            // completes is the one sent.
            activity.startService(new Intent(activity, AgotozVpnService.class)
                    .putExtra(AgotozVpnService.EXTRA_TOKEN, token)
                    .putExtra(AgotozVpnService.EXTRA_TITLE, title));
        }
    }

    public void stop() {
        activity.startService(new Intent(activity, AgotozVpnService.class).setAction(AgotozVpnService.ACTION_STOP));
    }

    public void release() {
        // Throws IllegalArgumentException if start() never registered the receiver or release()
        // already ran.
        activity.unregisterReceiver(receiver);
    }
}
