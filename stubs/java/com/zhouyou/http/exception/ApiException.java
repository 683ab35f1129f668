// Stand-in for RxEasyHttp's ApiException (com.zhouyou.http.exception): every failed request,
// and every HTTP status other than 200 (201, 202, 204, 401, 403, 404 ...), reaches callers as one,
// with the status as its code.
package com.zhouyou.http.exception;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ApiException extends Exception {
    /** Code of a request that never got an HTTP answer (no network, refused, timeout). */
    public static final int NETWORK_ERROR = 1002;

    private final int code;
    private final String body;

    /** message: the "error" key of a JSON error body (e.g. "member/quantity_limit"), else the body itself. */
    public ApiException(int code, String body) {
        super(errorKey(body));
        this.code = code;
        this.body = body;
    }

    public ApiException(Throwable throwable, int code) {
        super(throwable.getMessage(), throwable);
        this.code = code;
        this.body = null;
    }

    public int getCode() {
        return code;
    }

    /** The raw response body ("" when the answer had none). */
    public String getBody() {
        return body;
    }

    public static ApiException handleException(Throwable e) {
        return e instanceof ApiException ? (ApiException) e : new ApiException(e, NETWORK_ERROR);
    }

    private static String errorKey(String body) {
        try {
            JsonObject o = JsonParser.parseString(body).getAsJsonObject();
            if (o.has("error")) return o.get("error").getAsString();
        } catch (RuntimeException ignored) {
        }
        return body;
    }
}
