/*
 * Shows the account's phone and WeChat binding state and lets the user bind or unbind WeChat.
 * State starts from the "account_info" object cached in PreferenceUtils. Binding asks the WeChat
 * SDK for an auth code and hands it to WeChatBindActivity, which reports back through the static
 * callback registered in initData. Unbinding calls RoomApi and treats HTTP 204 as success. Each
 * state change refreshes the views and writes the flag back to the cached account. A
 * KEY_BIND_PHONE EventBus message updates the phone label and the cache.
 */
package com.brivatia.pgygame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import core.module.common.helper.WeChatHelper;
import app.modules.common.listener.BindStateListener;
import core.module.common.callback.WeChatLoginCallback;
import com.brivatia.pgygame.util.Analytics;
import com.brivatia.pgygame.util.EditTextUtils;
import com.brivatia.pgygame.util.LogUtils;
import com.brivatia.pgygame.util.PreferenceUtils;
import com.brivatia.pgygame.util.RoomApi;
import com.brivatia.pgygame.util.RxUtils;
import com.brivatia.pgygame.util.WebUrlUtils;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.base.BaseActivity;
import com.brivatia.pgygame.bean.AccountInfo;
import com.brivatia.pgygame.bean.EventBusMsg;
import com.brivatia.pgygame.ui.activity.wechat_bind.WeChatBindActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

import java.text.MessageFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself as the BindStateListener of WeChatBindActivity, so a bind finished there comes
 * back here through onWechatBound.
 */
public class AccountBindActivity extends BaseActivity implements BindStateListener {
    public static final String TAG = AccountBindActivity.class.getSimpleName();
    public AccountInfo accountInfo;
    public TextView phoneText;
    public TextView wechatBindText;
    public ImageView wechatIcon;
    public View wechatBindLayout;

    /**
     * Bind state the views show; read from the cached account in loadAccountInfo, then changed
     * only through setWechatBound.
     */
    public boolean wechatBound;
    /**
     * Handle to the running unbind request, released in onDestroy.
     */
    public Disposable bindDisposable;

    public final void bindWechat() {
        Analytics.onEvent("帐号绑定", "帐号绑定_绑定");
        // Without WeChat installed, no auth request is sent and no analytics beyond the click
        // event is recorded.
        if (!WeChatHelper.isWeChatInstalled(this)) {
            showToast(R.string.install_weixin);
            return;
        }
        // The auth code only proves the user agreed; the binding itself is finished by
        // WeChatBindActivity, which gets the code, the account and an account_bind flag.
        WeChatHelper.login(this, new WeChatLoginCallback() {
            @Override
            public void onSuccess(String code) {
                LogUtils.log(TAG,"code :"+code);
                Intent intent = new Intent();
                intent.putExtra("wechat_code", code);
                // When no account was cached, accountInfo is null and the extra is sent as null.
                intent.putExtra("account", accountInfo != null ? accountInfo.getAccount() : null);
                intent.putExtra("account_bind", true);
                intent.setClass(AccountBindActivity.this, WeChatBindActivity.class);
                startActivity(intent);
            }

            @Override
            public void onError(int errorCode) {
                // Only denial and cancellation show a message; any other error code is silent.
                switch (errorCode) {
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        showToast(R.string.user_denied_weixin_login);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        showToast(R.string.user_cancel_weixin_login);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public final void unbindWechat() {
        Analytics.onEvent("帐号绑定", "帐号绑定_解绑");
        showLoading();
        bindDisposable = RoomApi.unbindWechat()
                .execute(new CallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                        hideLoading();
                    }

                    @Override
                    public void onError(ApiException e) {
                        LogUtils.log(TAG, e.getMessage());
                        hideLoading();
                        // 204 means the unbind succeeded
                        if (e.getCode() == 204) {
                            showToast(R.string.unbind_success);
                            setWechatBound(false);
                        } else {
                            showToast(R.string.connect_server_error);
                        }
                    }
                });

    }

    /**
     * Keeps the flag, the views and the cached account in step; both unbind success and
     * onWechatBound go through here.
     */
    public final void setWechatBound(boolean bound) {
        wechatBound = bound;
        refreshBindViews();
        saveWechatBinding(wechatBound);
    }

    public final void refreshBindViews() {
        // Needs the views found in initListeners; called before that it would hit null fields.
        wechatBindText.setText(wechatBound ? R.string.unbind : R.string.bind);
        wechatBindText.setTextColor(wechatBound ? getResources().getColor(R.color.text_color_b6)
                : getResources().getColor(R.color.text_color_3F));
        wechatIcon.setBackgroundResource(wechatBound ?R.drawable.wechat_unbind : R.drawable.wechat_add);
        wechatBindLayout.setBackgroundResource(wechatBound ? R.drawable.shape_gray_text : R.drawable.shape_text_gradient);
    }

    /**
     * One button serves both actions, chosen by the current flag.
     */
    public final void toggleWechatBinding() {
        if (wechatBound) {
            unbindWechat();
        } else {
            bindWechat();
        }
    }

    public final void loadAccountInfo() {
        // With nothing cached, the method returns early and the labels keep their layout defaults.
        accountInfo = (AccountInfo) PreferenceUtils.getObject("account_info", this);
        if (accountInfo == null)
            return;
        String phone = accountInfo.getBindMobile();
        wechatBound = accountInfo.isBindwechat();
        refreshBindViews();
        if (!TextUtils.isEmpty(phone) && EditTextUtils.isMobileNumber(phone)) {
            // Masks the middle digits: for "13800001111", substring(0, 3) gives "138" and
            // substring(7) gives "1111", joined around the mobile_format string.
            String text = MessageFormat.format("{0}{1}{2}", phone.substring(0, 3), getString(R.string.mobile_format), phone.substring(7));
            phoneText.setText(text);
        }

    }

    public final void saveWechatBinding(boolean bound) {
        // Without a cached account there is nothing to update, so the new state lives only in the
        // field.
        if (accountInfo != null) {
            accountInfo.setBindwechat(bound);
            PreferenceUtils.putObject("account_info", accountInfo, this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_account_bind);
        initListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxUtils.dispose(bindDisposable);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only KEY_BIND_PHONE is handled. The label changes only for a value that passes
     * isMobileNumber, but the value is stored and cached either way, even when empty, as long as
     * an account is cached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(EventBusMsg<String> eventBusMsg) {
        LogUtils.debug(TAG, "refreshInfo >>>>" + eventBusMsg.getEventKey() + "value " + eventBusMsg.getEventValue());

        if ("KEY_BIND_PHONE".equals(eventBusMsg.getEventKey())) {
            String phone = eventBusMsg.getEventValue();
            if (!TextUtils.isEmpty(phone)) {
                if (EditTextUtils.isMobileNumber(phone)) {
                    // Same masking as loadAccountInfo, but with a literal four asterisks in place
                    // of the mobile_format string.
                    String mobile = MessageFormat.format("{0}****{1}", phone.substring(0, 3), phone.substring(7));
                    phoneText.setText(mobile);
                }
            }
            if (accountInfo != null) {
                accountInfo.setBindMobile(phone);
                PreferenceUtils.putObject("account_info", accountInfo, this);
            }

        }
    }



    public static String getTag() {
        return TAG;
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onBindPhoneClick(View v) {
        WebUrlUtils.openWebPage("WEB_BIND_PHONE", true, false, this);
        Analytics.onEvent("帐号绑定", "帐号绑定_绑定手机");
    }

    private void onWechatBindClick(View v) {
        toggleWechatBinding();
    }

    /**
     * Called by WeChatBindActivity through the callback set in initData once the bind there
     * succeeds.
     */
    @Override
    public void onWechatBound() {
        setWechatBound(true);
    }

    @Override
    public void initData() {
        findViewById(R.id.fl_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.rl_bind_phone).setOnClickListener(this::onBindPhoneClick);
        wechatBindLayout.setOnClickListener(this::onWechatBindClick);
        // The callback is static on WeChatBindActivity, so the most recently created
        // AccountBindActivity receives it.
        WeChatBindActivity.setBindCallback(this);
    }

    @Override
    public void initListeners() {
        // The check avoids registering twice if initListeners runs again.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        Analytics.onEvent("帐号绑定", "帐号绑定_页面");
        TextView title = findViewById(R.id.tv_title);
        title.setText(R.string.account_bind);
        phoneText = findViewById(R.id.tv_bind_phone);
        wechatBindText = findViewById(R.id.tv_bind_wechat);
        wechatIcon = findViewById(R.id.iv_wechat_bind);
        wechatBindLayout = findViewById(R.id.ll_bind_wechat);
        // Views must be found before loadAccountInfo, because it calls refreshBindViews; initData
        // comes last because it needs wechatBindLayout.
        loadAccountInfo();
        initData();
    }
}
