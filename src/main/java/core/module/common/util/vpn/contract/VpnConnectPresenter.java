package core.module.common.util.vpn.contract;

import com.brivatia.pgygame.bean.UserRoomInfo;

import app.client.common.util.HttpHelper;
import common.module.core.base.presenter.BasePresenter;

/**
 * Loads the room's VPN info for OnlineEmptyFragment.
 */
public class VpnConnectPresenter extends BasePresenter<VpnStateView> {

    /**
     * 房间的 VPN 信息（GET rooms/{roomid}/vpn），401 为登录失效
     *
     * @param roomId 房间 ID
     */
    public void requestRoomInfo(int roomId) {
        VpnStateView view = getView();
        addDisposable(HttpHelper.get("rooms/" + roomId + "/vpn").execute(UserRoomInfo.class)
                .subscribe(view::onRoomInfoLoaded, view::onRoomInfoFailed));
    }
}
