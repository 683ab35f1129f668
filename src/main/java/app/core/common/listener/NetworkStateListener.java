package app.core.common.listener;

import android.content.Intent;
import android.net.NetworkInfo;

/**
 * 网络与 VPN 状态：NetworkReceiver 把网络变化交给 OnlineUI，PgyVpnService 把自身状态交给
 * VpnConnectManager。实现者只覆写所关心的方法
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
