/*
 * Thin wrappers over android.util.Log at debug, info, warn and error levels; many overloads are
 * aliases of one another, and the forms without a tag use a fixed one. formatText is a separate
 * helper that turns escaped line breaks into real ones.
 */
package com.brivatia.pgygame.util;

import android.util.Log;

/**
 * 日志工具：没有 tag 的重载使用默认 tag
 */
public final class LogUtils {
    /**
     * Filter logcat by this tag to see output from the overloads that take no tag.
     */
    private static final String TAG = "pgygame";

    private LogUtils() {
    }

    public static void log(String msg) {
        // String.valueOf turns a null message into the text "null", since Log.d throws on a null
        // message.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void print(String msg) {
        log(msg);
    }

    public static void printLog(String msg) {
        log(msg);
    }

    public static void logMessage(String msg) {
        log(msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logError(String msg) {
        error(msg);
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }

    /**
     * 更新日志文本：服务端以转义的 "\n" 分行
     */
    public static String formatText(String text) {
        // Replaces the two-character sequence backslash-n with a newline, e.g. "a\\nb" becomes two
        // lines a and b; null gives an empty string.
        return text == null ? "" : text.replace("\\n", "\n");
    }
}
