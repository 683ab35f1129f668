/*
 * Fetches the list of selectable room avatars and delivers it to the callback the activity created
 * when it attached. The activity's loading indicator is hidden in doFinally, so it closes on
 * success, on error and on disposal alike.
 */
package app.client.common.ui.activity.roomhead;

import com.brivatia.pgygame.bean.RoomAvatar;
import com.brivatia.pgygame.ui.activity.room_head.RoomHeadActivity;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import app.client.common.util.HttpHelper;
import common.module.core.base.presenter.BasePresenter;

/**
 * 房间头像页：头像列表交给界面的 createAvatarsCallback()，失败交给 handleError，结束时收起加载框
 */
public class RoomHeadPresenter extends BasePresenter<RoomHeadActivity> {
    private RoomHeadView callback;
    private final Model model = new Model();

    @Override
    public void attachView(Object view) {
        super.attachView(view);
        // The callback is cached once per attach, so loadRoomAvatars has to be called after
        // attachView.
        callback = getView().createAvatarsCallback();
    }

    public Model getModel() {
        return model;
    }

    public class Model {
        /** GET rooms/avatars */
        public void loadRoomAvatars() {
            // The view is captured when the request starts, so hideLoading and handleError go to
            // that activity instance.
            RoomHeadActivity view = getView();
            addDisposable(HttpHelper.get("rooms/avatars").<List<RoomAvatar>>execute(new TypeToken<List<RoomAvatar>>() {
            }.getType()).doFinally(view::hideLoading).subscribe(callback::onRoomAvatars, view::handleError));
        }
    }
}
