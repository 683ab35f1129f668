/*
 * Reads fields from JSON text without letting parse errors escape: blank or malformed input
 * becomes an empty JSONObject, so lookups yield the org.json opt defaults. Gson handles typed
 * mapping, and parseServiceInfo copies a service-status object into the preferences store through
 * PreferenceUtils.
 */
package com.brivatia.pgygame.util;

import android.content.Context;
import android.text.TextUtils;

import com.brivatia.pgygame.bean.Game;
import com.brivatia.pgygame.helper.DialogHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.List;

/**
 * JSON 读取：取不到的字段给空串 / 0 / false，不抛异常
 */
public final class JsonUtils {
    /**
     * One shared Gson instance; Gson is thread-safe, so every static method can reuse it.
     */
    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    /**
     * Null, empty and unparseable text all collapse to an empty object, so callers cannot tell bad
     * input from a missing key.
     */
    private static JSONObject parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static String getString(JSONObject object, String key) {
        // optString gives an empty string for a missing key, but a JSON null value comes back as
        // the text "null".
        return object == null ? "" : object.optString(key);
    }

    public static String getString(String json, String key) {
        return getString(parse(json), key);
    }

    public static String getValue(String json, String key) {
        return getString(json, key);
    }

    /** json 中 key1 对象下 key2 的值 */
    public static String getNestedString(String json, String key1, String key2) {
        // If key1 is absent or not an object, optJSONObject gives null and the result is an empty
        // string; e.g. {"a":{"b":"x"}} with a and b gives x.
        return getString(parse(json).optJSONObject(key1), key2);
    }

    public static int getInt(JSONObject object, String key) {
        // optInt also converts numeric strings, so {"n":"5"} gives 5, while a missing or
        // non-numeric value gives 0.
        return object == null ? 0 : object.optInt(key);
    }

    public static boolean getBoolean(String json, String key) {
        return parse(json).optBoolean(key);
    }

    /** 解析失败时为 null */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            // Gson returns null for null or empty input without throwing; syntax and type
            // mismatches are caught here, logged with the class name and also turned into null.
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            LogUtils.error("fromJson " + clazz.getSimpleName() + " failure: " + e.getMessage());
            return null;
        }
    }

    public static List<Game> parseGameList(String json) {
        // The anonymous TypeToken subclass keeps the List<Game> element type at runtime, so Gson
        // builds Game objects instead of maps.
        return GSON.fromJson(json, new TypeToken<List<Game>>() {
        }.getType());
    }

    /**
     * 服务状态 {"type":0-3,"expiredtime":秒,"isexpired":bool,"istry":bool,"enjoytryday":体验天数}：保存到偏好设置
     * （DialogHelper.getServiceType() 读取 type），返回服务类型
     */
    public static Integer parseServiceInfo(String json) {
        // After a failed parse every field is at its default, so type 0, expiry 0 and false flags
        // are written over any earlier stored state.
        JSONObject object = parse(json);
        // The preferences are written through whatever context DialogHelper supplies at the time
        // of the call.
        Context context = DialogHelper.getContext();
        int type = object.optInt("type");
        PreferenceUtils.putInt("service_type", type, context);
        PreferenceUtils.putLong("expiredtime", object.optLong("expiredtime"), context);
        // Stored key names differ from the JSON ones (isexpired is saved as isExpired), so readers
        // must use the stored names.
        PreferenceUtils.putBoolean("isExpired", object.optBoolean("isexpired"), context);
        PreferenceUtils.putBoolean("istry", object.optBoolean("istry"), context);
        PreferenceUtils.putInt("enjoytryday", object.optInt("enjoytryday"), context);
        return type;
    }
}
