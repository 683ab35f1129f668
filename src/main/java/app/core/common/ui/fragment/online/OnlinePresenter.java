/*
 * Loads and changes the user's rooms and accelerate records for the "my games" page. attachView
 * caches the view's RoomCallback, and the inner Contract issues the HTTP requests. Room results go
 * to that callback; accelerate record results go straight to the view. Several endpoints answer
 * success with status 204, which arrives on the error path as an ApiException code.
 */
package app.core.common.ui.fragment.online;

import com.brivatia.pgygame.bean.AccelerateGameRecord;
import com.brivatia.pgygame.bean.UserRoom;
import com.brivatia.pgygame.ui.fragment.online.OnlineUI;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zhouyou.http.exception.ApiException;

import java.util.List;

import app.client.common.util.HttpHelper;
import common.module.core.base.presenter.BasePresenter;

/**
 * 我的游戏页：房间与置顶的结果交给界面的 getContract()，加速记录交给界面的公开方法
 */
public class OnlinePresenter extends BasePresenter<OnlineUI> {
    /**
     * Null until attachView runs, so the room methods must not be called before that.
     */
    private RoomCallback callback;
    private final Contract contract = new Contract();

    /**
     * Caches the callback once per attach; a later view is only picked up through another
     * attachView.
     */
    @Override
    public void attachView(Object view) {
        super.attachView(view);
        callback = getView().getContract();
    }

    public Contract getContract() {
        return contract;
    }

    /**
     * Inner, not static, so its methods can reach addDisposable, getView and the cached callback.
     */
    public class Contract {
        /** GET user/rooms */
        public void getRoomList() {
            addDisposable(HttpHelper.get("user/rooms").<List<UserRoom>>execute(new TypeToken<List<UserRoom>>() {
            }.getType()).subscribe(callback::onRoomListLoaded, e -> callback.onRoomListError((ApiException) e)));
        }

        /** PUT rooms/{roomid}/top：204 为成功 */
        public void stickRoom(UserRoom room) {
            // Success is ignored; the callback learns the result only through the ApiException
            // code.
            addDisposable(HttpHelper.put("rooms/" + room.getRoomid() + "/top").execute(String.class)
                    .subscribe(s -> {
                    }, e -> callback.onStickRoomResult((ApiException) e, room)));
        }

        /** GET accelerate/records：第 1 页为空或失败时清空列表 */
        public void getAccelerateRecords(int pageIndex, int pageSize) {
            // The view is captured when the request starts, and both result branches use that
            // reference.
            OnlineUI view = getView();
            addDisposable(HttpHelper.get("accelerate/records").params("page", String.valueOf(pageIndex))
                    .params("pagesize", String.valueOf(pageSize)).execute(String.class)
                    .subscribe(json -> {
                        // The response is an object holding a record array and a pagecount field.
                        JsonObject page = JsonParser.parseString(json).getAsJsonObject();
                        List<AccelerateGameRecord> list = new Gson().fromJson(page.get("record"),
                                new TypeToken<List<AccelerateGameRecord>>() {
                                }.getType());
                        // An empty first page clears the list. An empty later page is still passed
                        // on with pagecount, so the view decides when loading stops.
                        if (pageIndex == 1 && list.isEmpty()) {
                            view.clearAccelerateList();
                        } else {
                            view.onAccelerateRecordsLoaded(page.get("pagecount").getAsInt(), pageIndex, list);
                        }
                    }, e -> {
                        view.handleError(e);
                        // A failure on page 1 clears the list; a failure on a later page only ends
                        // loading more.
                        if (pageIndex == 1) {
                            view.clearAccelerateList();
                        } else {
                            view.finishLoadMoreEmpty();
                        }
                    }));
        }

        /** DELETE accelerate/records/{quickenid}：204 为已删除 */
        public void deleteAccelerateRecord(AccelerateGameRecord record) {
            OnlineUI view = getView();
            addDisposable(HttpHelper.delete("accelerate/records/" + record.getQuickenid()).execute(String.class)
                    .subscribe(s -> {
                    }, e -> {
                        // Status 204 means the record was deleted, so the view is told to refresh
                        // with true. Any other code is shown as an error.
                        if (((ApiException) e).getCode() == 204) {
                            view.refreshAccelerateRecord(record, true);
                        } else {
                            view.handleError(e);
                        }
                    }));
        }
    }
}
