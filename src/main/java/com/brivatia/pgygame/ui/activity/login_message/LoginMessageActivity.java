/*
 * Drives a phone-number login screen where the user requests an SMS or voice verification code and
 * then logs in with it, or logs in through WeChat instead. onCreate inflates the layout and calls
 * initListeners, which binds the views and then calls initData to attach click handlers and text
 * watchers. Requests go through the presenter's model, and results come back on the
 * LoginMessageView built in createLoginCallback. The isSms flag picks the code channel, the button
 * label and the field hint. A dialog shown when the 60-second countdown ends with nothing typed
 * into the code field can switch that flag to voice.
 */
package com.brivatia.pgygame.ui.activity.login_message;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import core.module.common.helper.WeChatHelper;
import com.brivatia.pgygame.dialog.CommonDialog;
import core.module.common.callback.WeChatLoginCallback;
import com.brivatia.pgygame.listener.SimpleTextWatcher;
import app.client.core.ui.activity.loginmessage.LoginMessagePresenter;
import app.client.core.ui.activity.loginmessage.LoginMessageView;
import com.brivatia.pgygame.util.Analytics;
import com.brivatia.pgygame.util.EditTextUtils;
import com.brivatia.pgygame.util.GradeUtils;
import com.brivatia.pgygame.util.LogUtils;
import com.brivatia.pgygame.util.PreferenceUtils;
import com.brivatia.pgygame.util.RxUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.brivatia.pgygame.R;
import com.brivatia.pgygame.base.mvp.BaseView;
import com.brivatia.pgygame.bean.EventBusMsg;
import com.brivatia.pgygame.ui.activity.game_main.GameMainActivity;
import com.brivatia.pgygame.ui.activity.without_code_register.WithoutCodeRegisterActivity;
import com.brivatia.pgygame.widget.EditTextView;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class LoginMessageActivity extends BaseView<LoginMessagePresenter, LoginMessageView> {

    public static final String TAG = LoginMessageActivity.class.getSimpleName();

    /**
     * Ad parameter read from the launching intent's "advert" extra; when it is non-empty,
     * enterGameMain forwards it to GameMainActivity.
     */
    public String advert;
    /**
     * True for SMS codes and false for voice; sendVerifyCode receives it as "mobile" or "voice",
     * and loginWithCode receives it as the boolean itself.
     */
    public boolean isSms;
    /**
     * Set when a countdown starts and cleared whenever the code field's text changes, so the
     * voice-code dialog appears only if nothing was typed into that field during the countdown.
     */
    public boolean isCounting;
    //获取验证码按钮
    public TextView getCodeText;
    //获取验证码按钮布局
    public FrameLayout getCodeLayout;
    //手机号输入框
    public EditTextView phoneEdit;
    //验证码输入框
    public EditTextView codeEdit;
    /**
     * Wraps the code field; updateCodeHint switches its hint between SMS and voice wording.
     */
    public TextInputLayout codeLayout;
    //登录按钮
    public Button loginButton;
    //验证码倒计时
    public Disposable countdownDisposable;

    @Override
    public LoginMessagePresenter createPresenter() {
        return new LoginMessagePresenter();
    }

    /**
     * Callbacks the presenter reports to; both login paths end in enterGameMain, and the WeChat
     * path also hides the loading indicator shown in startWechatLogin.
     */
    public LoginMessageView createLoginCallback() {
        return new LoginMessageView() {
            @Override
            public void onCodeSent(String msg) {
                // The msg argument is not displayed; the toast text depends only on the current
                // isSms value.
                showToast(isSms ? R.string.The_SMS_verification_code_has_been_sent_please_note_that_check
                        : R.string.Voice_verification_code_has_been_sent_please_note_that_check);
            }

            @Override
            public void onLoginSuccess() {
                enterGameMain();
            }

            @Override
            public void onWechatLoginSuccess() {
                hideLoading();
                enterGameMain();
            }
        };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_login_message);
        initListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a running countdown so later ticks do not update the views of a destroyed
        // activity.
        RxUtils.dispose(countdownDisposable);
    }

    @Override
    public void initData() {
        // Every visit starts on the SMS channel.
        isSms = true;
        addTextWatchers();
        findViewById(R.id.fl_back).setOnClickListener(this::onBackClick);
        loginButton.setOnClickListener(this::onLoginClick);
        findViewById(R.id.iv_login_account).setOnClickListener(this::onAccountClick);
        findViewById(R.id.iv_login_wechat).setOnClickListener(this::onWechatClick);
        getCodeText = findViewById(R.id.tv_get_verification_code);
        getCodeLayout = findViewById(R.id.fl_get_verification_code);
        getCodeLayout.setOnClickListener(this::onGetCodeClick);
    }


    @Override
    public void initListeners() {
        super.initListeners();
        Intent intent = getIntent();
        if (intent != null) {
            advert = intent.getStringExtra("advert");
        }
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.message_login));
        ((TextView) findViewById(R.id.tv_message)).setText(getString(R.string.welcome_login_pgygame));
        // The button starts with the dim style (white_60 text, dark background); updateButtonState
        // switches it to the light style once both fields hold text.
        loginButton = findViewById(R.id.g_button);
        loginButton.setText(R.string.login);
        loginButton.setTextColor(getResources().getColor(R.color.white_60));
        loginButton.setBackground(getResources().getDrawable(R.drawable.bg_gradient_button_dark));
        phoneEdit = findViewById(R.id.et_account);
        codeEdit = findViewById(R.id.et_message_verification_code);
        codeLayout = findViewById(R.id.til_message_verification_code);
        // Called last because initData attaches listeners to loginButton, phoneEdit and codeEdit,
        // which are only assigned above.
        initData();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onLoginClick(View view) {
        doLogin();
    }

    private void onAccountClick(View view) {
        finish();
    }

    private void onWechatClick(View view) {
        startWechatLogin();
    }

    /**
     * 获取验证码
     */
    private void onGetCodeClick(View view) {
        // Checks run in order: empty number, then format, then network; any failure returns before
        // a countdown starts, and the first two show their own toast here.
        if (TextUtils.isEmpty(EditTextUtils.getText(phoneEdit))) {
            showToast(R.string.input_phone_num);
            return;
        }
        if (isPhoneInvalid()) {
            return;
        }
        if (checkNetwork()) {
            // The countdown starts before the request is sent, so the get-code layout is disabled
            // at once and a second tap cannot send another request.
            startCountdown();
            presenter.getModel().sendVerifyCode(EditTextUtils.getText(phoneEdit), isSms ? "mobile" : "voice");
        }
    }

    /**
     * 切换收听语音验证码
     */
    private void chooseVoiceCode(DialogInterface dialog, int which) {
        // Switching channel changes the hint and re-enables the get-code button, so a voice code
        // can be requested right away.
        isSms = false;
        updateCodeHint();
        resetGetCodeButton();
    }

    /**
     * 继续使用短信验证码
     */
    private void chooseSmsCode(DialogInterface dialog, int which) {
        // Keeps SMS; the button is still reset so its label shows the SMS wording again.
        isSms = true;
        updateCodeHint();
        resetGetCodeButton();
    }

    /**
     * Marks the session for auto-login and resets the stored online room id to 0. It then
     * broadcasts a "login" EventBus message, opens GameMainActivity and closes this screen.
     */
    public final void enterGameMain() {
        PreferenceUtils.putBoolean("APP_AUTO_LOGIN", true, getApplication());
        PreferenceUtils.putInt("ONLINE_ROOM_ID", 0, getApplication());
        EventBus.getDefault()
                .post(new EventBusMsg<>("login"));
        Analytics.onLogin();
        if (TextUtils.isEmpty(advert)) {
            GradeUtils.openActivity(this, GameMainActivity.class);
        } else {
            // With an advert value, the same target is opened through an intent that carries it
            // under "advert".
            Intent intent = new Intent();
            intent.putExtra("advert", advert);
            GradeUtils.openActivityWithIntent(this, GameMainActivity.class, intent);
        }
        finish();
    }

    /**
     * 判断手机号格式是否正确
     */
    public final boolean isPhoneInvalid() {
        // Returns true after showing a toast when the number is rejected, so callers can simply
        // return on true.
        if (!EditTextUtils.isPhoneNumber(phoneEdit)) {
            showToast(R.string.Please_enter_the_correct_mobile_phone_number);
            return true;
        }
        return false;
    }

    /**
     * 开始获取验证码倒计时
     */
    public final void startCountdown() {
        // isCounting is cleared by the code field's watcher; onCountdownTick reads it on the last
        // tick.
        isCounting = true;
        // Disabling the clickable layout blocks new requests. The Rx chain below then counts down:
        // interval(0, 1 s) emits 0, 1, 2, ... starting at once, take(61) stops after 61 values,
        // and 60 - n maps them to 60, 59, ..., 0, so the last tick arrives 60 seconds after the
        // start.
        getCodeLayout.setEnabled(false);
        //倒计时60s
        countdownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(61)
                .map(aLong -> 60 - aLong)
                .compose(RxUtils.ioToMain())
                .subscribe(aLong -> onCountdownTick(aLong));
    }

    private void onCountdownTick(Long aLong) throws Exception {
        // The value 0 is the final tick. The button is restored, and on the SMS channel, if
        // nothing was typed into the code field since the start, the user is offered a voice code.
        if (aLong <= 0) {
            resetGetCodeButton();
            if (isSms && isCounting) {
                showVoiceDialog();
            }
        } else {
            // For example, tick 45 shows the s_regain text formatted with "45".
            getCodeText.setText(getString(R.string.s_regain, String.valueOf(aLong)));
        }
    }

    /**
     * 登录
     */
    public final void doLogin() {
        // Only the number format is checked here; updateButtonState enables the button only when
        // both fields hold text.
        if (isPhoneInvalid()) {
            return;
        }
        if (checkNetwork()) {
            showLoading();
            // The loading indicator stays up until the presenter reports back; on success
            // enterGameMain finishes the activity.
            presenter.getModel().loginWithCode(EditTextUtils.getText(phoneEdit), EditTextUtils.getText(codeEdit), isSms);
        }
    }

    /**
     * 重置获取验证码按钮
     */
    public final void resetGetCodeButton() {
        // The label follows the current channel, so this call also relabels the button after a
        // channel switch.
        getCodeText.setText(isSms ? R.string.get_sms_code : R.string.get_voice_code);
        getCodeLayout.setEnabled(true);
    }

    /**
     * 提示切换为语音验证码
     * 确定切换为语音验证码，取消仍然获取短信验证码
     */
    public final void showVoiceDialog() {
        // OK switches to voice codes and Cancel keeps SMS; both paths re-enable the get-code
        // button.
        final CommonDialog dialog = new CommonDialog(this, R.layout.dialog_base_msg);
        dialog.setTitleText(R.string.change_to_voice_verification_code);
        dialog.setMessageText(getString(R.string.switch_voice_verification_for_inform_you));
        dialog.setPositiveButton(R.string.OK, (dialog1, which) -> chooseVoiceCode(dialog1, which));
        dialog.setNegativeButton(R.string.cancel, (dialog12, which) -> chooseSmsCode(dialog12, which));
        dialog.show();
    }

    /**
     * 跳转注册页面，并且绑定信息
     *
     * @param phone 手机号码
     */
    public void goToRegister(String phone) {
        // Passes the typed number, the entered code and the channel flag to
        // WithoutCodeRegisterActivity, then closes this screen.
        Intent intent = new Intent();
        intent.putExtra("mobile", phone);
        intent.putExtra("verifycode", EditTextUtils.getText(codeEdit));
        intent.putExtra("sms", isSms);
        intent.setClass(this, WithoutCodeRegisterActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 微信登录
     */
    public final void startWechatLogin() {
        Analytics.onEvent("登录", "登录_微信登录");
        // Without WeChat installed, only a toast is shown and no login starts.
        if (WeChatHelper.isWeChatInstalled(this)) {
            WeChatHelper.login(this, new WeChatLoginCallback() {
                @Override
                public void onSuccess(String code) {
                    LogUtils.info(TAG, "code:" + code);
                    // The presenter exchanges the WeChat auth code; the result arrives through
                    // onWechatLoginSuccess, which hides this loading indicator.
                    showLoading();
                    presenter.getModel().loginWithWechat(code);
                }

                @Override
                public void onError(int code) {
                    // Only denial and user cancel show a toast; any other error code shows
                    // nothing.
                    switch (code) {
                        case BaseResp.ErrCode.ERR_AUTH_DENIED:
                            showToast(R.string.user_denied_weixin_login);
                            break;
                        case BaseResp.ErrCode.ERR_USER_CANCEL:
                            showToast(R.string.user_cancel_weixin_login);
                            break;
                    }
                }
            });
        } else {
            showToast(R.string.install_weixin);
        }
    }

    /**
     * 设置TextWatcher监听，改变登录按钮状态
     */
    public final void addTextWatchers() {
        SimpleTextWatcher phoneTextWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateButtonState();
            }
        };
        SimpleTextWatcher codeTextWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateButtonState();
                // Any edit to the code field, including clearing it, cancels the voice-code offer
                // for the running countdown.
                isCounting = false;
            }
        };
        phoneEdit.addTextChangedListener(phoneTextWatcher);
        codeEdit.addTextChangedListener(codeTextWatcher);
    }

    /**
     * 改变登陆按钮状态
     * 账号和验证码输入框都有值，改变按钮状态
     */
    public final void updateButtonState() {
        // Each field uses text size 24 when it has text and goes back to 14 when empty.
        phoneEdit.setTextSize(phoneEdit.length() > 0 ? 24 : 14);
        codeEdit.setTextSize(codeEdit.length() > 0 ? 24 : 14);
        // The button is enabled only when both the number and the code are non-empty, and its
        // colours change together with the enabled state.
        if (phoneEdit.length() > 0 && codeEdit.length() > 0) {
            loginButton.setEnabled(true);
            loginButton.setBackground(getResources().getDrawable(R.drawable.bg_gradient_button_light));
            loginButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            loginButton.setEnabled(false);
            loginButton.setTextColor(getResources().getColor(R.color.white_60));
            loginButton.setBackground(getResources().getDrawable(R.drawable.bg_gradient_button_dark));
        }
    }

    public final void updateCodeHint() {
        // Called after every channel choice in the dialog so the hint matches isSms.
        codeLayout.setHint(isSms ? getString(R.string.message_authentication_code) : getString(R.string.voice_verification_code));
    }
}
