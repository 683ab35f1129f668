/*
 * Runs the random-match requests and hands each result to the listener the view supplies in
 * attachView. Each call is independent; the order of match, join and list requests is left to
 * whoever calls the model. attachView must come first, as the method references capture listener
 * when a request is built.
 */
package com.brivatia.pgygame.ui.contract.match;

import com.brivatia.pgygame.bean.GameRoom;
import com.brivatia.pgygame.bean.UserRoom;
import com.brivatia.pgygame.ui.activity.random_match.RandomMatchActivity;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.List;

import app.client.common.util.HttpHelper;
import common.module.core.base.presenter.BasePresenter;

/**
 * 随机匹配页：匹配房间、加入、再取我的房间列表，结果交给界面的 createMatchCallback()
 */
public class MatchPresenter extends BasePresenter<RandomMatchActivity> {
    private MatchListener listener;
    private final MatchModel matchModel = new MatchModel();

    @Override
    public void attachView(Object view) {
        super.attachView(view);
        listener = getView().createMatchCallback();
    }

    public MatchModel getMatchModel() {
        return matchModel;
    }

    public class MatchModel {
        /** POST games/{gameid}/match：{"roomid":"..."} */
        public void randomMatch(int gameId) {
            // A response without roomid gives an empty string to onRoomIdReceived rather than an
            // error.
            addDisposable(HttpHelper.post("games/" + gameId + "/match").execute(String.class)
                    .map(json -> new JSONObject(json).optString("roomid"))
                    .subscribe(listener::onRoomIdReceived, listener::onMatchError));
        }

        public void joinRoom(int roomId, String mold, String password) {
            // A null mold or password is sent as an empty string, so both parameters are present
            // in every request.
            addDisposable(HttpHelper.post("rooms/" + roomId + "/members")
                    .params("mold", mold == null ? "" : mold).params("password", password == null ? "" : password)
                    .execute(GameRoom.class)
                    .subscribe(listener::onMatchSuccess, listener::onMatchError));
        }

        /** 我的房间 */
        public void requestRoomList() {
            // The anonymous TypeToken subclass keeps the List<UserRoom> element type at runtime so
            // the response can be parsed into that generic list.
            addDisposable(HttpHelper.get("user/rooms").<List<UserRoom>>execute(new TypeToken<List<UserRoom>>() {
            }.getType()).subscribe(listener::onRoomListUpdated, listener::onMatchError));
        }
    }
}
