package common.module.core.callback;

/**
 * 支付结果。错误码：1 获取支付信息失败，2 调起支付失败，3 取消，4 结果确认中，5 支付失败
 */
public abstract class PayCallback {

    public void onStart() {
    }

    public abstract void onSuccess();

    public abstract void onError(int errCode);
}
