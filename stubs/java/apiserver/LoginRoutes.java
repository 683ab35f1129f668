// Stand-in for the API server's account endpoints: SMS/voice codes (kept here; lastCode reads the
// last one "sent" to a phone), register, login by account and password (the app sends the
// password's MD5), by code, by saved token, by the phone's own number (one-key login) and by
// WeChat code; WeChat phone check, bind, register and unbind; the trial status (TRIAL_DAYS from the
// account's creation) and the startup advert (data file startup_advert.json, clicks counted).
// WeChat: a code maps to a WeChat identity once it was bound; an unknown code is an unbound WeChat.
package apiserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import apiserver.ApiServer.Request;
import apiserver.ApiServer.Response;

public final class LoginRoutes {
    public static final int TRIAL_DAYS = 7;
    /** The startup advert in NewAdvertiseBean's shape, its urls relative to the server; null: none (204). */
    public static JsonObject advert;
    public static int advertClicks;

    private static final byte[] ADVERT_IMAGE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGPwr/kEAALbAb4Q3HvTAAAAAElFTkSuQmCC");
    private static final Random RANDOM = new Random();
    /** mobile -> the last code sent, valid until a login, check or register uses it */
    private static final Map<String, String> CODES = new HashMap<>();
    /** WeChat auth code -> WeChat identity, recorded when the code is bound */
    private static final Map<String, String> WECHAT_IDS = new HashMap<>();

    private LoginRoutes() {
    }

    /** The last code sent to the phone (SMS or voice), or null. */
    public static String lastCode(String mobile) {
        synchronized (ApiServer.class) {
            return CODES.get(mobile);
        }
    }

    /** Cancels the account, as its web page does: its logins and phone checks answer 403. */
    public static void cancelAccount(String account) {
        synchronized (ApiServer.class) {
            ApiServer.findAccount(account).addProperty("cancelled", true);
        }
    }

    private static void reset() {
        CODES.clear();
        WECHAT_IDS.clear();
        advert = JsonParser.parseString(ApiServer.data("startup_advert.json")).getAsJsonObject();
        advertClicks = 0;
    }

    public static void register() {
        ApiServer.onReset(LoginRoutes::reset);
        reset();
        ApiServer.route("POST", "sms/code", r -> {
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            CODES.put(r.param("mobile"), code);
            JsonObject o = new JsonObject();
            o.addProperty("message", "sent");
            return Response.ok(o);
        });
        ApiServer.route("POST", "login/account", r -> {
            JsonObject user = ApiServer.findAccount(r.param("account"));
            if (user == null) return Response.error(404, "user/not_found", "no such account");
            return passwordMatches(user, r) ? login(user, null) : Response.error(400, "user/wrong_password", "wrong password");
        });
        ApiServer.route("POST", "login/token", r -> login(r.requireUser(), r.token()));
        ApiServer.route("POST", "login/mobile", r -> {
            if (!codeMatches(r.param("mobile"), r.param("code"))) return Response.error(400, "sms/wrong_code", "wrong code");
            JsonObject user = ApiServer.findUser("mobile", r.param("mobile"));
            if (user == null) return Response.error(404, "user/not_found", "mobile not registered");
            CODES.remove(r.param("mobile"));
            return login(user, null);
        });
        // 一键登录：号码未注册时发给验证码（免验证码注册用）
        ApiServer.route("POST", "login/phone", r -> {
            JsonObject user = ApiServer.findUser("mobile", r.param("mobile"));
            if (user != null) return login(user, null);
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            CODES.put(r.param("mobile"), code);
            return verifyCode(code);
        });
        ApiServer.route("POST", "login/wechat", r -> {
            String id = WECHAT_IDS.get(r.param("code"));
            JsonObject user = id == null ? null : ApiServer.findUser("wechat", id);
            return user == null ? Response.error(404, "wechat/unbound", "wechat not bound") : login(user, null);
        });
        ApiServer.route("POST", "wechat/mobile", r -> {
            String mobile = r.param("mobile");
            if (!codeMatches(mobile, r.param("code"))) return Response.error(401, "sms/wrong_code", "wrong code");
            JsonObject user = ApiServer.findUser("mobile", mobile);
            if (user == null) return verifyCode(CODES.get(mobile));
            if (user.has("cancelled")) return Response.error(403, "user/cancelled", "account cancelled");
            CODES.remove(mobile);
            return user.has("wechat") ? Response.ok(info(user)) : Response.status(202);
        });
        ApiServer.route("POST", "wechat/bind", r -> {
            JsonObject user = ApiServer.findAccount(r.param("account"));
            user = user != null ? user : ApiServer.findUser("mobile", r.param("account"));
            if (user == null) return Response.error(404, "user/not_found", "no such account");
            if (!passwordMatches(user, r)) return Response.error(400, "user/wrong_password", "wrong password");
            bindWechat(user, r.param("code"));
            return Response.ok(info(user));
        });
        // 注册：未给帐号名时帐号即手机号；带 wechat_code 时同时绑定微信
        ApiServer.route("POST", "user/register", r -> {
            String mobile = r.param("mobile");
            String account = r.param("account") == null || r.param("account").isEmpty() ? mobile : r.param("account");
            if (!codeMatches(mobile, r.param("code"))) return Response.error(400, "sms/wrong_code", "wrong code");
            if (ApiServer.findAccount(account) != null) return Response.error(400, "user/account_exists", "account exists");
            if (ApiServer.findUser("mobile", mobile) != null) return Response.error(400, "user/mobile_exists", "mobile registered");
            CODES.remove(mobile);
            JsonObject user = ApiServer.createAccount(account, r.param("password"));
            user.addProperty("mobile", mobile);
            user.addProperty("bindMobile", mobile);
            if (r.param("wechat_code") != null) bindWechat(user, r.param("wechat_code"));
            return login(user, null);
        });
        ApiServer.route("DELETE", "user/wechat", r -> {
            setWechat(r.requireUser(), null);
            return Response.status(204);
        });
        ApiServer.route("GET", "user/trial", r -> {
            JsonObject user = r.requireUser();
            long created = user.has("createtime") ? user.get("createtime").getAsLong() : 0;
            long days = TRIAL_DAYS - (System.currentTimeMillis() - created) / 86_400_000L;
            JsonObject o = new JsonObject();
            o.addProperty("istry", days > 0);
            o.addProperty("days", Math.max(days, 0));
            return Response.ok(o);
        });
        ApiServer.route("GET", "advert/startup", r -> {
            if (advert == null) return Response.status(204);
            JsonObject o = advert.deepCopy();
            absolute(o, "url");
            absolute(o, "apiUrl");
            absolute(o.getAsJsonObject("medias"), "media_url");
            return Response.ok(o);
        });
        ApiServer.route("GET", "advert/image.png", r -> Response.bytes(ADVERT_IMAGE, "image/png"));
        ApiServer.route("GET", "advert/page", r -> new Response(200, "<html><body>advert</body></html>", "text/html; charset=utf-8"));
        ApiServer.route("GET", "advert/click", r -> {
            advertClicks++;
            return Response.status(204);
        });
    }

    /** {"access_token","userinfo"}; a cancelled account answers 403 */
    private static Response login(JsonObject user, String token) {
        if (user.has("cancelled")) return Response.error(403, "user/cancelled", "account cancelled");
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token != null ? token : ApiServer.issueToken(user));
        o.add("userinfo", info(user));
        return Response.ok(o);
    }

    /** The user in AccountInfo's shape */
    private static JsonObject info(JsonObject user) {
        JsonObject o = user.deepCopy();
        o.remove("password");
        o.remove("wechat");
        return o;
    }

    /** 404 whose body (no "error" key) the app reads as {"verifycode"} */
    private static Response verifyCode(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("verifycode", code);
        return Response.json(404, o);
    }

    private static boolean codeMatches(String mobile, String code) {
        return mobile != null && code != null && code.equals(CODES.get(mobile));
    }

    private static boolean passwordMatches(JsonObject user, Request r) {
        return MineRoutes.md5(user.get("password").getAsString().getBytes(StandardCharsets.UTF_8)).equals(r.param("password"));
    }

    /** One WeChat identity belongs to one account: binding moves it here. */
    private static void bindWechat(JsonObject user, String code) {
        String id = WECHAT_IDS.computeIfAbsent(code, c -> UUID.randomUUID().toString());
        JsonObject other = ApiServer.findUser("wechat", id);
        if (other != null) setWechat(other, null);
        setWechat(user, id);
    }

    private static void setWechat(JsonObject user, String id) {
        if (id == null) user.remove("wechat");
        else user.addProperty("wechat", id);
        user.addProperty("isbindwechat", id != null);
    }

    private static void absolute(JsonObject o, String key) {
        String url = o.get(key).getAsString();
        if (!url.startsWith("http")) o.addProperty(key, ApiServer.baseUrl() + url);
    }
}
