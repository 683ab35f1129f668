/*
 * Lenient parsing of text: numbers fall back to 0 instead of throwing, and a title that is only a
 * web address becomes empty.
 */
package com.brivatia.pgygame.utils;

import android.text.TextUtils;

/**
 * 文本解析
 */
public final class HtmlUtils {
    private HtmlUtils() {
    }

    /** 整数文本转 int，空或无法解析时为 0 */
    public static int parseInt(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42. "4.2", or a value beyond
            // Integer.MAX_VALUE, gives 0.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int toInt(String text) {
        return parseInt(text);
    }

    /** 设备（主机）id，无效时为 0 */
    public static int parseHostId(String hostId) {
        return parseInt(hostId);
    }

    /** 网页标题；页面没有标题时 WebView 给出的是地址，此时为空 */
    public static String parseTitle(String title) {
        if (TextUtils.isEmpty(title) || title.startsWith("http://") || title.startsWith("https://")) {
            return "";
        }
        return title;
    }
}
