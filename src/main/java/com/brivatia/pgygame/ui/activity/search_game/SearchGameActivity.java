/*
 * Searches games as the user types and starts a game room or an acceleration for a tapped result.
 * Text changes feed searchSubject, which drops repeated and empty keywords, waits for typing to
 * settle and fetches page one through HttpHelper directly. Pull-to-refresh, load-more and the
 * keyboard search action go through the presenter's model instead, and its results come back
 * through the callback from createSearchCallback. Both paths share keyword, page, totalPages and
 * games, the list handed to the adapter. The activity registers on the default EventBus in
 * onCreate to track an "accelerate_stopping" flag that is checked before starting an acceleration.
 */
package com.brivatia.pgygame.ui.activity.search_game;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.client.common.account.AccountManager;
import app.client.common.ui.activity.searchgame.SearchGamePresenter;
import app.client.common.ui.activity.searchgame.SearchGameView;
import app.common.core.util.AccelerateManager;
import app.client.common.util.AppUtils;
import app.client.common.util.HttpHelper;
import com.brivatia.pgygame.util.JsonUtils;
import com.brivatia.pgygame.util.KeyboardUtils;
import com.brivatia.pgygame.util.LogUtils;
import com.brivatia.pgygame.util.RxUtils;
import com.brivatia.pgygame.util.PreferenceUtils;
import com.brivatia.pgygame.listener.SimpleTextWatcher;

import com.ajguan.library.EasyRefreshLayout;
import com.brivatia.pgygame.R;
import com.brivatia.pgygame.adapter.SearchGameAdapter;
import com.brivatia.pgygame.base.mvp.BaseView;
import com.brivatia.pgygame.bean.EventBusMsg;
import com.brivatia.pgygame.bean.Game;
import com.brivatia.pgygame.ui.activity.game_room.GameRoomActivity;
import com.brivatia.pgygame.ui.activity.login.LoginActivity;
import com.brivatia.pgygame.ui.activity.mine.FeedbackActivity;
import com.brivatia.pgygame.widget.EditTextView;
import com.sensorsdata.analytics.android.sdk.util.NetworkUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchGameActivity extends BaseView<SearchGamePresenter, SearchGameView> {
    public static final String TAG = SearchGameActivity.class.getSimpleName();

    public EditTextView searchEdit;
    public TextView cancelView;
    public TextView notFindGameView;
    public TextView feedbackView;
    public RelativeLayout noSearchLayout;
    public RecyclerView resultList;
    public EasyRefreshLayout refreshLayout;
    public SearchGameAdapter gameAdapter;
    /**
     * Receives the raw text of every edit; the debounced pipeline built in initData subscribes to
     * it, and searchDisposable ends that subscription in onDestroy.
     */
    public PublishSubject<String> searchSubject;
    public Disposable searchDisposable;
    public List<Game> games;

    /**
     * Last keyword sent by the debounced search; refresh and load-more reuse it.
     */
    public String keyword;
    /**
     * One-based current page; totalPages is parsed from the server's pagecount.
     */
    public int page = 1;
    public int totalPages;

    public Handler handler;
    /**
     * Set from "accelerate_stopping" events; while true, tapping a non-room game only shows a
     * toast.
     */
    public boolean accelerateStopping;


    public SearchGameView createSearchCallback() {
        // Page values arrive as strings; a current page of "1" replaces the list and ends the
        // refresh, and any later page appends to it. Integer.parseInt throws if pagecount is not
        // numeric.
        return (curr_page, pagecount, searchResults) -> {
            LogUtils.d(TAG, searchResults.toString());
            totalPages = Integer.parseInt(pagecount);
            if ("1".equals(curr_page)) {
                games = searchResults;
                refreshLayout.refreshComplete();
                page = 1;
            } else {
                if (searchResults.size() > 0) {
                    games.addAll(searchResults);
                    refreshLayout.loadMoreComplete();
                } else {
                    // A later page with no items means the end of the results, so the load-more
                    // footer shows "nothing more".
                    showNoMoreData();
                }
            }
            if (gameAdapter != null) {
                gameAdapter.setNewData(games);
            }
            // Chooses between the result list and the empty layout from the list now shown.
            updateResultVisibility(games.size() > 0);
        };
    }

    @Override
    public SearchGamePresenter createPresenter() {
        return new SearchGamePresenter();
    }

    /**
     * games and the adapter start out sharing one new list; this must run before initData, which
     * attaches listeners to gameAdapter.
     */
    public final void initAdapter() {
        games = new ArrayList<>();
        gameAdapter = new SearchGameAdapter(R.layout.item_search_game, games);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        resultList.setLayoutManager(layoutManager);
        resultList.setAdapter(gameAdapter);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        searchEdit = findViewById(R.id.edt_search_game_name);
        cancelView = findViewById(R.id.tv_cancel);
        notFindGameView = findViewById(R.id.tv_not_find_game);
        feedbackView = findViewById(R.id.tv_feedback);
        noSearchLayout = findViewById(R.id.rl_no_search_game);
        resultList = findViewById(R.id.rv_search_game_result);
        refreshLayout = findViewById(R.id.search_game_refresh_layout);
        searchEdit.requestFocus();
        // Created on the thread running onCreate, so the delayed footer closes run on the main
        // thread.
        handler = new Handler();
        initAdapter();
        initData();
    }

    public void finishRefresh() {
        // Shows the load-more failure state and closes the footer one second later.
        refreshLayout.loadMoreFail();
        if (handler != null) {
            handler.postDelayed(this::finishLoadMore, 1000);
        }
    }

    private void finishLoadMore() {
        refreshLayout.closeLoadView();
    }

    public final void showNoMoreData() {
        // Shows the "nothing more" footer and closes it one second later.
        refreshLayout.loadNothing();
        if (handler != null) {
            handler.postDelayed(this::finishLoadMoreDelayed, 1000);
        }
    }

    private void finishLoadMoreDelayed() {
        refreshLayout.closeLoadView();
    }

    public final void loadNextPage() {
        // Stops at the last page: with totalPages 3, page 3 shows "no more", while page 2 moves to
        // 3 and requests it. Before any search totalPages is 0, so page 1 already counts as past
        // the end.
        if (page > totalPages - 1) {
            showNoMoreData();
            return;
        }
        page++;
        // Page size 20, the same as the first-page requests.
        presenter.getModel().searchGame(keyword, String.valueOf(page), String.valueOf(20));
    }

    public final void updateResultVisibility(boolean show) {
        // The "not found" text and feedback link are made visible in both cases; only the list and
        // the empty layout swap.
        notFindGameView.setVisibility(View.VISIBLE);
        feedbackView.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        noSearchLayout.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public void initData() {
        super.initData();
        cancelView.setOnClickListener(view -> finish());
        feedbackView.setOnClickListener(view -> {
            // Feedback needs a signed-in account, so other users are sent to the login screen.
            if (AccountManager.isLogin()) {
                AppUtils.launchActivity(this, FeedbackActivity.class);
            } else {
                AppUtils.launchActivity(this, LoginActivity.class);
            }
        });
        searchEdit.setOnEditorActionListener(this::onEditorAction);
        searchSubject = PublishSubject.create();
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Empty input clears the list and emits an empty keyword, which is filtered out
                // after distinctUntilChanged: the debounced stream never searches with an empty
                // keyword, and the same text typed again searches anew.
                if (s != null && !TextUtils.isEmpty(s.toString())) {
                    searchSubject.onNext(s.toString());
                } else {
                    searchSubject.onNext("");
                    clearResults();
                }
            }
        });
        // search once the input has been stable for 500 ms
        searchDisposable = searchSubject.distinctUntilChanged()
                .filter(keyword -> !keyword.isEmpty())
                .debounce(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .switchMap(keyword -> {
                    // keyword and page are reset on the main thread when the request starts.
                    // switchMap drops the response of an older keyword once a newer one is sent, so
                    // results never come back out of order. Each search handles its own result and
                    // error, so a failed one does not end the stream for the next keyword.
                    this.keyword = keyword;
                    // Reset to 1 so a later load-more continues the new keyword from its second
                    // page.
                    page = 1;
                    return HttpHelper.searchGame(keyword, String.valueOf(1), String.valueOf(20))
                            .compose(RxUtils.applySchedulers())
                            .doOnNext(result -> {
                                String content = JsonUtils.getString(result, "data");
                                String pageStr = JsonUtils.getString(result, "pagecount");
                                // Page count of the new keyword, which bounds loadNextPage.
                                totalPages = Integer.parseInt(pageStr);
                                // games is replaced by the parsed list, and the adapter now shows
                                // that new list.
                                games = JsonUtils.parseGameList(content);
                                gameAdapter.setNewData(games);
                                // If the box was cleared while the request was running, the
                                // results are dropped rather than shown for text that is gone.
                                if (TextUtils.isEmpty(searchEdit.getText())) {
                                    clearResults();
                                } else {
                                    updateResultVisibility(games.size() > 0);
                                }
                            })
                            .onErrorResumeNext((Throwable throwable) -> {
                                LogUtils.e(TAG, "throwable:" + throwable.getMessage());
                                // A failed search empties the results instead of leaving those of
                                // the previous keyword on screen.
                                clearResults();
                                return Observable.empty();
                            });
                })
                .subscribe();

        refreshLayout.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onRefreshing() {
                // A refresh always restarts from page 1; with no keyword searched yet it just
                // stops the spinner.
                page = 1;
                if (TextUtils.isEmpty(keyword)) {
                    refreshLayout.refreshComplete();
                    return;
                }
                presenter.getModel().searchGame(keyword, String.valueOf(page), String.valueOf(20));
            }

            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        gameAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Game type 1 opens its room; any other type goes through the acceleration checks in
            // order: network, login, stopping flag, permission, saved online state, then switching
            // games.
            if (games.get(position).getGameType() == 1) {
                GameRoomActivity.start(this, games.get(position));
            } else {
                if (!NetworkUtils.isNetworkAvailable(this)){
                    showToast(R.string.network_connect_fail);
                    return;
                }
                if (!AccountManager.isLogin()) {
                    AppUtils.launchActivity(this, LoginActivity.class);
                    return;
                }
                if (accelerateStopping) {
                    showToast(R.string.stopping_accelerate);
                } else {
                    if (!AccountManager.canAccelerate()) {
                        AppUtils.handleNoAccelerateRight(this);
                    } else if (PreferenceUtils.getBoolean("online_state", false, this)) {
                        AppUtils.handleOnlineState(this, games.get(position));
                    } else if (AccelerateManager.getInstance().isAccelerating() && games.get(position).getGameid() != AccelerateManager.getInstance().getAccelerateGame().getGameid()) {
                        AppUtils.handleSwitchGame(this, games.get(position));
                    } else {
                        AppUtils.startAccelerate(this, games.get(position));
                    }
                }
            }
        });
    }

    public final void clearResults() {
        // Does nothing until the list and adapter exist; it clears in place, so the adapter keeps
        // sharing the same list.
        if (games != null && gameAdapter != null) {
            games.clear();
            gameAdapter.setNewData(games);
            updateResultVisibility(games.size() > 0);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_search_game);
        // Guarded because EventBus throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initListeners();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops any debounced search still pending or in flight once the screen is gone.
        RxUtils.dispose(searchDisposable);

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            KeyboardUtils.hideSoftInput(this);
            // The keyboard search action asks the presenter for page 1 of the stored keyword; its
            // result returns through the search callback.
            presenter.getModel().searchGame(keyword, String.valueOf(1), String.valueOf(20));
            return true;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEventBus(EventBusMsg<?> eventBusMsg) {
        if ("accelerate_stopping".equals(eventBusMsg.getEventKey())) {
            // The event value is cast to Boolean, so this event must carry a Boolean.
            accelerateStopping = (Boolean) eventBusMsg.getEventValue();
        }
    }
}
