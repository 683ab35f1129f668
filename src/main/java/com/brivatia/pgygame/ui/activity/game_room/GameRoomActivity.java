/*
 * Shows the rooms of one game in a pull-to-refresh list and lets the user search, filter, join,
 * create or randomly match into rooms. The Game in the launching intent supplies the id that every
 * room list request carries. Page loads through the presenter replace the list, while further
 * pages are fetched straight through RoomApi and appended. pageIndex, pageCount, the three filter
 * values and searchKeyword are shared state that each request reads, and reloads reset pageIndex
 * to 1. EventBus messages remove a room or trigger reloads, and actions that need an account pass
 * through a login check that either proceeds or opens the login page.
 */
package com.brivatia.pgygame.ui.activity.game_room;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ajguan.library.EasyRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brivatia.pgygame.R;
import com.brivatia.pgygame.adapter.GameRoomAdapter;
import com.brivatia.pgygame.adapter.RoomFiltrateAdapter;
import com.brivatia.pgygame.aspect.LoginAspect;
import com.brivatia.pgygame.base.mvp.BaseView;
import com.brivatia.pgygame.bean.EventBusMsg;
import com.brivatia.pgygame.bean.Game;
import com.brivatia.pgygame.bean.GameRoom;
import com.brivatia.pgygame.bean.GameRoomPage;
import com.brivatia.pgygame.bean.RoomFiltrate;
import com.brivatia.pgygame.bean.RoomInfo;
import com.brivatia.pgygame.dialog.CommonDialog;
import com.brivatia.pgygame.dialog.LoadingDialog;
import com.brivatia.pgygame.helper.DialogHelper;
import com.brivatia.pgygame.helper.RoomCache;
import com.brivatia.pgygame.listener.SimpleTextWatcher;
import com.brivatia.pgygame.mvp.gameroom.GameRoomCallback;
import com.brivatia.pgygame.mvp.gameroom.GameRoomPresenter;
import com.brivatia.pgygame.ui.activity.create_room.CreateRoomActivity;
import com.brivatia.pgygame.ui.activity.join_room.JoinRoomActivity;
import com.brivatia.pgygame.ui.activity.login.LoginActivity;
import com.brivatia.pgygame.ui.activity.random_match.RandomMatchActivity;
import com.brivatia.pgygame.util.EditTextUtils;
import com.brivatia.pgygame.util.GradeUtils;
import com.brivatia.pgygame.util.JsonUtils;
import com.brivatia.pgygame.util.KeyboardUtils;
import com.brivatia.pgygame.util.ListUtils;
import com.brivatia.pgygame.util.LogUtils;
import com.brivatia.pgygame.util.PreferenceUtils;
import com.brivatia.pgygame.util.RoomApi;
import com.brivatia.pgygame.util.RxUtils;
import com.brivatia.pgygame.util.Analytics;
import com.brivatia.pgygame.widget.EditTextView;
import com.brivatia.pgygame.widget.LineItemDecoration;
import com.zhouyou.http.exception.ApiException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to its presenter through presenter.getContract() and receives answers on the
 * GameRoomCallback methods built in createPageCallback.
 */
public class GameRoomActivity extends BaseView<GameRoomPresenter, GameRoomCallback> {

    /**
     * Assigned in the static block, after the join point parts have been built.
     */
    private static final String TAG;

    /**
     * Static join point descriptions, built once in initJoinPoints. Each call turns one into a
     * JoinPoint and hands it to the matching login-check method.
     */
    private static JoinPoint.StaticPart joinPointJoinGameRoom;
    private static JoinPoint.StaticPart joinPointStartJoinRoom;
    private static JoinPoint.StaticPart joinPointCheckCreateRoom;

    private View contentView;
    private View headTitleView;
    private View headerSearchView;
    private View sortView;
    private PopupWindow createRoomPopup;
    private PopupWindow guide1Popup;
    private PopupWindow guide2Popup;

    private ImageView rightIcon;
    private EasyRefreshLayout refreshLayout;

    private GameRoomAdapter gameRoomAdapter;
    /**
     * Rooms currently shown. Each page 1 load replaces this list, load-more appends to it, and
     * removal events edit it in place.
     */
    private List<GameRoom> roomList;
    /**
     * After every onRoomPage this refers to the same list object as roomList, so item clicks index
     * into the rooms that are shown.
     */
    private List<GameRoom> allRooms;

    private int gameId;
    private Disposable removeRoomDisposable;
    private Disposable requestDisposable;
    /**
     * Next page to request, counted from 1. A non-empty page advances it, so it is 2 after the
     * first successful load.
     */
    private int pageIndex = 1;
    /**
     * Total page count reported by the last page received; load-more stops once pageIndex exceeds
     * it.
     */
    private int pageCount;
    private EditTextView searchEditText;
    /**
     * Created in initPresenterAndFilters and used only to close the load-more view after a one
     * second delay.
     */
    private Handler handler;
    /**
     * Image of the first listed room's game, passed to the create room page.
     */
    private String roomHead;

    private LoadingDialog loadingDialog;

    private TextView matchCountView;//今日剩余次数

    private PopupWindow filterPopup;
    private RoomFiltrateAdapter roomFiltrateAdapter;

    /**
     * Filter values sent with each list request, where -1 means no filter. The first two hold the
     * row position picked in the popup; roomNumberFilter holds the room number that RoomCache maps
     * from that position.
     */
    private int createTimeFilter = -1;
    private int joinTypeFilter = -1;
    private int roomNumberFilter = -1;
    /**
     * Row tapped in the open filter popup. It is -1 until a row is tapped and is reset each time a
     * popup opens.
     */
    private int selectedFilterIndex = -1;

    private TextView createTimeView;
    private TextView joinTypeView;
    private TextView roomNumberView;
    private String searchKeyword;

    /**
     * Match counts from the last onMatchTimes; requestMatch decides from these values.
     */
    private int usedMatchTimes;
    private int totalMatchTimes;

    static {
        // Fills the join point fields before any instance can use them.
        initJoinPoints();
        TAG = GameRoomActivity.class.getSimpleName();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_playroom);
        initView();
    }

    @Override
    public void initView() {
        // Reports an analytics event for opening this page.
        Analytics.reportEvent("游戏房间", "游戏房间页面");
        contentView = findViewById(R.id.content);
        headTitleView = findViewById(R.id.head_title);
        headerSearchView = findViewById(R.id.header_search);
        sortView = findViewById(R.id.rl_sort);
        refreshLayout = findViewById(R.id.refresh_layout);

        TextView titleTextView = findViewById(R.id.tv_title);
        titleTextView.setText(R.string.playroom);

        // Only a launch with a Game extra sets gameId and starts the first load (page 1, 50 rooms,
        // no filters, no keyword). Without that extra, gameId stays 0 and no request is made here.
        Intent intent = getIntent();
        if (intent != null) {
            Game game = intent.getParcelableExtra("game");
            if (game != null) {
                titleTextView.setText(game.getTitle());
                gameId = game.getGameid();
                showLoading();
                presenter.getContract().requestRoomList(gameId, pageIndex, 50, createTimeFilter, joinTypeFilter, roomNumberFilter, searchKeyword);
            }
        }

        searchEditText = findViewById(R.id.et_search);
        rightIcon = findViewById(R.id.iv_right);
        createTimeView = findViewById(R.id.tv_create_time);
        joinTypeView = findViewById(R.id.tv_join_type);
        roomNumberView = findViewById(R.id.tv_room_number);
        matchCountView = findViewById(R.id.tv_match_count);
        roomList = new ArrayList<>();
        // Placeholder the adapter shows while it holds no rooms.
        View emptyView = GradeUtils.createEmptyView(this, 68, R.drawable.playroom_empty, 0, R.string.not_find_your_game);

        RecyclerView recyclerView = findViewById(R.id.rv_playroom);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new LineItemDecoration(0, 0, GradeUtils.dp2px(this, 12)));
        gameRoomAdapter = new GameRoomAdapter(R.layout.item_gameroom, roomList);
        recyclerView.setAdapter(gameRoomAdapter);
        gameRoomAdapter.setEmptyView(emptyView);

        // Registration for onMainEventBus; it is undone in onDestroy.
        EventBus.getDefault().register(this);
        initListeners();
        initPresenterAndFilters();
    }

    @Override
    public void initListeners() {
        findViewById(R.id.fl_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.fl_back_search).setOnClickListener(this::onSearchBackClick);
        findViewById(R.id.fl_right).setOnClickListener(this::onRightIconClick);
        // The match button runs the create-room check with true, so a positive answer continues
        // into requestMatch instead of opening the create page.
        findViewById(R.id.ll_match).setOnClickListener(new DialogHelper.OnSingleClickListener() {
            @Override
            public void onSingleClick(View mView) {
                handleCheckCreateRoom(true);
            }
        });
        createTimeView.setOnClickListener(this::onCreateTimeFilterClick);
        joinTypeView.setOnClickListener(this::onJoinTypeFilterClick);
        roomNumberView.setOnClickListener(this::onRoomNumberFilterClick);
        findViewById(R.id.fl_search).setOnClickListener(this::onSearchOpenClick);
        findViewById(R.id.tv_cancel).setOnClickListener(this::onSearchCancelClick);
        gameRoomAdapter.setOnItemChildClickListener(this::onItemChildClick);


        // Every edit to the search field calls searchRooms, so each keystroke sends a fresh
        // request for page 1.
        SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                searchRooms();
            }
        };
        searchEditText.addTextChangedListener(textWatcher);

        refreshLayout.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onLoadMore() {
                loadMoreRooms();
            }

            @Override
            public void onRefreshing() {
                // While the search header is open, a pull to refresh reruns the search so the
                // keyword is kept. Otherwise it reloads page 1 with the current filters.
                if (headerSearchView.getVisibility() == View.VISIBLE) {
                    searchRooms();
                } else {
                    pageIndex = 1;
                    presenter.getContract().requestRoomList(gameId, pageIndex, 50, createTimeFilter, joinTypeFilter, roomNumberFilter, searchKeyword);
                }

            }
        });
    }

    @Override
    public GameRoomPresenter createPresenter() {
        return new GameRoomPresenter();
    }

    public GameRoomCallback createPageCallback() {
        return new GameRoomCallback() {

            @Override
            public void onRoomPage(GameRoomPage gameRoomPage) {
                LogUtils.d(TAG, gameRoomPage.toString());
                // Hides both indicators, since a reload may have shown either the base loading
                // view or the loading dialog.
                hideLoading();
                loadingDialog.dismissLoading();
                pageCount = gameRoomPage.getPagecount();
                if (ListUtils.isEmpty(gameRoomPage.getRecord())) {
                    // An empty reload empties the kept list too, so a later removal does not show
                    // the previous rooms again.
                    roomList = new ArrayList<>();
                    allRooms = roomList;
                    gameRoomAdapter.setNewData(roomList);
                } else {
                    // A non-empty page replaces the list instead of appending to it, so this path
                    // serves page 1 loads. pageIndex then advances for load-more.
                    roomList = gameRoomPage.getRecord();
                    allRooms = roomList;
                    // The first room's game image is kept so it can be passed to the create room
                    // page.
                    roomHead = roomList.get(0).getGame().getImg();
                    gameRoomAdapter.setNewData(roomList);
                    pageIndex++;
                }
                refreshLayout.refreshComplete();

                // Each guide is shown at most once. A load whose first guide flag is unset shows
                // guide one; otherwise it shows guide two. Each show method stores its flag when
                // it opens.
                boolean guide1Shown = PreferenceUtils.getBoolean("game_room_guide1", false, GameRoomActivity.this);
                boolean guide2Shown = PreferenceUtils.getBoolean("game_room_guide2", false, GameRoomActivity.this);
                if (!guide1Shown) {
                    showGuide1();
                } else if (!guide2Shown) {
                    showGuide2();
                }
            }

            @Override
            public void onMatchTimes(int usedTimes, int totalTimes, boolean hasOnlineGame) {
                usedMatchTimes = usedTimes;
                totalMatchTimes = totalTimes;
                // Arithmetic runs before the concatenation: with totalTimes 5 and usedTimes 2,
                // this gives "3/5".
                String matchCount = totalTimes - usedTimes + "/" + totalMatchTimes;

                // VIP users get no remaining-count text.
                if (!DialogHelper.isVip()) {
                    matchCountView.setText(getString(R.string.today_remaining_numbers, matchCount));
                }
            }

            @Override
            public void onCheckCreateRoom(String msg, boolean isContinue) {
                // msg is a JSON string; its isaddroom flag decides whether the user may go on.
                boolean isAddRoom = JsonUtils.getBoolean(msg, "isaddroom");
                // Caches the whole answer in RoomCache for use beyond this method.
                RoomCache.getInstance().setAddRoomInfo(msg);
                if (isAddRoom) {
                    // isContinue true leads into a random match, false opens CreateRoomActivity
                    // with the game id and roomHead in a bundle.
                    if (isContinue) {
                        requestMatch();
                    } else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("create_room", gameId);
                        bundle.putString("room_head", roomHead);
                        intent.putExtra("create_room_bundle", bundle);
                        intent.setClass(GameRoomActivity.this, CreateRoomActivity.class);
                        startActivity(intent);
                    }
                } else {
                    // When adding is not allowed, the tip text from the answer is shown in a
                    // dialog.
                    String infoFull = JsonUtils.getString(msg, "tip");
                    DialogHelper.showTipDialog(GameRoomActivity.this, infoFull);
                }
            }
        };
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEventBus(EventBusMsg<Object> eventBusMsg) {
        // "add_room" is accepted but has no effect. Removal, list reload (page 1) and match count
        // reload are handled in the branches below.
        if (TextUtils.equals("add_room", eventBusMsg.getEventKey())) {
        } else if (TextUtils.equals("remove_room", eventBusMsg.getEventKey())) {
            handleRemoveRoomEvent(eventBusMsg);
        } else if (TextUtils.equals("REFRESH_ROOM_LIST", eventBusMsg.getEventKey())) {
            pageIndex = 1;
            presenter.getContract().requestRoomList(gameId, pageIndex, 50, createTimeFilter, joinTypeFilter, roomNumberFilter, searchKeyword);
        } else if (TextUtils.equals("REFRESH_MATCH_TIMES", eventBusMsg.getEventKey())) {

            presenter.getContract().requestMatchTimes();
        }
    }

    @Override
    public void handleError(Throwable e) {
        // Any failure closes both loading indicators and any running pull to refresh before
        // telling the user.
        LogUtils.e(TAG, "handleApiException ： " + e.getLocalizedMessage());
        hideLoading();
        loadingDialog.dismissLoading();
        if (refreshLayout != null) {
            refreshLayout.refreshComplete();
        }
        if (e instanceof ApiException) {
            int code = ((ApiException) e).getCode();
            // Code 401 goes to GradeUtils.handleUnauthorized. Every other error, API or not, shows
            // the connection error toast.
            if (code == 401) {
                GradeUtils.handleUnauthorized(this);
            }else{
                showToast(R.string.connect_server_error);
            }
        } else {
            showToast(R.string.connect_server_error);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the removal and load-more subscriptions, dismisses every popup and drops the
        // EventBus registration.
        RxUtils.dispose(removeRoomDisposable, requestDisposable);

        GradeUtils.dismissPopups(filterPopup, createRoomPopup, guide1Popup, guide2Popup);

        //注销EventBus
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The clicked child's label decides the outcome. A label equal to the full or already-joined
     * string shows a toast; any other TextView label starts the login-checked join of the room at
     * that position.
     */
    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            String fullText = getString(R.string.fill_up);
            if (getString(R.string.already_join).equals(text) || fullText.equals(text)) {
                String message = fullText.equals(text) ? getString(R.string.the_room_is_full) : getString(R.string.added_room);
                showToast(message);
            } else {
                // allRooms refers to the same list the adapter shows, so position selects the
                // clicked room.
                GameRoom gameRoom = allRooms.get(position);
                doJoinGameRoom(gameRoom);
            }
        }
    }

    private void onBackClick(View v) {
        this.onBackPressed();
    }

    private void onSearchBackClick(View v) {
        this.onBackPressed();
    }

    private void onRightIconClick(View v) {
        showCreateRoomMenu();
    }

    private void onCreateTimeFilterClick(View v) {
        showFilterPopup(0);
    }

    private void onJoinTypeFilterClick(View v) {
        showFilterPopup(1);
    }

    private void onRoomNumberFilterClick(View v) {
        showFilterPopup(2);
    }

    private void onSearchOpenClick(View v) {
        headTitleView.setVisibility(View.GONE);
        headerSearchView.setVisibility(View.VISIBLE);
        Analytics.reportEvent("游戏房间", "游戏房间_搜索按钮");
    }

    private void onSearchCancelClick(View v) {
        headTitleView.setVisibility(View.VISIBLE);
        headerSearchView.setVisibility(View.GONE);
        KeyboardUtils.hideSoftInput(searchEditText);
        String content = EditTextUtils.getText(searchEditText);
        // Clearing the text fires the watcher, which calls searchRooms with an empty string and
        // reloads the list without a keyword.
        if (content.length() > 0) {
            searchEditText.setText("");
            searchKeyword = null;
        }
    }

    /**
     * Empty text clears the keyword and the adapter's highlight and shows the loading dialog.
     * Non-empty text becomes searchKeyword and is highlighted. Both cases request page 1.
     */
    private synchronized void searchRooms() {
        String str = EditTextUtils.getText(searchEditText);
        pageIndex = 1;
        if (str.length() > 0) {
            searchKeyword = str;
            gameRoomAdapter.setKeyword(str);
            presenter.getContract().requestRoomList(gameId, pageIndex, 50, createTimeFilter, joinTypeFilter, roomNumberFilter, searchKeyword);
        } else {
            searchKeyword = null;
            loadingDialog.show();
            gameRoomAdapter.setKeyword(null);
            presenter.getContract().requestRoomList(gameId, pageIndex, 50, createTimeFilter, joinTypeFilter, roomNumberFilter, null);
        }
    }


    private void handleRemoveRoomEvent(EventBusMsg<Object> eventBusMsg) {
        RoomInfo roomInfo = (RoomInfo) eventBusMsg.getEventValue();
        if (roomInfo == null) {
            return;
        }
        // The removal runs after the switch to the main thread, where the list is also shown and
        // appended to.
        removeRoomDisposable = Observable.just(roomList)
                .compose(RxUtils.ioToMain())
                .map(gameRooms -> removeRoomFromList(roomInfo, gameRooms))
                .subscribe(this::refreshAdapter, throwable -> LogUtils.e(TAG, throwable.getLocalizedMessage()));
    }

    /**
     * Finds the first room whose serial number equals the event's and removes it from roomList.
     * When none matches, remove(null) leaves the list unchanged. The result is roomList itself,
     * whatever list is passed in.
     */
    private List removeRoomFromList(RoomInfo roomInfo, List gameRooms) throws Exception {
        GameRoom targetRoom = null;
        for (GameRoom gameRoom : roomList) {
            if (TextUtils.equals(roomInfo.getSerialnumber(), gameRoom.getSerialnumber())) {
                targetRoom = gameRoom;
                break;
            }
        }
        roomList.remove(targetRoom);
        return roomList;
    }

    /**
     * Hands roomList back to the adapter so the removal shows.
     */
    private void refreshAdapter(List gameRooms) throws Exception {
        gameRoomAdapter.setNewData(roomList);
    }

    /**
     * Loads while pages remain. With pageCount 3, pages 2 and 3 are fetched; pageIndex then
     * becomes 4, and the next pull shows the no-more state instead.
     */
    private void loadMoreRooms() {
        if (pageIndex <= pageCount) {
            requestDisposable = RoomApi.getRoomList(gameId, pageIndex, 50, createTimeFilter, joinTypeFilter, roomNumberFilter, searchKeyword)
                    .compose(RxUtils.ioToMain())
                    .subscribe(this::handleRoomPage, this::handleLoadError);
        } else {
            showNoMoreRooms();
        }
    }

    /**
     * Load-more results are parsed from raw JSON here rather than through the presenter callback.
     */
    private void handleRoomPage(String json) throws Exception {
        LogUtils.d(TAG, json);
        hideLoading();
        GameRoomPage roomPage = JsonUtils.fromJson(json, GameRoomPage.class);
        if (roomPage == null) {
            return;
        }
        // pageCount is refreshed on each page, so a changed total on the server moves the stop
        // point.
        pageCount = roomPage.getPagecount();
        List<GameRoom> roomList = roomPage.getRecord();
        if (!ListUtils.isEmpty(roomList)) {
            pageIndex++;
            // Appends to the shown list, then hands the same list to the adapter again.
            this.roomList.addAll(roomList);
            if (gameRoomAdapter != null) {
                gameRoomAdapter.setNewData(this.roomList);
            }
            refreshLayout.loadMoreComplete();
        } else {
            // An empty page ends loading even when pageCount suggested more pages.
            showNoMoreRooms();
        }
    }

    /**
     * Marks the load as failed, then closes the load view one second later.
     */
    private void handleLoadError(Throwable error) throws Exception {
        hideLoading();
        refreshLayout.loadMoreFail();
        if (handler != null) {
            handler.postDelayed(this::finishLoadMoreAfterError, 1000);
        }
    }

    /**
     * Shows the nothing-more state for one second before closing the load view.
     */
    private void showNoMoreRooms() {
        refreshLayout.loadNothing();
        if (handler != null) {
            handler.postDelayed(this::finishLoadMoreDelayed, 1000);
        }
    }

    private void finishLoadMoreAfterError() {
        refreshLayout.closeLoadView();
    }

    private void finishLoadMoreDelayed() {
        refreshLayout.closeLoadView();
    }


    /**
     * Also sets up the handler and the loading dialog that later requests rely on.
     */
    private void initPresenterAndFilters() {
        handler = new Handler();
        RoomCache.getInstance().initFiltrates();
        roomFiltrateAdapter = new RoomFiltrateAdapter(R.layout.item_filtrate, new ArrayList<>());
        loadingDialog = new LoadingDialog(this);
        // After 30000 ms without being dismissed, the loading dialog shows the request timeout
        // toast.
        loadingDialog.setTimeout(30000);
        loadingDialog.setOnTimeoutListener(this::showRequestTimeout);

        // Remaining match counts are fetched and shown only for logged-in users who are not VIP.
        if (!DialogHelper.isVip() && DialogHelper.isLogin()) {
            presenter.getContract().requestMatchTimes();
            matchCountView.setVisibility(View.VISIBLE);
        }
    }

    private void onMatchLimitConfirm(DialogInterface dialog, int which) {
        startRandomMatchActivity();
    }

    private void showRequestTimeout() {
        showToast(R.string.request_timeout);
    }

    /**
     * Asks for fresh counts, but decides from the values already held, since the answer arrives
     * later through onMatchTimes.
     */
    private void requestMatch() {
        presenter.getContract().requestMatchTimes();
        if (DialogHelper.isVip()) {
            startRandomMatchActivity();
        } else {
            // A total of 0, for example before any counts have arrived, silently does nothing.
            if (totalMatchTimes == 0) return;
            // With no matches used yet, the limit dialog is shown and its positive button starts
            // the match.
            if (usedMatchTimes == 0) {
                CommonDialog notMemberDialog = new CommonDialog(this, R.layout.dialog_base_positive_2msg);
                notMemberDialog.setTitleText(R.string.g_dialog_title);
                notMemberDialog.setMessage(getString(R.string.nonmember_match_times, String.valueOf(totalMatchTimes)));
                notMemberDialog.setSubMessage(R.string.vip_no_match_limit);
                notMemberDialog.setPositiveButton(R.string.good, this::onMatchLimitConfirm);
                notMemberDialog.show();
            } else if (usedMatchTimes == totalMatchTimes) {
                CommonDialog notMemberDialog = new CommonDialog(this, R.layout.dialog_base_positive_2msg);
                notMemberDialog.setTitleText(R.string.g_dialog_title);
                notMemberDialog.setMessage(getString(R.string.nonmember_match_times, String.valueOf(totalMatchTimes)));
                notMemberDialog.setSubMessage(R.string.vip_no_match_limit);
                notMemberDialog.setPositiveText(R.string.good);
                notMemberDialog.show();
            } else {
                startRandomMatchActivity();
            }
        }
    }

    private void startRandomMatchActivity() {
        // gameId is 0 when no Game came with the launching intent, and then no match page is
        // opened.
        if (gameId == 0) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("gameid", gameId);
        intent.setClass(this, RandomMatchActivity.class);
        startActivity(intent);
    }

    /**
     * Types are 0 create time, 1 join type, 2 room number. Each clears its filter to -1 and greys
     * its label; other types do nothing.
     */
    private void resetFilter(int type) {
        switch (type) {
            case 0:
                createTimeFilter = -1;
                setFilterTextGray(createTimeView);
                break;
            case 1:
                joinTypeFilter = -1;
                setFilterTextGray(joinTypeView);
                break;
            case 2:
                roomNumberFilter = -1;
                setFilterTextGray(roomNumberView);
                break;
        }
    }

    private void setFilterTextGray(TextView tv) {
        tv.setTextColor(getResources().getColor(R.color.text_color_99));
    }

    /**
     * Types 0 and 1 store the row position; type 2 stores the room number RoomCache gives for that
     * position. The label is highlighted to show that a filter is active.
     */
    private void setFilterSelection(int type, int position) {
        switch (type) {
            case 0:
                createTimeFilter = position;
                setFilterTextHighlight(createTimeView);
                break;
            case 1:
                joinTypeFilter = position;
                setFilterTextHighlight(joinTypeView);
                break;
            case 2:
                roomNumberFilter = RoomCache.getInstance().getRoomNumber(position);//房间数
                setFilterTextHighlight(roomNumberView);
                break;
        }
    }

    private void setFilterTextHighlight(TextView tv) {
        tv.setTextColor(getResources().getColor(R.color.text_color_3F));
    }

    /**
     * For type 2 this returns the stored room number, not a row position. Callers convert it back
     * through getRoomNumberPosition when they need a row.
     */
    private int getFilterIndex(int type) {
        switch (type) {
            case 0:
                return createTimeFilter;
            case 1:
                return joinTypeFilter;
            case 2:
                return roomNumberFilter;
            default:
                return -1;
        }
    }

    /**
     * The flag is stored before showing, so the guide never appears again even if it is left
     * without confirming.
     */
    private void showGuide1() {
        PreferenceUtils.putBoolean("game_room_guide1", true, this);
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_game_room_guide1, null);
        View plusView = popView.findViewById(R.id.fl_add);

        // Shifts the plus icon below the status bar, 13 dp down and 14 dp from the right.
        GradeUtils.setMargins(plusView, 0, GradeUtils.getStatusBarHeight(this) + GradeUtils.dpToPx(13, this), GradeUtils.dpToPx(14, this), 0);

        View btnOk = popView.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this::onGuide1ConfirmClick);
        // The guide covers the whole window.
        guide1Popup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        GradeUtils.showPopupWindow(contentView, guide1Popup);
    }

    private void showGuide2() {
        // The guide shows a copy of the first room, so it needs at least one room. It returns
        // before setting its flag, so it can be shown on a later load.
        if (roomList.size() < 1) return;
        PreferenceUtils.putBoolean("game_room_guide2", true, this);
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_game_room_guide2, null);
        RecyclerView rv = popView.findViewById(R.id.recycler);
        GradeUtils.setLayoutMargins(rv, GradeUtils.dpToPx(10, this), GradeUtils.getStatusBarHeight(this) +
                GradeUtils.dpToPx(116, this), GradeUtils.dpToPx(10, this), 0);
        rv.setBackground(getResources().getDrawable(R.drawable.shape_guide));
        rv.setLayoutManager(new LinearLayoutManager(this));
        // subList(0, 1) is a view of just the first room.
        GameRoomAdapter adapter = new GameRoomAdapter(R.layout.item_gameroom_guide, roomList.subList(0, 1));//只显示第一个
        rv.setAdapter(adapter);
        View btnOk = popView.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this::onGuide2ConfirmClick);
        guide2Popup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        GradeUtils.showPopupWindow(contentView, guide2Popup);
    }

    /**
     * Confirming the first guide goes straight on to the second.
     */
    private void onGuide1ConfirmClick(View view) {
        GradeUtils.dismissPopups(guide1Popup);
        showGuide2();
    }

    private void onGuide2ConfirmClick(View view) {
        GradeUtils.dismissPopups(guide2Popup);
    }

    /**
     * A small drop-down under the right icon with create and join entries.
     */
    private void showCreateRoomMenu() {
        View v = LayoutInflater.from(this).inflate(R.layout.pop_create_room, null);
        v.findViewById(R.id.create_room).setOnClickListener(new DialogHelper.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                createRoom();
            }
        });
        v.findViewById(R.id.join_room).setOnClickListener(this::onJoinRoomMenuClick);
        // The menu is only as big as its layout.
        createRoomPopup = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        GradeUtils.setPopupStyle(createRoomPopup, 1);
        createRoomPopup.showAsDropDown(rightIcon);
    }

    /**
     * Runs the login-checked create-room check with false, so a positive answer opens the create
     * page.
     */
    private void createRoom() {
        Analytics.reportEvent("游戏房间", "游戏房间_添加", "创建房间");
        GradeUtils.dismissPopups(createRoomPopup);

        handleCheckCreateRoom(false);
    }

    private void onJoinRoomMenuClick(View v) {
        startJoinRoomFlow();
    }

    /**
     * Closes the menu, then opens the join page through the login check.
     */
    private void startJoinRoomFlow() {
        Analytics.reportEvent("游戏房间", "游戏房间_添加", "加入房间");
        GradeUtils.dismissPopups(createRoomPopup);
        startCheckedJoinRoom();
    }

    /**
     * Builds a popup for one filter type from RoomCache's options. It marks the row matching the
     * active filter, or none when the filter is -1, and does nothing when there are no options.
     */
    private void showFilterPopup(int type) {
        selectedFilterIndex = -1;
        List<RoomFiltrate> list = RoomCache.getInstance().getFiltrates(type);
        if (ListUtils.isEmpty(list)) {
            return;
        }

        int filterPositionInList = getFilterIndex(type);
        if (filterPositionInList == -1) {
            for (RoomFiltrate filtrate : list) {//取消选中状态
                filtrate.setCheck(false);
            }
        } else {
            if (type == 2) {
                // The stored room number is mapped back to its row position before rows are
                // compared.
                filterPositionInList = RoomCache.getInstance().getRoomNumberPosition(filterPositionInList);//房间数
            }
            for (RoomFiltrate filtrate : list) {//设置选中状态
                int position = list.indexOf(filtrate);
                filtrate.setCheck(position == filterPositionInList);
            }
        }

        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_room_filtrate, null);

        RecyclerView recyclerView = contentView.findViewById(R.id.rv_filtrate);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(roomFiltrateAdapter);
        roomFiltrateAdapter.setNewData(list);
        roomFiltrateAdapter.setOnItemClickListener((baseQuickAdapter, view, i) -> onFiltrateItemClick(list, baseQuickAdapter, view, i));
        contentView.findViewById(R.id.btn_ok).setOnClickListener(v -> onFilterConfirmClick(type, list, v));
        contentView.findViewById(R.id.btn_reset).setOnClickListener(v -> onFilterResetClick(type, list, v));

        // Height is 56 dp plus 40 dp per option; for example, 4 options give 216 dp.
        filterPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, GradeUtils.dp2px(this, 56 + 40 * list.size()));
        GradeUtils.setPopupStyle(filterPopup, 2);
        filterPopup.showAsDropDown(sortView);
    }

    /**
     * Marks only the tapped row as checked and remembers it until the popup is confirmed.
     */
    private void onFiltrateItemClick(List<RoomFiltrate> list, BaseQuickAdapter baseQuickAdapter, View view, int position) {
        for (RoomFiltrate filtrate : list) {
            int index = list.indexOf(filtrate);
            filtrate.setCheck(index == position);
        }
        roomFiltrateAdapter.setNewData(list);
        selectedFilterIndex = position;
    }

    /**
     * Reset acts only when this type currently has a filter. It then unchecks every row, saves
     * them, clears the filter and reloads page 1 with the loading dialog.
     */
    private void onFilterResetClick(int type, List<RoomFiltrate> list, View v) {
        GradeUtils.dismissPopups(filterPopup);
        int filterIndex = getFilterIndex(type);
        if (filterIndex == -1) {
            return;
        }
        for (RoomFiltrate filtrate : list) {
            filtrate.setCheck(false);
        }
        RoomCache.getInstance().saveFiltrates(type, list);
        resetFilter(type);
        loadingDialog.show();
        pageIndex = 1;
        presenter.getContract().requestRoomList(gameId, 1, 50, createTimeFilter, joinTypeFilter, roomNumberFilter, searchKeyword);
    }

    /**
     * Confirm without a tapped row only closes the popup. Otherwise it applies the row, saves the
     * checked states and reloads page 1.
     */
    private void onFilterConfirmClick(int type, List<RoomFiltrate> list, View v) {
        GradeUtils.dismissPopups(filterPopup);
        if (selectedFilterIndex == -1) {
            return;
        }
        setFilterSelection(type, selectedFilterIndex);
        RoomCache.getInstance().saveFiltrates(type, list);
        loadingDialog.show();
        pageIndex = 1;
        presenter.getContract().requestRoomList(gameId, 1, 50, createTimeFilter, joinTypeFilter, roomNumberFilter, searchKeyword);
    }

    /**
     * Launch helper: the Game is put under the "game" key that initView reads, and an analytics
     * event is sent with its title.
     */
    public static void start(Context context, Game game) {
        Intent intent = new Intent();
        intent.putExtra("game", game);
        intent.setClass(context, GameRoomActivity.class);
        context.startActivity(intent);

        Analytics.reportEvent("游戏大厅", "游戏大厅_游戏名", game.getTitle());
    }

    /**
     * Users already in the room are not sent anywhere. Otherwise the room goes to JoinRoomActivity
     * as the "playroom" extra. A null room still opens the page.
     */
    private static void handleJoinGameRoom(GameRoomActivity activity, GameRoom gameRoom, JoinPoint joinPoint) {
        if (gameRoom != null && gameRoom.isIsinroom()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("playroom", gameRoom);
        intent.setClass(activity, JoinRoomActivity.class);
        activity.startActivity(intent);
    }

    // Runs the join only for a logged-in user, otherwise opens the login page.
    private static Object checkLoginForJoinGameRoom(GameRoomActivity activity, GameRoom gameRoom, JoinPoint joinPoint,
                                                    LoginAspect aspect, ProceedingJoinPoint proceedingJoinPoint) {
        // The context comes from the join point's this object: a Fragment gives its activity, an
        // Activity is used directly, and anything else stops the call.
        Object target = proceedingJoinPoint.getThis();
        Activity context;
        if (target instanceof Fragment) {
            context = ((Fragment) target).getActivity();
        } else if (target instanceof Activity) {
            context = (Activity) target;
        } else {
            context = null;
        }
        if (context == null) {
            return null;
        }
        if (DialogHelper.isLogin()) {
            handleJoinGameRoom(activity, gameRoom, proceedingJoinPoint);
            return null;
        }
        LogUtils.d(LoginAspect.getTag(), "no login !");
        GradeUtils.startActivity(context, LoginActivity.class);
        context.overridePendingTransition(R.anim.activity_start, R.anim.activity_close);
        return null;
    }

    /**
     * Wraps the join page launch in a join point so it passes through the login check.
     */
    private void startCheckedJoinRoom() {
        JoinPoint joinPoint = Factory.makeJP(joinPointStartJoinRoom, this, this);
        checkLoginForJoinRoom(this, joinPoint, LoginAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
    }

    // Opens the join room page only for a logged-in user, otherwise opens the login page.
    private static Object checkLoginForJoinRoom(GameRoomActivity activity, JoinPoint joinPoint,
                                                LoginAspect aspect, ProceedingJoinPoint proceedingJoinPoint) {
        Object target = proceedingJoinPoint.getThis();
        Activity context;
        if (target instanceof Fragment) {
            context = ((Fragment) target).getActivity();
        } else if (target instanceof Activity) {
            context = (Activity) target;
        } else {
            context = null;
        }
        if (context == null) {
            return null;
        }
        if (DialogHelper.isLogin()) {
            start2JoinRoomActivity(activity, proceedingJoinPoint);
            return null;
        }
        LogUtils.d(LoginAspect.getTag(), "no login !");
        GradeUtils.startActivity(context, LoginActivity.class);
        context.overridePendingTransition(R.anim.activity_start, R.anim.activity_close);
        return null;
    }

    /**
     * The isMatch flag is boxed into the join point's arguments before the login check runs.
     */
    private void handleCheckCreateRoom(boolean isMatch) {
        JoinPoint joinPoint = Factory.makeJP(joinPointCheckCreateRoom, this, this, Conversions.booleanObject(isMatch));
        checkLoginForRandomMatch(this, isMatch, joinPoint, LoginAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
    }

    /**
     * Sends the create-room check with isMatch; the answer arrives in onCheckCreateRoom.
     */
    private static void requestCheckCreateRoom(GameRoomActivity activity, boolean isMatch, JoinPoint joinPoint) {
        Analytics.reportEvent("游戏房间", "游戏房间_随机匹配");
        activity.presenter.getContract().checkCreateRoom(isMatch);
    }

    // Checks room creation only for a logged-in user, otherwise opens the login page.
    private static Object checkLoginForRandomMatch(GameRoomActivity activity, boolean isMatch, JoinPoint joinPoint,
                                                   LoginAspect aspect, ProceedingJoinPoint proceedingJoinPoint) {
        Object target = proceedingJoinPoint.getThis();
        Activity context;
        if (target instanceof Fragment) {
            context = ((Fragment) target).getActivity();
        } else if (target instanceof Activity) {
            context = (Activity) target;
        } else {
            context = null;
        }
        if (context == null) {
            return null;
        }
        if (DialogHelper.isLogin()) {
            requestCheckCreateRoom(activity, isMatch, proceedingJoinPoint);
            return null;
        }
        LogUtils.d(LoginAspect.getTag(), "no login !");
        GradeUtils.startActivity(context, LoginActivity.class);
        context.overridePendingTransition(R.anim.activity_start, R.anim.activity_close);
        return null;
    }

    /**
     * Wraps the join of one room in a join point, with the room as its argument, for the login
     * check.
     */
    private void doJoinGameRoom(GameRoom gameRoom) {
        JoinPoint joinPoint = Factory.makeJP(joinPointJoinGameRoom, this, this, gameRoom);
        checkLoginForJoinGameRoom(this, gameRoom, joinPoint, LoginAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
    }

    /**
     * Each static part describes one method's execution: handleJoinGameRoom,
     * start2JoinRoomActivity and handleCheckCreateRoom.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("GameRoomActivity.java", GameRoomActivity.class);
        joinPointJoinGameRoom = factory.makeSJP(JoinPoint.METHOD_EXECUTION,
                factory.makeMethodSig("2", "handleJoinGameRoom", "com.brivatia.pgygame.ui.activity.game_room.GameRoomActivity", "com.brivatia.pgygame.bean.GameRoom", "gameRoom", "", "void"), 383);

        joinPointStartJoinRoom = factory.makeSJP(JoinPoint.METHOD_EXECUTION,
                factory.makeMethodSig("2", "start2JoinRoomActivity", "com.brivatia.pgygame.ui.activity.game_room.GameRoomActivity", "", "", "", "void"), 432);

        joinPointCheckCreateRoom = factory.makeSJP(JoinPoint.METHOD_EXECUTION,
                factory.makeMethodSig("2", "handleCheckCreateRoom", "com.brivatia.pgygame.ui.activity.game_room.GameRoomActivity", "boolean", "isMatch", "", "void"), 440);
    }

    /**
     * Opens the join room page with no extras.
     */
    private static void start2JoinRoomActivity(GameRoomActivity activity, JoinPoint joinPoint) {
        GradeUtils.startActivity(activity, JoinRoomActivity.class);
    }
}
