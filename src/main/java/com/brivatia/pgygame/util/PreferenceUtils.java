/*
 * Reads and writes typed values in one private SharedPreferences file named config. Objects are
 * stored as Java-serialized bytes encoded to Base64 text, and getObject reverses that, returning
 * null instead of throwing when the key is missing or the stored text cannot be turned back into
 * an object.
 */
package com.brivatia.pgygame.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SharedPreferences 封装；对象以序列化后的 Base64 文本保存
 */
public final class PreferenceUtils {
    private static final String NAME = "config";

    private PreferenceUtils() {
    }

    private static SharedPreferences sp(Context context) {
        // getSharedPreferences hands back the same cached instance for a name, so calling it on
        // each operation does not reload the file.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean def, Context context) {
        // def only covers a missing key; a key stored with another type makes the getter throw
        // ClassCastException.
        return sp(context).getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value, Context context) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int def, Context context) {
        return sp(context).getInt(key, def);
    }

    public static void putInt(String key, int value, Context context) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long def, Context context) {
        return sp(context).getLong(key, def);
    }

    public static void putLong(String key, long value, Context context) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static String getString(String key, String def, Context context) {
        return sp(context).getString(key, def);
    }

    public static void putString(String key, String value, Context context) {
        // Per the SharedPreferences editor contract, a null value removes the key.
        sp(context).edit().putString(key, value).apply();
    }

    public static void remove(String key, Context context) {
        sp(context).edit().remove(key).apply();
    }

    /** value 须可序列化 */
    public static void putObject(String key, Object value, Context context) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // The stream is closed before toByteArray so that the buffered serialized data reaches
            // the byte array.
            out.close();
            // NO_WRAP keeps the text on one line without line breaks; getObject decodes with the
            // same flag.
            putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP), context);
        } catch (Exception e) {
            LogUtils.error("putObject " + key + " failure: " + e.getMessage());
        }
    }

    /** 未保存或无法读出时返回 null */
    public static Object getObject(String key, Context context) {
        // The null default makes a missing key show up as null.
        String text = getString(key, null, context);
        if (text == null) {
            return null;
        }
        // try-with-resources closes the stream; bad Base64 text or a stored class that no longer
        // matches its serialized form ends in the catch and returns null.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (Exception e) {
            LogUtils.error("getObject " + key + " failure: " + e.getMessage());
            return null;
        }
    }
}
