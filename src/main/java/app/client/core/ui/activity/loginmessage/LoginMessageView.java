/*
 * Results of the code login page: a sent-code message, a code login and a WeChat login.
 */
package app.client.core.ui.activity.loginmessage;

/**
 * 验证码登录页的结果
 */
public interface LoginMessageView {
    void onCodeSent(String msg);

    void onLoginSuccess();

    void onWechatLoginSuccess();
}
