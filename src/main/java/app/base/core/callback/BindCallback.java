/*
 * Single-method callback that tells a page a bind has completed.
 */
package app.base.core.callback;

/**
 * 微信绑定（或微信注册并绑定）完成后通知发起页面
 */
public interface BindCallback {
    void onBindSuccess();
}
