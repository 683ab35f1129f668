/*
 * Posts mobile, SMS code, password and a WeChat code to user/register, and hands the raw response
 * to the attached activity's result callback. On failure it hides the loading indicator and passes
 * the error to the activity. Nothing happens once the view is detached.
 */
package app.base.core.ui.activity.wechatregister;

import com.brivatia.pgygame.ui.activity.wechat_register.WeChatRegisterActivity;

import app.client.common.util.HttpHelper;
import common.module.core.base.presenter.BasePresenter;

/**
 * 以验证过的手机号注册帐号并绑定微信，结果交给 WeChatRegisterActivity.createResultCallback()
 */
public class WeChatRegisterPresenter extends BasePresenter<WeChatRegisterActivity> {

    private final WeChatRegisterModel model = new WeChatRegisterModel();

    public WeChatRegisterModel getModel() {
        return model;
    }

    public class WeChatRegisterModel {

        public void requestWechatRegister(String mobile, String password, String verifyCode, String wechatCode) {
            // The WeChat code goes under the wechat_code key, next to the fields the plain
            // registration also sends.
            addDisposable(HttpHelper.post("user/register").params("mobile", mobile).params("code", verifyCode)
                    .params("password", password).params("wechat_code", wechatCode)
                    .execute(String.class).subscribe(result -> {
                        if (isViewAttached()) getView().createResultCallback().onResult(result);
                    }, e -> {
                        if (!isViewAttached()) return;
                        getView().hideLoading();
                        getView().handleError(e);
                    }));
        }
    }
}
