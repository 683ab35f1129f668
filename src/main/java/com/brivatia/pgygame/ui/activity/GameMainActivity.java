/*
 * Hosts the main three-tab screen: it fills a BottomNavigationBar's public fields with titles,
 * icon pairs, colours and three fragments, then builds each tab view itself and selects a start
 * tab. It is registered with EventBus from onCreate until onDestroy, and two main-thread handlers
 * react to EventBusMsg keys by switching tabs, showing a renew-VIP dialog or showing a popup that
 * leads to the system notification settings. Runtime permissions are requested once on create, and
 * AppInitHelper.init runs whether they are granted, denied or skipped. Back must be pressed twice
 * within one second to exit the app.
 */
package com.brivatia.pgygame.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.application.PgyApplication;
import com.brivatia.pgygame.base.BaseActivity;
import com.brivatia.pgygame.bean.EventBusMsg;
import com.brivatia.pgygame.ui.fragment.game.GameUI;
import com.brivatia.pgygame.ui.fragment.mine.MineUI;
import com.brivatia.pgygame.ui.fragment.online.OnlineUI;
import com.brivatia.pgygame.util.GradeUtils;
import com.brivatia.pgygame.utils.BottomNavigationBar;

import app.module.core.util.StatusBarUtils;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.option.RuntimeOption;

import java.util.ArrayList;
import java.util.List;

import lib.common.core.utils.CommonUtils;
import lib.game.app.dialog.RenewVipDialog;
import lib.game.app.listener.RenewVipListener;
import lib.game.app.utils.AppInitHelper;
import lib.game.app.utils.UIUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameMainActivity extends BaseActivity {

    /**
     * Configured and built entirely in onCreate; the event handlers switch its tabs, so it must be
     * set before any event arrives.
     */
    public BottomNavigationBar bottomNavigationBar;

    /**
     * 底部栏图标
     */
    public final int[] tabIcons = {R.drawable.game, R.drawable.online, R.drawable.mine};
    /**
     * Selected icons, indexed in step with tabIcons, the tab titles and the fragments; all three
     * arrays must keep the same length or the tab build step below is skipped.
     */
    public final int[] tabSelectedIcons = {R.drawable.game_light, R.drawable.online_light, R.drawable.mine_light};

    /**
     * Filled by initFragment; the position in this list is the tab index that switchTab uses.
     */
    public final List<Fragment> fragments = new ArrayList<>();
    /**
     * Adds the fragments in the same order as the titles and icons: index 0 game, 1 online, 2
     * mine. A second call would append duplicates, so it runs only from onCreate.
     */
    private void initFragment() {
        fragments.add(new GameUI());
        fragments.add(new OnlineUI());
        fragments.add(new MineUI());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_main);
        ImageView headView = findViewById(R.id.iv_head);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.fitStatusBar(this, headView);
        }
        // The guard keeps a repeated registration from throwing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        bottomNavigationBar = findViewById(R.id.navigationBottomBar);
        String[] tabTexts = {getString(R.string.game), getString(R.string.online), getString(R.string.mine)};
        // Must run before the list is handed to the bar as fragmentList below.
        initFragment();
        BottomNavigationBar bar = bottomNavigationBar;
        bar.navigationBackground = getResources().getColor(R.color.black_19);
        bar.titleItems = tabTexts;
        bar.normalIconItems = tabIcons;
        bar.normalTextColor = Color.parseColor("#757881");
        bar.selectTextColor = Color.parseColor("#5D84F9");
        bar.selectIconItems = tabSelectedIcons;
        bar.fragmentList = fragments;
        bar.fragmentManager = getTabFragmentManager();
        bar.canScroll = false;
        bar.lineView.setVisibility(View.GONE);
        // the center layout must at least cover the navigation bar and its top line
        if (bar.centerLayoutHeight < bar.navigationHeight + bar.lineHeight) {
            bar.centerLayoutHeight = bar.navigationHeight + bar.lineHeight;
        }
        // Only mode 0 resizes the center layout to the height computed just above.
        if (bar.navigationMode == 0) {
            RelativeLayout.LayoutParams centerParams = (RelativeLayout.LayoutParams) bar.centerLayout.getLayoutParams();
            centerParams.height = (int) bar.centerLayoutHeight;
            bar.centerLayout.setLayoutParams(centerParams);
        }
        bar.navigationLayout.setBackgroundColor(bar.navigationBackground);
        RelativeLayout.LayoutParams navigationParams = (RelativeLayout.LayoutParams) bar.navigationLayout.getLayoutParams();
        navigationParams.height = (int) bar.navigationHeight;
        bar.navigationLayout.setLayoutParams(navigationParams);
        // Bottom padding keeps content from sliding under the bar; e.g. a bar height of 150 px and
        // a line of 1 px gives 151 px of padding.
        if (bar.hasPadding) {
            bar.contentLayout.setPadding(0, 0, 0, (int) (bar.navigationHeight + bar.lineHeight));
        }
        RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) bar.lineView.getLayoutParams();
        lineParams.height = (int) bar.lineHeight;
        bar.lineView.setBackgroundColor(bar.lineColor);
        bar.lineView.setLayoutParams(lineParams);
        // A zero value means unset, so the center text size and colours fall back to the regular
        // tab values.
        if (bar.centerTextSize == 0.0F) {
            bar.centerTextSize = bar.tabTextSize;
        }
        if (bar.centerNormalTextColor == 0) {
            bar.centerNormalTextColor = bar.normalTextColor;
        }
        if (bar.centerSelectTextColor == 0) {
            bar.centerSelectTextColor = bar.selectTextColor;
        }
        // With three titles and three icons of each kind the lengths match and the tabs are built;
        // any mismatch skips the build and only logs an error.
        if (bar.titleItems.length == bar.normalIconItems.length
                && bar.titleItems.length == bar.selectIconItems.length
                && bar.normalIconItems.length == bar.selectIconItems.length) {
            bar.tabCount = bar.titleItems.length;
            bar.setupViewPager();
            bar.removeAllTabs();
            for (int i = 0; i < bar.tabCount; i++) {
                View tabView = View.inflate(bar.getContext(), R.layout.bottom_navigation_tab, null);
                RelativeLayout.LayoutParams tabParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Each tab gets an equal share of the screen width, e.g. 1080 px / 3 tabs = 360 px
                // each; integer division drops any remainder.
                tabParams.width = CommonUtils.getScreenWidth(bar.getContext()) / bar.tabCount;
                tabView.setLayoutParams(tabParams);
                // The view id equals the tab's position in this loop.
                tabView.setId(i);
                TextView tabText = tabView.findViewById(R.id.tab_text_tv);
                ImageView tabIcon = tabView.findViewById(R.id.tab_icon_iv);
                tabIcon.setScaleType(bar.iconScaleType);
                LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) tabIcon.getLayoutParams();
                iconParams.width = bar.iconSize;
                iconParams.height = bar.iconSize;
                tabIcon.setLayoutParams(iconParams);
                View hintPoint = tabView.findViewById(R.id.red_point);
                RelativeLayout.LayoutParams hintParams = (RelativeLayout.LayoutParams) hintPoint.getLayoutParams();
                hintParams.bottomMargin = (int) bar.hintPointBottom;
                hintParams.width = (int) bar.hintPointSize;
                hintParams.height = (int) bar.hintPointSize;
                hintParams.leftMargin = (int) bar.hintPointLeft;
                hintPoint.setLayoutParams(hintParams);
                TextView msgPoint = tabView.findViewById(R.id.msg_point_tv);
                // The bar holds sizes in pixels while setTextSize takes sp, hence the px2sp
                // conversion; the tab title below is converted the same way.
                msgPoint.setTextSize(UIUtils.px2sp(bar.getContext(), bar.msgPointTextSize));
                RelativeLayout.LayoutParams msgParams = (RelativeLayout.LayoutParams) msgPoint.getLayoutParams();
                msgParams.bottomMargin = (int) bar.msgPointBottom;
                msgParams.width = (int) bar.msgPointSize;
                msgParams.height = (int) bar.msgPointSize;
                msgParams.leftMargin = (int) bar.msgPointLeft;
                msgPoint.setLayoutParams(msgParams);
                // These four lists grow in step, one entry per tab, so index i in each refers to
                // the same tab.
                bar.hintPointList.add(hintPoint);
                bar.msgPointList.add(msgPoint);
                bar.tabIconList.add(tabIcon);
                bar.tabTextList.add(tabText);
                tabView.setOnClickListener(v -> bar.onTabClick(v));
                LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) tabText.getLayoutParams();
                textParams.topMargin = (int) bar.tabTextTop;
                tabText.setLayoutParams(textParams);
                tabText.setText(bar.titleItems[i]);
                tabText.setTextSize(UIUtils.px2sp(bar.getContext(), bar.tabTextSize));
                bar.tabList.add(tabView);
                bar.navigationLayout.addView(tabView);
            }
            // Selects the first tab right after building; switchTab(1) below then changes the
            // visible tab.
            bar.selectTab(0, false);
        } else {
            Log.e("EasyNavigation",
                    "\u8bf7\u4f20\u5165\u76f8\u540c\u6570\u91cf\u7684Tab\u6587\u5b57\u96c6\u5408\u3001\u672a\u9009\u4e2d\u56fe\u6807\u96c6\u5408\u3001\u9009\u4e2d\u56fe\u6807\u96c6\u5408");
        }
        // canScroll was set to false above, so page swiping is turned off.
        bar.getmViewPager().setSlide(bar.canScroll);
        // The screen opens on index 1, the OnlineUI fragment, rather than the tab selected during
        // the build.
        bottomNavigationBar.switchTab(1);
        // Both permission callbacks run the same init, so app setup does not depend on the user's
        // choice; when the request is skipped or runtime permissions are not supported, init runs
        // straight away.
        if (!CommonUtils.skipPermissionRequest() && CommonUtils.supportsRuntimePermission()) {
            RuntimeOption permissionRequest = AndPermission.with(this).runtime();
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE};
            permissionRequest
                    .permission(permissions)
                    .onGranted(grantList -> AppInitHelper.init(getApplicationContext()))
                    .onDenied(deniedList -> AppInitHelper.init(getApplicationContext()))
                    .start();
        } else {
            AppInitHelper.init(getApplicationContext());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus holds no reference to the destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void applyNavigationBarColor() {
        // setNavigationBarColor exists from API 21; this check requires a level above 21.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black_19));
        }
    }

    //主线程
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEventBus(EventBusMsg eventMsg) {
        // Every EventBusMsg is delivered to this handler and to showNotificationDialog. Each filters
        // by key, and unmatched keys do nothing here.
        switch (eventMsg.getEventKey()) {
            // ENTER_GAME_ROOM shows tab 0 and REFRESH_ROOM_LIST shows tab 1; any key not listed
            // does nothing here.
            case "ENTER_GAME_ROOM":
                bottomNavigationBar.switchTab(0);
                break;
            case "renew_vip":
                // A new dialog is created for each renew_vip event.
                RenewVipDialog dialog = new RenewVipDialog(this);
                dialog.listener = new RenewVipListener(GameMainActivity.this);
                dialog.show();
                break;
            case "REFRESH_ROOM_LIST":
                bottomNavigationBar.switchTab(1);
                break;
        }
    }

    /**
     * Time in milliseconds of the last back press that showed the exit tip; it starts at 0, so the
     * first press always shows the tip.
     */
    public long lastPressTime;

    @Override
    public void onBackPressed() {
        long currentPressTime = System.currentTimeMillis();

        // A gap over 1000 ms shows the tip and restarts the window; e.g. presses at 5000 and 5800
        // ms exit, while presses at 5000 and 6200 ms only show the tip again.
        if (currentPressTime - lastPressTime > 1000) {
            showToast(R.string.exit_tip);
            lastPressTime = currentPressTime;
        } else {
            PgyApplication.exitApp();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showNotificationDialog(EventBusMsg eventBusMsg) {
        // Acts only on KEY_SHOW_PUSH_NOTIFICATION, which onMainEventBus ignores, so each key is
        // handled by just one of the two subscribers.
        if (TextUtils.equals("KEY_SHOW_PUSH_NOTIFICATION", eventBusMsg.getEventKey())) {
            final View view = LayoutInflater.from(this).inflate(R.layout.dialog_open_notification, null);
            // Full-screen popup; the last argument false makes it non-focusable.
            PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
            Button okBtn = view.findViewById(R.id.btn_ok);
            okBtn.setText(getString(R.string.go_open_tip));
            okBtn.setOnClickListener((View v) -> {
                // The popup is dismissed before leaving, so it is gone when the user returns.
                GradeUtils.dismissPopup(popupWindow);
                // API 26 and above opens the app's notification settings page; API 22 and below
                // opens the general settings screen; levels in between open the app details page,
                // and fall back to general settings if that start throws.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, getApplicationInfo().uid);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    try {
                        Intent mIntent = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(mIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        //如果上面那种方式不能打开应用详情界面,可以采用下面的方式，直接进入手机的设置界面
                        try {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }


            });
            // Closing only dismisses the popup, with no settings screen opened.
            view.findViewById(R.id.iv_close).setOnClickListener(view1 -> GradeUtils.dismissPopup(popupWindow));
            GradeUtils.showPopupWindow(view, popupWindow);
        }
    }


}
