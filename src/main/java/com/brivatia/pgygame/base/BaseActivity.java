/*
 * Base for the app's screens: it installs a shared frame layout, tints the status and navigation
 * bars, and lets subclasses add their own layout into the root frame, which a loading overlay can
 * cover. On a start after the app returned from background, it may show a hot-start ad in a
 * dedicated container and hides the loading overlay once the ad appears or fails. It also supplies
 * toasts, a network check, API error handling, a delegate from SkinAppCompatDelegateImpl, and APK
 * install after a 1001 activity result.
 */
package com.brivatia.pgygame.base;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.SkinAppCompatDelegateImpl;
import androidx.fragment.app.FragmentManager;

import app.lib.ad.callback.AdCallback;
import app.lib.ad.manager.AdManager;
import com.brivatia.pgygame.helper.DialogHelper;
import com.brivatia.pgygame.util.Analytics;
import app.module.core.util.StatusBarUtils;
import app.lib.common.utils.ToastUtils;
import com.brivatia.pgygame.util.GradeUtils;
import com.brivatia.pgygame.utils.ExitUtils;
import app.lib.common.utils.AppStateUtils;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.application.PgyApplication;
import com.brivatia.pgygame.ui.activity.login.LoginActivity;
import com.brivatia.pgygame.utils.downtask.DownloadService;
import com.zhouyou.http.exception.ApiException;

/**
 * Activity 基类：加载框、热启广告与通用提示
 */

public abstract class BaseActivity extends AppCompatActivity {
    public FrameLayout rootView;
    public View loadingLayout;
    public AnimationDrawable loadingAnimation;
    public View inflatedView;
    public FrameLayout adContainer;
    /**
     * Guards showLoading and hideLoading, so repeated calls do nothing and the content view is
     * toggled only once per pair.
     */
    public boolean isLoading;

    /**
     * Empty hooks for subclasses. onCreate here doesn't call them, so a subclass must call the
     * ones it overrides itself.
     */
    public void initView() {}

    public void initData() {}

    public void initListener() {}

    public void initListeners() {}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // The base layout must be set before the findViewById calls below. Subclasses add their
        // content through inflateContent rather than calling setContentView again.
        setContentView(R.layout.activity_base);

        /*
         * deal with status bar and nav bar first
         */
        initStatusBar();
        initNavigationBar();

        rootView = findViewById(R.id.root_view);
        loadingLayout = findViewById(R.id.ll_loading);
        adContainer = findViewById(R.id.hotstartup_ad_container);
        ImageView loadingImage = findViewById(R.id.iv_loading);
        // Created once per activity and set as the image's background; showLoading starts it and
        // hideLoading stops it.
        loadingAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.loading_anim);
        loadingImage.setBackground(loadingAnimation);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN triggers the soft-input check, which receives the focused view (this
        // may be null). Every event still goes through normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            ExitUtils.hideSoftInput(ev, v);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        // 从后台返回时显示热启广告
        if (getApplication() instanceof PgyApplication) {
            if (((PgyApplication) getApplication()).isInBackground()) {
                if (AppStateUtils.shouldShowHotStartAd()) {
                    // The overlay covers the content until the ad either presents or fails, and
                    // both of those callbacks call hideLoading.
                    showLoading();
                    Analytics.onEventValue("第三方广告", "热启广告是否显示", "显示");
                    AdManager.showSplashAd(this, "YOUR_AD_SLOT_ID", adContainer, new AdCallback() {
                        @Override
                        public void onAdLoaded() {
                            AppStateUtils.onHotStartAdShown();
                            Analytics.onEventValue("第三方广告", "热启广告加载结果", "成功");
                            GradeUtils.addSkipButton(adContainer.getContext(), adContainer, v -> {
                                onAdSkip(v);
                            });
                        }

                        @Override
                        public void onAdPresented() {
                            hideLoading();
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adContainer.getLayoutParams();
                            // Moves the ad down by the status bar's height so the bar doesn't
                            // overlap it.
                            params.topMargin = StatusBarUtils.getStatusBarHeight(BaseActivity.this);
                            adContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAdFailed(int errorCode, String msg) {
                            hideLoading();
                            Analytics.onEventValue("第三方广告", "热启广告加载结果", "失败");
                        }

                        @Override
                        public void onAdDismissed() {
                            super.onAdDismissed();
                            adContainer.setVisibility(View.GONE);
                            adContainer.removeAllViews();
                        }

                        // Skipping clears the container and destroys the ad. It then opens the
                        // home screen when logged in, or the login screen otherwise, instead of
                        // returning to this activity.
                        private void onAdSkip(View v) {
                            adContainer.removeAllViews();
                            AdManager.destroy();
                            if (DialogHelper.isLoggedIn()) {
                                GradeUtils.launchHome(BaseActivity.this);
                            } else {
                                GradeUtils.launchActivity(BaseActivity.this, LoginActivity.class);
                            }
                        }
                    });
                }

            }
        }
    }

    public boolean checkNetwork() {
        if (!GradeUtils.isNetworkAvailable(this)) {
            showToast(R.string.network_connect_fail);
            return false;
        }
        return true;
    }

    /**
     * 导航栏初始化
     */
    public void initNavigationBar() {
        applyNavigationBarColor();
    }

    public void applyNavigationBarColor() {
        // The check is strictly greater than LOLLIPOP, so on API 21 itself the navigation bar
        // keeps its default color.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
        }

    }

    /**
     * 填充内容布局到Ui基础布局
     *
     * @param layoutResId 内容布局layout_id
     */
    public void inflateContent(int layoutResId) {
        // Inflated with a null parent and then added to rootView. Calling this twice stacks both
        // layouts, and inflatedView keeps only the last one.
        inflatedView = View.inflate(this, layoutResId, null);
        rootView.addView(inflatedView);
    }

    public void setContentLayout(int layoutResId) {
        inflateContent(layoutResId);
    }

    /**
     * 状态栏初始化
     */
    public void initStatusBar() {
        StatusBarUtils.setColor(this, this.getResources().getColor(R.color.colorPrimary), 0);
        StatusBarUtils.setLightMode(this, false);
    }

    public void showLoading() {
        // 已在加载中则不重复显示
        if (isLoading) return;
        loadingLayout.setVisibility(View.VISIBLE);
        if (inflatedView != null) {
            // INVISIBLE rather than GONE keeps the content's layout space, so the screen doesn't
            // reflow when loading ends.
            inflatedView.setVisibility(View.INVISIBLE);
        }
        if (loadingAnimation != null) {
            loadingAnimation.start();
        }
        isLoading = true;

    }

    public void showToast(int resId) {
        ToastUtils.show(this, resId, Toast.LENGTH_SHORT);
    }

    public void showToast(String msg) {
        ToastUtils.showText(this, msg, Toast.LENGTH_SHORT);
    }

    public void showToastText(String msg) {
        showToast(msg);
    }

    public FragmentManager getTabFragmentManager() {
        return getSupportFragmentManager();
    }

    /**
     * Only an ApiException with code 401 is treated as an expired token and sent to
     * GradeUtils.onTokenInvalid. Any other code, or any other throwable, just shows the
     * server-error toast.
     */
    public void handleError(Throwable e) {
        if (e instanceof ApiException) {
            if (((ApiException) e).getCode() == 401) { // token 失效
                GradeUtils.onTokenInvalid(this);
            } else {
                showToast(R.string.connect_server_error);
            }
        } else {
            showToast(R.string.connect_server_error);
        }
    }

    public void hideLoading() {
        // 未在加载中则不重复隐藏
        if (!isLoading)
            return;
        loadingLayout.setVisibility(View.INVISIBLE);
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
        if (inflatedView != null) {
            inflatedView.setVisibility(View.VISIBLE);
        }
        isLoading = false;
    }

    @NonNull
    @Override
    public AppCompatDelegate getDelegate() {
        return SkinAppCompatDelegateImpl.get(this, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1001 returning RESULT_OK triggers installing the completed download;
        // other results reach only super.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            DownloadService.installCompletedApk(this);
        }
    }
}
