package core.module.common.utils;

import java.nio.charset.StandardCharsets;

public class StringUtils {
    /** 密码的 MD5（小写十六进制），加组时只用它参与摘要；null 按空串 */
    public static String encodeString(String text) {
        byte[] digest = CryptoUtils.digest(new byte[0], (text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
