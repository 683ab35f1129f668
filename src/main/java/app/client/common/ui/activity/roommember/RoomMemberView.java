/*
 * Receives either the loaded member list of a room or the ApiException from the request.
 */
package app.client.common.ui.activity.roommember;

import com.brivatia.pgygame.bean.RoomMember;
import com.zhouyou.http.exception.ApiException;

import java.util.List;

/**
 * 房间成员列表的结果
 */
public interface RoomMemberView {
    void onMembersLoaded(List<RoomMember> roomMembers);

    void onMembersError(ApiException e);
}
