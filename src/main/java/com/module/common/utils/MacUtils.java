/*
 * Normalizes MAC address text to uppercase pairs joined by dashes.
 */
package com.module.common.utils;

import android.text.TextUtils;

/**
 * MAC 地址统一为大写、以 "-" 分隔（如 2A-B2-2B-B2-2B-F2）
 */
public final class MacUtils {
    private MacUtils() {
    }

    public static String format(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return mac;
        }
        // Example: "2a:b2:2b:b2:2b:f2" strips to 12 hex digits and becomes 2A-B2-2B-B2-2B-F2.
        // Input without exactly 12 hex digits is only uppercased, with colons turned into dashes.
        String hex = mac.replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
        if (hex.length() != 12) {
            return mac.toUpperCase().replace(':', '-');
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            builder.append(i == 0 ? "" : "-").append(hex, i, i + 2);
        }
        return builder.toString();
    }
}
