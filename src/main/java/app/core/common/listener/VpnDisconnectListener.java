package app.core.common.listener;

/**
 * 停止房间 VPN：OnlineUI 对运行中的 PgyVpnService 调用 onVpnDisconnect
 */
public interface VpnDisconnectListener {
    void onStopRequested();

    default void onVpnDisconnect() {
        onStopRequested();
    }
}
