/*
 * Drives phone verification after WeChat login. sendSmsCode requests a bind-type SMS code, then
 * bindMobile submits the phone number and that code. Each outcome is handed to the callback of the
 * attached WechatVerifyActivity. Handlers do nothing once the view has detached.
 */
package app.main.core.mvp.module.wechatverify;

import com.brivatia.pgygame.ui.activity.wechat_auth.WechatVerifyActivity;
import com.zhouyou.http.exception.ApiException;

import app.client.common.util.HttpHelper;
import common.module.core.base.presenter.BasePresenter;

/**
 * 微信登录验证手机：发送验证码与验证手机号，结果交给 WechatVerifyActivity.createCallback()
 */
public class WechatVerifyPresenter extends BasePresenter<WechatVerifyActivity> {

    private final WechatVerifyModel model = new WechatVerifyModel();

    public WechatVerifyModel getModel() {
        return model;
    }

    public class WechatVerifyModel {

        public void sendSmsCode(String phone) {
            // The type parameter is fixed to bind. Any failure, whatever its cause, maps to
            // onSendCodeFailed without detail.
            addDisposable(HttpHelper.post("sms/code").params("mobile", phone).params("type", "bind")
                    .execute(String.class).subscribe(result -> {
                        if (isViewAttached()) getView().createCallback().onSendCodeSuccess();
                    }, e -> {
                        if (isViewAttached()) getView().createCallback().onSendCodeFailed();
                    }));
        }

        /**
         * 200：手机号的帐号已绑定其他微信（确认后改绑）；202：帐号未绑定微信；404：未注册，
         * 返回 {"verifycode"} 用于注册；403：帐号已注销；401：验证码错误
         */
        public void bindMobile(String phone, String code) {
            addDisposable(HttpHelper.post("wechat/mobile").params("mobile", phone).params("code", code)
                    .execute(String.class).subscribe(result -> {
                        if (isViewAttached()) getView().createCallback().onBindSuccess(result);
                    }, e -> {
                        // Only this error path hides loading. handleException turns the raw
                        // Throwable into the ApiException whose code the page inspects.
                        if (!isViewAttached()) return;
                        getView().hideLoading();
                        getView().createCallback().onBindError(ApiException.handleException(e));
                    }));
        }
    }
}
