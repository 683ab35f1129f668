package client.module.common.room;

import javax.net.ssl.SSLSocket;

/**
 * RoomConnector 依次交回：setSslSocket、setRouteMode、onTunnelReady，之后每份成员列表一次
 * onMembersReceived；onErrorCode 或 onLogout 时连接结束
 */
public interface RoomConnectCallback {
    void setSslSocket(SSLSocket sslSocket);

    /** 0 IP 模式，其他为网桥模式 */
    void setRouteMode(int routeMode);

    void onTunnelReady();

    /** 成员列表，VpnMember 的 JSON 数组 */
    void onMembersReceived(String jsonString);

    /** 断开原因，见 VpnEnum 或服务器下发的错误码 */
    void onErrorCode(int errorCode);

    void onLogout();
}
