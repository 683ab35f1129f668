// Stand-in for the API server's personal-centre endpoints: account info, nickname and password,
// avatars (preset list, set, upload; each change counted), the service (VIP) state and the trial
// claim, feedback, the policy times, the update check and the APK it offers. The service state
// lives on the user object (type, expiredtime in seconds, istry, trialclaimed) so other
// route files can read and grant it.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MineRoutes {
    /** Free avatar changes of a non-member; members change without limit (avatartimes -1). */
    public static final int AVATAR_TIMES = 3;
    public static final int TRIAL_DAYS = 3;
    public static final String LATEST_VERSION = "9.0.0";
    /** Nick names refused as sensitive words. */
    public static final List<String> SENSITIVE_WORDS = Arrays.asList("管理员", "客服", "admin");
    /** Policy update times (ms); a test raises one to make the personal centre ask again. */
    public static long agreeUpdateTime;
    public static long privateUpdateTime;
    /** Submitted feedback: userid, content, phone. */
    public static final List<JsonObject> FEEDBACK = new ArrayList<>();
    /** Avatar images by file name: the presets and the uploads. */
    public static final Map<String, byte[]> IMAGES = new LinkedHashMap<>();
    public static final byte[] APK = new byte[64 * 1024];
    public static final String APK_MD5;
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    private static int uploads;

    static {
        for (int i = 0; i < APK.length; i++) APK[i] = (byte) (i * 31 + i / 256);
        APK_MD5 = md5(APK);
    }

    private MineRoutes() {
    }

    public static void register() {
        ApiServer.onReset(MineRoutes::reset);
        reset();
        ApiServer.route("GET", "user/info", request -> ApiServer.Response.ok(accountInfo(request.requireUser())));
        ApiServer.route("PUT", "user/nick", request -> {
            JsonObject user = request.requireUser();
            String nick = request.param("nick") == null ? "" : request.param("nick").trim();
            if (nick.isEmpty() || SENSITIVE_WORDS.stream().anyMatch(nick::contains)) {
                return ApiServer.Response.error(400, "parameter/illegal", "illegal nick name");
            }
            user.addProperty("nick", nick);
            return ApiServer.Response.status(204);
        });
        // 改密码后该用户的登录全部失效
        ApiServer.route("PUT", "user/password", request -> {
            JsonObject user = request.requireUser();
            JsonElement old = user.get("password");
            if (old == null || !old.getAsString().equals(request.param("oldpassword"))) {
                return ApiServer.Response.error(400, "user/wrong_password", "wrong password");
            }
            String password = request.param("newpassword");
            if (password == null || password.isEmpty()) {
                return ApiServer.Response.error(400, "parameter/illegal", "empty password");
            }
            user.addProperty("password", password);
            ApiServer.revokeTokens(user);
            return ApiServer.Response.status(204);
        });
        ApiServer.route("GET", "avatars", request -> ApiServer.Response.ok(avatars()));
        ApiServer.route("GET", "avatars/{name}", request -> {
            byte[] image = IMAGES.get(request.path("name"));
            return image == null ? ApiServer.Response.error(404, "avatar/not_found", "no such image")
                    : ApiServer.Response.bytes(image, request.path("name").endsWith(".png") ? "image/png" : "image/jpeg");
        });
        // 预设头像：grade 大于 0 的只给会员
        ApiServer.route("PUT", "user/avatar", request -> {
            JsonObject user = request.requireUser();
            int id = request.intParam("avatarid", 0);
            for (JsonElement e : avatars()) {
                JsonObject avatar = e.getAsJsonObject();
                if (avatar.get("avatarid").getAsInt() == id) {
                    if (avatar.get("grade").getAsInt() > 0 && !RoomRoutes.isVip(user)) {
                        return ApiServer.Response.error(403, "avatar/avatar_forbidden", "members only");
                    }
                    return changeAvatar(user, id, avatar.get("img").getAsString());
                }
            }
            return ApiServer.Response.error(400, "parameter/illegal", "no such avatar");
        });
        // multipart 中第一个文件即图片：{"code":0,"uri":"avatars/<文件名>"}
        ApiServer.route("POST", "user/avatar/upload", request -> {
            JsonObject user = request.requireUser();
            byte[] image = firstPart(request);
            if (image == null || image.length == 0) {
                return ApiServer.Response.error(400, "parameter/illegal", "no image");
            }
            String name = "u" + user.get("userid").getAsInt() + "_" + (++uploads) + ".jpg";
            IMAGES.put(name, image);
            JsonObject result = new JsonObject();
            result.addProperty("code", 0);
            result.addProperty("uri", "avatars/" + name);
            return ApiServer.Response.ok(result);
        });
        ApiServer.route("PUT", "user/{userid}/avatar", request -> {
            JsonObject user = request.requireUser();
            String uri = request.param("uri");
            if (user.get("userid").getAsInt() != request.pathInt("userid")) {
                return ApiServer.Response.error(403, "avatar/avatar_forbidden", "not your account");
            }
            if (uri == null || !uri.startsWith("avatars/") || !IMAGES.containsKey(uri.substring(8))) {
                return ApiServer.Response.error(400, "parameter/illegal", "not uploaded");
            }
            return changeAvatar(user, 0, ApiServer.baseUrl() + uri);
        });
        ApiServer.route("GET", "user/service", request -> {
            JsonObject user = request.requireUser();
            JsonObject service = new JsonObject();
            service.addProperty("type", RoomRoutes.isVip(user) ? user.get("type").getAsInt() : 0);
            service.addProperty("expiredtime", user.has("expiredtime") ? user.get("expiredtime").getAsLong() : 0);
            service.addProperty("isexpired", user.has("expiredtime") && !RoomRoutes.isVip(user));
            service.addProperty("istry", user.has("istry") && user.get("istry").getAsBoolean());
            service.addProperty("enjoytryday", TRIAL_DAYS);
            return ApiServer.Response.ok(service);
        });
        // 体验会员每个账号只能领一次：201 为已开通
        ApiServer.route("POST", "user/service/experience", request -> {
            JsonObject user = request.requireUser();
            if (user.has("trialclaimed") || RoomRoutes.isVip(user)) {
                return ApiServer.Response.error(403, "service/experience_refused", "trial already used");
            }
            user.addProperty("trialclaimed", true);
            user.addProperty("type", 1);
            user.addProperty("istry", true);
            user.addProperty("expiredtime", System.currentTimeMillis() / 1000 + TRIAL_DAYS * 86400L);
            return ApiServer.Response.status(201);
        });
        ApiServer.route("POST", "feedback", request -> {
            JsonObject user = request.requireUser();
            String content = request.param("content");
            if (content == null || content.length() < 15 || content.length() > 500) {
                return ApiServer.Response.error(400, "parameter/illegal", "content must be 15 to 500 characters");
            }
            JsonObject feedback = new JsonObject();
            feedback.addProperty("userid", user.get("userid").getAsInt());
            feedback.addProperty("content", content);
            feedback.addProperty("phone", request.param("phone") == null ? "" : request.param("phone"));
            FEEDBACK.add(feedback);
            return ApiServer.Response.status(204);
        });
        ApiServer.route("GET", "policy", request -> {
            JsonObject policy = new JsonObject();
            policy.addProperty("agreeUpdateTime", agreeUpdateTime);
            policy.addProperty("privateUpdateTime", privateUpdateTime);
            return ApiServer.Response.ok(policy);
        });
        // 客户端版本低于 LATEST_VERSION 时给出新版本，否则为 {}
        ApiServer.route("GET", "app/version", request -> {
            JsonObject result = new JsonObject();
            if (ApiServer.compareVersion(request.param("version"), LATEST_VERSION) < 0) {
                JsonObject version = new JsonObject();
                version.addProperty("versionno", LATEST_VERSION);
                version.addProperty("isforce", false);
                version.addProperty("md5", APK_MD5);
                version.addProperty("downloadurl", ApiServer.baseUrl() + "app/apk/pgygame-" + LATEST_VERSION + ".apk");
                JsonArray logs = new JsonArray();
                JsonObject log = new JsonObject();
                log.addProperty("logs", "1. 修复已知问题\n2. 提升联机稳定性");
                logs.add(log);
                version.add("logs", logs);
                result.add("version", version);
            }
            return ApiServer.Response.ok(result);
        });
        ApiServer.route("GET", "app/apk/{name}", request -> ApiServer.Response.bytes(APK, "application/vnd.android.package-archive"));
    }

    private static void reset() {
        FEEDBACK.clear();
        IMAGES.clear();
        for (int i = 1; i <= 6; i++) IMAGES.put(i + ".png", PNG);
        uploads = 0;
        agreeUpdateTime = 1700000000000L;
        privateUpdateTime = 1700000000000L;
    }

    /** The user object without the password, with the counted avatar changes. */
    private static JsonObject accountInfo(JsonObject user) {
        JsonObject info = user.deepCopy();
        info.remove("password");
        info.addProperty("avatartimes", RoomRoutes.isVip(user) ? -1 : avatarTimes(user));
        return info;
    }

    private static int avatarTimes(JsonObject user) {
        return user.has("avatartimes") ? user.get("avatartimes").getAsInt() : AVATAR_TIMES;
    }

    /** 204 after counting the change; 403 when a non-member has none left. */
    private static ApiServer.Response changeAvatar(JsonObject user, int avatarId, String img) {
        if (!RoomRoutes.isVip(user)) {
            if (avatarTimes(user) <= 0) {
                return ApiServer.Response.error(403, "avatar/exceed_modify_limit", "no avatar changes left");
            }
            user.addProperty("avatartimes", avatarTimes(user) - 1);
        }
        user.addProperty("avatarid", avatarId);
        user.addProperty("avatarimg", img);
        return ApiServer.Response.status(204);
    }

    private static JsonArray avatars() {
        JsonArray list = new JsonArray();
        for (int i = 1; i <= 6; i++) {
            JsonObject avatar = new JsonObject();
            avatar.addProperty("avatarid", i);
            avatar.addProperty("name", "avatar-" + i);
            avatar.addProperty("img", ApiServer.baseUrl() + "avatars/" + i + ".png");
            avatar.addProperty("grade", i > 4 ? 1 : 0);
            avatar.addProperty("orderid", i);
            avatar.addProperty("isvalid", true);
            list.add(avatar);
        }
        return list;
    }

    /** The content of the first part of a multipart/form-data body, or null. */
    private static byte[] firstPart(ApiServer.Request request) {
        String type = request.header("Content-Type");
        if (type == null || !type.contains("boundary=")) return null;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String raw = new String(request.body, StandardCharsets.ISO_8859_1);
        int start = raw.indexOf("\r\n\r\n", raw.indexOf(boundary)) + 4;
        int end = raw.indexOf("\r\n" + boundary, start);
        return start < 4 || end < 0 ? null : Arrays.copyOfRange(request.body, start, end);
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
