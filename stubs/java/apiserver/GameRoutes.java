// Stand-in for the API server's lobby endpoints: the game lists and search (games.json), the
// lobby banners, the new-user coupon (free VIP) and red packets, the version status, the skin
// setting, the skin-page advert, pay information for the web pages, and the web pages
// themselves (web/<key>, served as small HTML pages that call the app through its JS bridge).
// The service (VIP) state is the one MineRoutes reads from the user object (type, expiredtime in
// seconds, istry); a claimed free VIP is marked with "freevip".
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

public final class GameRoutes {
    /** Skins for members only; white, black and pink are free. */
    public static final List<String> VIP_SKINS = Arrays.asList("blue", "green", "purple");
    public static final List<String> SKINS = Arrays.asList("white", "black", "pink", "blue", "green", "purple");
    /**
     * Version statuses (VersionStatusBean's JSON plus "maxversion"): the first whose maxversion is
     * not below the asking client's version is answered. Empty after a reset; a test adds one.
     */
    public static final List<JsonObject> VERSION_STATUS = new ArrayList<>();
    /** Games a test adds after those of games.json (same shape); empty after a reset. */
    public static final List<JsonObject> EXTRA_GAMES = new ArrayList<>();
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    private static JsonObject data;

    private GameRoutes() {
    }

    public static void register() {
        data = JsonParser.parseString(ApiServer.data("games.json")).getAsJsonObject();
        ApiServer.onReset(VERSION_STATUS::clear);
        ApiServer.onReset(EXTRA_GAMES::clear);
        // type 1：联机游戏，type 2：加速游戏
        ApiServer.route("GET", "games", request -> {
            JsonArray list = new JsonArray();
            for (JsonObject game : games()) {
                if (String.valueOf(game.get("gametype").getAsInt()).equals(request.param("type"))) list.add(game);
            }
            return ApiServer.Response.ok(list);
        });
        // 按名称搜索（不分大小写），page 从 1 起；超出 pagecount 的页为空
        ApiServer.route("GET", "games/search", request -> {
            String keyword = request.param("keyword") == null ? "" : request.param("keyword").toLowerCase(Locale.ROOT);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject game : games()) {
                if (game.get("title").getAsString().toLowerCase(Locale.ROOT).contains(keyword)) found.add(game);
            }
            int page = Math.max(1, request.intParam("page", 1));
            int size = Math.max(1, request.intParam("pagesize", 20));
            JsonArray items = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) items.add(found.get(i));
            JsonObject result = new JsonObject();
            result.add("data", items);
            result.addProperty("curr_page", String.valueOf(page));
            result.addProperty("pagecount", String.valueOf(Math.max(1, (found.size() + size - 1) / size)));
            return ApiServer.Response.ok(result);
        });
        ApiServer.route("GET", "banners", request -> ApiServer.Response.ok(absolute(data.getAsJsonArray("banners").deepCopy())));
        ApiServer.route("GET", "img/{name}", request -> ApiServer.Response.bytes(PNG, "image/png"));
        // 会员对话框类型：1 新用户可领免费会员，3 体验会员到期，4 会员到期，5 超级会员到期，0 无
        ApiServer.route("GET", "user/coupon", request -> {
            JsonObject user = request.requireUser();
            int type = 0;
            if (isNewUser(user)) {
                type = 1;
            } else if (!RoomRoutes.isVip(user) && user.has("expiredtime")) {
                type = user.has("istry") && user.get("istry").getAsBoolean() ? 3 : user.get("type").getAsInt() == 3 ? 5 : 4;
            }
            JsonObject result = new JsonObject();
            result.addProperty("dialogtype", type);
            return ApiServer.Response.ok(result);
        });
        // 免费会员只有新用户能领（同 user/coupon 的类型 1），每个账号一次：201 为已开通
        ApiServer.route("POST", "user/vip/free", request -> {
            JsonObject user = request.requireUser();
            if (!isNewUser(user)) {
                return ApiServer.Response.error(403, "vip/free_refused", "免费会员仅限新用户领取");
            }
            user.addProperty("freevip", true);
            user.addProperty("type", 1);
            user.addProperty("istry", true);
            user.addProperty("expiredtime", System.currentTimeMillis() / 1000 + data.get("freevipdays").getAsLong() * 86400L);
            return ApiServer.Response.status(201);
        });
        // 新人红包：未领过免费会员的账号才有
        ApiServer.route("GET", "user/redpackets", request ->
                ApiServer.Response.ok(request.requireUser().has("freevip") ? new JsonArray() : data.getAsJsonArray("redpackets")));
        ApiServer.route("PUT", "user/device", request -> {
            JsonObject user = request.requireUser();
            user.addProperty("device", request.param("model") + " / " + request.param("os"));
            return ApiServer.Response.status(204);
        });
        // 204 为该版本没有公告或禁用
        ApiServer.route("GET", "app/version/status", request -> {
            for (JsonObject status : VERSION_STATUS) {
                if (ApiServer.compareVersion(request.param("version"), status.get("maxversion").getAsString()) <= 0) {
                    return ApiServer.Response.ok(status);
                }
            }
            return ApiServer.Response.status(204);
        });
        // 会员皮肤需会员：204 为已保存
        ApiServer.route("PUT", "user/skin", request -> {
            JsonObject user = request.requireUser();
            String skin = request.param("skin");
            if (!SKINS.contains(skin)) return ApiServer.Response.error(400, "parameter/illegal", "unknown skin");
            if (VIP_SKINS.contains(skin) && !RoomRoutes.isVip(user)) return ApiServer.Response.error(403, "skin/vip_only", "members only");
            user.addProperty("skin", skin);
            return ApiServer.Response.status(204);
        });
        // 广告位：会员不显示广告，无广告为 204
        ApiServer.route("GET", "adverts/{position}", request -> {
            JsonObject user = request.user();
            JsonElement advert = data.getAsJsonObject("adverts").get(request.path("position"));
            if (advert == null || user != null && RoomRoutes.isVip(user)) return ApiServer.Response.status(204);
            JsonObject result = advert.getAsJsonObject().deepCopy();
            result.addProperty("picUrl", ApiServer.baseUrl() + result.get("picUrl").getAsString());
            result.addProperty("url", ApiServer.baseUrl() + result.get("url").getAsString());
            return ApiServer.Response.ok(result);
        });
        ApiServer.route("GET", "pay/alipay", request -> {
            JsonObject user = request.requireUser();
            String sn = request.param("sn"), payId = request.param("payid");
            if (!valid(sn) || !valid(payId)) return ApiServer.Response.error(404, "pay/order_not_found", "no such order");
            JsonObject result = new JsonObject();
            result.addProperty("orderinfo", "biz_content={\"out_trade_no\":\"" + sn + "\",\"payid\":\"" + payId
                    + "\",\"userid\":" + user.get("userid").getAsInt() + "}&method=alipay.trade.app.pay&sign_type=RSA2");
            return ApiServer.Response.ok(result);
        });
        ApiServer.route("GET", "pay/wechat", request -> {
            request.requireUser();
            String sn = request.param("sn"), payId = request.param("payid");
            if (!valid(sn) || !valid(payId)) return ApiServer.Response.error(404, "pay/order_not_found", "no such order");
            JsonObject result = new JsonObject();
            result.addProperty("partnerid", "1900000109");
            result.addProperty("prepayid", "wx" + sn + payId);
            result.addProperty("noncestr", Long.toHexString(System.nanoTime()));
            result.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            result.addProperty("package", "Sign=WXPay");
            result.addProperty("sign", Integer.toHexString((sn + payId).hashCode()));
            return ApiServer.Response.ok(result);
        });
        // 网页：member（会员中心，带支付按钮）、order、exchange、question、message、service、tutorial（联机教程）
        ApiServer.route("GET", "web/{key}", request -> {
            JsonElement title = data.getAsJsonObject("pages").get(request.path("key"));
            if (title == null) return ApiServer.Response.error(404, "web/not_found", "no such page");
            String body = "<h3>" + title.getAsString() + "</h3>";
            if ("member".equals(request.path("key"))) {
                String sn = String.valueOf(System.currentTimeMillis() % 100000);
                body += "<button onclick='JsBridge.pay(JSON.stringify({payid:\"000100" + sn + "\",sn:\"" + sn + "\"}))'>开通会员</button>"
                        + "<button onclick='JsBridge.share(JSON.stringify({title:document.title,content:\"开通会员\",url:location.href}))'>分享</button>";
            }
            String html = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title.getAsString() + "</title>"
                    + "<script>function triggerClientEvent(name, args) { console.log(name, args); }</script></head><body>"
                    + body + "</body></html>";
            return new ApiServer.Response(200, html, "text/html; charset=utf-8");
        });
    }

    /** The games of games.json and EXTRA_GAMES, their image and tutorial paths made absolute. */
    static List<JsonObject> games() {
        List<JsonObject> all = new ArrayList<>(), games = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("games")) all.add(element.getAsJsonObject());
        all.addAll(EXTRA_GAMES);
        for (JsonObject source : all) {
            JsonObject game = source.deepCopy();
            game.addProperty("img", ApiServer.baseUrl() + game.get("img").getAsString());
            link(game, "help");
            link(game.getAsJsonObject("extparams"), "icon");
            games.add(game);
        }
        return games;
    }

    /** Makes the path under key absolute; a missing or empty one stays as it is (no icon, no tutorial). */
    private static void link(JsonObject o, String key) {
        if (o.has(key) && !o.get(key).getAsString().isEmpty()) o.addProperty(key, ApiServer.baseUrl() + o.get(key).getAsString());
    }

    private static JsonArray absolute(JsonArray banners) {
        for (JsonElement banner : banners) {
            JsonObject o = banner.getAsJsonObject();
            o.addProperty("imageUrl", ApiServer.baseUrl() + o.get("imageUrl").getAsString());
            o.addProperty("url", ApiServer.baseUrl() + o.get("url").getAsString());
        }
        return banners;
    }

    /** 新用户：没领过免费会员，也从未有过会员（含体验会员） */
    private static boolean isNewUser(JsonObject user) {
        return !user.has("freevip") && !user.has("type");
    }

    private static boolean valid(String id) {
        return id != null && id.matches("\\d+");
    }
}
