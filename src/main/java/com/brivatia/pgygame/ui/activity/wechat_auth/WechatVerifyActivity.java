/*
 * Verifies a phone number by SMS during a WeChat login, then sends the user on to bind or
 * register. onCreate keeps the incoming wechat_code, initListeners finds the views and creates the
 * countdown Handler, and initData wires the buttons, so these must run in that order.
 * requestSmsCode starts a one-second countdown on the code button and asks the model for a code,
 * and verifyAndBind sends the phone and code to bindMobile. Results come back through the
 * callback, where handleApiError turns error codes into navigation or toasts; each navigation
 * passes wechatCode and the phone number on and closes this screen.
 */
package com.brivatia.pgygame.ui.activity.wechat_auth;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivatia.pgygame.dialog.CommonDialog;
import app.main.core.mvp.module.wechatverify.WechatVerifyCallback;
import app.main.core.mvp.module.wechatverify.WechatVerifyPresenter;
import com.brivatia.pgygame.util.Analytics;
import com.brivatia.pgygame.util.EditTextUtils;
import com.brivatia.pgygame.util.GradeUtils;
import com.brivatia.pgygame.util.JsonUtils;
import com.brivatia.pgygame.util.LogUtils;
import com.brivatia.pgygame.listener.SimpleTextWatcher;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.base.mvp.BaseView;
import com.brivatia.pgygame.ui.activity.wechat_bind.WeChatBindActivity;
import com.brivatia.pgygame.ui.activity.wechat_register.WeChatRegisterActivity;
import com.brivatia.pgygame.widget.EditTextView;
import com.zhouyou.http.exception.ApiException;

import java.text.MessageFormat;

/**
 * 验证手机页面
 */
public class WechatVerifyActivity extends BaseView<WechatVerifyPresenter, WechatVerifyCallback> {

    public static final String TAG = WechatVerifyActivity.class.getSimpleName();
    /**
     * The what value of countdown messages; resetCountdown and onDestroy remove pending messages
     * by this value.
     */
    private static final int MSG_TIMER_WHAT = 101;
    private static final int COUNTDOWN_SECONDS = 60;
    /**
     * Seconds left on the code button; every new countdown starts from 60.
     */
    public int countdownSeconds = COUNTDOWN_SECONDS;
    public Handler timerHandler;
    public Button nextButton;
    public EditTextView phoneInput;
    public EditTextView smsCodeInput;
    public TextView getSmsCodeText;
    /**
     * Read from the launching intent's "wechat_code" extra and handed to the bind and register
     * screens. It stays null if the extra is absent.
     */
    public String wechatCode;
    public CommonDialog confirmDialog;

    public WechatVerifyCallback createCallback() {
        return new WechatVerifyCallback() {
            @Override
            public void onSendCodeSuccess() {
                smsCodeInput.requestFocus();
            }

            @Override
            public void onSendCodeFailed() {
                // A failed send ends the countdown at once so the user can request a code again.
                resetCountdown();
            }

            @Override
            public void onBindSuccess(String data) {
                hideLoading();
                LogUtils.log(TAG + ">>>requestBindMobile : " + data);
                // The bind screen opens only after the user confirms in this dialog.
                showBindConfirmDialog();
            }

            @Override
            public void onBindError(ApiException e) {
                handleApiError(e);
            }
        };
    }

    @Override
    public WechatVerifyPresenter createPresenter() {
        return new WechatVerifyPresenter();
    }

    public final void handleApiError(ApiException e) {
        // Example: 404 opens the register screen with the "verifycode" value read from the error
        // message as JSON, 202 opens the bind screen, and 403 and 401 only show toasts.
        int code = e.getCode();
        switch (code) {
            case 404:
                navigateToRegister(JsonUtils.getString(e.getMessage(), "verifycode"));
                break;
            case 202:
                navigateToBind();
                break;
            case 403:
                showToast(R.string.account_been_cancelled);
                break;
            case 401:
                showToast(R.string.regist_error_1012);
                break;
            default:
                showToast(R.string.connect_server_error);
                break;
        }
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void onNextClicked(View v) {
        verifyAndBind();
    }

    private void onGetCodeClicked(View v) {
        requestSmsCode();
    }

    /**
     * Returns false, so the Handler's own handleMessage runs as well.
     */
    private boolean handleTimerMessage(Message msg) {
        if (msg.what == MSG_TIMER_WHAT) {
            tickCountdown();
        }
        return false;
    }

    private void onConfirmBindClicked(DialogInterface dialog, int which) {
        navigateToBind();
    }

    public final void initTextWatcher() {
        // One watcher serves both inputs, because adjustInputTextSize resizes both fields on any
        // edit.
        SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                adjustInputTextSize();
            }
        };
        phoneInput.addTextChangedListener(textWatcher);
        smsCodeInput.addTextChangedListener(textWatcher);

    }

    @Override
    public void initData() {
        findViewById(R.id.fl_back).setOnClickListener(this::onBackClicked);
        nextButton.setOnClickListener(this::onNextClicked);
        getSmsCodeText.setOnClickListener(this::onGetCodeClicked);
        initTextWatcher();
    }

    /**
     * Trace: starting from 60, the first call shows 59 and schedules the next tick a second later.
     * Ticks count down to 1, and the tick after that, about 59 seconds in, calls resetCountdown.
     */
    public final void tickCountdown() {
        if (countdownSeconds > 1) {
            countdownSeconds--;
            getSmsCodeText.setText(MessageFormat.format("{0}{1}", countdownSeconds, getString(R.string.second)));
            // Each tick schedules only the next one, so the chain stops once a tick resets or its
            // message is removed.
            timerHandler.sendEmptyMessageDelayed(MSG_TIMER_WHAT, 1000);
        } else {
            resetCountdown();
        }
    }

    public final void showBindConfirmDialog() {
        confirmDialog = new CommonDialog(this, R.layout.dialog_base_2msg);
        confirmDialog.setTitleText(R.string.g_dialog_title);
        confirmDialog.setContentText(getString(R.string.confirm_bind_wechat_account));
        confirmDialog.setNegativeText(R.string.cancel);
        confirmDialog.setPositiveButton(R.string.OK, this::onConfirmBindClicked);
        confirmDialog.show();
    }

    public final void navigateToBind() {
        Intent intent = new Intent();
        intent.putExtra("wechat_code", wechatCode);
        intent.putExtra("account", EditTextUtils.getText(phoneInput));
        intent.setClass(this, WeChatBindActivity.class);
        startActivity(intent);
        // finish closes this screen, so Back from the next screen does not return here.
        finish();

    }

    public final void navigateToRegister(String verifyCode) {
        Intent intent = new Intent();
        intent.putExtra("wechat_code", wechatCode);
        intent.putExtra("verifycode", verifyCode);
        intent.putExtra("account", EditTextUtils.getText(phoneInput));
        intent.setClass(this, WeChatRegisterActivity.class);
        startActivity(intent);
        finish();
    }

    public final void resetCountdown() {
        // Removing queued ticks first stops an earlier chain from counting down again after the
        // reset.
        timerHandler.removeMessages(MSG_TIMER_WHAT);
        getSmsCodeText.setEnabled(true);
        countdownSeconds = COUNTDOWN_SECONDS;
        getSmsCodeText.setText(getString(R.string.regain));
    }

    /**
     * Both fields are checked for emptiness before the phone format, so an empty phone gets the
     * "input phone" toast rather than the format one.
     */
    public final void verifyAndBind() {
        Analytics.onEvent("绑定微信", "手机验证_下一步");
        if (EditTextUtils.isEmpty(phoneInput)) {
            showToast(R.string.input_phone_num);
            return;
        }

        if (EditTextUtils.isEmpty(smsCodeInput)) {
            showToast(R.string.input_sms_code);
            return;
        }

        if (!EditTextUtils.isPhoneNumber(phoneInput)) {
            showToast(R.string.input_current_phone_num);
            return;
        }

        showLoading();
        String phoneNum = EditTextUtils.getText(phoneInput);
        String code = EditTextUtils.getText(smsCodeInput);
        presenter.getModel().bindMobile(phoneNum, code);
    }

    public final void requestSmsCode() {
        Analytics.onEvent("绑定微信", "绑定微信_获取验证码");
        if (!checkNetwork()) {
            return;
        }

        if (EditTextUtils.isEmpty(phoneInput)) {
            showToast(R.string.input_phone_num);
            return;
        }

        if (!EditTextUtils.isPhoneNumber(phoneInput)) {
            showToast(R.string.input_current_phone_num);
            return;
        }

        // The button is disabled before the first tick so it cannot be tapped again during the
        // countdown, and any older code is cleared from the field.
        getSmsCodeText.setEnabled(false);
        smsCodeInput.setText("");
        // The countdown starts before the send request; onSendCodeFailed resets it if the send
        // fails.
        tickCountdown();
        String phoneNum = EditTextUtils.getText(phoneInput);
        presenter.getModel().sendSmsCode(phoneNum);
    }

    public final void adjustInputTextSize() {
        // Text is 24 sp while a field has content and 14 sp when the field is empty.
        phoneInput.setTextSize(phoneInput.length() > 0 ? 24.0f : 14.0f);
        smsCodeInput.setTextSize(smsCodeInput.length() > 0 ? 24.0f : 14.0f);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_wx_bind_mobile);
        Intent intent = getIntent();
        if (intent != null) {
            intent.getStringExtra("wechatInfo");
            wechatCode = intent.getStringExtra("wechat_code");
        }
        initListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending ticks are dropped so that none runs against the views of a destroyed screen.
        timerHandler.removeMessages(MSG_TIMER_WHAT);
        GradeUtils.dismissDialog(confirmDialog);
    }

    @Override
    public void initListeners() {
        Analytics.onEvent("绑定微信", "绑定微信_手机验证页面");
        phoneInput = findViewById(R.id.et_phone_num);
        smsCodeInput = findViewById(R.id.et_sms_code);
        getSmsCodeText = findViewById(R.id.tv_get_sms_code);
        nextButton = findViewById(R.id.g_button);
        nextButton.setText(R.string.next);
        // The Handler is created on the main thread in onCreate, so ticks run on that thread and
        // can update the button text.
        timerHandler = new Handler(this::handleTimerMessage);

        initData();
    }
}
