/*
 * Shows a screen that registers a new account linked to WeChat, using a mobile number that arrives
 * pre-filled and a password the user chooses. A policy dialog opens on creation, and rejecting it
 * exits the app. The submit button is enabled only while the password is non-empty and the policy
 * checkbox is checked. submitRegister validates the mobile number, the password rule, and that the
 * password differs from the mobile, then sends the registration request with the verify code and
 * WeChat code. The result callback notifies the static BindCallback, stores the WeChat login flag
 * and finishes.
 */
package com.brivatia.pgygame.ui.activity.wechat_register;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.brivatia.pgygame.dialog.PolicyDialog;
import app.base.core.callback.BindCallback;
import app.base.core.ui.activity.wechatregister.WeChatRegisterCallback;
import app.base.core.ui.activity.wechatregister.WeChatRegisterPresenter;
import com.brivatia.pgygame.util.Analytics;
import com.brivatia.pgygame.util.EditTextUtils;
import com.brivatia.pgygame.utils.ExitUtils;
import com.brivatia.pgygame.util.GradeUtils;
import com.brivatia.pgygame.util.LogUtils;
import com.brivatia.pgygame.util.PreferenceUtils;
import com.brivatia.pgygame.util.WebUrlUtils;
import com.brivatia.pgygame.listener.SimpleTextWatcher;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.base.mvp.BaseView;
import com.brivatia.pgygame.widget.EditTextView;

public class WeChatRegisterActivity extends BaseView<WeChatRegisterPresenter, WeChatRegisterCallback> {
    public static final String TAG = WeChatRegisterActivity.class.getSimpleName();
    public Button mSubmitButton;
    public EditTextView mPasswordInput;
    public EditTextView mMobileInput;
    public ImageView mPwdVisibleIcon;
    public boolean isPasswordVisible;

    public CheckBox mPolicyCheckbox;

    /**
     * These three values come from the extras "wechat_code", "account" and "verifycode"; they stay
     * null when the intent or an extra is missing.
     */
    public String mWeChatCode;
    public String mMobile;
    public String verifyCode;
    /**
     * Static and set through setBindCallback, so one callback is shared by every instance until it
     * is replaced.
     */
    public static BindCallback mBindCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_wx_regist_account);
        Intent intent = getIntent();
        if (intent != null) {
            mWeChatCode = intent.getStringExtra("wechat_code");
            mMobile = intent.getStringExtra("account");
            verifyCode = intent.getStringExtra("verifycode");
        }
        initListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initListeners() {
        Analytics.onEvent("绑定微信", "绑定微信_帐号安全页面");
        mPasswordInput = findViewById(R.id.et_passwd);
        mMobileInput = findViewById(R.id.et_account);
        mSubmitButton = findViewById(R.id.g_button);
        mPwdVisibleIcon = findViewById(R.id.iv_password_visable);
        mSubmitButton.setText(R.string.OK);
        if (!TextUtils.isEmpty(mMobile)) {
            mMobileInput.setText(mMobile);
        }
        // The field holds mMobile and cannot be edited, so the validation of the field text and
        // the mMobile sent in the request refer to the same number; an empty mMobile leaves the
        // field empty, and validation fails.
        mMobileInput.setEnabled(false);
        // initData runs before the dialog is shown, so the handlers and the disabled button state
        // are in place behind the dialog.
        initData();
        //请先阅读xx政策
        showUserPolicyDialog();
    }

    @Override
    public void initData() {
        findViewById(R.id.fl_back).setOnClickListener(v -> onBackClick(v));
        mSubmitButton.setOnClickListener(v -> onSubmitClick(v));
        findViewById(R.id.tv_service_private_policy).setOnClickListener(v -> onPrivacyPolicyClick(v));
        findViewById(R.id.tv_user_license_agreement).setOnClickListener(v -> onUserLicenseClick(v));
        mPolicyCheckbox = findViewById(R.id.checkbox);
        // The box starts unchecked on every creation, which together with the
        // updateSubmitButton(false) call below keeps the button disabled at first.
        mPolicyCheckbox.setChecked(false);
        mPolicyCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> onPolicyCheckedChange(buttonView, isChecked));
        mPasswordInput.addTextChangedListener(passwordWatcher);
        findViewById(R.id.fl_password_visable).setOnClickListener(v -> onPasswordVisibleClick(v));
        updateSubmitButton(false);
    }

    /**
     * Created as a field initializer, so it already exists when initData attaches it to the
     * password field.
     */
    public SimpleTextWatcher passwordWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            //refresh editext textsize
            float textSize;
            if (mPasswordInput.length() > 0) {
                textSize = 24;
            } else {
                textSize = 14;
            }
            mPasswordInput.setTextSize(textSize);
            // Needs both a non-empty password and a checked box; typing "a" while the box is
            // checked enables the button, and clearing the field disables it again.
            updateSubmitButton(mPasswordInput.length() > 0 && mPolicyCheckbox.isChecked());
        }
    };

    //显示协议隐私弹窗
    public final void showUserPolicyDialog() {
        PolicyDialog dialog = new PolicyDialog(this, R.layout.dialog_user_policy);
        dialog.setOnRejectListener((dialogInterface, which) -> onPolicyRejected(dialogInterface, which));
        dialog.show();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * 提交注册
     */
    private void onSubmitClick(View view) {
        submitRegister();
    }

    /**
     * 隐私政策
     */
    private void onPrivacyPolicyClick(View view) {
        WebUrlUtils.openWebPage("WEB_PRIVACY_POLICY", false, false, this);
    }

    /**
     * 用户许可协议
     */
    private void onUserLicenseClick(View view) {
        WebUrlUtils.openWebPage("WEB_USER_PRIVACY", false, false, this);
    }

    /**
     * 用户协议Check
     */
    private void onPolicyCheckedChange(CompoundButton buttonView, boolean isChecked) {
        // This path also requires the mobile field to be non-empty; checking the box with an empty
        // password leaves the button disabled.
        updateSubmitButton(mMobileInput.length() > 0 && mPasswordInput.length() > 0 && isChecked);
    }

    /**
     * 密码可见
     */
    private void onPasswordVisibleClick(View view) {
        GradeUtils.setPasswordVisibility(isPasswordVisible, mPasswordInput, mPwdVisibleIcon);
        isPasswordVisible = !isPasswordVisible;
    }

    /***
     * 用户注册协议弹窗返回
     */
    private void onPolicyRejected(DialogInterface dialog, int which) {
        // Rejecting the policy dialog exits the whole app, then finishes this screen.
        ExitUtils.exitApp(this);
        // exitApp is called first, and finish then closes this screen as well.
        finish();
    }

    /**
     * 提交注册
     */
    public final void submitRegister() {
        // The event is logged before validation, so attempts that fail validation are counted as
        // well.
        Analytics.onEvent("绑定微信", "帐号安全_确认");
        String passwordStr = EditTextUtils.getInputText(mPasswordInput);
        // The checks run in order and only the first failure is shown; a valid mobile whose
        // password passes the rule but equals the mobile gets regist_error_1010.
        if (!EditTextUtils.isValidMobile(mMobileInput)) {
            showToast(R.string.input_current_phone_num);
        } else if (!EditTextUtils.isValidPassword(passwordStr)) {
            showToast(R.string.login_pw_rule);
        } else if (mMobile.equals(passwordStr)) {
            showToast(R.string.regist_error_1010);
        } else {
            showLoading();
            // Arguments are passed in the order mobile, password, verify code, WeChat code.
            presenter.getModel().requestWechatRegister(mMobile,
                    passwordStr, verifyCode,
                    mWeChatCode);
        }
    }

    /**
     * 提交注册结果
     */
    private void onBindResult(String result) {
        // The result string is only logged, and any reply that reaches here is handled as a
        // success.
        LogUtils.log(TAG + ">>>requestWechatAuthorizeBind :" + result);
        hideLoading();
        if (mBindCallback != null) {
            mBindCallback.onBindSuccess();
        }
        PreferenceUtils.putBoolean("WECHAT_LOGIN", true, getApplication());
        finish();
    }

    /**
     * 更新提交按钮Ui
     */
    public final void updateSubmitButton(boolean isEnable) {
        // A disabled button ignores clicks, so submitRegister runs only after the watcher or the
        // checkbox has enabled it.
        mSubmitButton.setEnabled(isEnable);
        // Enabled buttons use the light gradient with white text, and disabled buttons use the
        // dark gradient with white_60 text.
        mSubmitButton.setBackground(getResources().getDrawable(isEnable ? R.drawable.bg_gradient_button_light :
                R.drawable.bg_gradient_button_dark));
        mSubmitButton.setTextColor(isEnable ? getResources().getColor(R.color.white) :
                getResources().getColor(R.color.white_60));
    }


    /**
     * Replaces the shared static callback for all instances.
     */
    public static void setBindCallback(BindCallback mBindCallback) {
        WeChatRegisterActivity.mBindCallback = mBindCallback;
    }

    @Override
    public WeChatRegisterPresenter createPresenter() {
        return new WeChatRegisterPresenter();
    }

    public WeChatRegisterCallback createResultCallback() {
        return result -> onBindResult(result);
    }
}
