/*
 * Reads trimmed EditText input and checks it against fixed patterns, and packs and unpacks ints,
 * shorts, IPv4 addresses, MAC addresses and Ethernet or IP headers as byte arrays. The EditText
 * checks all go through getText, so a null field reads as empty and fails every pattern, since
 * each needs at least one character. The byte helpers write the most significant byte first and do
 * no bounds checks beyond what array access gives.
 */
package com.brivatia.pgygame.util;

import android.text.TextUtils;
import android.widget.EditText;

import java.util.Arrays;

/**
 * 输入框文本的读取与校验，以及报文、IP、MAC 的字节转换（均为网络字节序，即大端）
 */
public final class EditTextUtils {
    /**
     * Eleven digits in total, the first being 1.
     */
    private static final String MOBILE = "^1\\d{10}$";
    /** 登录密码：6-16 位字母或数字 */
    private static final String PASSWORD = "^[A-Za-z0-9]{6,16}$";
    /** 账号：6-16 位字母或数字 */
    private static final String ACCOUNT = "^[A-Za-z0-9]{6,16}$";
    /** 昵称、房间名：汉字、字母、数字、下划线 */
    private static final String NICK_NAME = "^[\\u4e00-\\u9fa5A-Za-z0-9_]{2,12}$";
    /**
     * Same characters as nicknames but 1 to 20 of them, so a single character is a valid room
     * name.
     */
    private static final String ROOM_NAME = "^[\\u4e00-\\u9fa5A-Za-z0-9_]{1,20}$";
    /** 房间密码：4-16 位字母或数字 */
    private static final String ROOM_PASSWORD = "^[A-Za-z0-9]{4,16}$";
    /** 问题与答案：1-30 个字符，不含 < > ' " \ */
    private static final String TEXT = "^[^<>'\"\\\\]{1,30}$";

    private EditTextUtils() {
    }

    /** 去掉首尾空白的输入内容，不为 null */
    public static String getText(EditText editText) {
        // Trimming means "  ab  " is checked as "ab".
        return editText == null ? "" : editText.getText().toString().trim();
    }

    public static String getInputText(EditText editText) {
        return getText(editText);
    }

    public static boolean isEmpty(EditText editText) {
        return TextUtils.isEmpty(getText(editText));
    }

    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches(MOBILE);
    }

    public static boolean isPhoneNumber(EditText editText) {
        return isPhoneNumber(getText(editText));
    }

    public static boolean isMobileNumber(String phone) {
        return isPhoneNumber(phone);
    }

    public static boolean isValidMobile(EditText editText) {
        return isPhoneNumber(getText(editText));
    }

    public static boolean isValidPassword(String password) {
        return password != null && password.matches(PASSWORD);
    }

    /** 房间密码 */
    public static boolean isValidPassword(EditText editText) {
        // This overload uses the room-password rule, which accepts 4 characters, while the String
        // overload needs at least 6.
        return getText(editText).matches(ROOM_PASSWORD);
    }

    public static boolean isValidAccount(EditText editText) {
        return getText(editText).matches(ACCOUNT);
    }

    public static boolean isValidNickName(String nickName) {
        return nickName != null && nickName.matches(NICK_NAME);
    }

    public static boolean isValidRoomName(EditText editText) {
        return getText(editText).matches(ROOM_NAME);
    }

    public static boolean isValidInput(EditText editText) {
        return isValidRoomName(editText);
    }

    public static boolean isValidText(EditText editText) {
        return getText(editText).matches(TEXT);
    }

    public static boolean isValid(EditText editText) {
        return isValidText(editText);
    }

    /* ---------------- 字节转换 ---------------- */

    public static byte[] intToBytes(int value) {
        // Unsigned shifts take each byte from the top down; 0x01020304 becomes {1, 2, 3, 4}.
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public static byte[] uintToBytes(int value) {
        return intToBytes(value);
    }

    public static byte[] shortToBytes(short value) {
        return new byte[]{(byte) (value >>> 8), (byte) value};
    }

    public static byte[] shortToBytesAlt(short value) {
        return shortToBytes(value);
    }

    public static int readInt(byte[] data, int offset) {
        // Masking with 0xFF stops sign extension: byte 0xFF is -1 and would otherwise fill the
        // upper bits. {0, 0, 1, 0} gives 256; offset to offset+3 must lie inside data.
        return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16
                | (data[offset + 2] & 0xFF) << 8 | (data[offset + 3] & 0xFF);
    }

    public static int readIntAt(byte[] data, int offset) {
        return readInt(data, offset);
    }

    public static int readUnsignedInt(byte[] data, int offset) {
        // Gives the same bit pattern as readInt, so FF FF FF FF reads as -1.
        return readInt(data, offset);
    }

    public static short readShort(byte[] data, int offset) {
        // The cast back to short keeps the low 16 bits, so FF FE reads as -2.
        return (short) ((data[offset] & 0xFF) << 8 | (data[offset + 1] & 0xFF));
    }

    public static short readShortAt(byte[] data, int offset) {
        return readShort(data, offset);
    }

    /** 前 4 个字节的整数值 */
    public static int bytesToInt(byte[] data) {
        // Data shorter than 4 bytes throws ArrayIndexOutOfBoundsException.
        return readInt(data, 0);
    }

    /** a 可为 null */
    public static byte[] concatBytes(byte[] a, byte[] b) {
        return concatAll(a, b);
    }

    public static byte[] concatAll(byte[]... parts) {
        // The first pass sizes the result and the second copies; null parts count as empty in
        // both, so {1, 2}, null, {3} gives {1, 2, 3}.
        int length = 0;
        for (byte[] part : parts) {
            length += part == null ? 0 : part.length;
        }
        byte[] result = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            if (part != null) {
                System.arraycopy(part, 0, result, offset, part.length);
                offset += part.length;
            }
        }
        return result;
    }

    public static byte[] copyRange(byte[] data, int from, int to) {
        // from must not exceed to; a to past the end pads the copy with zeros.
        return Arrays.copyOfRange(data, from, to);
    }

    /** "a.b.c.d" 转整数，空或无法解析时为 0 */
    public static int ipToInt(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return 0;
        }
        // split drops trailing empty pieces, so "1.2.3." has three parts and gives 0.
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4) {
            return 0;
        }
        int value = 0;
        try {
            for (String part : parts) {
                value = value << 8 | (Integer.parseInt(part) & 0xFF);
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return value;
    }

    public static String intToIpString(int ip) {
        return (ip >>> 24) + "." + (ip >>> 16 & 0xFF) + "." + (ip >>> 8 & 0xFF) + "." + (ip & 0xFF);
    }

    /** 网段地址（ip & mask）的整数值 */
    public static int networkIp(String ip, String mask) {
        return ipToInt(ip) & ipToInt(mask);
    }

    public static String networkAddress(String ip, String mask) {
        return intToIpString(networkIp(ip, mask));
    }

    /** 掩码的前缀长度，掩码为 0 时为 0 */
    public static int prefixFromMask(int mask) {
        return Integer.bitCount(mask);
    }

    /** "AA-BB-CC-DD-EE-FF"（或以冒号分隔）转 6 字节，无法解析时为 null */
    public static byte[] macToBytes(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        // Hyphens and colons are both split on, even when mixed in one string.
        String[] parts = mac.split("[-:]");
        if (parts.length != 6) {
            return null;
        }
        byte[] bytes = new byte[6];
        try {
            for (int i = 0; i < 6; i++) {
                // Each piece is read as hex and cast to a byte, so "FF" stores -1.
                bytes[i] = (byte) Integer.parseInt(parts[i], 16);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return bytes;
    }

    /**
     * 以太网帧：目标 MAC(6) + 源 MAC(6，传入的整数占前 4 字节，后 2 字节为 0) + 类型 0x0800 + IP 包
     */
    public static byte[] rewriteFrame(byte[] ipPacket, int srcMac, byte[] dstMac) {
        byte[] header = new byte[14];
        // A dstMac shorter than 6 bytes leaves the rest zero; a null one throws.
        System.arraycopy(dstMac, 0, header, 0, Math.min(6, dstMac.length));
        // Bytes 10 and 11 stay zero, and header[13] stays zero, completing type 0x0800.
        System.arraycopy(intToBytes(srcMac), 0, header, 6, 4);
        header[12] = 0x08;
        return concatAll(header, ipPacket);
    }

    /** 复制 IP 包并改写源地址（偏移 12）和目标地址（偏移 16） */
    public static byte[] replaceAddresses(byte[] packet, int srcIp, int dstIp) {
        // The clone leaves the caller's packet unchanged; the packet needs at least 20 bytes for
        // both copies.
        byte[] copy = packet.clone();
        System.arraycopy(intToBytes(srcIp), 0, copy, 12, 4);
        System.arraycopy(intToBytes(dstIp), 0, copy, 16, 4);
        return copy;
    }
}
