/*
 * Each method answers one request made by MatchPresenter.MatchModel, and onMatchError receives
 * failures from all three.
 */
package com.brivatia.pgygame.ui.contract.match;

import com.brivatia.pgygame.bean.GameRoom;
import com.brivatia.pgygame.bean.UserRoom;

import java.util.List;

/**
 * 随机匹配的各步结果：匹配到的房间 ID、加入后的房间、我的房间列表，任一步失败交给 onMatchError
 */
public interface MatchListener {
    void onMatchSuccess(GameRoom room);

    void onRoomListUpdated(List<UserRoom> roomlist);

    void onRoomIdReceived(String roomId);

    void onMatchError(Throwable e);
}
