/*
 * Account and password login screen that also starts phone-number login and WeChat login, and on
 * opening may log in automatically from stored preferences. onCreate runs initListeners (view
 * lookup and the timeout dialog), which calls initData (click handlers and registering as bind
 * callback on the WeChat bind and register activities), and then restoreLoginState, which may
 * start a login before the text watchers are attached. login() chooses token login or account
 * login on the presenter's login model. Results arrive through the callback from
 * createWechatCallback, whose success paths all go through onLoginSuccess to open the game main
 * screen. The flags isTokenLogin and isAutoLogin mark a prefilled password field, and any edit of
 * either field clears them.
 */
package com.brivatia.pgygame.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import core.module.common.callback.LoginListener;
import core.module.common.callback.WeChatLoginCallback;
import com.brivatia.pgygame.dialog.LoadingDialog;
import core.module.common.helper.WeChatHelper;
import core.module.common.logic.activity.login.LoginPresenter;
import core.module.common.logic.activity.login.LoginResultCallback;
import com.brivatia.pgygame.util.Analytics;
import com.brivatia.pgygame.util.EditTextUtils;
import core.module.common.util.EncryptUtils;
import com.brivatia.pgygame.util.GradeUtils;
import com.brivatia.pgygame.util.KeyboardUtils;
import com.brivatia.pgygame.util.LogUtils;
import com.brivatia.pgygame.util.PreferenceUtils;
import com.brivatia.pgygame.util.WebUrlUtils;
import com.brivatia.pgygame.listener.SimpleTextWatcher;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.base.mvp.BaseView;
import com.brivatia.pgygame.bean.EventBusMsg;
import com.brivatia.pgygame.ui.activity.game_main.GameMainActivity;
import com.brivatia.pgygame.ui.activity.login_message.LoginMessageActivity;
import com.brivatia.pgygame.ui.activity.register.RegisterActivity;
import com.brivatia.pgygame.ui.activity.wechat_bind.WeChatBindActivity;
import com.brivatia.pgygame.ui.activity.wechat_register.WeChatRegisterActivity;
import com.brivatia.pgygame.ui.activity.without_code_register.WithoutCodeRegisterActivity;
import com.brivatia.pgygame.widget.EditTextView;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseView<LoginPresenter, LoginResultCallback> implements LoginListener, LoadingDialog.OnTimeoutListener{

	public static final String TAG = LoginActivity.class.getSimpleName();
	public EditTextView et_account, et_passwd;
	public Button g_button;
	/**
	 * Captured in login() and stored as the saved account after a successful account login.
	 */
	public String account, password;
	/**
	 * Sent as is instead of the encrypted typed password while isAutoLogin is set.
	 */
	public String savedPassword;
	public CheckBox checkbox;
	public ImageView iv_password_visable;
	/**
	 * Current visibility, passed to GradeUtils.switchPasswordVisible and flipped after each
	 * toggle.
	 */
	public boolean isPwdVisible = false;
	public boolean isAutoLogin = false;
	/**
	 * Set by onAgreed. The login paths check the checkbox rather than this flag.
	 */
	public boolean isAgree = false;
	public boolean isTokenLogin = false;
	public String wechatCode;
	public LoadingDialog timeoutDialog;
	public String advertUrl;

	@Override
	public LoginPresenter createPresenter() {
		return new LoginPresenter();
	}

	/**
	 *  初始化界面并初始化事件
	 */
	@Override
	public void initListeners() {
		Analytics.onEvent("登录","登录_帐号登录页面");
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.account_login));
		((TextView) findViewById(R.id.tv_message)).setText(getString(R.string.welcome_login_pgygame));
		((TextView) findViewById(R.id.agree_policy_tips)).setText(getString(R.string.login_agree_policy));
		checkbox = findViewById(R.id.checkbox);
		g_button = findViewById(R.id.g_button);
		g_button.setText(R.string.login);
		// Starts in the dimmed look, and updateInputState switches it once both fields have text.
		g_button.setTextColor(getResources().getColor(R.color.white_60));
		g_button.setBackground(getResources().getDrawable(R.drawable.bg_gradient_button_dark));
		et_account = findViewById(R.id.et_account);
		iv_password_visable = findViewById(R.id.iv_password_visable);
		et_passwd = findViewById(R.id.et_passwd);
		// Created here so initData can attach the timeout listener, which is why initData runs
		// last.
		timeoutDialog = new LoadingDialog(this);
		// When it expires, onRetry() tries the phone login again.
		timeoutDialog.setTimeout(10 * 1000); // 设置超时时间
		initData();
	}

	/**
	 *  各按钮的点击事件及超时监听
	 */
	@Override
	public void initData() {
		findViewById(R.id.fl_back).setOnClickListener(this::onBackClick);
		g_button.setOnClickListener(this::onLoginButtonClick);
		findViewById(R.id.forget_passwd).setOnClickListener(this::onForgotClick);
		findViewById(R.id.register).setOnClickListener(this::onRegisterClick);
		findViewById(R.id.iv_login_phone).setOnClickListener(this::onPhoneLoginClick);
		findViewById(R.id.fl_password_visable).setOnClickListener(this::onPasswordVisibleClick);
		findViewById(R.id.iv_login_wechat).setOnClickListener(this::onWechatClick);
		timeoutDialog.setOnTimeoutListener(this);
		// Registers this screen as the static bind callback on both WeChat screens. onDestroy
		// removes it only if it is still this instance.
		WeChatBindActivity.setBindCallback(this);
		WeChatRegisterActivity.setBindCallback(this);
	}

	/**
	 * 微信登录
	 * @param view 微信图标
	 */
	private void onWechatClick(View view) {
		startWechatLogin();
	}

	/**
	 * 平台隐私政策
	 * @param view 隐私政策
	 */
	private void onPrivacyPolicyClick(View view) {
		WebUrlUtils.openWebPage("WEB_PRIVACY_POLICY", false, false, this);
	}

	/**
	 * 用户条件规范
	 * @param view 用户协议
	 */
	private void onUserPolicyClick(View view) {
		WebUrlUtils.openWebPage("WEB_USER_PRIVACY",false,false,this);
	}

	/**
	 * 回退
	 * @param view 左上角回退
	 */
	private void onBackClick(View view) {
		onBackPressed();
	}

	/**
	 * 登录操作
	 * @param view 登录
	 */
	private void onLoginButtonClick(View view) {
		onLoginClick();
	}

	/**
	 * 忘记密码
	 * @param v 点击组件
	 */
	private void onForgotClick(View v) {
		openForgotPassword();
	}

	/**
	 * 注册
	 * @param view 点击组件
	 */
	private void onRegisterClick(View view) {
		openRegister();
	}

	/**
	 * 登录界面的手机登录
	 * @param view 点击组件
	 */
	private void onPhoneLoginClick(View view) {
		openPhoneLogin();
	}

	/**
	 * 密码隐藏显示
	 * @param view 密码显示
	 */
	private void onPasswordVisibleClick(View view) {
		// A prefilled password is cleared first, so the fixed fill text is never revealed.
		clearAutoFilledPassword();
		GradeUtils.switchPasswordVisible(isPwdVisible, et_passwd, iv_password_visable);
		isPwdVisible = !isPwdVisible;
	}



	/**
	 * 读取本地账号信息并尝试自动登录
	 */
	public final void restoreLoginState() {

		Intent intent = getIntent();
		if (intent != null) {
			advertUrl = intent.getStringExtra("advert");
		}


		String accountNumber = PreferenceUtils.getString("account", "", getApplication());
		String token = PreferenceUtils.getString("access_token", "", getApplication());
		String pwd = PreferenceUtils.getString("password", "", getApplication());

		//如果本地还保存有明文密码则清楚
		if (!TextUtils.isEmpty(pwd)) {
			PreferenceUtils.remove("password",getApplication());
		}

		 // Auto login is on by default when the preference has never been written.
		 boolean autoLoginFlag = PreferenceUtils.getBoolean("APP_AUTO_LOGIN", true, getApplication());
		 findViewById(R.id.tv_user_license_agreement).setOnClickListener(this::onUserPolicyClick);
		 findViewById(R.id.tv_service_private_policy).setOnClickListener(this::onPrivacyPolicyClick);
		 if (!TextUtils.isEmpty(accountNumber)) {
			 et_account.setText(accountNumber);
		 }
		 if (autoLoginFlag ) {
			 // A stored token takes priority. Otherwise an auto login needs both a stored account
			 // and savedPassword.
			 if (!TextUtils.isEmpty(token)) {
				 isTokenLogin = true;
				 // Fills the password field so it is non-empty for login()'s check and for the
				 // button state.
				 fillAutoPassword();
				 login();
			 } else if (!TextUtils.isEmpty(accountNumber) && !TextUtils.isEmpty(savedPassword)) {
				 isAutoLogin = true;
				 fillAutoPassword();
				 login();
			 }
		 }
		updateInputState();
		// Watchers are attached last, so the text set above does not trigger
		// clearAutoFilledPassword and wipe the auto-login flags.
		initTextWatchers();
	}

	/**
	 * 账号、密码输入框的内容变化监听
	 */
	public final void initTextWatchers() {
		SimpleTextWatcher accountWatcher = new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Any edit cancels a prefilled login. The empty text set there fires the watcher
				// again, but the flags are already false, so it stops.
				clearAutoFilledPassword();
				updateInputState();
			}
		};
		SimpleTextWatcher passwordWatcher = new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				clearAutoFilledPassword();
				updateInputState();
			}
		};
		 et_account.addTextChangedListener(accountWatcher);
		 et_passwd.addTextChangedListener(passwordWatcher);
	}


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_login);
		initListeners();
		restoreLoginState();
	}

	@Override
	 public void initView() {
	 }

	@Override
	public void handleError(Throwable throwable) {
        LogUtils.error(TAG, "Api Exception : " + throwable.getLocalizedMessage());
		hideLoading();
		showToast(R.string.connect_server_error);
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		if (WeChatBindActivity.mBindCallback == this) WeChatBindActivity.setBindCallback(null);
		if (WeChatRegisterActivity.mBindCallback == this) WeChatRegisterActivity.setBindCallback(null);
	}

	/**
	 * 处理账号或密码输入是文字大小的变更
	 */
	public final void updateInputState() {
		// Text is 24 when the field has content and 14 otherwise, for example an empty account
		// field shows at 14.
		et_account.setTextSize(et_account.length() > 0 ? 24f : 14f);
		et_passwd.setTextSize(et_passwd.length() > 0 ? 24f : 14f);
		// The button is enabled only when both fields have text.
		if (et_account.length() > 0 && et_passwd.length() > 0) {
			g_button.setEnabled(true);
			g_button.setBackground(getResources().getDrawable(R.drawable.bg_gradient_button_light));
			g_button.setTextColor(getResources().getColor(R.color.white));
		} else {
			g_button.setEnabled(false);
			g_button.setTextColor(getResources().getColor(R.color.white_60));
			g_button.setBackground(getResources().getDrawable(R.drawable.bg_gradient_button_dark));
		}
	}

	/**
	 * 打开忘记密码界面
	 */
	public final void openForgotPassword() {
        // Opens a fixed web page for password recovery instead of an in-app screen.
        WebUrlUtils.openUrl("http://shortlink.example/qcsaGt", this);
		Analytics.onEvent("登录","登录_忘记密码");
	}

	/**
	 *  是否同意用户条件规范
	 * @return true 同意  false 未同意
	 */
	public boolean isAgreed() {
		return isAgree;
	}


	/**
	 * 打开注册页面
	 */
	public final void openRegister() {
		Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
		// Request code 10 is matched in onActivityResult, which also requires result code 10.
		startActivityForResult(intent, 10);
		Analytics.onEvent("登录","登录_立即注册");
	}
	/**
	 * 打开手机号登录
	 */
	public final void openPhoneLogin() {
		if (!checkbox.isChecked()) {
			showToast(R.string.please_agree_policy);
		} else {
			// Phone login uses the timeout dialog instead of the normal loading view.
			timeoutDialog.show();
			presenter.getLoginModel().phoneLogin();
		}
	}

	/**
	 * 打开免验证码注册
	 * @param phone 手机号
	 */
	public void openWithoutCodeRegister(String phone) {
		Intent intent = new Intent();
		intent.putExtra("mobile", phone);
		intent.setClass(LoginActivity.this, WithoutCodeRegisterActivity.class);
		startActivity(intent);
	}

	/**
	 * 登录后处理
	 */
	public final void onLoginSuccess() {
		// Turns auto login back on and resets the stored online room id to 0.
		PreferenceUtils.putBoolean("APP_AUTO_LOGIN", true, getApplication());
		PreferenceUtils.putInt("ONLINE_ROOM_ID", 0, getApplication());
		EventBus.getDefault().post(new EventBusMsg<>("login"));
		Analytics.onLogin();

		// An advert address from the launching intent is passed on to the game main screen.
		if (TextUtils.isEmpty(advertUrl)) {
			GradeUtils.startActivity(LoginActivity.this, GameMainActivity.class);
		} else {
			Intent intent = new Intent();
			intent.putExtra("advert",advertUrl);
			GradeUtils.startActivityWithIntent(LoginActivity.this, GameMainActivity.class, intent);
		}
		finish();
	}

	/**
	 * 跳转到登录提示界面
	 */
	public void openLoginMessage () {
		GradeUtils.startActivity(LoginActivity.this, LoginMessageActivity.class);
	}

	/**
	 * 微信登录操作
	 */
	public final void startWechatLogin () {
		if (!checkbox.isChecked()) {
			showToast(R.string.please_agree_policy);
			return;
		}
		Analytics.onEvent("登录", "登录_微信登录");
		if (!WeChatHelper.isWeChatInstalled(LoginActivity.this)) {
			showToast(R.string.install_weixin);
			return;
		}
		WeChatHelper.login(LoginActivity.this, new WeChatLoginCallback () {
			@Override
			public void onSuccess(String code) {
				LogUtils.debug(TAG, "code received");
				wechatCode = code;
				showLoading();
				presenter.getLoginModel().wechatLogin(code);
			}

			@Override
			public void onError(int errorCode) {
				// -2 is shown as the user cancelling and -4 as the user denying WeChat login.
				// Other codes are ignored.
				switch (errorCode) {
				case -2:
					showToast(R.string.user_cancel_weixin_login);
					break;
				case -4:
					showToast(R.string.user_denied_weixin_login);
					break;
				default:
					break;
				}
			}

		});
	}

	/**
	 * 登录检查操作
	 */
	public final void login () {
		// Nothing is sent when the network check fails.
		if (!checkNetwork()){
			return;
		}
		KeyboardUtils.hideKeyboard(this);
		account = EditTextUtils.getText(et_account);
		password = EditTextUtils.getText(et_passwd);
		// && binds tighter than ||, so token login goes ahead even with both fields empty, while
		// account login needs both non-empty.
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password) || isTokenLogin) {
			showLoading();
			if (isTokenLogin) {
				presenter.getLoginModel().tokenLogin();
			} else {
				// The saved password is sent unchanged, while a typed password is first run
				// through EncryptUtils.encrypt.
				presenter.getLoginModel().accountLogin(account, isAutoLogin ? savedPassword : EncryptUtils.encrypt(password));
			}
		}
	}

	/**
	 * 密码文本框的预处理
	 */
	public final void fillAutoPassword () {
		// This text is never sent: in token mode tokenLogin ignores the fields, and in auto mode
		// savedPassword is used.
		et_passwd.setText("12345678");
		isPwdVisible = false;
		// true is passed as the current state, as in onPasswordVisibleClick, so the helper
		// switches to hidden to match isPwdVisible = false.
		GradeUtils.switchPasswordVisible(true, et_passwd, iv_password_visable);
	}

	/**
	 * 清除密码及ToKen登录相关的标识
	 */
	public final void clearAutoFilledPassword () {
		// Only a prefilled field is emptied, so normal typing never wipes a password the user
		// entered.
		if (isTokenLogin || isAutoLogin) {
			isTokenLogin = false;
			isAutoLogin = false;
			et_passwd.setText("");
		}
	}

	/**
	 * 隐藏超时弹窗
     */
	public void dismissTimeoutDialog() {
		// The dialog is created in initListeners, so it is null only before that has run.
		if (timeoutDialog != null) {
			timeoutDialog.dismissLoading();
		}
	}

	/**
	 * 显示超时弹窗
	 */
	public void showTimeoutDialog() {
		if (timeoutDialog != null) {
			timeoutDialog.show();
		}
	}

	/**
	 * 注册页面返回后填入注册的账号和密码
	 * @param requestCode 请求码
	 * @param resultCode 结果码
	 * @param data 注册的账号和密码
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10 && resultCode == 10 && data != null) {
			String registerAccount = data.getStringExtra("REGISTER_ACCOUNT");
			String registerPassword = data.getStringExtra("REGISTER_PASSWORD");
            if (!TextUtils.isEmpty(registerAccount) && !TextUtils.isEmpty(registerPassword)) {
                et_account.setText(registerAccount);
                et_passwd.setText(registerPassword);
                // The returned values are typed credentials, so the flags are reset and login()
                // will encrypt the password.
                isTokenLogin = false;
                isAutoLogin = false;
            }
		}
	}

	/**
	 * 处理微信登录微信号或手机号登录后的回调
	 */
	public LoginResultCallback createWechatCallback() {
		return new LoginResultCallback() {
		@Override
		public void onLoginFailed () {
			// After a failure, any prefilled password is dropped so the user must type one.
			clearAutoFilledPassword();
		}

		@Override
		public void onTokenLoginSuccess() {
			onLoginSuccess();
		}

		@Override
		public void onPhoneLoginSuccess () {
			// Phone and account logins mark the session as non-WeChat. WeChat success leaves this
			// preference unchanged.
			PreferenceUtils.putBoolean("WECHAT_LOGIN", false, getApplication());
			onLoginSuccess();
		}

		@Override
		public void onWeChatLoginSuccess () {
			onLoginSuccess();
		}

		@Override
		public void onAccountLoginSuccess() {
			PreferenceUtils.putBoolean("WECHAT_LOGIN", false, getApplication());
			// The account is saved only after an account login, and restoreLoginState fills it in
			// next time.
			PreferenceUtils.putString("account", account, getApplication());
			onLoginSuccess();
		}

	};
	}

	/**
	 *  返回时按需回到游戏主页
	 */
	@Override
	public void onBackPressed() {
		// When launched with this extra, Back opens the game main screen instead of returning to
		// the previous screen.
		boolean backToGameMain = getIntent().getBooleanExtra("ACTION_BACK_TO_GAME_MAIN_PAGE", false);
		if (backToGameMain) {
			Intent intent = new Intent(this, GameMainActivity.class);
			startActivity(intent);
			finish();
		} else {
			super.onBackPressed();
		}
		// The close animation applies in both branches.
		overridePendingTransition(0,R.anim.activity_close);
		Analytics.onEvent("登录","登录_关闭");
	}

	@Override
	public void onStop() {
		super.onStop();
		// Hides the loading view when the screen stops, so it is not still showing when the user
		// returns.
		hideLoading();
	}

	public void onLoginClick() {
		Analytics.onEvent("登录","登录_登录按钮");
		// Login is blocked until the policy checkbox is ticked.
		if(!checkbox.isChecked()){
			showToast(R.string.please_agree_policy);
		}else{
			login();
		}
	}
	@Override
	public void onAgreed() {
		isAgree = true;
	}

	public void onWechatLoginRequest() {
		startWechatLogin();
	}

	@Override
	public void onRetry() {
		// Retrying uses the normal loading view and repeats the phone login request.
		showLoading();
		presenter.getLoginModel().phoneLogin();
	}
}
