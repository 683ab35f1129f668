/*
 * On attach, wraps the view's room callback in a RoomModel and registers it with GameServices; its
 * createRoom posts a new room as JSON. Every outcome, including the 201 created status, reaches
 * the page through onCreateResult as an ApiException.
 */
package app.module.core.ui.activity.create;

import com.brivatia.pgygame.bean.AuthRule;
import com.brivatia.pgygame.ui.activity.create_room.CreateRoomActivity;
import com.brivatia.pgygame.ui.activity.create_room.GameServices;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zhouyou.http.exception.ApiException;

import app.client.common.util.HttpHelper;
import common.module.core.base.presenter.BasePresenter;

/**
 * 创建房间页：attachView 时把房间 model 登记到 GameServices，结果交给界面的 createCallback()
 */
public class CreatePresenter extends BasePresenter<CreateRoomActivity> {

    @Override
    public void attachView(Object view) {
        super.attachView(view);
        GameServices.register(new RoomModel(getView().createCallback()));
    }

    public class RoomModel {
        private final CreateRoomCallback callback;

        RoomModel(CreateRoomCallback callback) {
            this.callback = callback;
        }

        /** POST rooms：201 为已创建 */
        public void createRoom(int gameId, String name, int limit, boolean isHidden, AuthRule authRule, int avatarId) {
            // Body keys are the server's field names: quantity holds the member limit, ishide the
            // hidden flag, and authrule the AuthRule serialised by Gson as a nested object.
            JsonObject body = new JsonObject();
            body.addProperty("gameid", gameId);
            body.addProperty("name", name);
            body.addProperty("quantity", limit);
            body.addProperty("ishide", isHidden);
            body.add("authrule", new Gson().toJsonTree(authRule));
            body.addProperty("avatarid", avatarId);
            addDisposable(HttpHelper.post("rooms").upJson(body.toString()).execute(String.class)
                    .subscribe(json -> {
                    }, e -> callback.onCreateResult((ApiException) e)));
        }
    }
}
