/*
 * Shows a screen that registers an account from a mobile number and verify code, where the user
 * sets a password and must accept the policy. onCreate reads the mobile and code from the intent
 * and, if no code was passed, takes one from VerifyCodeUtils for that mobile. Setup, the policy
 * dialog, the button-enable rules and the validation order work the same way as on the WeChat
 * registration screen, but the request goes through the presenter's register model. The result
 * callback has two paths: onRegisterResult hands the new account and password back to the caller,
 * and onAutoLogin calls completeLogin, which records the login and opens the game's main screen.
 */
package com.brivatia.pgygame.ui.activity.without_code_register;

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

import androidx.annotation.Nullable;

import com.brivatia.pgygame.dialog.PolicyDialog;
import app.base.core.ui.activity.withoutcode.WithoutCodeCallback;
import app.base.core.ui.activity.withoutcode.WithoutCodePresenter;
import com.brivatia.pgygame.util.Analytics;
import com.brivatia.pgygame.util.EditTextUtils;
import com.brivatia.pgygame.utils.ExitUtils;
import com.brivatia.pgygame.util.GradeUtils;
import com.brivatia.pgygame.util.LogUtils;
import com.brivatia.pgygame.util.PreferenceUtils;
import app.base.core.utils.VerifyCodeUtils;
import com.brivatia.pgygame.util.WebUrlUtils;
import com.brivatia.pgygame.listener.SimpleTextWatcher;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.base.mvp.BaseView;
import com.brivatia.pgygame.bean.EventBusMsg;
import com.brivatia.pgygame.ui.activity.game_main.GameMainActivity;
import com.brivatia.pgygame.widget.EditTextView;

import org.greenrobot.eventbus.EventBus;

public class WithoutCodeRegisterActivity extends BaseView<WithoutCodePresenter, WithoutCodeCallback> {
    public static final String TAG = WithoutCodeRegisterActivity.class.getSimpleName();
    public Button mSubmitButton;
    public EditTextView mPasswordInput;
    public EditTextView mAccountInput;
    public ImageView mPwdVisibleIcon;
    public boolean isPasswordVisible;

    public CheckBox mPolicyCheckbox;

    /**
     * Read from the extras "mobile" and "verifycode" in onCreate.
     */
    public String mobile;
    public String verifyCode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_wx_regist_account);
        Intent intent = getIntent();
        if (intent != null) {
            mobile = intent.getStringExtra("mobile");
            verifyCode = intent.getStringExtra("verifycode");
            boolean sms = intent.getBooleanExtra("sms", false);
        }
        // This runs even when the intent is null; when the code is null or empty, it falls back to
        // the value VerifyCodeUtils returns for the mobile.
        verifyCode = TextUtils.isEmpty(verifyCode) ? VerifyCodeUtils.getVerifyCode(mobile) : verifyCode;
        initListeners();
    }

    @Override
    public void initListeners() {
        Analytics.onEvent("绑定微信", "绑定微信_帐号安全页面");
        mPasswordInput = findViewById(R.id.et_passwd);
        mAccountInput = findViewById(R.id.et_account);
        mSubmitButton = findViewById(R.id.g_button);
        mPwdVisibleIcon = findViewById(R.id.iv_password_visable);
        mSubmitButton.setText(R.string.OK);
        if (!TextUtils.isEmpty(mobile)) {
            mAccountInput.setText(mobile);
        }
        // The account field shows the mobile and cannot be edited, so validating the field checks
        // the same number that submitRegister sends.
        mAccountInput.setEnabled(false);
        initData();
        //请先阅读xx政策
        showUserPolicyDialog();
    }

    @Override
    public void initData() {
        findViewById(R.id.fl_back).setOnClickListener(v -> onBackClick(v));
        mSubmitButton.setOnClickListener(v -> onSubmitClick(v));
        //隐私政策
        findViewById(R.id.tv_service_private_policy).setOnClickListener(v -> onPrivacyPolicyClick(v));
        //用户许可协议
        findViewById(R.id.tv_user_license_agreement).setOnClickListener(v -> onUserLicenseClick(v));

        mPolicyCheckbox = findViewById(R.id.checkbox);
        // The box starts unchecked each time, and the updateSubmitButton(false) call below keeps
        // submit disabled until the user acts.
        mPolicyCheckbox.setChecked(false);
        mPolicyCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> onPolicyCheckedChange(buttonView, isChecked));

        mPasswordInput.addTextChangedListener(passwordWatcher);

        findViewById(R.id.fl_password_visable).setOnClickListener(v -> onPasswordVisibleClick(v));
        updateSubmitButton(false);
    }

    /**
     * As a field initializer it exists before initData attaches it; it resizes the text to 24 or
     * 14 and enables submit only for a non-empty password with the box checked.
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
        // Checking the box enables submit only when both the account and password fields have
        // text; unchecking it always disables submit.
        updateSubmitButton(mAccountInput.length() > 0 && mPasswordInput.length() > 0 && isChecked);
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
        // Rejecting the policy dialog exits the app, then finishes this screen.
        ExitUtils.exitApp(this);
        // finish is called after exitApp, so this screen closes as well.
        finish();
    }

    /**
     * 提交注册
     */
    public final void submitRegister() {
        String passwordStr = EditTextUtils.getInputText(mPasswordInput);
        // Only the first failing check shows a toast; the request is sent only when the mobile is
        // valid, the password meets the rule, and the password differs from the mobile.
        if (!EditTextUtils.isValidMobile(mAccountInput)) {
            showToast(R.string.input_current_phone_num);
        } else if (!EditTextUtils.isValidPassword(passwordStr)) {
            showToast(R.string.login_pw_rule);
        } else if (mobile.equals(passwordStr)) {
            showToast(R.string.regist_error_1010);
        } else {
            showLoading();
            // The register model takes its arguments in the order mobile, verify code, password.
            presenter.getRegisterModel().requestRegister(mobile, verifyCode, passwordStr);
        }
    }


    /**
     * 更新提交按钮Ui
     */
    public final void updateSubmitButton(boolean isEnable) {
        mSubmitButton.setEnabled(isEnable);
        mSubmitButton.setBackground(getResources().getDrawable(isEnable ? R.drawable.bg_gradient_button_light :
                R.drawable.bg_gradient_button_dark));
        mSubmitButton.setTextColor(isEnable ? getResources().getColor(R.color.white) :
                getResources().getColor(R.color.white_60));
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Sets the auto-login flag and resets the stored room id to 0, posts a "login" EventBus
     * message, logs the login event, starts GameMainActivity, and then finishes this screen.
     */
    public final void completeLogin() {
        PreferenceUtils.putBoolean("APP_AUTO_LOGIN", true, getApplication());
        PreferenceUtils.putInt("ONLINE_ROOM_ID", 0, getApplication());
        // Delivered to every subscriber registered on the default EventBus for EventBusMsg before
        // the main screen starts.
        EventBus.getDefault().post(new EventBusMsg<>("login"));
        Analytics.onLogin();
        GradeUtils.startActivity(this, GameMainActivity.class);
        finish();
    }

    @Override
    public WithoutCodePresenter createPresenter() {

        return new WithoutCodePresenter();
    }

    /**
     * The presenter reports one of two outcomes through this object, and each one ends by
     * finishing the screen.
     */
    public WithoutCodeCallback createResultCallback() {
        return new WithoutCodeCallback() {
            @Override
            public void onAutoLogin() {
                completeLogin();
            }

            @Override
            public void onRegisterResult(String account, String password) {
                LogUtils.log(WithoutCodeRegisterActivity.getTag() + ">>>handleWithoutCodeRegisterResult>>>");
                // Loading is hidden on this path only; the onAutoLogin path leaves it to
                // completeLogin, which finishes the screen without hiding it.
                showToast(R.string.account_register_success);
                hideLoading();
                Intent data = new Intent();
                data.putExtra("REGISTER_ACCOUNT", account);
                data.putExtra("REGISTER_PASSWORD", password);
                // A caller that started this screen for a result receives result code 10 with the
                // account and password under the extras "REGISTER_ACCOUNT" and
                // "REGISTER_PASSWORD".
                WithoutCodeRegisterActivity.this.setResult(10, data);
                WithoutCodeRegisterActivity.this.finish();
            }

        };
    }
}
