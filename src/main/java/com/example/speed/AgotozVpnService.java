package com.example.speed;

import android.content.Intent;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.ArrayList;

import tun2socks.Tun2socks;
import vpn.VpnSession;

/**
 * The accelerator's VPN: builds the tun interface and runs a VpnSession over tun2socks; the stop
 * action stops the engine, whose listener then reports the stop and ends this service. A failed
 * start closes the tun and ends the service at once.
 */
public class AgotozVpnService extends android.net.VpnService {
    static final String ACTION_STOP = "com.example.speed.STOP";
    static final String EXTRA_TOKEN = "token";
    static final String EXTRA_TITLE = "title";

    private ParcelFileDescriptor tun;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            Tun2socks.stopLocalService();
            closeTun();
            return START_NOT_STICKY;
        }
        try {
            closeTun();
            tun = new Builder().setMtu(1500).addAddress("10.1.10.1", 32).addRoute("0.0.0.0", 0)
                    .setSession(intent == null ? "" : intent.getStringExtra(EXTRA_TITLE)).establish();
            new VpnSession(this, new ArrayList<>(), intent == null ? "" : intent.getStringExtra(EXTRA_TOKEN), "").start();
        } catch (Exception e) {
            sendBroadcast(new Intent(getPackageName() + ".start_err").putExtra("error", String.valueOf(e.getMessage())));
            closeTun();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void closeTun() {
        try {
            if (tun != null) tun.close();
        } catch (IOException ignored) {
        }
        tun = null;
    }

    @Override
    public void onDestroy() {
        closeTun();
        super.onDestroy();
    }
}
