package app.module.core.ui.activity.accelerate;

import com.zhouyou.http.exception.ApiException;

/**
 * 加速页的结果：加速器令牌、到接入点的延迟，或加速失败
 */
public interface AccelerateView {
    /** 服务端给出的加速器令牌，交给 VpnHelper2 启动加速 */
    void onSuccess(String proxy);

    /** 延迟的毫秒数 */
    void onDelay(String delay);

    /** 403 为没有加速权限 */
    void onError(ApiException t);
}
