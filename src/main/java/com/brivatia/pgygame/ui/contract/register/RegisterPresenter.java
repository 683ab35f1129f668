/*
 * Sends the registration SMS-code and register requests and reports to a callback the view creates
 * at each use. Every result handler checks isViewAttached first, since an answer can arrive after
 * the screen is gone. Register failures skip the callback and go to the view's loading dialog and
 * error handling.
 */
package com.brivatia.pgygame.ui.contract.register;

import com.brivatia.pgygame.ui.activity.register.RegisterActivity;

import app.client.common.util.HttpHelper;
import common.module.core.base.presenter.BasePresenter;

/**
 * 注册页：注册短信验证码与注册，结果交给 RegisterActivity.createRegisterCallback()
 */
public class RegisterPresenter extends BasePresenter<RegisterActivity> {

    private final RegisterModel model = new RegisterModel();

    public RegisterModel getRegisterModel() {
        return model;
    }

    public class RegisterModel {

        public void sendSmsCode(String phone) {
            // The response body is ignored; only success or failure reaches the view.
            addDisposable(HttpHelper.post("sms/code").params("mobile", phone).params("type", "register")
                    .execute(String.class).subscribe(result -> {
                        if (isViewAttached()) getView().createRegisterCallback().onSmsCodeSent();
                    }, e -> {
                        if (isViewAttached()) getView().createRegisterCallback().onSmsCodeFailed();
                    }));
        }

        /** 帐号或手机号已注册、验证码错误为 400 */
        public void register(String account, String phone, String smsCode, String password) {
            // Called synchronously before the request, so the view must be attached when register
            // is invoked.
            getView().createRegisterCallback().onRegisterStarted();
            addDisposable(HttpHelper.post("user/register").params("account", account).params("mobile", phone)
                    .params("code", smsCode).params("password", password).execute(String.class).subscribe(result -> {
                        if (isViewAttached()) getView().createRegisterCallback().onRegisterSuccess(account, password);
                    }, e -> {
                        // On failure the loading dialog is closed before handleError shows the
                        // problem.
                        if (!isViewAttached()) return;
                        getView().dismissLoadingDialog();
                        getView().handleError(e);
                    }));
        }
    }
}
