/*
 * Sends the room-list page's three requests and routes each parsed result to the callback the view
 * hands over in attachView, while errors go straight to the view's handleError. Each subscription
 * is added with addDisposable so the base presenter tracks it. attachView must run before any
 * Contract method, because the method references capture callback and getView() when the request
 * is built.
 */
package com.brivatia.pgygame.mvp.gameroom;

import com.brivatia.pgygame.bean.GameRoomPage;
import com.brivatia.pgygame.ui.activity.game_room.GameRoomActivity;
import com.brivatia.pgygame.util.JsonUtils;
import com.brivatia.pgygame.util.RoomApi;

import org.json.JSONObject;

import app.client.common.util.HttpHelper;
import common.module.core.base.presenter.BasePresenter;

/**
 * 游戏房间列表页：结果交给界面的 createPageCallback()，失败交给 handleError
 */
public class GameRoomPresenter extends BasePresenter<GameRoomActivity> {
    private GameRoomCallback callback;
    private final Contract contract = new Contract();

    @Override
    public void attachView(Object view) {
        super.attachView(view);
        // Fetched once per attach; a later view replaces it only through a new attach.
        callback = getView().createPageCallback();
    }

    public Contract getContract() {
        return contract;
    }

    public class Contract {
        /** 筛选值 -1 为不限，keyword 为 null 时不搜索 */
        public void requestRoomList(int gameId, int page, int pageSize, int createTime, int joinType, int roomNumber, String keyword) {
            // The JSON is mapped into GameRoomPage inside the stream, so a parse failure also ends
            // in handleError.
            addDisposable(RoomApi.getRoomList(gameId, page, pageSize, createTime, joinType, roomNumber, keyword)
                    .map(json -> JsonUtils.fromJson(json, GameRoomPage.class))
                    .subscribe(callback::onRoomPage, getView()::handleError));
        }

        public void requestMatchTimes() {
            // Missing fields fall back to 0, 0 and false through the opt getters.
            addDisposable(HttpHelper.get("rooms/match/times").execute(String.class)
                    .map(JSONObject::new)
                    .subscribe(o -> callback.onMatchTimes(o.optInt("used"), o.optInt("total"), o.optBoolean("hasonlinegame")),
                            getView()::handleError));
        }

        public void checkCreateRoom(boolean isMatch) {
            // isMatch is sent as the string "true" or "false" and handed back unchanged, so the
            // view knows which kind of check answered.
            addDisposable(HttpHelper.get("rooms/check").params("ismatch", String.valueOf(isMatch)).execute(String.class)
                    .subscribe(json -> callback.onCheckCreateRoom(json, isMatch), getView()::handleError));
        }
    }
}
