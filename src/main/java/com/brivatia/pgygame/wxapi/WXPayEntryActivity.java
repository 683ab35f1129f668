/*
 * Receives WeChat OpenSDK payment callbacks. The intent from onCreate or onNewIntent goes to the
 * SDK, which calls onResp. Every response's error code is forwarded to the static payment
 * listener, and then the activity finishes.
 */
package com.brivatia.pgygame.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    
    public IWXAPI api;

    /**
     * This listener is static and never cleared, so it must be set before payment starts; it
     * reaches whichever listener was registered last.
     */
    public static OnPayResultListener payResultListener;

    public static void setOnPayResultListener(OnPayResultListener listener) {
        payResultListener = listener;
    }

    public interface OnPayResultListener {
        void onPayResult(int result);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Handing the new intent to the SDK lets a reused instance report each later result as
        // well.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (null != payResultListener) {
            payResultListener.onPayResult(baseResp.errCode);
        }
        finish();
    }
}
