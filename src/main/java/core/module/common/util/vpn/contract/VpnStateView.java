package core.module.common.util.vpn.contract;

import com.brivatia.pgygame.bean.UserRoomInfo;

/**
 * The view of VpnConnectPresenter (OnlineEmptyFragment).
 */
public interface VpnStateView {
    void onRoomInfoLoaded(UserRoomInfo roomInfo);

    /** 失败原因，接口返回的错误为 ApiException */
    void onRoomInfoFailed(Throwable throwable);
}
