/*
 * Process-wide map from mobile number to verification code, filled by putVerifyCode and read by
 * getVerifyCode. A later put for the same number replaces the earlier code, and an unknown number
 * gives null.
 */
package app.base.core.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 一键登录时服务端为未注册手机号发放的验证码，免验证码注册时取用
 */
public final class VerifyCodeUtils {
    private static final Map<String, String> CODES = new HashMap<>();

    private VerifyCodeUtils() {
    }

    public static void putVerifyCode(String mobile, String verifyCode) {
        CODES.put(mobile, verifyCode);
    }

    public static String getVerifyCode(String mobile) {
        return CODES.get(mobile);
    }
}
