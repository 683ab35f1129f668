/*
 * Builds EasyHttp requests from relative or absolute paths and attaches the stored login token.
 * Presenters then only add parameters and choose the result type. Each verb method resolves the
 * address with url() and passes the request through authorize(). searchGame and removeRoomMember
 * prebuild two specific calls on top of these.
 */
package app.client.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.brivatia.pgygame.bean.RoomMember;
import com.brivatia.pgygame.helper.DialogHelper;
import com.brivatia.pgygame.util.PreferenceUtils;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.request.BaseRequest;
import com.zhouyou.http.request.DeleteRequest;
import com.zhouyou.http.request.GetRequest;
import com.zhouyou.http.request.PostRequest;
import com.zhouyou.http.request.PutRequest;

import app.module.core.util.UrlConfig;
import io.reactivex.Observable;

/**
 * 接口请求：path 相对于 UrlConfig.getBaseUrl()（完整地址原样使用），已登录时带上
 * Authorization: Bearer 令牌。结果为 200 时交给 onSuccess / onNext，其他状态码
 * （201、204、401 ...）以 ApiException 的 code 交给 onError。
 */
public final class HttpHelper {

    private HttpHelper() {
    }

    public static String url(String path) {
        return path.startsWith("http://") || path.startsWith("https://") ? path : UrlConfig.getBaseUrl() + path;
    }

    /**
     * Generic over the request's own type, so the header call hands back the same concrete request
     * class. With no context, or an empty stored token, the request comes back without an
     * Authorization header.
     */
    private static <R extends BaseRequest<R>> R authorize(R request) {
        Context context = DialogHelper.getContext();
        String token = context == null ? "" : PreferenceUtils.getString("access_token", "", context);
        return TextUtils.isEmpty(token) ? request : request.headers("Authorization", "Bearer " + token);
    }

    public static GetRequest get(String path) {
        return authorize(EasyHttp.get(url(path)));
    }

    public static PostRequest post(String path) {
        return authorize(EasyHttp.post(url(path)));
    }

    public static PutRequest put(String path) {
        return authorize(EasyHttp.put(url(path)));
    }

    public static DeleteRequest delete(String path) {
        return authorize(EasyHttp.delete(url(path)));
    }

    /** 搜索游戏：{"data":[Game...],"curr_page":"1","pagecount":"3"} */
    public static Observable<String> searchGame(String keyword, String page, String pageSize) {
        // The page and page size values go out under the page and pagesize keys, and the reply is
        // returned as a raw string for the caller to parse.
        return get("games/search").params("keyword", keyword).params("page", page)
                .params("pagesize", pageSize).execute(String.class);
    }

    /** 移出房间成员：204 为成功 */
    public static DeleteRequest removeRoomMember(RoomMember member) {
        // The room id and member id taken from the member build the path; for example, room 5 and
        // member 9 give rooms/5/members/9.
        return delete("rooms/" + member.getRoomid() + "/members/" + member.getMemberid());
    }
}
