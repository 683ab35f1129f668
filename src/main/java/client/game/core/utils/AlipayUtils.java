/*
 * Runs an Alipay payment in two steps. pay fetches the signed order info for the order number and
 * pay id. payV2 then hands it to PayTask on an io thread, and onPayResult maps the returned
 * resultStatus to the PayCallback on the main thread. onStart is called before any request, and
 * each failure ends in onError with a numeric code.
 */
package client.game.core.utils;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.brivatia.pgygame.bean.AliPayParams;
import com.brivatia.pgygame.bean.AliPayResult;
import com.brivatia.pgygame.util.JsonUtils;
import com.brivatia.pgygame.util.LogUtils;

import app.client.common.util.HttpHelper;
import common.module.core.callback.PayCallback;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 支付宝支付：向服务端取订单信息（已签名的 orderinfo），再交给支付宝 SDK 的 PayTask
 */
public final class AlipayUtils {

    private AlipayUtils() {
    }

    public static void pay(String sn, String payId, Activity activity, PayCallback callback) {
        callback.onStart();
        HttpHelper.get("pay/alipay").params("sn", sn).params("payid", payId).execute(String.class).subscribe(result -> {
            AliPayParams params = new AliPayParams();
            params.setActivity(activity);
            params.setParameter(JsonUtils.getString(result, "orderinfo"));
            params.setCallBack(callback);
            payV2(params);
        }, e -> {
            LogUtils.error("alipay info failure: " + e.getMessage());
            // Error codes used here: 1 for a failed order fetch, 2 for a PayTask failure, 3 for a
            // user cancel, 4 for a pending result and 5 for any other status.
            callback.onError(1);
        });
    }

    /** PayTask 会阻塞，在 io 线程调用，结果回到主线程 */
    private static void payV2(AliPayParams params) {
        Observable.fromCallable(() -> {
            AliPayResult result = new AliPayResult();
            // Only the resultStatus entry of the returned map is kept, together with the callback
            // for the result handler.
            result.setResult(new PayTask(params.getActivity()).payV2(params.getParameter(), true).get("resultStatus"));
            result.setCallBack(params.getCallBack());
            return result;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(AlipayUtils::onPayResult, e -> params.getCallBack().onError(2));
    }

    /** resultStatus：9000 成功，8000、6004 结果确认中，6001 用户取消，其他为失败 */
    private static void onPayResult(AliPayResult result) {
        PayCallback callback = result.getCallBack();
        // A null status becomes the text null, falls to the default branch and reports 5.
        switch (String.valueOf(result.getResult())) {
            case "9000":
                callback.onSuccess();
                break;
            case "8000":
            case "6004":
                callback.onError(4);
                break;
            case "6001":
                callback.onError(3);
                break;
            default:
                callback.onError(5);
                break;
        }
    }
}
