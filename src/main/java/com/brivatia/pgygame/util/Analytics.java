/*
 * Records analytics events only in memory and the debug log: every public method joins its parts
 * with "|" through record and appends the result to EVENTS. The user ID set by setUserId is added
 * to login and logout events and cleared on logout.
 */
package com.brivatia.pgygame.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 统计埋点：事件记录在本地（"类别|事件|值"），不上传
 */
public final class Analytics {
    /**
     * Single adds are synchronized, but code iterating EVENTS has to hold the list's lock.
     */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());
    private static String userId;

    private Analytics() {
    }

    private static void record(String... parts) {
        // For example ("Game", "Start", "5") becomes "Game|Start|5"; a null part appears as
        // "null".
        String event = String.join("|", parts);
        EVENTS.add(event);
        Log.d("Analytics", event);
    }

    public static void onEvent(String category, String event) {
        record(category, event);
    }

    public static void onEventValue(String category, String event, String value) {
        record(category, event, value);
    }

    public static void trackEvent(String category, String event) {
        record(category, event);
    }

    public static void trackEvent(String category, String event, String label) {
        record(category, event, label);
    }

    public static void trackEventLabel(String category, String event, String label) {
        record(category, event, label);
    }

    public static void trackClick(String page, String element, String label) {
        record(page, element, label);
    }

    public static void trackPageView(String page, String name) {
        record(page, name);
    }

    public static void reportEvent(String category, String event) {
        record(category, event);
    }

    public static void reportEvent(String category, String event, String label) {
        record(category, event, label);
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void onLogin() {
        // String.valueOf turns an unset ID into the text "null" instead of throwing.
        record("账号", "登录", String.valueOf(userId));
    }

    public static void onRegister() {
        record("账号", "注册");
    }

    public static void logout() {
        // Recorded before the ID is cleared so the logout event still carries it.
        record("账号", "退出", String.valueOf(userId));
        userId = null;
    }
}
