/*
 * Static helpers store a login response and read login state and membership rights from
 * DialogHelper, while one shared instance tracks a connected flag. reconnect sets the flag to the
 * current login state, and disconnect and release clear it. As a result isConnected stays false
 * for a logged-out user even after reconnect.
 */
package app.client.common.account;

import android.content.Context;

import com.brivatia.pgygame.bean.AccountInfo;
import com.brivatia.pgygame.helper.DialogHelper;
import com.brivatia.pgygame.util.JsonUtils;
import com.brivatia.pgygame.util.PreferenceUtils;

/**
 * 账号：登录状态、会员权限，以及账号消息连接的开关状态
 */
public final class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();
    private boolean connected;

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /** 登录结果 {"access_token":...,"userinfo":{AccountInfo}}：保存登录令牌与账号信息 */
    public static void saveLogin(Context context, String result) {
        PreferenceUtils.putString("access_token", JsonUtils.getString(result, "access_token"), context);
        PreferenceUtils.putObject("account_info", JsonUtils.fromJson(JsonUtils.getString(result, "userinfo"), AccountInfo.class), context);
    }

    public static boolean isLogin() {
        return DialogHelper.isLogin();
    }

    /** 游戏加速需会员 */
    public static boolean canAccelerate() {
        return DialogHelper.hasAccelerateService();
    }

    /** 设置房间头像需会员 */
    public static boolean canSetRoomHead() {
        return DialogHelper.isVip();
    }

    public void reconnect() {
        connected = DialogHelper.isLogin();
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** 退出应用时释放 */
    public void release() {
        disconnect();
    }
}
