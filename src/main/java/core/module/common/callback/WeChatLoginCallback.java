package core.module.common.callback;

/**
 * 微信授权登录结果：成功时为授权 code，失败时为 BaseResp.ErrCode（-2 取消，-4 拒绝）
 */
public interface WeChatLoginCallback {
    void onSuccess(String code);

    void onError(int errCode);
}
