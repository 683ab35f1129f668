/*
 * Decides two UI choices from the OS version, splitting at Android 6.0 (API 23,
 * Build.VERSION_CODES.M); the two checks are exact opposites.
 */
package com.brivatia.pgygame.util;

import android.os.Build;

/**
 * 按系统版本决定的界面项：6.0 起才有运行时权限，可在隐私设置中查看与修改
 */
public final class PlatformUtils {
    private PlatformUtils() {
    }

    /** “关于”页的隐私设置入口 */
    public static boolean isPrivacySettingVisible() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** 隐私设置页隐藏存储与设备信息权限的状态（6.0 以下安装时即已授予） */
    public static boolean isPermissionStatusHidden() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }
}
