/*
 * Sends SMS or voice codes, and logs in with a mobile code or with a WeChat code. Both logins
 * share login(), which stores the token and account info through AccountManager before notifying
 * the activity's login callback. A 404 from either login triggers that login's own fallback
 * instead of the general error handler. Code login goes to registration with the phone number, and
 * WeChat login opens phone verification with the WeChat code.
 */
package app.client.core.ui.activity.loginmessage;

import com.brivatia.pgygame.ui.activity.login_message.LoginMessageActivity;
import com.brivatia.pgygame.util.JsonUtils;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.PostRequest;

import app.client.common.account.AccountManager;
import app.client.common.util.HttpHelper;
import common.module.core.base.presenter.BasePresenter;
import core.module.common.helper.WeChatHelper;
import io.reactivex.functions.Consumer;

/**
 * 验证码登录页：发送短信或语音验证码、验证码登录与微信登录。登录成功时保存令牌与账号信息，
 * 结果交给 LoginMessageActivity.createLoginCallback()
 */
public class LoginMessagePresenter extends BasePresenter<LoginMessageActivity> {

    private final LoginMessageModel model = new LoginMessageModel();

    public LoginMessageModel getModel() {
        return model;
    }

    public class LoginMessageModel {

        /** type：mobile 短信，voice 语音 */
        public void sendVerifyCode(String phone, String type) {
            addDisposable(HttpHelper.post("sms/code").params("mobile", phone).params("type", type)
                    .execute(String.class).subscribe(result -> {
                        // Only the message field of the reply is passed on to the view.
                        if (isViewAttached()) getView().createLoginCallback().onCodeSent(JsonUtils.getString(result, "message"));
                    }, e -> {
                        if (isViewAttached()) getView().handleError(e);
                    }));
        }

        /** 验证码错误为 400；手机号未注册（404）时去注册 */
        public void loginWithCode(String phone, String code, boolean isSms) {
            // The success and not-found steps are passed in as lambdas, so login() works unchanged
            // for both endpoints.
            login(HttpHelper.post("login/mobile").params("mobile", phone).params("code", code),
                    callback -> callback.onLoginSuccess(), () -> getView().goToRegister(phone));
        }

        /** 微信号未绑定帐号（404）时去验证手机 */
        public void loginWithWechat(String code) {
            login(HttpHelper.post("login/wechat").params("code", code),
                    callback -> callback.onWechatLoginSuccess(), () -> WeChatHelper.openVerify(getView(), code));
        }

        /**
         * Errors other than an ApiException with code 404, non-API failures included, go to
         * handleError. The loading indicator is hidden before either branch runs.
         */
        private void login(PostRequest request, Consumer<LoginMessageView> success, Runnable notFound) {
            addDisposable(request.execute(String.class).subscribe(result -> {
                if (!isViewAttached()) return;
                // Saved before the callback runs, so the activity can read the stored token at
                // once.
                AccountManager.saveLogin(getView(), result);
                success.accept(getView().createLoginCallback());
            }, e -> {
                if (!isViewAttached()) return;
                getView().hideLoading();
                if (e instanceof ApiException && ((ApiException) e).getCode() == 404) {
                    notFound.run();
                } else {
                    getView().handleError(e);
                }
            }));
        }
    }
}
