/*
 * Receives WeChat OpenSDK callbacks. onCreate and onNewIntent pass the incoming intent to the SDK,
 * which calls onReq or onResp on this activity. onResp forwards login and share results to a
 * static listener that callers set beforehand, then closes the activity whatever the response
 * type.
 */
package com.brivatia.pgygame.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public IWXAPI api;

    /**
     * This listener is static, so it outlives each activity instance. It is never cleared, and it
     * serves whichever listener was set last.
     */
    public static OnResultListener resultListener;

    public static void setOnResultListener(OnResultListener listener) {
        resultListener = listener;
    }

    public interface OnResultListener {
        void onResult(int result, String code);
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
        // Updating the intent keeps getIntent consistent with the intent just delivered to this
        // reused instance.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        int result = baseResp.errCode;
        // type 1: auth (login) response, type 2: share response
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            if (null != resultListener) {
                // The cast holds because the type was checked above. The listener gets the error
                // code and the auth code.
                resultListener.onResult(result, ((SendAuth.Resp) baseResp).code);
            }
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            if (null != resultListener) {
                resultListener.onResult(result, "");
            }
        }
        finish();
        // Zero animations make the activity close without a visible transition.
        overridePendingTransition(0, 0);
    }
}
