/*
 * Lets the user change either the nickname or the password, chosen by the "page_type" extra, which
 * decides which form is shown and which submit method the confirm button runs. initListeners finds
 * the views, fills in the title and builds the loading dialog, and initData then wires the clicks.
 * Each submit method checks its input locally, shows the loading dialog and starts a request. The
 * request's error handler decides the outcome, and a 204 code there counts as success. The two
 * stored subscriptions and the dialog are released in onDestroy.
 */
package com.brivatia.pgygame.ui.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brivatia.pgygame.dialog.LoadingDialog;
import com.brivatia.pgygame.util.EditTextUtils;
import com.brivatia.pgygame.util.GradeUtils;
import com.brivatia.pgygame.util.JsonUtils;
import com.brivatia.pgygame.util.PreferenceUtils;
import com.brivatia.pgygame.util.RoomApi;
import com.brivatia.pgygame.util.RxUtils;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.base.BaseActivity;
import com.brivatia.pgygame.bean.AccountInfo;
import com.brivatia.pgygame.bean.EventBusMsg;
import com.brivatia.pgygame.ui.activity.login.LoginActivity;
import com.zhouyou.http.exception.ApiException;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.disposables.Disposable;

/**
 * 修改昵称/密码
 */
public class SummaryModifyInfoActivity extends BaseActivity implements View.OnClickListener, LoadingDialog.TimeoutListener {

    /**
     * 0 opens the nickname form and 1 the password form; any other value shows neither form, sets
     * a null title and makes the confirm button do nothing.
     */
    public int pageType;
    public EditText nickNameEdit;
    /**
     * Loaded from preferences only on the nickname page; after a successful rename its nick is
     * updated and written back under "account_info".
     */
    public AccountInfo accountInfo;
    public LinearLayout nickNameLayout;
    public RelativeLayout modifyPwLayout;
    public EditText oldPwEdit, newPwEdit, confirmPwEdit;
    public Button confirmButton;
    /**
     * Kept so onDestroy can dispose a request that is still running.
     */
    public Disposable nickNameDisposable;
    public Disposable modifyPwDisposable;
    public LoadingDialog loadingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_modify_info);
        initListeners();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoading();
        RxUtils.dispose(nickNameDisposable, modifyPwDisposable);
    }

    @Override
    public void initListeners() {
        TextView titleView = findViewById(R.id.tv_title);
        nickNameLayout = findViewById(R.id.ll_nick_name);
        modifyPwLayout = findViewById(R.id.rl_modify_pw);
        confirmButton = findViewById(R.id.g_button);
        oldPwEdit = findViewById(R.id.et_old_pw);
        newPwEdit = findViewById(R.id.et_new_pw);
        confirmPwEdit = findViewById(R.id.et_new_pw_agagin);
        nickNameEdit = findViewById(R.id.et_nick_name);

        // A missing extra defaults to 0, so the nickname form is shown.
        pageType = getIntent().getIntExtra("page_type", 0);
        String titleStr = null;
        if (pageType == 0) {
            titleStr = getString(R.string.nick_name);
            nickNameLayout.setVisibility(View.VISIBLE);
            accountInfo = (AccountInfo) PreferenceUtils.getObject("account_info", SummaryModifyInfoActivity.this);
            // The field is prefilled only when a non-empty nickname is cached; otherwise it keeps
            // its layout default.
            if (accountInfo != null && !TextUtils.isEmpty(accountInfo.getNick())) {
                nickNameEdit.setText(accountInfo.getNick());
            }
        } else if (pageType == 1) {
            titleStr = getString(R.string.modify_pw);
            modifyPwLayout.setVisibility(View.VISIBLE);
        }
        titleView.setText(titleStr);
        confirmButton.setText(getString(R.string.OK));
        initLoadingDialog();
    }

    /**
     * The dialog must exist before showLoading and dismissLoading run, because both silently do
     * nothing while it is null; this activity is registered as its timeout listener.
     */
    public final void initLoadingDialog() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setTimeout(10000);
        loadingDialog.setOnTimeoutListener(this);
    }

    @Override
    public void initData() {
        findViewById(R.id.fl_back).setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_back:
                finish();
                break;
            case R.id.g_button:
                if (pageType == 0) {
                    submitNickName();
                } else if (pageType == 1) {
                    submitPasswordChange();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with its own toast: old
     * password empty, new empty, new rejected by isValidPassword, confirmation empty, confirmation
     * different, new equal to old, new equal to the stored account. Only after all of these pass
     * does it show the dialog and send the request.
     */
    public final void submitPasswordChange() {
        String oldPwStr = oldPwEdit.getText().toString();
        String newPwStr = newPwEdit.getText().toString();
        String againNewPwStr = confirmPwEdit.getText().toString();
        // Defaults to "" when no account is stored; the last check compares against it.
        String account = PreferenceUtils.getString("account", "", getApplication());
        if (TextUtils.isEmpty(oldPwStr)) {
            showToast(R.string.input_old_pw);
            return;
        }
        if (TextUtils.isEmpty(newPwStr)) {
            showToast(R.string.input_new_pw);
            return;
        }
        if (!EditTextUtils.isValidPassword(newPwStr)) {
            showToast(R.string.login_pw_rule);
            return;
        }
        if (TextUtils.isEmpty(againNewPwStr)) {
            showToast(R.string.input_login_pw_again);
            return;
        }
        if (!newPwStr.equals(againNewPwStr)) {
            showToast(R.string.pw_entered_is_inconsisten);
            return;
        }
        if (oldPwStr.equals(newPwStr)) {
            showToast(R.string.new_pw_not_same_old_pw);
            return;
        }
        if (account.equals(newPwStr)) {
            showToast(R.string.regist_error_1010);
            return;
        }
        showLoading(getString(R.string.modifying));
        // The onNext handler is empty, because handlePasswordError decides every outcome, success
        // included, from the ApiException code.
        modifyPwDisposable = RoomApi.modifyPassword(account, oldPwStr, newPwStr)
                .compose(RxUtils.applySchedulers())
                .subscribe(onNext -> {

                }, e -> handlePasswordError(e));
    }

    public final void submitNickName() {
        // Trimmed, so input made only of spaces is rejected as empty, and the trimmed text is what
        // gets sent and cached.
        String nickName = nickNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            showToast(R.string.input_nick_name);
            return;
        }
        if (!EditTextUtils.isValidNickName(nickName)) {
            showToast(R.string.nick_rule);
            return;
        }
        showLoading(getString(R.string.setting));
        // As with the password, success arrives as a 204 ApiException in handleNickNameError, not
        // through onNext.
        nickNameDisposable = RoomApi.modifyNickName(nickName).compose(RxUtils.applySchedulers()).subscribe(onNext -> {
        }, e -> handleNickNameError(nickName, e));
    }

    /**
     * Posts the LOGOUT event, deletes the stored security password and turns auto-login off before
     * it opens LoginActivity with NEW_TASK and CLEAR_TASK. As a result, the login screen is the
     * only activity left in the task.
     */
    public final void logout() {
        EventBus.getDefault().post(new EventBusMsg<>("LOGOUT"));
        PreferenceUtils.remove("security_password", getApplication());
        PreferenceUtils.putBoolean("APP_AUTO_LOGIN", false, getApplication());
        Intent intent = new Intent(SummaryModifyInfoActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public final void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
        }
    }

    public final void showLoading(String hintStr) {
        if (loadingDialog != null) {
            loadingDialog.setHintText(hintStr);
            loadingDialog.show();
        }
    }

    @Override
    public void onTimeout() {
        showToast(R.string.request_timeout);
    }

    /**
     * Code 204 means success: the cache is updated, the NICK_NAME event is posted and the page
     * closes. 401 goes to handleUnauthorized, and 400 with "parameter/illegal" reports sensitive
     * words. Any other code, or a non-API error, shows the failure text with the raw message
     * appended.
     */
    private void handleNickNameError(String nickName, Throwable e) throws Exception {
        if (e instanceof ApiException) {
            int code = ((ApiException) e).getCode();
            dismissLoading();
            if (204 == code) {
                // With no cached account the save is skipped, but success is still reported and
                // the event still posted.
                if (accountInfo != null) {
                    accountInfo.setNick(nickName);
                    PreferenceUtils.putObject("account_info", accountInfo, SummaryModifyInfoActivity.this);
                }
                showToast(R.string.setup_success);
                //发送事件通知昵称已修改
                EventBus.getDefault().post(new EventBusMsg<>("NICK_NAME", nickName));
                finish();
            } else if (401 == code) {
                GradeUtils.handleUnauthorized(this);
            } else if (400 == code && "parameter/illegal".equals(e.getMessage())) {
                showToast(R.string.input_contains_sensitive_words);
            } else {
                showToast(getString(R.string.modify_nick_failed) + e.getMessage());
            }
        } else {
            dismissLoading();
            showToast(getString(R.string.modify_nick_failed) + e.getMessage());
        }
    }

    /**
     * Maps the reply code to an outcome, and each branch closes the loading dialog first. A 204 is
     * the only success path.
     */
    private void handlePasswordError(Throwable e) throws Exception {
        if (e instanceof ApiException) {
            int code = ((ApiException) e).getCode();
            // For 400, the message "user/wrong_password" marks a wrong current password; any other
            // 400 message is shown after the generic error text.
            if (400 == code) {
                dismissLoading();
                if ("user/wrong_password".equals(e.getMessage())) {
                    showToast(getString(R.string.current_pw_is_wrong));
                } else {
                    showToast(getString(R.string.modify_pw_error) + e.getMessage());
                }
            } else if (204 == code) {
                dismissLoading();
                showToast(R.string.modify_pw_success);
                finish();
                // Changing the password ends the session, so the user is sent to log in again
                // after this page closes.
                logout();
            } else if (401 == code) {
                dismissLoading();
                // For 401, the "message" field is read from the error body; "user password error"
                // means the old password was wrong, and any other 401 is handled as an expired
                // authorization.
                if ("user password error".equals(JsonUtils.getValue(e.getMessage(), "message"))) {
                    showToast(getString(R.string.current_pw_is_wrong));
                } else {
                    GradeUtils.handleUnauthorized(this);
                }
            } else {
                dismissLoading();
                showToast(getString(R.string.modify_pw_error) + e.getMessage());
            }
        } else {
            dismissLoading();
            showToast(getString(R.string.modify_pw_error) + e.getMessage());
        }
    }
}
