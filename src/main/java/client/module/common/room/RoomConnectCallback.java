package client.module.common.room;

import javax.net.ssl.SSLSocket;

/**
 * What RoomConnector reports, in this order: setSslSocket, setRouteMode, onTunnelReady, then
 * onMembersReceived for each member list; onErrorCode or onLogout end the link.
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
