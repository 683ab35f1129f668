/*
 * Maps the generic bind success to onWechatBound, so implementers only supply the WeChat case.
 */
package app.modules.common.listener;

import app.base.core.callback.BindCallback;

/**
 * 帐号绑定页的微信绑定状态：绑定完成即为已绑定微信
 */
public interface BindStateListener extends BindCallback {
    void onWechatBound();

    @Override
    default void onBindSuccess() {
        onWechatBound();
    }
}
