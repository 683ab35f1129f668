/*
 * Registers through user/register with mobile, verification code and password, then treats the
 * reply as a login. The reply is saved through AccountManager and the activity's callback is told
 * to log in. Errors hide the loading indicator and go to the activity's handleError, and nothing
 * runs once the view is detached.
 */
package app.base.core.ui.activity.withoutcode;

import com.brivatia.pgygame.ui.activity.without_code_register.WithoutCodeRegisterActivity;

import app.client.common.account.AccountManager;
import app.client.common.util.HttpHelper;
import common.module.core.base.presenter.BasePresenter;

/**
 * 以验证过的手机号注册（帐号即手机号），注册后直接登录，结果交给
 * WithoutCodeRegisterActivity.createResultCallback()
 */
public class WithoutCodePresenter extends BasePresenter<WithoutCodeRegisterActivity> {

    private final WithoutCodeModel model = new WithoutCodeModel();

    public WithoutCodeModel getRegisterModel() {
        return model;
    }

    public class WithoutCodeModel {

        public void requestRegister(String mobile, String verifyCode, String password) {
            addDisposable(HttpHelper.post("user/register").params("mobile", mobile).params("code", verifyCode)
                    .params("password", password).execute(String.class).subscribe(result -> {
                        if (!isViewAttached()) return;
                        // The login is saved before onAutoLogin fires, so the callback can rely on
                        // the stored token and account info being present.
                        AccountManager.saveLogin(getView(), result);
                        getView().createResultCallback().onAutoLogin();
                    }, e -> {
                        if (!isViewAttached()) return;
                        getView().hideLoading();
                        getView().handleError(e);
                    }));
        }
    }
}
