/*
 * start stores the activity and proxy token in fields, because VpnService.prepare may return a
 * consent intent whose answer arrives later. In that case the accelerator starts only when
 * handleActivityResult sees REQUEST_VPN with RESULT_OK. When consent was already granted, prepare
 * returns null and the accelerator starts at once.
 */
package app.module.core.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;

import app.common.core.util.AccelerateManager;

/**
 * 启动加速 VPN：先取得 VPN 授权（请求码 1，结果经 handleActivityResult 交回），再由 AccelerateManager 启动加速器
 */
public class VpnHelper2 {
    public static final int REQUEST_VPN = 1;

    private final String sessionName;
    private Activity activity;
    private String proxy;

    /** @param sessionName 加速 VPN 的会话名 */
    public VpnHelper2(String sessionName) {
        this.sessionName = sessionName;
    }

    /** @param proxy 服务端给出的加速器令牌 */
    public void start(Activity activity, String proxy) {
        this.activity = activity;
        this.proxy = proxy;
        Intent prepare = VpnService.prepare(activity);
        if (prepare != null) {
            activity.startActivityForResult(prepare, REQUEST_VPN);
        } else {
            AccelerateManager.getInstance().start(activity, proxy, sessionName);
        }
    }

    /** 授权结果：同意后启动加速 */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, a refusal, or a call before start leaves the accelerator
        // stopped.
        if (requestCode == REQUEST_VPN && resultCode == Activity.RESULT_OK && activity != null) {
            AccelerateManager.getInstance().start(activity, proxy, sessionName);
        }
    }
}
