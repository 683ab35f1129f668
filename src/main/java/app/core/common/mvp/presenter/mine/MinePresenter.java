/*
 * Saves the account and user id for the "mine" page, and checks whether the user agreement or
 * privacy policy changed since this account last agreed. saveAccount fetches the server policy and
 * compares its two update times with the copy stored per account. It asks the view to show a
 * dialog when either is newer. clearUserData stores the pending policy as agreed. Only one update
 * can be pending at a time, so a newer one is not offered until the current one is cleared.
 */
package app.core.common.mvp.presenter.mine;

import android.content.Context;

import com.brivatia.pgygame.bean.UserPolicy;
import com.brivatia.pgygame.helper.DialogHelper;
import com.brivatia.pgygame.ui.fragment.mine.MineUI;
import com.brivatia.pgygame.util.LogUtils;
import com.brivatia.pgygame.util.PreferenceUtils;

import app.client.common.util.HttpHelper;
import common.module.core.base.presenter.BasePresenter;

/**
 * “我的”页：保存账号与用户 ID，并检查用户协议、隐私政策在该账号同意之后是否有更新
 */
public class MinePresenter extends BasePresenter<MineUI> {
    /** 等待用户确认的协议更新 */
    private UserPolicy updatedPolicy;

    /**
     * Returns the presenter itself.
     */
    public MinePresenter getModel() {
        return this;
    }

    private Context context() {
        return DialogHelper.getContext();
    }

    /**
     * 账号已同意的协议时间保存在 user_policy<账号>；首次（登录时已同意）直接保存，
     * 之后服务端（GET policy）的时间更新了则请界面弹出协议更新框
     */
    public void saveAccount(String account) {
        PreferenceUtils.putString("account", account, context());
        addDisposable(HttpHelper.get("policy").execute(UserPolicy.class).subscribe(policy -> {
            UserPolicy agreed = (UserPolicy) PreferenceUtils.getObject("user_policy" + account, context());
            if (agreed == null) {
                // The first sight of an account stores the server policy as agreed and shows no
                // dialog.
                PreferenceUtils.putObject("user_policy" + account, policy.setAgreement(true), context());
                return;
            }
            // Each flag is set only when the server time is strictly newer; for example, stored
            // 100 and server 120 flags an update, while 120 against 120 does not.
            policy.setUpdateAgreement(policy.getAgreeUpdateTime() > agreed.getAgreeUpdateTime())
                    .setUpdatePrivate(policy.getPrivateUpdateTime() > agreed.getPrivateUpdateTime());
            // 已在等待确认时不再弹出第二个
            if ((policy.isUpdateAgreement() || policy.isUpdatePrivate()) && updatedPolicy == null && getView() != null) {
                // Keeping the pending policy blocks later checks from opening a second dialog
                // until clearUserData runs.
                updatedPolicy = policy;
                getView().showPolicyDialog(policy, account);
            }
        }, e -> LogUtils.error("policy failure: " + e.getMessage())));
    }

    /** 修改头像等接口使用的用户 ID */
    public void saveUserId(String userId) {
        PreferenceUtils.putString("user_id", userId, context());
    }

    /** 用户同意了更新后的协议：清除该账号待确认的更新，记为已同意 */
    public void clearUserData(String username) {
        if (updatedPolicy != null) {
            updatedPolicy.setAgreement(true).setUpdateAgreement(false).setUpdatePrivate(false);
            PreferenceUtils.putObject("user_policy" + username, updatedPolicy, context());
            updatedPolicy = null;
        }
    }
}
