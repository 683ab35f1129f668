/*
 * Shows a screen where the user enters the password of an existing account to link it with a
 * WeChat authorization code. onCreate reads the code, the account and an account-bind flag from
 * the launching intent, then calls initListeners, which fills and locks the account field and
 * calls initData to attach the click handlers and the password watcher. Submitting sends the
 * account, password and code through the presenter's model. The callback from createResultCallback
 * routes the reply to onBindResult, which notifies the static BindCallback, stores the WeChat
 * login flag and closes the screen.
 */
package com.brivatia.pgygame.ui.activity.wechat_bind;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.base.core.callback.BindCallback;
import app.base.core.ui.activity.wechatbind.WeChatBindCallback;
import app.base.core.ui.activity.wechatbind.WeChatBindPresenter;
import com.brivatia.pgygame.util.Analytics;
import com.brivatia.pgygame.util.EditTextUtils;
import com.brivatia.pgygame.util.GradeUtils;
import com.brivatia.pgygame.util.LogUtils;
import com.brivatia.pgygame.util.PreferenceUtils;
import com.brivatia.pgygame.util.WebUrlUtils;
import com.brivatia.pgygame.listener.SimpleTextWatcher;

import com.google.android.material.textfield.TextInputLayout;
import com.brivatia.pgygame.R;
import com.brivatia.pgygame.base.mvp.BaseView;
import com.brivatia.pgygame.ui.activity.wechat_auth.WechatVerifyActivity;
import com.brivatia.pgygame.widget.EditTextView;

public class WeChatBindActivity extends BaseView<WeChatBindPresenter, WeChatBindCallback> {
    public static final String TAG = WechatVerifyActivity.class.getSimpleName();
    public Button mSubmitButton;
    public EditTextView mPasswordInput;
    public boolean isPasswordVisible;
    public ImageView mPwdVisibleIcon;

    /**
     * Read in onCreate from the extras "wechat_code", "account" and "account_bind"; they stay null
     * or false when the intent or an extra is absent.
     */
    public String mWeChatCode;
    public String mAccount;
    public boolean mIsAccountBind;
    /**
     * Static, so a callback set through setBindCallback before launch reaches the new instance. It
     * stays set for later instances until replaced, or cleared by the login screen that set it when
     * that screen is destroyed.
     */
    public static BindCallback mBindCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_wx_bind_account);
        Intent intent = getIntent();
        if (intent != null) {
            mWeChatCode = intent.getStringExtra("wechat_code");
            mAccount = intent.getStringExtra("account");
            // Defaults to false, so the phone label is used as the hint when the extra is missing.
            mIsAccountBind = intent.getBooleanExtra("account_bind",false);
        }
        // Must follow inflateContent, because initListeners looks up views that exist only in the
        // inflated layout.
        initListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initListeners() {
        final EditTextView mobileInput = findViewById(R.id.et_account);
        mPasswordInput = findViewById(R.id.et_passwd);
        mSubmitButton = findViewById(R.id.g_button);
        mPwdVisibleIcon = findViewById(R.id.iv_password_visable);
        mSubmitButton.setText(R.string.OK);
        if (!TextUtils.isEmpty(mAccount)) {
            mobileInput.setText(mAccount);
        }
        // The field is locked whether or not it was filled, and submitBind sends mAccount rather
        // than the field's text.
        mobileInput.setEnabled(false);
        TextInputLayout textInputLayout = findViewById(R.id.tl_mobile);
        textInputLayout.setHint(getString(mIsAccountBind ? R.string.account_name : R.string.phone_registered));
        // initData needs mSubmitButton and mPasswordInput, which are assigned above; calling it
        // earlier would leave them null.
        initData();
    }

    @Override
    public void initData() {
        findViewById(R.id.fl_back).setOnClickListener(v -> onBackClick(v));
        findViewById(R.id.tv_forget_passwd).setOnClickListener(v -> onForgetPasswordClick(v));
        mSubmitButton.setOnClickListener(v -> onSubmitClick(v));
        findViewById(R.id.fl_password_visable).setOnClickListener(v -> onPasswordVisibleClick(v));
        addPasswordWatcher();
    }

    public final void addPasswordWatcher() {
        SimpleTextWatcher simpleTextWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                refreshInputTextSize();
            }
        };
        mPasswordInput.addTextChangedListener(simpleTextWatcher);
    }

    /**
     * 刷新密码框字体大小
     */
    public final void refreshInputTextSize() {
        // The size is 24 while any character is present and 14 when the field is empty; the first
        // typed character switches it to 24, and deleting the last one switches it back to 14.
        float textSize;
        if (mPasswordInput.length() > 0) {
            textSize = 24;
        } else {
            textSize = 14;
        }
        mPasswordInput.setTextSize(textSize);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * 提交登录
     */
    private void onSubmitClick(View view) {
        submitBind();
    }

    /**
     * 提交绑定数据
     */
    public final void submitBind() {
        // The event is logged before validation, so a tap with an empty password is counted too.
        Analytics.onEvent("绑定微信", "绑定微信_登录");
        String passwordStr = EditTextUtils.getInputText(mPasswordInput);
        // Only emptiness is checked here; no length or format rule is applied to the password.
        if (TextUtils.isEmpty(passwordStr)) {
            showToast(R.string.input_login_pw);
        } else {
            // The loading state is hidden in onBindResult; nothing else in this class hides it.
            showLoading();
            presenter.getModel().requestWechatBind(mAccount, passwordStr, mWeChatCode);
        }
    }

    /**
     * 忘记密码
     */
    private void onForgetPasswordClick(View view) {
        openForgetPasswordPage();
    }

    /**
     * 打开忘记密码页面
     */
    public final void openForgetPasswordPage() {
        WebUrlUtils.openUrl("http://link.example/qcsaGt", this);
        Analytics.onEvent("绑定微信", "绑定微信_忘记密码");
    }

    /**
     * 密码是否可见
     */
    private void onPasswordVisibleClick(View view) {
        // The flag is passed before it is toggled, so the helper receives the state from before
        // this click, which starts at false.
        GradeUtils.setPasswordVisibility(isPasswordVisible, mPasswordInput, mPwdVisibleIcon);
        isPasswordVisible = !isPasswordVisible;
    }

    /**
     * 提交绑定结果
     */
    private void onBindResult(String result) {
        // The result string is only logged and never inspected, so every reply that reaches this
        // method is handled as a success.
        LogUtils.log(TAG + ">>>requestWechatAuthorizeBind :" + result);
        hideLoading();
        showToast(R.string.bind_success);
        if (mBindCallback != null) {
            mBindCallback.onBindSuccess();
        }
        PreferenceUtils.putBoolean("WECHAT_LOGIN", true,getApplication());
        finish();
    }


    /**
     * Stores the callback in the static field, so it reaches whichever instance receives a result,
     * including instances created later.
     */
    public static void setBindCallback(BindCallback mBindCallback) {
        WeChatBindActivity.mBindCallback = mBindCallback;
    }

    @Override
    public WeChatBindPresenter createPresenter() {
        return new WeChatBindPresenter();
    }

    /**
     * Returns a callback that sends each result string to onBindResult.
     */
    public WeChatBindCallback createResultCallback() {
        return result -> onBindResult(result);
    }


}
