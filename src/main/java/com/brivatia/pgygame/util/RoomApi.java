/*
 * Builds the app's HTTP calls through HttpHelper, one static method per endpoint, grouped into
 * account, room and other calls. Most return an Observable of the raw response text, the three
 * delete calls hand back the DeleteRequest without executing it so the caller attaches its own
 * callback, and requestUrl sends a request and only logs failures. Ids are placed directly in the
 * path, and numeric filters are turned into parameters with String.valueOf.
 */
package com.brivatia.pgygame.util;

import com.brivatia.pgygame.bean.RoomMember;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.DeleteRequest;

import java.io.File;

import app.client.common.util.HttpHelper;
import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 应用的接口（经 HttpHelper 带登录令牌请求 UrlConfig 指向的服务端）。
 * 写操作成功多为 204（经 onError 以 ApiException 的 code 交回），登录失效为 401。
 */
public final class RoomApi {

    private RoomApi() {
    }

    /* ---------------- 账号 ---------------- */

    /** 账号信息（AccountInfo 的 JSON） */
    public static Observable<String> getAccountInfo() {
        // execute(String.class) keeps the body as text rather than mapping it to a bean.
        return HttpHelper.get("user/info").execute(String.class);
    }

    /** 服务（会员）状态 {"type","expiredtime","isexpired","istry"}，见 JsonUtils.parseServiceInfo */
    public static Observable<String> getServiceInfo() {
        // The text can be passed to JsonUtils.parseServiceInfo, which stores the fields and
        // returns the type.
        return HttpHelper.get("user/service").execute(String.class);
    }

    /** 领取体验会员：201 为已开通 */
    public static Observable<String> openExperienceService() {
        return HttpHelper.post("user/service/experience").execute(String.class);
    }

    public static Observable<String> modifyNickName(String nick) {
        return HttpHelper.put("user/nick").params("nick", nick).execute(String.class);
    }

    public static Observable<String> modifyPassword(String account, String oldPassword, String newPassword) {
        return HttpHelper.put("user/password").params("account", account)
                .params("oldpassword", oldPassword).params("newpassword", newPassword).execute(String.class);
    }

    /** 上传头像图片：{"code":0,"uri":"..."} */
    public static Observable<String> uploadAvatar(File file) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.get("image/*"), file))
                .build();
        return HttpHelper.post("user/avatar/upload").requestBody(body).execute(String.class);
    }

    /** 把上传得到的 uri 设为头像 */
    public static Observable<String> updateAvatar(String userId, String uri) {
        // userId goes into the path as given; e.g. id 42 gives user/42/avatar.
        return HttpHelper.put("user/" + userId + "/avatar").params("uri", uri).execute(String.class);
    }

    public static DeleteRequest unbindWechat() {
        // Returned without executing, so the caller decides how to handle the response, including
        // a success code delivered through onError as the class note describes.
        return HttpHelper.delete("user/wechat");
    }

    public static Observable<String> submitFeedback(String content, String phone) {
        return HttpHelper.post("feedback").params("content", content).params("phone", phone).execute(String.class);
    }

    /* ---------------- 房间 ---------------- */

    /** 游戏的房间列表（GameRoomPage 的 JSON）；筛选值 -1 为不限，keyword 可为 null */
    public static Observable<String> getRoomList(int gameId, int page, int pageSize, int createTime,
                                                 int joinType, int roomNumber, String keyword) {
        // E.g. gameId 7, page 1, pageSize 20, every filter -1 and keyword null give games/7/rooms
        // with page=1, pagesize=20, createtime=-1, jointype=-1, quantity=-1 and an empty keyword;
        // roomNumber is sent under the name quantity.
        return HttpHelper.get("games/" + gameId + "/rooms").params("page", String.valueOf(page))
                .params("pagesize", String.valueOf(pageSize)).params("createtime", String.valueOf(createTime))
                .params("jointype", String.valueOf(joinType)).params("quantity", String.valueOf(roomNumber))
                .params("keyword", keyword == null ? "" : keyword).execute(String.class);
    }

    /** 房主解散房间、成员退出房间 */
    public static DeleteRequest dissolveRoom(int roomId) {
        // The same path serves both cases, and the request carries nothing else that tells them
        // apart.
        return HttpHelper.delete("rooms/" + roomId);
    }

    public static DeleteRequest cancelStickRoom(int roomId) {
        // Deletes the room's top sub-resource, which clears its pinned state.
        return HttpHelper.delete("rooms/" + roomId + "/top");
    }

    public static Observable<String> modifyRoomName(int roomId, String name) {
        return HttpHelper.put("rooms/" + roomId + "/name").params("name", name).execute(String.class);
    }

    public static Observable<String> setMemberRemark(RoomMember member, String remark) {
        // Both ids come from the member object, so it must have its room id and member id set;
        // e.g. room 3 and member 9 give rooms/3/members/9/remark.
        return HttpHelper.put("rooms/" + member.getRoomid() + "/members/" + member.getMemberid() + "/remark")
                .params("remark", remark).execute(String.class);
    }

    /* ---------------- 其他 ---------------- */

    /** 检查更新：{"version":{...}}，无 version 为已是最新 */
    public static Observable<String> checkUpdate(String versionName) {
        // The installed version name is sent as the version parameter, and the answer's version
        // object is absent when no newer version exists.
        return HttpHelper.get("app/version").params("version", versionName).execute(String.class);
    }

    /** 加速节点 {"data":{"pop_ip":"..."}} */
    public static Observable<String> requestPopIp(String serverIp) {
        // The server address goes as the ip parameter, and the answer carries the node under
        // data.pop_ip.
        return HttpHelper.get("accelerate/pop").params("ip", serverIp).execute(String.class);
    }

    /** 上报（如广告点击），结果不用 */
    public static void requestUrl(String url) {
        // Nothing is returned to the caller and the success body is ignored, so callers cannot
        // wait for or react to the result.
        HttpHelper.get(url).execute(new CallBack<String>() {
            @Override
            public void onError(ApiException e) {
                // Any ApiException, including a status code the server uses for success, goes to
                // the log together with the url.
                LogUtils.error("requestUrl " + url + " failure: " + e.getMessage());
            }

            @Override
            public void onSuccess(String s) {
            }
        });
    }
}
