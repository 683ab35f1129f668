/*
 * Receives the raw server response string after registering with a WeChat code.
 */
package app.base.core.ui.activity.wechatregister;

/**
 * 注册帐号并绑定微信成功，result 为服务端返回
 */
public interface WeChatRegisterCallback {
    void onResult(String result);
}
