/*
 * Results of the phone verification step after WeChat login: first the code sending, then the
 * binding outcome.
 */
package app.main.core.mvp.module.wechatverify;

import com.zhouyou.http.exception.ApiException;

/**
 * 微信登录验证手机：发送验证码与验证的结果
 */
public interface WechatVerifyCallback {
    void onSendCodeSuccess();

    void onSendCodeFailed();

    void onBindSuccess(String data);

    void onBindError(ApiException e);
}
