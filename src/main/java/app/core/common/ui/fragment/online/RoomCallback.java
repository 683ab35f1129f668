/*
 * Receives the results of the room list request and of pinning a room.
 */
package app.core.common.ui.fragment.online;

import com.brivatia.pgygame.bean.UserRoom;
import com.zhouyou.http.exception.ApiException;

import java.util.List;

/**
 * 我的房间列表与置顶的结果
 */
public interface RoomCallback {
    /** 置顶的结果：204 为成功，其余状态码为失败 */
    void onStickRoomResult(ApiException e, UserRoom room);

    /**
     * Receives the rooms parsed from the user's room list.
     */
    void onRoomListLoaded(List<UserRoom> list);

    void onRoomListError(ApiException e);
}
