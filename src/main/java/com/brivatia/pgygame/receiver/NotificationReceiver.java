/*
 * Handles clicks on local notifications. When the action type is openWindow and the openUrl extra
 * is non-empty, it opens that URL through WebUrlUtils. For any other non-empty action type, or an
 * empty URL, it starts GameMainActivity. Broadcasts with another action, or with no action type,
 * do nothing.
 */
package com.brivatia.pgygame.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brivatia.pgygame.util.GradeUtils;
import com.brivatia.pgygame.util.WebUrlUtils;

import com.brivatia.pgygame.ui.activity.game_main.GameMainActivity;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action) &&
                    "local_notification_clicked".equals(action)) {
                String actionType = intent.getStringExtra("action_type");
                if (!TextUtils.isEmpty(actionType)) {
                    // Action names and types are compared exactly, with case significant.
                    if ("openWindow".equals(actionType)) {
                        String urlWeb = intent.getStringExtra("openUrl");
                        if (!TextUtils.isEmpty(urlWeb)) {
                            WebUrlUtils.openWebUrl("WEB_INTENT_URL", urlWeb, true, false, context);
                        }else {
                            GradeUtils.startActivity(context, GameMainActivity.class);
                        }
                    } else {
                        GradeUtils.startActivity(context, GameMainActivity.class);
                    }
                }
            }
        }
    }
}
