/*
 * On attach, wraps the view's accelerate callback in an AccelerateModel and registers it with
 * GameServices. startAccelerate posts the game id, stores the returned server IP in
 * AccelerateManager and passes the proxy token to onSuccess. ping measures latency off the main
 * thread and reports it through onDelay.
 */
package app.module.core.ui.activity.accelerate;

import com.brivatia.pgygame.ui.activity.accelerate_room.AccelerateRoomActivity;
import com.brivatia.pgygame.ui.activity.create_room.GameServices;
import com.zhouyou.http.exception.ApiException;

import org.json.JSONObject;

import app.client.common.util.HttpHelper;
import app.common.core.util.AccelerateManager;
import app.main.common.utils.DelayUtils;
import common.module.core.base.presenter.BasePresenter;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 加速页：attachView 时把加速 model 登记到 GameServices，结果交给界面的 createAccelerateCallback()
 */
public class AccelerateRoomPresenter extends BasePresenter<AccelerateRoomActivity> {

    @Override
    public void attachView(Object view) {
        super.attachView(view);
        // The callback is taken from the view right after super.attachView, so getView must
        // already return it here. Each attach registers a new model.
        GameServices.register(new AccelerateModel(getView().createAccelerateCallback()));
    }

    public class AccelerateModel {
        private final AccelerateView callback;

        AccelerateModel(AccelerateView callback) {
            this.callback = callback;
        }

        /** POST accelerate：{"proxy","serverip"}，记下加速服务器后交回令牌 */
        public void startAccelerate(int gameId) {
            addDisposable(HttpHelper.post("accelerate").params("gameid", String.valueOf(gameId)).execute(String.class)
                    .map(JSONObject::new)
                    .subscribe(o -> {
                        // Missing keys become empty strings through optString. The server IP is
                        // stored before onSuccess runs, so it is already set when the callback
                        // fires.
                        AccelerateManager.getInstance().setServerIp(o.optString("serverip"));
                        callback.onSuccess(o.optString("proxy"));
                    }, e -> callback.onError((ApiException) ApiException.handleException(e))));
        }

        /** 测到接入点（host[:port]）的延迟，测不通时不回调 */
        public void ping(String ip) {
            // DelayUtils.measure runs on an io thread, and onDelay receives the milliseconds as a
            // string on the main thread. Errors are swallowed, so an unreachable address produces
            // no callback.
            addDisposable(Observable.fromCallable(() -> DelayUtils.measure(ip))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ms -> callback.onDelay(String.valueOf(ms)), e -> {
                    }));
        }
    }
}
