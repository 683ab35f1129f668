/*
 * Runs phone-number registration. initView binds views, disables the register button, shows the
 * policy dialog and prepares the SMS countdown and loading dialog; initListener then attaches
 * click handlers and one shared text watcher. The register button is enabled only while the
 * account, phone, SMS code and password fields are all non-empty and the policy box is checked,
 * and this is rechecked on every text or checkbox change. The SMS request and the registration
 * both validate input before calling the presenter's model. The RegisterCallback methods drive the
 * countdown and loading dialog, and on success the account and password go back to the caller.
 */
package com.brivatia.pgygame.ui.activity.register;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brivatia.pgygame.dialog.LoadingDialog;
import com.brivatia.pgygame.dialog.PolicyDialog;
import com.brivatia.pgygame.ui.contract.register.RegisterCallback;
import com.brivatia.pgygame.ui.contract.register.RegisterPresenter;
import com.brivatia.pgygame.util.EditTextUtils;
import com.brivatia.pgygame.util.Analytics;
import com.brivatia.pgygame.util.GradeUtils;
import com.brivatia.pgygame.utils.ExitUtils;
import com.brivatia.pgygame.util.WebUrlUtils;
import com.brivatia.pgygame.listener.SimpleTextWatcher;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.base.mvp.BaseView;

public class RegisterActivity extends BaseView<RegisterPresenter, RegisterCallback> implements View.OnClickListener, LoadingDialog.TimeoutListener {

    public EditText phoneEdit, smsCodeEdit, passwordEdit, accountEdit;
    public TextView smsCodeButton;
    public FrameLayout passwordToggle;
    public ImageView passwordVisibleIcon;
    public CheckBox policyCheckBox;
    public Button registerButton;

    public LoadingDialog loadingDialog;
    /**
     * Built once in initSmsCountdown and reused, so each successful send restarts the same
     * 60-second timer.
     */
    public CountDownTimer smsCountdown;

    /**
     * Holds the state before a toggle: it is passed to switchPasswordVisible and flipped only
     * afterwards.
     */
    public boolean passwordVisible = false;

    /**
     * All four fields share this watcher, so any edit recomputes both the font sizes and the
     * register button state.
     */
    public SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Empty fields use 14 for the hint and fields with text use 24.
            phoneEdit.setTextSize(phoneEdit.length() > 0 ? 24 : 14);
            smsCodeEdit.setTextSize(smsCodeEdit.length() > 0 ? 24 : 14);
            passwordEdit.setTextSize(passwordEdit.length() > 0 ? 24 : 14);
            accountEdit.setTextSize(accountEdit.length() > 0 ? 24 : 14);
            // Same rule as onPolicyCheckedChanged, except that the checkbox state is read from the
            // view here.
            if (phoneEdit.length() > 0 && passwordEdit.length() > 0 && smsCodeEdit.length() > 0 && policyCheckBox.isChecked() && accountEdit.length() > 0) {
                setRegisterButtonEnabled();
            } else {
                setRegisterButtonDisabled();
            }
        }
    };

    @Override
    public RegisterPresenter createPresenter() {
        return new RegisterPresenter();
    }

    public RegisterCallback createRegisterCallback() {
        return new RegisterCallback() {
            @Override
            public void onSmsCodeFailed() {
                // On a failed send the button becomes usable again at once instead of waiting for
                // the countdown.
                resetSmsCodeButton();
            }

            @Override
            public void onSmsCodeSent() {
                startSmsCountdown();
            }

            @Override
            public void onRegisterStarted() {
                showLoadingDialog();
            }

            @Override
            public void onRegisterSuccess(String account, String password) {
                dismissLoadingDialog();
                showToast(R.string.account_register_success);

                Analytics.onRegister();

                Intent intent = new Intent();
                intent.putExtra("REGISTER_ACCOUNT", account);
                intent.putExtra("REGISTER_PASSWORD", password);
                // Result code 10 carries the new account and password in the REGISTER_ACCOUNT and
                // REGISTER_PASSWORD extras.
                setResult(10, intent);
                finish();
            }
        };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        // initView must run first, because initListener uses the views that initView assigns.
        initListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        // Cancelling the timer here stops later ticks from updating the SMS button after the
        // screen is destroyed.
        resetSmsCodeButton();
    }

    @Override
    public void initView() {
        Analytics.onEvent("手机号注册", "手机号注册_帐号注册页面");
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.register));
        ((TextView) findViewById(R.id.tv_message)).setText(getString(R.string.register_tip));
        accountEdit = findViewById(R.id.et_account);
        phoneEdit = findViewById(R.id.et_phone_num);
        smsCodeEdit = findViewById(R.id.et_sms_code);
        passwordEdit = findViewById(R.id.et_register_pw);
        smsCodeButton = findViewById(R.id.tv_get_sms_code);
        passwordToggle = findViewById(R.id.fl_password_visable);
        passwordVisibleIcon = findViewById(R.id.iv_password_visable);
        policyCheckBox = findViewById(R.id.checkbox);
        // Starting unchecked keeps the button disabled until the user accepts the policy and fills
        // every field.
        policyCheckBox.setChecked(false);
        registerButton = findViewById(R.id.g_button);
        registerButton.setText(R.string.register);
        setRegisterButtonDisabled();
        // The policy dialog appears each time the screen is created; rejecting it exits the app
        // through onPolicyRejected.
        showPolicyDialog();
        initSmsCountdown();
        initLoadingDialog();
    }

    @Override
    public void initListener() {
        findViewById(R.id.tv_user_license_agreement).setOnClickListener(this);
        findViewById(R.id.tv_service_private_policy).setOnClickListener(this);
        findViewById(R.id.fl_back).setOnClickListener(this);
        smsCodeButton.setOnClickListener(this);
        passwordToggle.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(textWatcher);
        smsCodeEdit.addTextChangedListener(textWatcher);
        passwordEdit.addTextChangedListener(textWatcher);
        accountEdit.addTextChangedListener(textWatcher);
        policyCheckBox.setOnCheckedChangeListener(this::onPolicyCheckedChanged);
    }

    public final void requestSmsCode() {
        Analytics.onEvent("手机号注册", "手机号注册_获取验证码");
        String phoneNum = phoneEdit.getText().toString();
        // An empty number is reported before the format check; only a number that passes both
        // checks is sent.
        if (TextUtils.isEmpty(phoneNum)) {
            showToast(getString(R.string.input_phone_num));
        } else if (!EditTextUtils.isPhoneNumber(phoneNum)) {
            showToast(R.string.input_current_phone_num);
        } else {
            presenter.getRegisterModel().sendSmsCode(phoneNum);
        }
    }

    public final void submitRegistration() {
        Analytics.onEvent("手机号注册", "手机号注册_注册");
        String phoneNum = phoneEdit.getText().toString();
        String smsCode = smsCodeEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String account = accountEdit.getText().toString();

        // The checks run in order and only the first failure is shown. For example, phone
        // 12345678901 with password 12345678901 passes every earlier check and is rejected by the
        // last one.
        if (TextUtils.isEmpty(account)) {
            showToast(R.string.regist_account_input_account_desc);
        } else if (!EditTextUtils.isValidAccount(accountEdit)) {
            showToast(R.string.account_validate_error);
        } else if (TextUtils.isEmpty(phoneNum)) {
            showToast(getString(R.string.input_phone_num));
        } else if (!EditTextUtils.isPhoneNumber(phoneNum)) {
            showToast(R.string.input_current_phone_num);
        } else if (TextUtils.isEmpty(smsCode)) {
            showToast(R.string.input_sms_code);
        } else if (TextUtils.isEmpty(password)) {
            showToast(R.string.input_login_pw);
        } else if (!EditTextUtils.isValidPassword(password)) {
            showToast(R.string.login_pw_rule);
        } else if (phoneNum.equals(password)) {
            showToast(R.string.regist_error_1010);
        } else {
            presenter.getRegisterModel().register(account, phoneNum, smsCode, password);
        }
    }

    public final void initSmsCountdown() {
        // The timer lasts 60 seconds with 1-second ticks. The shown value is whole seconds rounded
        // down, so 59400 ms remaining shows 59 followed by the resend text.
        smsCountdown = new CountDownTimer(60 * 1000, 1000) {
            @Override
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                // The button is disabled on every tick, so it stays unusable while the countdown
                // runs.
                smsCodeButton.setEnabled(false);
                smsCodeButton.setTextColor(getResources().getColor(R.color.text_color_C4));
                smsCodeButton.setText(millisUntilFinished / 1000 + getString(R.string.resend_code));
            }

            @Override
            public void onFinish() {
                smsCodeButton.setEnabled(true);
                smsCodeButton.setTextColor(getResources().getColor(R.color.text_color_26));
                smsCodeButton.setText(getString(R.string.get_sms_code_again));
            }
        };
    }

    public final void initLoadingDialog() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setLoadingText(R.string.registering);
        // After 10 seconds of loading, onRequestTimeout shows a timeout toast; the registration
        // request itself is not cancelled here.
        loadingDialog.setTimeout(10 * 1000);
        loadingDialog.setOnTimeoutListener(this);
    }

    public final void showLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (null != loadingDialog) {
            // Guarded because onDestroy calls this too, and the dialog exists only once
            // initLoadingDialog has run.
            loadingDialog.stopLoading();
        }
    }

    public final void setRegisterButtonEnabled() {
        registerButton.setEnabled(true);
        registerButton.setBackground(getResources().getDrawable(R.drawable.bg_gradient_button_light));
        registerButton.setTextColor(getResources().getColor(R.color.white));
    }

    public final void setRegisterButtonDisabled() {
        registerButton.setEnabled(false);
        registerButton.setTextColor(getResources().getColor(R.color.white_60));
        registerButton.setBackground(getResources().getDrawable(R.drawable.bg_gradient_button_dark));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_user_license_agreement:
                WebUrlUtils.openWebPage("WEB_USER_PRIVACY", false, false, this);
                break;
            case R.id.tv_service_private_policy:
                WebUrlUtils.openWebPage("WEB_PRIVACY_POLICY", false, false, this);
                break;
            case R.id.tv_get_sms_code:
                requestSmsCode();
                break;
            case R.id.g_button:
                submitRegistration();
                break;
            case R.id.fl_password_visable:
                // The old state is passed first and the flag flipped afterwards, so the flag
                // always matches what is shown.
                GradeUtils.switchPasswordVisible(passwordVisible, passwordEdit, passwordVisibleIcon);
                passwordVisible = !passwordVisible;
                break;
            case R.id.fl_back:
                // The back view goes through onBackPressed, so it behaves the same as the system
                // back key.
                onBackPressed();
                break;
            default:
                break;
        }
    }

    public final void startSmsCountdown() {
        if (smsCountdown != null) {
            smsCountdown.start();
        }
    }

    public final void resetSmsCodeButton() {
        if (smsCountdown != null) {
            smsCountdown.cancel();
        }
        // The button is reset even when the timer was not running, as happens on a failed send or
        // on destroy.
        smsCodeButton.setEnabled(true);
        smsCodeButton.setTextColor(getResources().getColor(R.color.text_color_26));
        smsCodeButton.setText(getString(R.string.get_sms_code_again));
    }

    private void onPolicyCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Uses the isChecked argument because this runs as the checkbox changes; otherwise it
        // applies the same rule as the text watcher.
        if (phoneEdit.length() > 0 && passwordEdit.length() > 0 && smsCodeEdit.length() > 0 && isChecked && accountEdit.length() > 0) {
            setRegisterButtonEnabled();
        } else {
            setRegisterButtonDisabled();
        }
    }

    public final void showPolicyDialog() {
        PolicyDialog dialog = new PolicyDialog(this, R.layout.dialog_user_policy);
        dialog.setOnRejectListener(this::onPolicyRejected);
        dialog.show();
    }

    private void onPolicyRejected(DialogInterface dialog, int which) {
        // The app is exited and then this screen is finished as well.
        ExitUtils.exitApp(this);
        finish();
    }

    @Override
    public void onRequestTimeout() {
        // Only a toast is shown here.
        showToast(R.string.request_timeout);
    }
}
