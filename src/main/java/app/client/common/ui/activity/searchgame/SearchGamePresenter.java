/*
 * Runs a paged game search through HttpHelper.searchGame and splits the JSON reply into current
 * page, page count and the parsed game list for the activity's search callback. Failures are
 * logged and only end the activity's refresh, so the list keeps what it already showed.
 */
package app.client.common.ui.activity.searchgame;

import com.brivatia.pgygame.ui.activity.search_game.SearchGameActivity;
import com.brivatia.pgygame.util.JsonUtils;
import com.brivatia.pgygame.util.LogUtils;

import app.client.common.util.HttpHelper;
import common.module.core.base.presenter.BasePresenter;

/**
 * 搜索游戏（刷新、加载更多、键盘搜索）：结果交给 createSearchCallback()，失败时 finishRefresh()
 */
public class SearchGamePresenter extends BasePresenter<SearchGameActivity> {
    public static final String TAG = SearchGamePresenter.class.getSimpleName();

    private final SearchGameModel model = new SearchGameModel();

    public SearchGameModel getModel() {
        return model;
    }

    public class SearchGameModel {

        /**
         * page and pageSize are strings and are passed straight through as query values.
         */
        public void searchGame(String keyword, String page, String pageSize) {
            addDisposable(HttpHelper.searchGame(keyword, page, pageSize).subscribe(result -> {
                if (isViewAttached()) {
                    // Page numbers stay strings from the reply. For example, curr_page "2" and
                    // pagecount "3" reach the view as "2" and "3". The data array is parsed into
                    // Game objects.
                    getView().createSearchCallback().onSearchResult(JsonUtils.getString(result, "curr_page"),
                            JsonUtils.getString(result, "pagecount"), JsonUtils.parseGameList(JsonUtils.getString(result, "data")));
                }
            }, e -> {
                LogUtils.e(TAG, "searchGame failure: " + e.getMessage());
                if (isViewAttached()) getView().finishRefresh();
            }));
        }
    }
}
