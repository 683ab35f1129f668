package app.main.common.utils.vpn;

import com.brivatia.pgygame.bean.UserRoomInfo;

/**
 * Results of going online in a room. The room screen listens to onVpnEvent, OnlineUI's reconnect
 * to onConnectFailed, and OnlineEmptyFragment reports through onConnectFailed and onServiceStarted;
 * by default each is passed on to the other shape.
 */
public interface VpnConnectCallback {
    /**
     * 联机事件：101 已断开，102 提示 errorCode 对应文字，103/104 启动失败，105 服务已停止，106 获取房间信息失败
     *
     * @param errorCode 提示文字的资源 ID
     * @param status    VPN 是否连上
     */
    default void onVpnEvent(int eventType, int errorCode, boolean status) {
    }

    /** 联机失败，code 为 103/104/106 */
    default void onConnectFailed(int code, int messageResId, boolean status) {
        onVpnEvent(code, messageResId, status);
    }

    default void onRoomInfoReceived(UserRoomInfo roomInfo) {
    }

    default void onRoomInfo(UserRoomInfo roomInfo) {
        onRoomInfoReceived(roomInfo);
    }

    /** VPN 服务已启动，带着房间的 VPN 信息 */
    default void onServiceStarted(UserRoomInfo roomInfo) {
        onRoomInfo(roomInfo);
    }

    /** VPN 已连上；reconnected 为断网后的重连 */
    default void onConnected(boolean reconnected) {
    }
}
