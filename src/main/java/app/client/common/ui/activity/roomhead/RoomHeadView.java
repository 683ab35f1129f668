/*
 * Receives the list of avatars a room can use.
 */
package app.client.common.ui.activity.roomhead;

import com.brivatia.pgygame.bean.RoomAvatar;

import java.util.List;

/**
 * 可选的房间头像
 */
public interface RoomHeadView {
    void onRoomAvatars(List<RoomAvatar> roomAvatars);
}
