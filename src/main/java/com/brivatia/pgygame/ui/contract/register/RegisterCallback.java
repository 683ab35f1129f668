/*
 * Results of the two registration requests; onRegisterStarted fires before the register request is
 * sent.
 */
package com.brivatia.pgygame.ui.contract.register;

/**
 * 注册页：短信验证码与注册的结果
 */
public interface RegisterCallback {
    void onSmsCodeFailed();

    void onSmsCodeSent();

    void onRegisterStarted();

    void onRegisterSuccess(String account, String password);
}
