/*
 * Hosts the game hall screen: a ViewPager with two RecyclerView pages, a game list and a
 * three-column grid of accelerate games, switched by a tab indicator whose titles come from the
 * my_game string array. initViews wires the views once; requestGameData then asks the presenter's
 * model for both lists and, for non-VIP users, a banner. Results come back through the callback
 * from createDataCallback, which fills the adapters, adds banner headers and may show a one-time
 * guide popup. Accelerate item clicks pass through network, login, stopping and service checks
 * before starting or switching acceleration, and onResume redraws the rows touched by the last
 * click. EventBus messages, handled while the fragment is registered, set the stopping flag,
 * reload the accelerate list or trigger the first data request.
 */
package com.brivatia.pgygame.ui.fragment.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brivatia.pgygame.aspect.LoginAspect;
import com.brivatia.pgygame.helper.DialogHelper;
import app.base.common.page.game.mvp.GameDataCallback;
import app.base.common.page.game.mvp.GamePresenter;
import com.brivatia.pgygame.util.PreferenceUtils;
import com.brivatia.pgygame.util.Analytics;
import com.brivatia.pgygame.util.ListUtils;
import com.brivatia.pgygame.util.GradeUtils;
import app.client.core.util.PageJumpCache;
import com.brivatia.pgygame.util.WebUrlUtils;
import app.base.common.utils.RewardAdHelper;
import com.brivatia.pgygame.util.LogUtils;
import app.common.core.util.AccelerateManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brivatia.pgygame.R;
import com.brivatia.pgygame.adapter.AccelerateGameAdapter;
import com.brivatia.pgygame.adapter.GameAdapter;
import com.brivatia.pgygame.adapter.GameBannerAdapter;
import com.brivatia.pgygame.adapter.GameCenterPagerAdapter;
import com.brivatia.pgygame.base.mvp.BaseFragmentView;
import com.brivatia.pgygame.bean.BannerBean;
import com.brivatia.pgygame.bean.EventBusMsg;
import com.brivatia.pgygame.bean.Game;
import com.brivatia.pgygame.databinding.FragmentGameBinding;
import com.brivatia.pgygame.ui.activity.game_room.GameRoomActivity;
import com.brivatia.pgygame.ui.activity.login.LoginActivity;
import com.brivatia.pgygame.ui.activity.search_game.SearchGameActivity;
import com.brivatia.pgygame.widget.AccelerateGameGridItemDecoration;
import com.brivatia.pgygame.widget.LineItemDecoration;
import com.sensorsdata.analytics.android.sdk.util.NetworkUtils;
import com.youth.banner.Banner;
import com.youth.banner.indicator.RectangleIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameUI extends BaseFragmentView<GamePresenter, GameDataCallback> {

    public static final String TAG = GameUI.class.getSimpleName();
    /**
     * Static join point for viewRewardAd, built by initAspectFactory in the static initializer so
     * it exists before any instance can call viewRewardAd.
     */
    public static JoinPoint.StaticPart viewRewardAdPoint;
    public ViewPager viewPager;
    public RecyclerView gameRecycler;
    public RecyclerView accelerateRecycler;
    public LinearLayout adLayout;
    /**
     * Set on the first non-empty banner result so banner headers are added to each list at most
     * once per fragment instance.
     */
    public boolean bannerShown;
    public View gameBannerView;
    public View accelerateBannerView;
    /**
     * Position in accelerateGames of the item last acted on, or -1 for none; onResume redraws that
     * row and resets it to -1.
     */
    public int clickedGamePosition = -1;
    /**
     * Position of the game that was accelerating when a switch to another game was offered, or -1;
     * it is redrawn in onResume together with the clicked row.
     */
    public int stoppingAccelerateIndex = -1;
    public List<String> gameTypes;
    public List<Game> accelerateGames;
    public List<Game> games;
    public GameAdapter gameAdapter;
    public AccelerateGameAdapter accelerateAdapter;
    /**
     * Mirrors the last "accelerate_stopping" event value; while true, accelerate item clicks only
     * show a toast.
     */
    public boolean accelerateStopping;

    public PopupWindow guidePopup;

    static {
        initAspectFactory();
    }

    /**
     * The cached page name selects a ViewPager page: "game" is page 0 and "accelerate" is page 1,
     * matching the order initViews adds the pages. Any other name, or null, leaves the current
     * page unchanged.
     */
    public void jumpToTab() {
        String tabName = PageJumpCache.getJumpPage(this);
        if (tabName == null) {
            return;
        }
        if ("game".equals(tabName)) {
            LogUtils.log(TAG, "jump game page");
            viewPager.setCurrentItem(0);
        } else if ("accelerate".equals(tabName)) {
            LogUtils.log(TAG, "jump accelerate page");
            viewPager.setCurrentItem(1);
        }
    }

    public GameDataCallback createDataCallback() {
        return new GameDataCallback() {
            @Override
            public synchronized void onBannerLoaded(final List<BannerBean> banners) {
                if (ListUtils.isEmpty(banners)) {
                    return;
                }
                if (GameUI.this.bannerShown) {
                    return;
                }
                GameUI.this.bannerShown = true;
                final GameBannerAdapter bannerAdapter = new GameBannerAdapter(banners);
                gameBannerView = LayoutInflater.from(context).inflate(R.layout.banner_view, null);
                accelerateBannerView =
                        LayoutInflater.from(context).inflate(R.layout.banner_view, null);
                gameAdapter.addHeaderView(gameBannerView);
                // Scrolling to 0 after adding a header keeps the new banner in view instead of
                // leaving the list scrolled below it.
                gameRecycler.scrollToPosition(0);
                accelerateAdapter.addHeaderView(accelerateBannerView);
                accelerateRecycler.scrollToPosition(0);
                Banner gameBanner = gameBannerView.findViewById(R.id.banner);
                // 设置图片轮播高度
                LinearLayout.LayoutParams bannerViewParams =
                        (LinearLayout.LayoutParams) gameBanner.getLayoutParams();
                bannerViewParams.height = banners.get(0).getTotalHeight();
                gameBanner.setLayoutParams(bannerViewParams);
                gameBanner.setAdapter(bannerAdapter)
                        .addBannerLifecycleObserver(GameUI.this)
                        .setIndicator(new RectangleIndicator(context))
                        .setOnBannerListener((obj, position) -> {
                            Analytics.trackEvent("游戏大厅", "游戏大厅_广告位");
                            // A logged-out user is sent to the login screen with the banner URL in
                            // the "advert" extra; a logged-in user opens the URL directly.
                            if (!DialogHelper.isLogin()) {
                                Intent intent = new Intent();
                                intent.putExtra("advert", banners.get(position).getUrl());
                                GradeUtils.startActivityWithIntent(context, LoginActivity.class, intent);
                            } else {
                                WebUrlUtils.openUrl(banners.get(position).getUrl(), context);
                            }
                        });
                Banner adBanner = accelerateBannerView.findViewById(R.id.banner);
                // 设置图片轮播高度
                LinearLayout.LayoutParams adParams =
                        (LinearLayout.LayoutParams) adBanner.getLayoutParams();
                adParams.height = banners.get(0).getTotalHeight();
                adBanner.setLayoutParams(adParams);
                adBanner.setAdapter(bannerAdapter)
                        .addBannerLifecycleObserver(GameUI.this)
                        .setIndicator(new RectangleIndicator(context))
                        .setOnBannerListener((obj, position) -> {
                            Analytics.trackEvent("游戏大厅", "游戏大厅_广告位");
                            if (!DialogHelper.isLogin()) {
                                Intent intent = new Intent();
                                intent.putExtra("advert",
                                        banners.get(position).getUrl());
                                GradeUtils.startActivityWithIntent(context, LoginActivity.class, intent);
                            } else {
                                WebUrlUtils.openUrl(banners.get(position).getUrl(), context);
                            }
                        });
            }

            @Override
            public void onGameListLoaded(String type, List<Game> list) {
                if (!ListUtils.isEmpty(list)) {
                    if (type.equals("1")) {
                        games = list;
                        gameAdapter.setNewData(games);
                        // The footer check makes repeated loads add the footer only once.
                        if (gameAdapter.getFooterLayoutCount() <= 0) {
                            View footerView =
                                    LayoutInflater.from(context).inflate(R.layout.footer_view, null);
                            gameAdapter.addFooterView(footerView);
                        }
                        // Only reached with a non-empty list, which showGameGuide needs for
                        // subList(0, 1).
                        showGameGuide(games);
                    } else {
                        accelerateGames = list;
                        accelerateAdapter.setNewData(accelerateGames);
                    }
                }
            }
        };
    }

    @Override
    public GamePresenter createPresenter() {
        return new GamePresenter();
    }

    /**
     * The navigator's tab count follows gameTypes, and tapping a title selects the page with the
     * same index. ViewPagerHelper.bind keeps the indicator in step with page scrolls, so viewPager
     * must already be assigned when this runs.
     */
    public final void initTabIndicator(View view) {
        MagicIndicator indicator = view.findViewById(R.id.my_game_magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        CommonNavigatorAdapter indicatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return gameTypes == null ? 0 : gameTypes.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                //创建一个渐变的Shader
                Shader shader = new LinearGradient(0, 0, 0, 0,
                        Color.parseColor("#5E85F9"),
                        Color.parseColor("#2EC4F9"),
                        Shader.TileMode.MIRROR);
                //给indicator的画笔设置Shader
                indicator.getPaint().setShader(shader);

                //设置指示器宽度模式
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setRoundRadius(UIUtil.dip2px(context, 3.0));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(gameTypes.get(index));
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        GradeUtils.dp2px(context, 14.0F));
                simplePagerTitleView.setNormalColor(Color.parseColor("#99FFFFFF"));
                simplePagerTitleView.setSelectedColor(Color.WHITE);
                simplePagerTitleView.setOnClickListener(v -> {
                    viewPager.setCurrentItem(index);
                });
                return simplePagerTitleView;
            }
        };

        commonNavigator.setAdapter(indicatorAdapter);
        indicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(indicator, viewPager);
    }

    /**
     * Order matters: both adapters must exist before initData attaches listeners to them, and
     * viewPager and gameTypes must be set before initTabIndicator uses them. Each page is a
     * separately inflated recyclerview_no_paging layout, so each has its own rv_game instance.
     */
    public void initViews() {
        FragmentGameBinding gameBinding = FragmentGameBinding.bind(contentView);
        games = new ArrayList<>();
        accelerateGames = new ArrayList<>();
        ArrayList<View> viewList = new ArrayList<>();
        viewPager = contentView.findViewById(R.id.my_game_vp);
        adLayout = contentView.findViewById(R.id.ll_view_ad_layout);
        TextView searchName = contentView.findViewById(R.id.tv_search_game_name);
        searchName.setOnClickListener(v -> onSearchClick(v));
        gameTypes = Arrays.asList(getResources().getStringArray(R.array.my_game));

        // 首页 游戏
        gameAdapter = new GameAdapter(R.layout.item_game, games);
        View gameRecyclerView =
                LayoutInflater.from(context).inflate(R.layout.recyclerview_no_paging, null);
        gameRecycler = gameRecyclerView.findViewById(R.id.rv_game);
        gameRecycler.setLayoutManager(new LinearLayoutManager(context));
        gameRecycler.addItemDecoration(
                new LineItemDecoration(0, 0, GradeUtils.dp2px(context, 20.0F)));
        gameRecycler.setAdapter(gameAdapter);

        // 加速 游戏
        accelerateAdapter =
                new AccelerateGameAdapter(R.layout.item_accelerate_game, accelerateGames);
        View accelerateRecyclerView =
                LayoutInflater.from(context).inflate(R.layout.recyclerview_no_paging, null);
        accelerateRecycler = accelerateRecyclerView.findViewById(R.id.rv_game);
        // Three columns per row in the accelerate grid.
        accelerateRecycler.setLayoutManager(new GridLayoutManager(context, 3));
        accelerateRecycler.addItemDecoration(
                new AccelerateGameGridItemDecoration(GradeUtils.dp2pxInt(10, context)));
        accelerateRecycler.setAdapter(accelerateAdapter);

        viewList.add(gameRecyclerView);
        viewList.add(accelerateRecyclerView);
        GameCenterPagerAdapter viewPagerAdapter =
                new GameCenterPagerAdapter(gameTypes, viewList);
        viewPager.setAdapter(viewPagerAdapter);
        // On versions above Lollipop the header view is pushed down by the status bar height.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            GradeUtils.setMargins(gameBinding.headView, 0, GradeUtils.getStatusBarHeight(context), 0, 0);
        }
        initTabIndicator(contentView);
        initData();

        gameBinding.findGameText.setOnClickListener(v -> {
            LogUtils.log(TAG, "click find game title");
        });
    }

    /**
     * Only sends the requests; the lists and banners arrive later through the callback from
     * createDataCallback. VIP users get no banner request, so no banner headers are added for
     * them.
     */
    public final void requestGameData() {
        presenter.getModel().requestGameList("1");
        presenter.getModel().requestGameList("2");
        if (!DialogHelper.isVip()) {
            presenter.getModel().requestBanner();
        }
    }

    /**
     * Shows the guide at most once: the game_list_gide flag is saved before the popup is shown.
     * While the ulink_jump_first_install flag is set, the guide is skipped and only that flag is
     * cleared, so a later list load can show the guide.
     */
    public final void showGameGuide(List<Game> list) {
        if (!PreferenceUtils.getBoolean("ulink_jump_first_install", false, context)
                && !PreferenceUtils.getBoolean("game_list_gide", false, context)) {
            PreferenceUtils.putBoolean("game_list_gide", true, context);
            // 提示框
            View view = LayoutInflater.from(context).inflate(R.layout.pop_game_guide, null);
            RecyclerView recyclerView = view.findViewById(R.id.recycler);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(
                    new GameAdapter(R.layout.item_game, list.subList(0, 1)));//添加第一项
            View btn_ok = view.findViewById(R.id.btn_ok);
            btn_ok.setOnClickListener(v -> onGuideConfirmClick(v));
            guidePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            GradeUtils.showPopup(contentView, guidePopup);
        } else if (PreferenceUtils.getBoolean("ulink_jump_first_install", false, context)) {
            // 从 uLink 跳转的首次安装不展示引导，只清除标记
            PreferenceUtils.putBoolean("ulink_jump_first_install", false, context);
        }
    }

    /**
     * Closes the guide and posts a "red_packet" event for other subscribers.
     */
    private void onGuideConfirmClick(View v) {
        GradeUtils.dismissPopup(guidePopup);
        EventBus.getDefault().post(new EventBusMsg<>("red_packet"));
    }

    private void onSearchClick(View v) {
        openSearchGame();
    }

    public final void openSearchGame() {
        GradeUtils.startActivity(context, SearchGameActivity.class);
    }

    public static void initAspectFactory() {
        Factory factory = new Factory("GameUI.java", GameUI.class);
        // Describes viewRewardAd as a void method with no parameters, for use in the join point
        // built on each call.
        viewRewardAdPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("2", "viewRewardAd",
                "com.brivatia.pgygame.ui.fragment.game.GameUI", "", "", "", "void"), 266);
    }

    /**
     * Builds a join point for this call and runs the login-checking advice, which decides whether
     * the reward ad is shown.
     */
    public final void viewRewardAd() {
        JoinPoint joinPoint = Factory.makeJP(viewRewardAdPoint, this, this);
        viewRewardAdAdvice(this, joinPoint, LoginAspect.aspectOf(), (ProceedingJoinPoint) joinPoint);
    }

    public static final void performRewardAd(GameUI ui, JoinPoint joinPoint) {
        RewardAdHelper.showRewardAd(ui.getActivity());
    }

    // 登录检查：已登录才播放激励广告，否则跳转登录页
    public static final Object viewRewardAdAdvice(GameUI ui, JoinPoint joinPoint, LoginAspect aspect,
                                                  ProceedingJoinPoint proceedingJoinPoint) {
        // The activity is resolved from the join point's target; for this fragment that is
        // getActivity(), so a detached fragment gets null and nothing happens.
        Object target = proceedingJoinPoint.getThis();
        Activity activity;
        if (target instanceof Fragment) {
            activity = ((Fragment) target).getActivity();
        } else if (target instanceof Activity) {
            activity = (Activity) target;
        } else {
            activity = null;
        }
        if (activity == null) {
            return null;
        }
        // Logged-in users see the reward ad; others are sent to login with the custom transition.
        // The method returns null on every path.
        if (DialogHelper.isLogin()) {
            performRewardAd(ui, proceedingJoinPoint);
            return null;
        }
        LogUtils.log(LoginAspect.getTag(), "no login !");
        GradeUtils.startActivity(activity, LoginActivity.class);
        activity.overridePendingTransition(R.anim.activity_start, R.anim.activity_close);
        return null;
    }

    @Override
    public void initData() {
        // The base setup runs first; the listeners below need the adapters created in initViews,
        // which calls this method.
        super.initData();
        accelerateAdapter.setOnItemChildClickListener((adapter, view, position) ->
                onGameItemChildClick(adapter, view, position));
        gameAdapter.setOnItemClickListener((adapter, view, position) ->
                onGameItemClick(adapter, view, position));
        contentView.findViewById(R.id.tv_view_ad).setOnClickListener(v -> onViewAdClick(v));
    }

    private void onViewAdClick(View v) {
        viewRewardAd();
    }

    private void onGameItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Opens the game room for the clicked entry in the game list.
        GameRoomActivity.start(context, games.get(position));
    }

    /**
     * Checks run in a fixed order and each failing one stops the click: network, login, a stop in
     * progress, then the accelerate service. Past those, the saved online_state flag selects
     * between the offline handling and the online state dialog.
     */
    private void onGameItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            showToast(R.string.network_connect_fail);
            return;
        }
        if (!DialogHelper.isLogin()) {
            GradeUtils.startActivity(context, LoginActivity.class);
            return;
        }
        if (accelerateStopping) {
            showToast(R.string.stopping_accelerate);
            return;
        }
        if (!DialogHelper.hasAccelerateService()) {
            GradeUtils.showOpenAccelerateDialog(context);
            return;
        }
        // When offline, a click on the game already accelerating, or with nothing accelerating,
        // starts acceleration at once. A click on a different game while one is accelerating
        // remembers the running game's position and shows a switch dialog instead.
        if (!PreferenceUtils.getBoolean("online_state", false, context)) {
            // 离线
            if (!AccelerateManager.getInstance().isAccelerating() ||
                    accelerateGames.get(position).getGameid() ==
                    AccelerateManager.getInstance().getAcceleratingGame().getGameid()) {
                clickedGamePosition = position;
                GradeUtils.startAccelerate(context, accelerateGames.get(position));
            } else {
                stoppingAccelerateIndex = accelerateAdapter.findPositionByGameId(
                        AccelerateManager.getInstance().getAcceleratingGame().getGameid());
                clickedGamePosition = position;
                GradeUtils.showSwitchGameDialog(context, accelerateGames.get(position));
            }
            return;
        }
        clickedGamePosition = position;
        // When the online flag is set, the clicked game goes to the online state dialog; its
        // position is still kept for the refresh in onResume.
        GradeUtils.showOnlineStateDialog(context, accelerateGames.get(position));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Data loads here only once the REQUEST_POLICY_PERMISSION preference is true; otherwise
        // the first load waits for the "APPLY_PERMISSION" event.
        if (PreferenceUtils.getBoolean("REQUEST_POLICY_PERMISSION", false, getActivity())) {
            requestGameData();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Analytics.trackEvent("游戏大厅", "游戏大厅_打开游戏大厅页面");
        // The inflated view is kept across view recreation, so initViews, with its adapters and
        // listeners, runs only once per fragment instance.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_game, null);
            initViews();
        }
        // A view recreated from the back stack gets no onCreate, and onDestroyView unregistered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The guide popup is closed with the view so it does not outlive it.
        GradeUtils.dismissPopup(guidePopup);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEventBus(EventBusMsg<?> msg) {
        if ("accelerate_stopping".equals(msg.getEventKey())) {
            accelerateStopping = (Boolean) msg.getEventValue();
        } else if ("refresh_gameui_accelerate_status".equals(msg.getEventKey())) {
            if (accelerateAdapter != null && presenter != null) {
                presenter.getModel().requestGameList("2");
            }
        } else if ("APPLY_PERMISSION".equals(msg.getEventKey())) {
            requestGameData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are redrawn only when the last page, the accelerate grid, is showing. Adapter
        // positions include header views, so with a banner header (one header) a click at list
        // position 2 redraws adapter item 3.
        if (clickedGamePosition >= 0 &&
                viewPager.getCurrentItem() == gameTypes.size() - 1) {
            accelerateAdapter.notifyItemChanged(clickedGamePosition + accelerateAdapter.getHeaderLayoutCount());
            clickedGamePosition = -1;
            int stoppingIndex = stoppingAccelerateIndex;
            if (stoppingIndex >= 0) {
                accelerateAdapter.notifyItemChanged(stoppingIndex + accelerateAdapter.getHeaderLayoutCount());
                stoppingAccelerateIndex = -1;
            }
        }
        jumpToTab();
        // The reward ad entry is shown or hidden on every resume, following
        // DialogHelper.isShowRewardAd.
        adLayout.setVisibility(DialogHelper.isShowRewardAd() ? View.VISIBLE : View.GONE);
    }
}
