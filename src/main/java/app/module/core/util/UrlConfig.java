/*
 * Resolves the API base URL from a system property with a default fallback. Also fetches a web
 * token through HttpHelper and appends a token to a URL as a query parameter.
 */
package app.module.core.util;

import android.net.Uri;

import app.client.common.util.HttpHelper;
import io.reactivex.Observable;

/**
 * 接口地址。服务端地址只有一处设置：系统属性 pgygame.api.url（测试与启动命令指向本地的接口服务），
 * 未设置时为默认地址
 */
public final class UrlConfig {
    public static final String API_URL_PROPERTY = "pgygame.api.url";
    public static final String DEFAULT_API_URL = "http://127.0.0.1:8900/";

    private UrlConfig() {
    }

    /** 以 / 结尾 */
    public static String getBaseUrl() {
        String url = System.getProperty(API_URL_PROPERTY, DEFAULT_API_URL);
        // A value that already ends in / is returned as is; otherwise exactly one slash is added.
        return url.endsWith("/") ? url : url + "/";
    }

    /** 用已保存的登录令牌换取网页使用的令牌；令牌失效时为 401 */
    public static Observable<String> fetchToken() {
        return HttpHelper.get("user/token").execute(String.class);
    }

    public static String appendToken(String url, String token) {
        return Uri.parse(url).buildUpon().appendQueryParameter("token", token).build().toString();
    }
}
