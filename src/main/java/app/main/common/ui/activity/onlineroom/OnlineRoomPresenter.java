/*
 * Loads notices and members for the online room page and measures the delay to the room server.
 * attachView caches the view's callback, which every result uses. Notice and delay failures are
 * only logged. Member failures go to the callback.
 */
package app.main.common.ui.activity.onlineroom;

import com.brivatia.pgygame.bean.RoomMember;
import com.brivatia.pgygame.ui.activity.online_room.OnlineRoomActivity;
import com.brivatia.pgygame.util.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.zhouyou.http.exception.ApiException;

import org.json.JSONArray;

import java.util.List;

import app.client.common.util.HttpHelper;
import app.main.common.utils.DelayUtils;
import common.module.core.base.presenter.BasePresenter;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * 联机房间页：结果交给界面的 createMemberCallback()
 */
public class OnlineRoomPresenter extends BasePresenter<OnlineRoomActivity> {
    private OnlineRoomCallback callback;

    @Override
    public void attachView(Object view) {
        super.attachView(view);
        // Must run before any load method, or callback is still null.
        callback = getView().createMemberCallback();
    }

    /** GET rooms/notice */
    public void loadNotice() {
        // The response is parsed as a JSON array before it is handed over.
        addDisposable(HttpHelper.get("rooms/notice").execute(String.class)
                .subscribe(json -> callback.onNoticeLoaded(new JSONArray(json)),
                        e -> LogUtils.error("loadNotice failure: " + e.getMessage())));
    }

    /** GET rooms/{roomid}/members */
    public void loadRoomMembers(int roomId) {
        addDisposable(HttpHelper.get("rooms/" + roomId + "/members").<List<RoomMember>>execute(new TypeToken<List<RoomMember>>() {
        }.getType()).subscribe(callback::onMembersLoaded, e -> callback.onMembersError((ApiException) e)));
    }

    /**
     * 测到房间服务器的延迟，测不通时不回调
     *
     * @param server "host[:port]"
     */
    public void measureNetworkDelay(String server) {
        // The measurement runs on the io scheduler with no observeOn, so onNetworkDelay arrives on
        // a background thread.
        addDisposable(Observable.fromCallable(() -> DelayUtils.measure(server)).subscribeOn(Schedulers.io())
                .subscribe(ms -> callback.onNetworkDelay(String.valueOf(ms)),
                        e -> LogUtils.error("measureNetworkDelay " + server + " failure: " + e.getMessage())));
    }
}
