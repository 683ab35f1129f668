/*
 * One shared instance whose refresh fetches service info through RoomApi and hands the reply to
 * JsonUtils.parseServiceInfo. Failures are only logged.
 */
package app.client.core.manager;

import com.brivatia.pgygame.util.JsonUtils;
import com.brivatia.pgygame.util.LogUtils;
import com.brivatia.pgygame.util.RoomApi;

/**
 * 登录用户的数据：进入主页时刷新会员状态（保存到偏好设置，DialogHelper 读取）
 */
public final class UserDataManager {
    private static final UserDataManager INSTANCE = new UserDataManager();

    private UserDataManager() {
    }

    public static UserDataManager getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        // Nothing is returned, so callers can neither wait for nor cancel the refresh.
        RoomApi.getServiceInfo().subscribe(JsonUtils::parseServiceInfo,
                e -> LogUtils.error("refresh service info failure: " + e.getMessage()));
    }
}
