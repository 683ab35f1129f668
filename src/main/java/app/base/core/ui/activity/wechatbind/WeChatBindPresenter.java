/*
 * Posts an account name, its password and a WeChat code to wechat/bind, and hands the raw response
 * to the attached activity's result callback. On failure it hides the activity's loading indicator
 * and lets the activity handle the error. Both paths do nothing once the view is detached.
 */
package app.base.core.ui.activity.wechatbind;

import com.brivatia.pgygame.ui.activity.wechat_bind.WeChatBindActivity;

import app.client.common.util.HttpHelper;
import common.module.core.base.presenter.BasePresenter;
import core.module.common.util.EncryptUtils;

/**
 * 微信绑定已有帐号（帐号名或已注册的手机号 + 密码），结果交给 WeChatBindActivity.createResultCallback()
 */
public class WeChatBindPresenter extends BasePresenter<WeChatBindActivity> {

    private final WeChatBindModel model = new WeChatBindModel();

    public WeChatBindModel getModel() {
        return model;
    }

    public class WeChatBindModel {

        /** 密码错误为 400，帐号不存在为 404 */
        public void requestWechatBind(String account, String password, String wechatCode) {
            addDisposable(HttpHelper.post("wechat/bind").params("account", account)
                    .params("password", EncryptUtils.encrypt(password)).params("code", wechatCode)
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
