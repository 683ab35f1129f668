/*
 * Runs one VPN connect attempt: on create it asks the presenter for the room's info, asks the
 * system for VPN consent, starts PgyVpnService with that info, reports through the
 * VpnConnectCallback and removes itself. Each failure point reports its own code through
 * finishWithError: 106 when room info fails, 104 when consent is refused and 103 when the service
 * fails to start. finishWithError also removes the fragment. setConfig must come first, because
 * onCreate reads roomId.
 */
package com.brivatia.pgygame.utils.onlinevpnconnect.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.brivatia.pgygame.util.GradeUtils;
import com.brivatia.pgygame.util.LogUtils;
import app.main.common.utils.vpn.VpnConnectCallback;
import core.module.common.util.vpn.VpnConnectManager;
import core.module.common.util.vpn.contract.VpnStateView;
import core.module.common.util.vpn.contract.VpnConnectPresenter;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.base.mvp.BaseFragmentView;
import com.brivatia.pgygame.bean.UserRoomInfo;
import com.brivatia.pgygame.service.PgyVpnService;
import com.zhouyou.http.exception.ApiException;

public class OnlineEmptyFragment extends BaseFragmentView<VpnConnectPresenter, VpnStateView>
        implements VpnStateView {

    public static final String TAG = OnlineEmptyFragment.class.getSimpleName();

    /** 要联机的房间 */
    public int roomId;

    /**
     * This is filled by onRoomInfoLoaded and handed to the service as the INTENT_VISTORINFO extra.
     */
    public UserRoomInfo roomInfo;

    public VpnConnectCallback callback;

    public static OnlineEmptyFragment newInstance() {
        return new OnlineEmptyFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setConfig must run before this fragment is created, since roomId is read here.
        presenter.requestRoomInfo(roomId);
    }

    @Override
    public void onRoomInfoLoaded(UserRoomInfo roomInfo) {
        this.roomInfo = roomInfo;
        // prepare returns an Intent when the user must still grant consent, and null when consent
        // is already held. In the null case onActivityResult is called directly with RESULT_OK, so
        // both cases follow one path.
        Intent intent = VpnService.prepare(getActivity());
        if (intent != null) {
            startActivityForResult(intent, 101);
        } else {
            onActivityResult(101, Activity.RESULT_OK, null);
        }
    }

    public void setConfig(int roomId, VpnConnectCallback callback) {
        this.roomId = roomId;
        this.callback = callback;
    }

    @Override
    public void onRoomInfoFailed(Throwable throwable) {
        // A 401 ApiException triggers the unauthorized handling, other ApiExceptions get no extra
        // handling, and any other error goes to handleError. All of them report 106.
        if (throwable instanceof ApiException) {
            ApiException e = (ApiException) throwable;
            if (e.getCode() == 401) {
                GradeUtils.handleUnauthorized(getActivity());
            }
        } else {
            handleError(throwable);
        }
        finishWithError(106, R.string.connect_vpn_service_common_failure_msg);
    }

    @Override
    public VpnConnectPresenter createPresenter() {
        return new VpnConnectPresenter();
    }

    public final void finishWithError(int errorCode, int message) {
        if (callback != null) {
            // The callback receives the error code, the message resource id and the manager's
            // current status.
            callback.onConnectFailed(errorCode, message, VpnConnectManager.getInstance().status);
        }
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state, e.g. when a result arrives while it is paused.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .remove(this)
                .commitAllowingStateLoss();
    }

    public final void startVpnService() {
        // If the fragment is detached, nothing runs and the callback is never told.
        if (getActivity() != null) {
            LogUtils.logInfo(TAG, "start vpn service");
            Intent intent = new Intent(getActivity(), PgyVpnService.class);
            intent.putExtra("INTENT_VISTORINFO", roomInfo);
            try {
                //设置VPN状态监听
                PgyVpnService.setStatusListener(VpnConnectManager.getInstance());
                // From Android 8, startForegroundService is required here, and the service must
                // then call startForeground soon after it starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getActivity().startForegroundService(intent);
                } else {
                    getActivity().startService(intent);
                }
                if (callback != null) {
                    callback.onServiceStarted(roomInfo);
                }
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .remove(this)
                        .commitAllowingStateLoss();
            } catch (Exception e) {
                LogUtils.logInfo(TAG, "start vpn service error");
                LogUtils.logError(TAG, e.getMessage());
                finishWithError(103, R.string.connect_vpn_service_common_failure_msg);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 matches both the consent activity started above and the direct call
        // made when consent is already held.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                startVpnService();
            } else {
                finishWithError(104, R.string.connect_vpn_service_common_failure_msg);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the callback here means no result is reported after the fragment is destroyed.
        if (callback != null) {
            callback = null;
        }
    }
}
