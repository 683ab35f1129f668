/*
 * Callback for registration without a code: one method for an automatic login, one for a new
 * account and password.
 */
package app.base.core.ui.activity.withoutcode;

/**
 * 免验证码注册：注册后直接登录，或交回新帐号与密码
 */
public interface WithoutCodeCallback {
    void onAutoLogin();

    void onRegisterResult(String account, String password);
}
