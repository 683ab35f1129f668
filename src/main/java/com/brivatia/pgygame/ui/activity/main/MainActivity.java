/*
 * Runs the launch splash: it may handle an incoming deep link, then either moves on at once or
 * asks the presenter for an advertisement and shows it before leaving. With the policy preference
 * set and a network available, a logged-in user's trial status is queried first, and both trial
 * callbacks then request the ad. A valid ad is shown either through a third-party splash loader or
 * as an image loaded with Glide, with a 5-second timeout message on the handler as a backstop.
 * Exits go through openNextPage, which the navigated and isJumping flags stop from running twice
 * or while an external link is open.
 */
package com.brivatia.pgygame.ui.activity.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import app.client.ads.callback.SplashAdListener;
import app.client.ads.splash.SplashAdLoader;
import com.brivatia.pgygame.helper.DialogHelper;
import app.client.core.ui.activity.main.MainView;
import app.client.core.ui.activity.main.MainPresenter;
import com.brivatia.pgygame.util.PreferenceUtils;
import lib.game.app.utils.TimeUtils;
import com.brivatia.pgygame.util.Analytics;
import app.module.core.util.StatusBarUtils;
import com.brivatia.pgygame.util.GradeUtils;
import app.client.core.util.PageJumpCache;
import com.brivatia.pgygame.util.WebUrlUtils;
import com.brivatia.pgygame.util.LogUtils;
import com.brivatia.pgygame.util.RoomApi;
import app.client.core.util.LaunchUtils;
import app.client.core.util.SystemUtils;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.base.mvp.BaseView;
import com.brivatia.pgygame.bean.NewAdvertiseBean;
import com.brivatia.pgygame.ui.activity.WebActivity;
import com.brivatia.pgygame.ui.activity.game_main.GameMainActivity;
import com.brivatia.pgygame.ui.activity.login.LoginActivity;
import com.brivatia.pgygame.ui.fragment.game.GameUI;
import com.brivatia.pgygame.widget.JumpTextView;
import com.umeng.umlink.MobclickLink;
import com.umeng.umlink.UMLinkListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 应用入口页面
 */
public class MainActivity extends BaseView<MainPresenter, MainView> implements MainView {

    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Seconds for the image ad's skip countdown. The timer task decrements it before each message,
     * so the button shows 3, 2, 1, and the value 0 calls openNextPage about three seconds after
     * the image appears.
     */
    public int countdown = 4;
    /**
     * 跳过广告按钮
     */
    public JumpTextView skipButton;
    /**
     * 广告图
     */
    public ImageView adImage;
    public ImageView normalBg;
    /**
     * Link, target and tracking URL of an in-house image ad; onAdReceived sets them and openAdLink
     * reads them.
     */
    public String adUrl = "";
    public String adTarget = "";
    public String adApiUrl = "";
    /**
     * Set when openAdLink passes the ad URL to WebUrlUtils.openUrl and that call returns true.
     * While it is set, openNextPage does nothing; onResume clears it and then moves on.
     */
    public boolean isJumping;
    /**
     * 是否已打开下一页面
     */
    public boolean navigated;
    /**
     * Means the screen should move on once it is visible again. A splash ad click sets it, and so
     * does the ad closing while the screen is paused; onResume consumes it.
     */
    public boolean adClicked = false;
    public LinearLayout skipLayout;
    /**
     * Main-thread handler for message 1 (countdown tick from timerTask) and messages 2 and 3 (open
     * the next page); 3 is posted as the 5-second ad-load timeout.
     */
    public Handler handler;
    public Timer timer;
    public TimerTask timerTask;
    public FrameLayout splashAdContainer;

    /**
     * Deep-link callbacks. onInstall passes a non-empty install URI back into handleUMLinkURI with
     * this same listener, and onLink records the target page in PageJumpCache for the screens
     * opened next.
     */
    public final UMLinkListener umLinkListener = new UMLinkListener() {
        @Override
        public void onError(String s) {
            LogUtils.info(TAG, "UMLinkListener error" + s);
        }

        @Override
        public void onInstall(HashMap<String, String> map, Uri uri) {
            if ((map != null && !map.isEmpty()) || (uri != null && !uri.toString().isEmpty())) {
                if (uri != null && !uri.toString().isEmpty()) {
                    MobclickLink.handleUMLinkURI(getApplicationContext(), uri, umLinkListener);
                }
            } else {
                LogUtils.info(TAG, "UMLinkListener INSTALL params EMPTY");
            }
        }

        @Override
        public void onLink(String path, HashMap<String, String> paramsMap) {
            LogUtils.info(TAG, "UMLinkListener onLink params" + paramsMap + "path>>>" + path);
            // Only paths starting with "/" are accepted; the slash is then stripped, so "/vip"
            // becomes "vip".
            if (TextUtils.isEmpty(path) || !path.startsWith("/")) {
                return;
            }
            // While the "game_list_gide" flag is still false, a flag records that this run came
            // from a link.
            if (!PreferenceUtils.getBoolean("game_list_gide", false, MainActivity.this)) {
                PreferenceUtils.putBoolean("ulink_jump_first_install", true, MainActivity.this);
            }
            String uMLinkPage = path.substring(1);
            // "game" and "accelerate" select the home tab plus that page inside GameUI, "mine" and
            // "vip" select that tab directly, and any other page stores nothing.
            if ("game".equals(uMLinkPage)) {
                PageJumpCache.put(GameMainActivity.class.getSimpleName(), "home");
                PageJumpCache.put(GameUI.class.getSimpleName(), uMLinkPage);
            } else if ("accelerate".equals(uMLinkPage)) {
                PageJumpCache.put(GameMainActivity.class.getSimpleName(), "home");
                PageJumpCache.put(GameUI.class.getSimpleName(), uMLinkPage);
            } else if ("mine".equals(uMLinkPage)) {
                PageJumpCache.put(GameMainActivity.class.getSimpleName(), uMLinkPage);
            } else if ("vip".equals(uMLinkPage)) {
                PageJumpCache.put(GameMainActivity.class.getSimpleName(), uMLinkPage);
            }
        }
    };
    /**
     * Set by onTrialStart and cleared by onTrialEnd; goToMainOrLogin reads it to choose the target
     * screen.
     */
    public boolean isTrial = false;
    /**
     * Moment the third-party ad load began; onLoadSuccess uses it to report how long loading took.
     */
    public long startTime;
    public boolean splashLoaded;
    /**
     * Updated in onResume and onPause so onAdClose knows whether it can leave now or must wait for
     * onResume.
     */
    public boolean isResumed;
    /**
     * Callbacks from the third-party splash ad loader started in onAdReceived.
     */
    public final SplashAdListener splashListener = new SplashAdListener() {
        /**
         * 点击跳过广告
         */
        private void onSplashSkipClick(View view) {
            // Clears the ad views and releases the loader before leaving. Logged-in users go to
            // the game main screen through GradeUtils; others go to LoginActivity with a flag to
            // return to the game main page, and this screen finishes.
            splashAdContainer.removeAllViews();
            SplashAdLoader.release();
            if (DialogHelper.isLogin()) {
                GradeUtils.openGameMain(MainActivity.this);
            } else {
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                intent.putExtra("ACTION_BACK_TO_GAME_MAIN_PAGE", true);
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void onAdClick() {
            super.onAdClick();
            adClicked = true;
        }

        @Override
        public void onAdClose() {
            super.onAdClose();
            LogUtils.info(TAG, "onSplashAdClose and isResume value = " + isResumed);
            if (isResumed) {
                //当前界面可见，直接进入下一页面
                proceedAfterAd();
            } else {
                //回到当前界面后再进入下一页面
                adClicked = true;
            }
        }

        @Override
        public void onAdShow() {
            super.onAdShow();
            LogUtils.debug(TAG, "onSplashAdShow");
            //广告已显示，移除超时跳转
            if (handler != null) {
                // Once the ad is shown, the 5-second timeout must not fire over it, so it is
                // removed here and a skip view is added to the container.
                handler.removeMessages(3);
            }

            GradeUtils.addSplashSkipView(splashAdContainer.getContext(),
                    splashAdContainer, view -> onSplashSkipClick(view));
        }

        @Override
        public void onLoadFail(int errCode, String errMsg) {
            super.onLoadFail(errCode, errMsg);
            LogUtils.debug(TAG, "onSplashLoadFail");
            // A failed load cancels the timeout and moves on at once instead of waiting the full 5
            // seconds.
            if (handler != null) {
                handler.removeMessages(3);
            }
            Analytics.onEventValue("第三方广告", "加载结果", "失败");
            proceedAfterAd();
        }

        @Override
        public void onLoadSuccess() {
            super.onLoadSuccess();
            LogUtils.debug(TAG, "onSplashLoadSuccess");
            // Elapsed milliseconds since onAdReceived set startTime are converted to seconds and
            // reported with an "s" suffix; the container is then made visible.
            long loadDuration = System.currentTimeMillis() - startTime;
            float loadTime = TimeUtils.toSeconds(loadDuration);
            Analytics.onEventValue("第三方广告", "加载结果", "成功");
            Analytics.onEventValue("第三方广告", "加载耗时", loadTime + "s");
            splashAdContainer.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The link is handled before interceptLaunch, so it is processed even when the launch is
        // intercepted and the rest of onCreate is skipped.
        handleLinkIntent(getIntent());
        if (LaunchUtils.interceptLaunch(this)) {
            return;
        }
        if (SystemUtils.supportsTranslucentStatusBar()) {
            StatusBarUtils.setTranslucentStatus(MainActivity.this);
        }
        setContentView(R.layout.activity_main);
        initListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending ticks and timeouts are dropped and the timer is stopped, so no message reaches
        // openNextPage after destruction.
        if (handler != null) {
            handler.removeMessages(3);
            handler.removeMessages(2);
            handler.removeMessages(1);
        }
        cancelTimer();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.info(TAG, "intent:" + intent.getData());
        handleLinkIntent(intent);
    }

    public final void handleLinkIntent(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            // Links are passed on only once the REQUEST_POLICY_PERMISSION preference is true; a
            // null data URI is ignored.
            boolean policyAccepted = PreferenceUtils.getBoolean("REQUEST_POLICY_PERMISSION", false, DialogHelper.getContext());
            if (policyAccepted && uri != null) {
                MobclickLink.handleUMLinkURI(this, uri, umLinkListener);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // Coming back from an external ad link: the block is cleared first, because openNextPage
        // returns early while isJumping is set.
        if (isJumping) {
            isJumping = false;
            openNextPage(null);
        }
        LogUtils.debug(TAG, "isClick value = " + adClicked);
        if (adClicked) {
            adClicked = false;
            proceedIfNotNavigated();
        }
    }

    /**
     * 如果广告未打开下一页面并且广告没有加载成功，则打开下一页面
     */
    public final void proceedIfNotNavigated() {
        // splashLoaded also blocks this path, and navigated stops it from repeating an earlier
        // navigation.
        if (!navigated && !splashLoaded) {
            openNextPage(null);
        }
    }

    private void proceedAfterAd() {
        proceedIfNotNavigated();
    }

    @Override
    public void initListeners() {
        Analytics.onEvent("初始页", "初始页_界面");

        adImage = findViewById(R.id.iv_ad);
        skipButton = findViewById(R.id.btn_skip);
        skipLayout = findViewById(R.id.ll_skip_ad);
        normalBg = findViewById(R.id.img_normal_bg);
        splashAdContainer = findViewById(R.id.ad_container);
        navigated = false;
        isJumping = false;
        // The online, accelerate and LOGOUT preferences are reset to false every time this screen
        // starts.
        PreferenceUtils.putBoolean("online_state", false, this);
        PreferenceUtils.putBoolean("accelerate_state", false, this);
        if (SystemUtils.supportsTranslucentStatusBar()) {
            // With a translucent status bar, the skip button is pushed down by 15 dp plus the
            // status bar height so it sits below the bar.
            int margin = GradeUtils.dpToPx(15, MainActivity.this) + GradeUtils.getStatusBarHeight(MainActivity.this);
            GradeUtils.setMargins(skipButton, 0, margin, 0, 0);
        }
        PreferenceUtils.putBoolean("LOGOUT", false, this);
        handler = new Handler(this::handleMessage);
        timer = new Timer();
        // Runs on the Timer's own thread, so it only decrements the countdown and posts message 1
        // to the handler, which updates the views on the main thread.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                countdown--;
                Message msg = Message.obtain(handler);
                msg.what = 1;
                msg.arg1 = countdown;
                msg.sendToTarget();
            }
        };
        skipLayout.setOnClickListener(this::onSkipAdClick);
        skipButton.setOnClickListener(this::onSkipButtonClick);
        boolean firstInstall = PreferenceUtils.getBoolean("REQUEST_POLICY_PERMISSION", false, DialogHelper.getContext());
        if (firstInstall && GradeUtils.isNetworkAvailable(this)) {
            // Logged-in users go through queryTrialStatus, whose trial callbacks then request the
            // ad, so isTrial is set before any ad-driven navigation.
            if (DialogHelper.isLogin()) {
                presenter.queryTrialStatus();
            } else {
                presenter.requestAdvertise();
            }
        } else {
            openNextPage(null);
        }
    }

    /**
     * 点击广告
     */
    private void onSkipAdClick(View view) {
        openAdLink();
    }

    /**
     * 点击跳过广告按钮
     */
    private void onSkipButtonClick(View view) {
        openNextPage(null);
    }

    private boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Positive values update the skip label and 0 navigates. Negative values, which
                // only come from ticks after 0, hide the skip button.
                if (msg.arg1 > 0) {
                    skipButton.setJumpTextNumber(String.valueOf(msg.arg1));
                }
                if (msg.arg1 == 0) {
                    openNextPage(null);
                } else if (msg.arg1 < 0) {
                    skipButton.setVisibility(View.INVISIBLE);
                }
                break;
            case 2:
            case 3:
                openNextPage(null);
                break;
            default:
                break;

        }
        return false;
    }

    /**
     * 取消计时器
     */
    public final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 打开广告下一页面逻辑
     */
    public final void openAdLink() {
        LogUtils.print("url = " + adUrl + ";target = " + adTarget);
        // "_self" opens the ad URL in WebActivity through openNextPage and requests the API URL.
        // Any other target goes to WebUrlUtils.openUrl, whose result sets isJumping.
        if (TextUtils.equals("_self", adTarget)) {
            openNextPage(adUrl);
            RoomApi.requestUrl(adApiUrl);
        } else {
            isJumping = WebUrlUtils.openUrl(adUrl, this);
        }
    }

    @Override
    public void onAdReceived(NewAdvertiseBean advert) {
        // An invalid ad moves on at once; a valid one gets the timeout message posted below.
        if (isAdValid(advert)) {
            //广告需要在5秒内加载
            handler.sendEmptyMessageDelayed(3, 5000);
            // External ads are loaded by SplashAdLoader into splashAdContainer, and its callbacks
            // cancel the timeout. In-house ads store their link fields and load their media image
            // with Glide.
            if (advert.isExternal()) {
                showLoading();
                Analytics.onEvent("第三方广告", "开始加载");
                startTime = System.currentTimeMillis();
                SplashAdLoader.load(this, "YOUR_SPLASH_AD_ID", splashAdContainer, splashListener);
            } else {
                adUrl = advert.getUrl();
                adTarget = advert.getTarget();
                adApiUrl = advert.getApiUrl();
                String mediaUrl = advert.getMedias().getMedia_url();
                try {
                    Glide.with(this)
                            .load(mediaUrl)
                            .listener(new RequestListener<Drawable>() {

                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                 Target<Drawable> target, boolean isFirstResource) {
                                    // Returning false leaves the failure to Glide; the timeout
                                    // message is still pending and will open the next page.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model,
                                                 Target<Drawable> target, DataSource dataSource,
                                                 boolean isFirstResource) {
                                    // The image is ready, so the timeout is cancelled, the ad
                                    // views are shown and the skip countdown starts.
                                    handler.removeMessages(3);
                                    //隐藏默认图
                                    normalBg.setVisibility(View.GONE);
                                    skipButton.setVisibility(View.VISIBLE);
                                    adImage.setVisibility(View.VISIBLE);
                                    skipLayout.setVisibility(View.VISIBLE);
                                    startTimer();
                                    return false;
                                }
                            })
                            .into(adImage);
                } catch (Exception e) {
                    // If building the Glide request throws, the timeout is cancelled and the
                    // screen moves on right away.
                    handler.removeMessages(3);
                    proceedIfNotNavigated();
                }
            }

        } else {
            proceedIfNotNavigated();
        }
    }

    /**
     * 进入下一页面
     */
    public final void openNextPage(String url) {
        // isJumping blocks navigation while an external link is open, and navigated makes the
        // first successful call the only one.
        if (isJumping || navigated) {
            return;
        }
        navigated = true;
        // No URL means the normal exit. A URL is opened in WebActivity as an ad page, and this
        // screen is not finished on that path.
        if (TextUtils.isEmpty(url)) {
            goToMainOrLogin();
        } else {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("WEB_LOAD_URL_TYPE", "WEB_AD");
            intent.putExtra("WEB_AD_URL", url);
            startActivity(intent);
        }
    }

    /**
     * 跳转到主页或登录页
     */
    public final void goToMainOrLogin() {
        boolean isLogin = DialogHelper.isLogin();
        Intent intent = new Intent(this,
                isTrial || !isLogin ? GameMainActivity.class : LoginActivity.class);
        startActivity(intent);
        finish();
    }

    public final boolean isAdValid(NewAdvertiseBean advertiseBean) {
        //广告有效性
        boolean isValid = advertiseBean.isValid();
        if (isValid) {
            //广告投放时段
            boolean effective = TimeUtils.isTimeReached(
                    String.valueOf(advertiseBean.getEffective_time_ts()))
                    || advertiseBean.getEffective_time_ts() == 0;
            // 广告效果期限如果为0，则表示没有时间限制
            boolean expired = TimeUtils.isTimeReached(
                    String.valueOf(advertiseBean.getExpire_time_ts()))
                    && advertiseBean.getExpire_time_ts() != 0;
            // A start time of 0 counts as already effective and an expiry time of 0 as never
            // expired; for example, start 0 with expiry 0 passes both checks.
            if (effective && !expired) {
                // 判断广告是否处于投放时刻内
                boolean isParseTiming = advertiseBean.isParseTiming();
                if (isParseTiming) {
                    Map<?, ?> timeStamps = advertiseBean.getTimings();
                    // timing_type_id 1 looks up the key String.valueOf(currentDayOfWeek()), and
                    // any other value uses the day of the month. A missing entry rejects the ad; a
                    // found value is checked with TimeUtils.isWithinTiming.
                    Long endTiming = (Long) (advertiseBean.getTiming_type_id() == 1 ?
                            timeStamps.get(String.valueOf(TimeUtils.currentDayOfWeek()))
                            : timeStamps.get(String.valueOf(TimeUtils.currentDayOfMonth())));
                    return endTiming != null && TimeUtils.isWithinTiming(endTiming);
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 开启计时器每一秒更新跳过按钮
     */
    public final void startTimer() {
        if (timer != null) {
            // Runs the task at once and then repeatedly with 1000 ms between runs.
            timer.schedule(timerTask, 0, 1000);
        }
    }

    @Override
    public void onAdFailed() {
        proceedIfNotNavigated();
    }

    @Override
    public void onTrialStart() {
        // Both trial callbacks set isTrial before requesting the ad, so the flag is known before
        // any navigation.
        isTrial = true;
        presenter.requestAdvertise();
    }

    @Override
    public void onTrialEnd() {
        isTrial = false;
        // Ending the trial also writes false to the "istry" preference.
        PreferenceUtils.putBoolean("istry", false, this);
        presenter.requestAdvertise();
    }

}
