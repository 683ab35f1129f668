/*
 * Receives results from PersonalAvatarPresenter: the avatar list, fetched account info, and any
 * request failures.
 */
package app.common.core.ui.activity.avatar;

import com.brivatia.pgygame.bean.AccountInfo;
import com.brivatia.pgygame.bean.RoomAvatar;
import com.zhouyou.http.exception.ApiException;

import java.util.List;

/**
 * 选择头像页的结果；设置头像成功为 onFailure 中的 204
 */
public interface PersonalAvatarCallback {
    /**
     * Also receives non-error status codes that the HTTP layer reports as exceptions.
     */
    void onFailure(ApiException e);

    void onAvatarsLoaded(List<RoomAvatar> avatars);

    void onSuccess(AccountInfo accountInfo);
}
