/*
 * Loads the game hall's game lists and banners over HTTP and hands each successful result to the
 * callback that the attached GameUI creates. Failures are only logged. Each subscription is
 * registered through addDisposable. A result is dropped when no view is attached by the time it
 * arrives, so callers never see a late delivery to a detached page.
 */
package app.base.common.page.game.mvp;

import com.brivatia.pgygame.bean.BannerBean;
import com.brivatia.pgygame.bean.Game;
import com.brivatia.pgygame.ui.fragment.game.GameUI;
import com.brivatia.pgygame.util.LogUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import app.client.common.util.HttpHelper;
import common.module.core.base.presenter.BasePresenter;

/**
 * 游戏大厅：游戏列表与广告位，结果交给 GameUI.createDataCallback()
 */
public class GamePresenter extends BasePresenter<GameUI> {
    public static final String TAG = GamePresenter.class.getSimpleName();

    private final GameModel model = new GameModel();

    public GameModel getModel() {
        return model;
    }

    /**
     * Declared as an inner class so it can reach the presenter's addDisposable, isViewAttached and
     * getView directly.
     */
    public class GameModel {

        /** type："1" 联机游戏列表，"2" 加速游戏列表 */
        public void requestGameList(String type) {
            // The type string is sent as a query value and echoed back unchanged. This lets one
            // callback tell the two lists apart even when both requests are in flight at once.
            addDisposable(HttpHelper.get("games").params("type", type)
                    .<List<Game>>execute(new TypeToken<List<Game>>() {
                    }.getType())
                    .subscribe(list -> {
                        // A fresh callback is requested from the view on every result rather than
                        // cached.
                        if (isViewAttached()) getView().createDataCallback().onGameListLoaded(type, list);
                    }, e -> LogUtils.log(TAG, "requestGameList " + type + " failure: " + e.getMessage())));
        }

        public void requestBanner() {
            addDisposable(HttpHelper.get("banners")
                    .<List<BannerBean>>execute(new TypeToken<List<BannerBean>>() {
                    }.getType())
                    .subscribe(list -> {
                        if (isViewAttached()) getView().createDataCallback().onBannerLoaded(list);
                    }, e -> LogUtils.log(TAG, "requestBanner failure: " + e.getMessage())));
        }
    }
}
