/*
 * Requests the avatar list, the avatar change and the account info for the avatar page. Each
 * method fetches a fresh callback from the view through createCallback and subscribes one HTTP
 * request. Each subscription is kept through addDisposable. Every failure goes through onFailure,
 * which shows the error on the view and then passes a converted ApiException to the callback.
 */
package app.common.core.ui.activity.avatar;

import com.brivatia.pgygame.bean.AccountInfo;
import com.brivatia.pgygame.bean.RoomAvatar;
import com.brivatia.pgygame.ui.activity.personal_avatar.PersonalAvatarActivity;
import com.google.gson.reflect.TypeToken;
import com.zhouyou.http.exception.ApiException;

import java.util.List;

import app.client.common.util.HttpHelper;
import common.module.core.base.presenter.BasePresenter;

/**
 * 选择头像：可选头像列表、设置头像、设置后重新取账号信息，结果交给界面 createCallback() 的回调
 */
public class PersonalAvatarPresenter extends BasePresenter<PersonalAvatarActivity> {

    /**
     * Returns the presenter itself.
     */
    public PersonalAvatarPresenter getModel() {
        return this;
    }

    /** GET avatars：RoomAvatar 列表 */
    public void requestAvatars() {
        // getView() must be non-null here, so call this only while a view is attached.
        PersonalAvatarCallback callback = getView().createCallback();
        // The anonymous TypeToken subclass keeps the List<RoomAvatar> element type that erasure
        // would otherwise lose.
        addDisposable(HttpHelper.get("avatars").<List<RoomAvatar>>execute(new TypeToken<List<RoomAvatar>>() {
        }.getType()).subscribe(callback::onAvatarsLoaded, e -> onFailure(callback, e)));
    }

    /** GET user/info：AccountInfo */
    public void requestAccountInfo() {
        PersonalAvatarCallback callback = getView().createCallback();
        addDisposable(HttpHelper.get("user/info").execute(AccountInfo.class)
                .subscribe(callback::onSuccess, e -> onFailure(callback, e)));
    }

    /** PUT user/avatar：204 为已设置；403 avatar/avatar_forbidden、avatar/exceed_modify_limit */
    public void setAvatar(int avatarId) {
        PersonalAvatarCallback callback = getView().createCallback();
        // The success branch does nothing; a completed change is only seen through the error path,
        // as the status code on the ApiException.
        addDisposable(HttpHelper.put("user/avatar").params("avatarid", String.valueOf(avatarId)).execute(String.class)
                .subscribe(s -> {
                }, e -> onFailure(callback, e)));
    }

    /**
     * The order matters: the view handles the raw throwable before the callback receives the
     * converted exception.
     */
    private void onFailure(PersonalAvatarCallback callback, Throwable e) {
        getView().handleError(e);
        callback.onFailure(ApiException.handleException(e));
    }
}
