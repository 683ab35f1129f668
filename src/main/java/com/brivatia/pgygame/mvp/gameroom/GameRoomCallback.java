package com.brivatia.pgygame.mvp.gameroom;

import com.brivatia.pgygame.bean.GameRoomPage;

/**
 * 游戏房间列表页的请求结果
 */
public interface GameRoomCallback {
    /** 一页房间 */
    void onRoomPage(GameRoomPage gameRoomPage);

    /** 今日随机匹配次数：已用、总数，以及是否已有联机房间 */
    void onMatchTimes(int usedTimes, int totalTimes, boolean hasOnlineGame);

    /**
     * 能否创建房间或随机匹配
     *
     * @param msg        服务端原始 JSON（isaddroom、tip、free）
     * @param isContinue 请求时的 isMatch
     */
    void onCheckCreateRoom(String msg, boolean isContinue);
}
