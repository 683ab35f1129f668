package app.core.common.listener;

import android.content.Intent;
import android.net.NetworkInfo;

/**
 * Network and VPN state: NetworkReceiver reports network changes (to OnlineUI), PgyVpnService
 * reports its state (to VpnConnectManager). Each implementer overrides what it listens to.
 */
public interface NetworkStateListener {
    default void onNetworkChanged(NetworkInfo networkInfo) {
    }

    /** PgyVpnService 的状态，action 为 broadcast_vpnservice_* */
    default void onBroadcast(Intent intent) {
    }

    /** PgyVpnService 已停止并释放资源 */
    default void onVpnStopped() {
    }
}
