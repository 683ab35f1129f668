package app.main.common.utils.vpn;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.brivatia.pgygame.utils.onlinevpnconnect.fragment.OnlineEmptyFragment;

/**
 * Starts going online in a room (through the headless OnlineEmptyFragment) and holds the callback
 * that VpnConnectManager reports the VPN's state to.
 */
public class VpnManager {
    public static VpnConnectCallback callback;
    /** 正在联机的房间，断网重连时沿用 */
    public static int roomId;
    /** 本次联机是否为断网后的重连 */
    public static boolean reconnect;
    public static Context context;

    public static void setCallback(VpnConnectCallback callback) {
        VpnManager.callback = callback;
    }

    /** 只放开回调，VPN 服务继续运行 */
    public static void release() {
        callback = null;
    }

    public static void connect(FragmentActivity activity, int roomId) {
        VpnManager.roomId = roomId;
        reconnect = false;
        start(activity);
    }

    /** 断网恢复后重连上次的房间 */
    public static void connect(FragmentActivity activity, VpnConnectCallback callback) {
        VpnManager.callback = callback;
        reconnect = true;
        start(activity);
    }

    private static void start(FragmentActivity activity) {
        context = activity.getApplicationContext();
        OnlineEmptyFragment fragment = OnlineEmptyFragment.newInstance();
        // 须在 add 之前设置，fragment 的 onCreate 就用 roomId 请求房间信息
        fragment.setConfig(roomId, callback);
        activity.getSupportFragmentManager()
                .beginTransaction()
                .add(fragment, OnlineEmptyFragment.TAG)
                .commitAllowingStateLoss();
    }
}
