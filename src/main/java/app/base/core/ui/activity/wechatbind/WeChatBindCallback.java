/*
 * Receives the raw server response string after an existing account was bound.
 */
package app.base.core.ui.activity.wechatbind;

/**
 * 微信绑定已有帐号成功，result 为服务端返回
 */
public interface WeChatBindCallback {
    void onResult(String result);
}
