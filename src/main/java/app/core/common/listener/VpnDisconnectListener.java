package app.core.common.listener;

/**
 * Stops the room VPN: OnlineUI calls onVpnDisconnect on the running PgyVpnService.
 */
public interface VpnDisconnectListener {
    void onStopRequested();

    default void onVpnDisconnect() {
        onStopRequested();
    }
}
