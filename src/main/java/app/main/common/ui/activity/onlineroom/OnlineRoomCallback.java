/*
 * Receives the online room page's results: members, notices and the measured network delay.
 */
package app.main.common.ui.activity.onlineroom;

import com.brivatia.pgygame.bean.RoomMember;
import com.zhouyou.http.exception.ApiException;

import org.json.JSONArray;

import java.util.List;

/**
 * 联机房间页的结果：成员、公告，以及到房间服务器的延迟（可在任意线程回调）
 */
public interface OnlineRoomCallback {
    void onMembersLoaded(List<RoomMember> members);

    /**
     * Receives every member-loading failure, cast to ApiException by the presenter.
     */
    void onMembersError(ApiException e);

    /** 公告：{title, linkurl} 的数组 */
    void onNoticeLoaded(JSONArray result);

    /** 延迟的毫秒数 */
    void onNetworkDelay(String delay);
}
