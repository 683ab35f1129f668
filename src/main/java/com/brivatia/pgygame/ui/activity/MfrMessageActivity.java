/*
 * Handles the screen opened from a push notification: once onMessage delivers the intent, its
 * "body" extra is kept in the static messageBody, MainActivity is started with no transition
 * animation, and this screen finishes. Until then onCreate only tints the status bar and shows the
 * main layout.
 */
package com.brivatia.pgygame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.module.core.util.StatusBarUtils;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.ui.activity.main.MainActivity;
import com.umeng.message.UmengNotifyClickActivity;

public class MfrMessageActivity extends UmengNotifyClickActivity {

    public static String messageBody;

    private void handleMessageIntent(Intent intent) {
        String body = intent.getStringExtra("body");
        Log.d("MfrMessageActivity", "body = " + body);
        messageBody = body;
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        setContentView(R.layout.activity_main);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        // The handler starts an activity and finishes this one, so it is posted to the UI thread.
        runOnUiThread(() -> handleMessageIntent(intent));
    }
}
