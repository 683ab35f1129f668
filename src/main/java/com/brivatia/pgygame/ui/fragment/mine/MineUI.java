/*
 * The fragment shows the signed-in user's name, avatar, membership card and unread-message badge,
 * and routes taps to the account, feedback, message, exchange, settings, about and reward-ad
 * screens. onCreateView inflates the layout once. initViews then binds the views and registers
 * with the default EventBus. When logged in, it calls refreshVipStatus, which styles the card from
 * the stored service type and then fetches account info through Rx. That account result is cached
 * in preferences and in the presenter's model. Four taps and the ad button wrap themselves in an
 * AspectJ join point and pass it to a static login check, which either runs the action or opens
 * the login screen. onDestroy dismisses the guide popup, disposes both requests and unregisters
 * from EventBus.
 */
package com.brivatia.pgygame.ui.fragment.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivatia.pgygame.aspect.LoginAspect;
import com.brivatia.pgygame.dialog.PolicyDialog;
import app.core.common.global.GlobalData;
import com.brivatia.pgygame.helper.DialogHelper;
import app.core.common.mvp.presenter.mine.MinePresenter;
import com.brivatia.pgygame.util.Analytics;
import com.brivatia.pgygame.util.GradeUtils;
import com.brivatia.pgygame.util.ImageLoader;
import com.brivatia.pgygame.util.JsonUtils;
import com.brivatia.pgygame.util.LogUtils;
import com.brivatia.pgygame.util.PreferenceUtils;
import app.base.common.utils.RewardAdHelper;
import com.brivatia.pgygame.util.RoomApi;
import com.brivatia.pgygame.util.RxUtils;
import app.module.core.util.StatusBarUtils;
import com.brivatia.pgygame.util.WebUrlUtils;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.base.mvp.BaseFragmentView;
import com.brivatia.pgygame.bean.AccountInfo;
import com.brivatia.pgygame.bean.EventBusMsg;
import com.brivatia.pgygame.bean.UserPolicy;
import com.brivatia.pgygame.ui.activity.login.LoginActivity;
import com.brivatia.pgygame.ui.activity.mine.AboutActivity;
import com.brivatia.pgygame.ui.activity.mine.ModifyAccountInfoActivity;
import com.brivatia.pgygame.ui.activity.mine.SecuritySettingActivity;
import com.brivatia.pgygame.widget.CircleImageView;
import com.zhouyou.http.exception.ApiException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 说明：我的界面
 */
public class MineUI extends BaseFragmentView<MinePresenter, Object> {
    /**
     * Built once by initJoinPoints. Each start method turns one of these into a join point whose
     * getThis is this fragment, which is how the login checks find the host activity.
     */
    public static JoinPoint.StaticPart rewardAdJoinPoint;
    public static JoinPoint.StaticPart feedbackJoinPoint;
    public static JoinPoint.StaticPart exchangeCenterJoinPoint;
    public static JoinPoint.StaticPart accountCenterJoinPoint;
    public static JoinPoint.StaticPart messageCenterJoinPoint;

    static {
        // Must run before any start method, since Factory.makeJP is handed these static parts and
        // they would otherwise still be null.
        initJoinPoints();
    }

    /**
     * Static, so one value is shared by every instance and survives the fragment. It stays -1
     * until handleAccountInfo stores the id from a successful account response.
     */
    public static int userId = -1;
    public LinearLayout viewAdLayout;
    public TextView userNameView;
    public ImageView serviceTypeView;
    public TextView msgCountView;
    public ImageView vipIconView;
    public TextView titleView;
    public TextView serviceDateView;
    public TextView vipTipView;
    public CircleImageView headerView;
    public TextView openVipView;
    public PopupWindow vipGuidePopup;
    public TextView freshVipStatusView;
    public RelativeLayout vipInfoLayout;
    /**
     * Kept so the next request and onDestroy can dispose it. Both request methods call
     * RxUtils.dispose on the old value before reassigning.
     */
    public Disposable accountInfoDisposable;
    public Disposable serviceInfoDisposable;
    public static final String TAG = MineUI.class.getSimpleName();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // contentView is kept across view recreation, so binding, the analytics event and EventBus
        // registration happen only on the first call. greenrobot EventBus throws if the same
        // subscriber registers twice.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_mine, container, false);
            initViews();
        }
        return contentView;
    }

    public void initViews() {
        Analytics.onEvent("我的", "我的_页面");
        View llTop = contentView.findViewById(R.id.ll_top);
        // Only in immersive status-bar mode is the top bar pushed down by the status-bar height,
        // with 20dp of side padding.
        if (StatusBarUtils.isImmersive()) {
            final int statusBarHeight = GradeUtils.getStatusBarHeight(context);
            int h = GradeUtils.dip2px(getActivity(), 20);
            llTop.setPadding(h, statusBarHeight, h, 0);

            // post waits for layout so getMeasuredHeight is real. The bar is then made taller by
            // the status-bar height so the pushed-down content is not clipped; for example, a
            // measured 180px plus a 72px status bar sets the height to 252px.
            llTop.post(() -> {
                int height = llTop.getMeasuredHeight();
                ViewGroup.LayoutParams params = llTop.getLayoutParams();
                params.height = height + statusBarHeight;
                llTop.setLayoutParams(params);
            });
        }
        userNameView = contentView.findViewById(R.id.tv_user_name);
        serviceTypeView = contentView.findViewById(R.id.iv_service_type);
        headerView = contentView.findViewById(R.id.iv_header);
        vipIconView = contentView.findViewById(R.id.iv_vip);
        msgCountView = contentView.findViewById(R.id.tv_msg_count);
        titleView = contentView.findViewById(R.id.tv_mine_title);
        serviceDateView = contentView.findViewById(R.id.tv_date_of_service);
        openVipView = contentView.findViewById(R.id.tv_open_vip);
        vipTipView = contentView.findViewById(R.id.tv_vip_tip);
        vipInfoLayout = contentView.findViewById(R.id.rl_vip_info);
        freshVipStatusView = contentView.findViewById(R.id.tv_fresh_vip_status);
        viewAdLayout = contentView.findViewById(R.id.ll_view_ad_layout);
        // Unregistered in onDestroy. This comes after every view is found because onMainEvent
        // writes straight into those views.
        EventBus.getDefault().register(this);
        // refreshVipStatus also starts the account request. When logged out, the card keeps the
        // layout's defaults and no account fetch is made here.
        if (DialogHelper.isLogin()) {
            refreshVipStatus();
        }
        initData();
    }


    private void onExchangeCenterClick(View view) {
        start2exchangeCenter();
    }

    private void onSettingClick(View view) {
        startSecuritySetting();
    }

    /**
     * The reward ad goes through the same login gate as the other guarded taps, not straight to
     * RewardAdHelper.
     */
    private void onViewAdClick(View view) {
        showRewardAd();
    }

    /**
     * The fields are set in a fixed order. userId is set first so the id saved to the model
     * matches it. The status code is broadcast under key "coupon", and the whole object is cached
     * under "account_info", which the KEY_SET_USER_AVATAR event reads back. The account string is
     * stored, the views are updated, and finally the presenter's model saves the account and id.
     */
    private void handleAccountInfo(AccountInfo accountInfo) throws Exception {
        if (accountInfo == null) {
            return;
        }
        userId = accountInfo.getUserid();
        LogUtils.info(TAG, "accountInfo:" + accountInfo.toString());
        // This fragment's own onMainEvent has no case for "coupon" and ignores it; only other
        // subscribers react to it.
        EventBus.getDefault().post(new EventBusMsg<>("coupon", String.valueOf(accountInfo.getStatus_code())));
        PreferenceUtils.putObject("account_info", accountInfo,
                context);
        PreferenceUtils.putString("account", accountInfo.getAccount(),
                context);
        updateUserInfo(accountInfo);
        presenter.getModel().saveAccount(accountInfo.getAccount());
        presenter.getModel().saveUserId(String.valueOf(userId));
    }

    /**
     * Only an ApiException with code 401 goes to GradeUtils.handleUnauthorized. Any other
     * ApiException code, and any other Throwable, shows the same connect_server_error toast.
     */
    private void handleAccountError(Throwable throwable) throws Exception {
        LogUtils.error(TAG, throwable.getLocalizedMessage());
        if (throwable instanceof ApiException){
            if (401 == (((ApiException) throwable).getCode())) {
                GradeUtils.handleUnauthorized(context);
            }else {
                showToast(R.string.connect_server_error);
            }
        }else {
            showToast(R.string.connect_server_error);
        }
    }

    private void dismissVipGuide(View view) {
        GradeUtils.dismissPopup(vipGuidePopup);
    }

    /**
     * Cancel path of the policy dialog. It opens login, stores false under "APP_AUTO_LOGIN", and
     * finishes the host activity only while the fragment is still attached.
     */
    private void goToLogin(DialogInterface dialogInterface, int i) {
        startActivity(new Intent(context, LoginActivity.class));
        PreferenceUtils.putBoolean("APP_AUTO_LOGIN", false, context);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void clearUserData(String username, DialogInterface dialogInterface, int i) {
        presenter.getModel().clearUserData(username);
    }

    /**
     * Confirm clears the named user's data through the presenter's model; cancel sends the user to
     * login. Which listener runs is decided by PolicyDialog.
     */
    public void showPolicyDialog(UserPolicy userPolicy, String username) {
        PolicyDialog d = new PolicyDialog(context);
        d.setOnConfirmListener((dialogInterface, i) -> clearUserData(username, dialogInterface, i));
        d.setOnCancelListener((dialogInterface, i) -> goToLogin(dialogInterface, i));
        d.show(userPolicy);
    }

    /**
     * All five loginCheck methods share this shape. They take the activity from the join point's
     * target, using getActivity for a fragment or the target itself for an activity. If the user
     * is logged in they run the action, otherwise they launch LoginActivity. They always return
     * null, and every caller here ignores the result.
     */
    public static final Object loginCheckShowRewardAd(MineUI ui, JoinPoint joinPoint,
                                                      LoginAspect aspect, ProceedingJoinPoint proceedingJoinPoint) {
        Activity topActivity = null;
        Object target = proceedingJoinPoint.getThis();
        if (target instanceof Fragment) {
            Fragment fm = (Fragment) target;
            topActivity = fm.getActivity();
        } else if (target instanceof Activity) {
            topActivity = (Activity) target;
        }
        // A fragment with no attached activity lands here, and the tap is dropped without any
        // login prompt.
        if (topActivity == null) {
            return null;
        }
        if (DialogHelper.isLogin()) {
            showRewardAdAction(ui, proceedingJoinPoint);
        } else {
            LogUtils.info(LoginAspect.getTag(), "no login !");
            // 未登录拦截操作，跳转到登录界面
            GradeUtils.launch(topActivity, LoginActivity.class);
            // Sets the enter and exit animation of the login screen just launched, so it must come
            // right after the launch.
            topActivity.overridePendingTransition(R.anim.activity_start, R.anim.activity_close);
        }
        return null;
    }

    public static final void showRewardAdAction(MineUI ui, JoinPoint joinPoint) {
        RewardAdHelper.showRewardAd(ui.getActivity());
    }

    public final void showRewardAd() {
        // The same object is passed as both JoinPoint and ProceedingJoinPoint. The cast only works
        // because the object Factory.makeJP builds also implements ProceedingJoinPoint; otherwise
        // it throws ClassCastException.
        JoinPoint aop = Factory.makeJP(rewardAdJoinPoint, this, this);
        loginCheckShowRewardAd(this, aop, LoginAspect.aspectOf(), (ProceedingJoinPoint) aop);
    }

    /**
     * Same login gate as loginCheckShowRewardAd; when logged in it leads to
     * ModifyAccountInfoActivity.
     */
    public static final Object loginCheckAccountInfo(MineUI ui, JoinPoint joinPoint,
                                                     LoginAspect aspect, ProceedingJoinPoint proceedingJoinPoint) {
        Activity topActivity = null;
        Object target = proceedingJoinPoint.getThis();
        if (target instanceof Fragment) {
            Fragment fm = (Fragment) target;
            topActivity = fm.getActivity();
        } else if (target instanceof Activity) {
            topActivity = (Activity) target;
        }
        if (topActivity == null) {
            return null;
        }
        if (DialogHelper.isLogin()) {
            openAccountInfoPage(ui, proceedingJoinPoint);
        } else {
            LogUtils.info(LoginAspect.getTag(), "no login !");
            // 未登录拦截操作，跳转到登录界面
            GradeUtils.launch(topActivity, LoginActivity.class);
            topActivity.overridePendingTransition(R.anim.activity_start, R.anim.activity_close);
        }
        return null;
    }

    public static final void openAccountInfoPage(MineUI ui, JoinPoint joinPoint) {
        // Static, so it reaches the fragment's context and startActivity only through the ui
        // argument.
        ui.startActivity(new Intent(ui.context, ModifyAccountInfoActivity.class));
        Analytics.onEvent("我的", "我的_页面查看帐号信息");
    }

    /**
     * Same login gate; when logged in it opens the web page keyed "WEB_QUESTION".
     */
    public static final Object loginCheckFeedback(MineUI ui, JoinPoint joinPoint,
                                                  LoginAspect aspect, ProceedingJoinPoint proceedingJoinPoint) {
        Activity topActivity = null;
        Object target = proceedingJoinPoint.getThis();
        if (target instanceof Fragment) {
            Fragment fm = (Fragment) target;
            topActivity = fm.getActivity();
        } else if (target instanceof Activity) {
            topActivity = (Activity) target;
        }
        if (topActivity == null) {
            return null;
        }
        if (DialogHelper.isLogin()) {
            openFeedbackPage(ui, proceedingJoinPoint);
        } else {
            LogUtils.info(LoginAspect.getTag(), "no login !");
            // 未登录拦截操作，跳转到登录界面
            GradeUtils.launch(topActivity, LoginActivity.class);
            topActivity.overridePendingTransition(R.anim.activity_start, R.anim.activity_close);
        }
        return null;
    }

    public static final void openFeedbackPage(MineUI ui, JoinPoint joinPoint) {
        // The feedback, message and exchange pages all call openWebPage with the same true and
        // false flags and differ only in the key.
        WebUrlUtils.openWebPage("WEB_QUESTION", true, false, ui.context);
        Analytics.onEvent("我的", "我的_页面帮助和反馈");
    }

    /**
     * Same login gate; when logged in it opens the web page keyed "WEB_MESSAGE".
     */
    public static final Object loginCheckMessage(MineUI ui, JoinPoint joinPoint,
                                                 LoginAspect aspect, ProceedingJoinPoint proceedingJoinPoint) {
        Activity topActivity = null;
        Object target = proceedingJoinPoint.getThis();
        if (target instanceof Fragment) {
            Fragment fm = (Fragment) target;
            topActivity = fm.getActivity();
        } else if (target instanceof Activity) {
            topActivity = (Activity) target;
        }
        if (topActivity == null) {
            return null;
        }
        if (DialogHelper.isLogin()) {
            openMessagePage(ui, proceedingJoinPoint);
        } else {
            LogUtils.info(LoginAspect.getTag(), "no login !");
            // 未登录拦截操作，跳转到登录界面
            GradeUtils.launch(topActivity, LoginActivity.class);
            topActivity.overridePendingTransition(R.anim.activity_start, R.anim.activity_close);
        }
        return null;
    }

    public static final void openMessagePage(MineUI ui, JoinPoint joinPoint) {
        WebUrlUtils.openWebPage("WEB_MESSAGE", true, false, ui.context);
        Analytics.onEvent("我的", "我的_页面我的消息");
    }

    /**
     * Same login gate; when logged in it opens the web page keyed "WEB_EXCHANGE".
     */
    public static final Object loginCheckExchangeCenter(MineUI ui, JoinPoint joinPoint,
                                                        LoginAspect aspect, ProceedingJoinPoint proceedingJoinPoint) {
        Activity topActivity = null;
        Object target = proceedingJoinPoint.getThis();
        if (target instanceof Fragment) {
            Fragment fm = (Fragment) target;
            topActivity = fm.getActivity();
        } else if (target instanceof Activity) {
            topActivity = (Activity) target;
        }
        if (topActivity == null) {
            return null;
        }
        if (DialogHelper.isLogin()) {
            openExchangeCenterPage(ui, proceedingJoinPoint);
        } else {
            LogUtils.info(LoginAspect.getTag(), "no login !");
            // 未登录拦截操作，跳转到登录界面
            GradeUtils.launch(topActivity, LoginActivity.class);
            topActivity.overridePendingTransition(R.anim.activity_start, R.anim.activity_close);
        }
        return null;
    }

    public static final void openExchangeCenterPage(MineUI ui, JoinPoint joinPoint) {
        WebUrlUtils.openWebPage("WEB_EXCHANGE", true, false, ui.context);
        Analytics.onEvent("我的", "我的_页面兑换中心");
    }

    /**
     * The integer parsed from the response is not read here. The card is redrawn first, from the
     * service type DialogHelper holds. An empty status then ends silently, and only the three
     * known strings show a toast; any other string refreshes the card with no toast.
     */
    private void handleServiceStatus(String status, Integer integer) throws Exception {
        refreshVipStatus();
        if (TextUtils.isEmpty(status)) {
            return;

        }
        if ("SERVICE_EXPIRED".equals(status)) {
            showToast(R.string.expired_membership);
        } else if ("TRIAL_MEMBER".equals(status)) {
            showToast(R.string.successful_membership);
        } else if ("FULL_MEMBER".equals(status)) {
            showToast(R.string.opened_membership);
        }
    }

    private void onAccountInfoClick(View view) {
        start2AccountCenter();
    }

    private void onAboutClick(View view) {
        openAboutPage();
    }

    private void onFeedbackClick(View view) {
        start2Feedback();
    }

    /**
     * Not routed through a join point. Login is checked directly, and the login screen opens
     * through the fragment's context without the custom transition the gated paths use.
     */
    private void onVipClick(View view) {
        if (DialogHelper.isLogin()) {
            GradeUtils.openVipCenter(context);
        } else {
            GradeUtils.launch(context, LoginActivity.class);
        }
    }

    private void onMessageClick(View view) {
        start2MessageCenter();
    }

    /**
     * Each call disposes and replaces accountInfoDisposable. In RxJava 2 a null from the map step is delivered
     * as an error, so a failed parse reaches handleAccountError, not handleAccountInfo.
     */
    public final void subscribeAccountInfo() {
        RxUtils.dispose(accountInfoDisposable);
        Observable<String> accountInfoObservable = RoomApi.getAccountInfo(); //账号信息接口
        accountInfoDisposable = accountInfoObservable
                .map(s -> (AccountInfo) JsonUtils.fromJson(s, AccountInfo.class))
                .compose(RxUtils.applySchedulers()).subscribe(this::handleAccountInfo,
                        this::handleAccountError);
    }

    /**
     * Every argument is a resource id except isVipOpen. serviceDateText, titleText and
     * openVipTextId are string ids and the rest are colors or drawables. Only serviceTypeResId may
     * be 0, meaning no image; any other id of 0 makes getResources throw
     * Resources.NotFoundException.
     */
    public final void applyVipStyle(int serviceDateColorResId,
                                    int serviceDateText,
                                    int vipInfoResId,
                                    int serviceTypeResId,
                                    int vipIconResId,
                                    int titleColorResId,
                                    int titleText,
                                    int openVipResId,
                                    int openVipColorResId,
                                    int openVipTextId,
                                    int vipTipColor,
                                    boolean isVipOpen) {
        serviceDateView.setTextColor(getResources().getColor(serviceDateColorResId));
        serviceDateView.setText(serviceDateText);
        Drawable drawable = null;
        if (isVipOpen) {
            drawable = getResources().getDrawable(R.drawable.red_packet);
        }
        // Passing null clears a red-packet icon left by an earlier call. Without it, the icon
        // would stay when status 0 changes to a paid tier.
        serviceDateView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        vipInfoLayout.setBackground(getResources().getDrawable(vipInfoResId));
        serviceTypeView.setImageDrawable(serviceTypeResId != 0 ? getResources().getDrawable(serviceTypeResId) : null);
        vipIconView.setBackground(getResources().getDrawable(vipIconResId));
        titleView.setTextColor(getResources().getColor(titleColorResId));
        titleView.setText(titleText);
        openVipView.setBackground(getResources().getDrawable(openVipResId));
        openVipView.setTextColor(getResources().getColor(openVipColorResId));
        openVipView.setText(openVipTextId);
        vipTipView.setTextColor(getResources().getColor(vipTipColor));
    }

    /**
     * The "member_center_guide" flag is written before the popup is built. The popup sits 10dp
     * from the sides and at the status-bar height plus 126dp from the top. Its button reads
     * To_unlock when getVipLevel gives 0 and renewal_vip otherwise.
     */
    public final void showVipGuide() {
        PreferenceUtils.putBoolean("member_center_guide", true, context);
        View view = LayoutInflater.from(context).inflate(R.layout.pop_vip_guide, null);
        TextView openVipText = view.findViewById(R.id.tv_open_vip);
        int vipStatus = GradeUtils.getVipLevel(DialogHelper.getServiceType());
        GradeUtils.setMargins(view.findViewById(R.id.fl_vip), GradeUtils.dpToPx(10, context),
                GradeUtils.getStatusBarHeight(context) + GradeUtils.dpToPx(126, context), GradeUtils.dpToPx(10, context), 0);
        openVipText.setText(vipStatus == 0 ? R.string.To_unlock : R.string.renewal_vip);
        view.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            dismissVipGuide(v);
        });
        // A full-screen popup, kept in vipGuidePopup so both the OK button and onDestroy can
        // dismiss it through GradeUtils.dismissPopup.
        vipGuidePopup = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        GradeUtils.showPopup(contentView, vipGuidePopup);
    }

    public final void openAboutPage() {
        startActivity(new Intent(context, AboutActivity.class));
        Analytics.onEvent("我的", "我的_页面关于蒲公英联机平台");
    }

    public final void start2AccountCenter() {
        JoinPoint aop = Factory.makeJP(accountCenterJoinPoint, this, this);
        loginCheckAccountInfo(this, aop, LoginAspect.aspectOf(), (ProceedingJoinPoint) aop);
    }

    public final void start2Feedback() {
        JoinPoint aop = Factory.makeJP(feedbackJoinPoint, this, this);
        loginCheckFeedback(this, aop, LoginAspect.aspectOf(), (ProceedingJoinPoint) aop);
    }

    public final void start2MessageCenter() {
        JoinPoint aop = Factory.makeJP(messageCenterJoinPoint, this, this);
        loginCheckMessage(this, aop, LoginAspect.aspectOf(), (ProceedingJoinPoint) aop);
    }

    /**
     * Badge rules: a count of 0 or less hides it. A count of 1 to 9 shows a 16x16dp badge, and 10
     * to 99 shows 27x16dp. 100 or more shows the max_msg_count text at 27x16dp. For example, 7
     * shows "7" at 16dp, 42 shows "42" at 27dp, and 150 shows the max text.
     */
    public final void refreshMsgCount() {
        int msgCount = GlobalData.messageCount;
        if (msgCount > 0) {
            msgCountView.setVisibility(View.VISIBLE);
            msgCountView.setText(String.valueOf(msgCount));
            // The cast requires the badge's parent to be a RelativeLayout; otherwise it throws
            // ClassCastException.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) msgCountView.getLayoutParams();
            if (msgCount < 10) {
                params.width = GradeUtils.dip2px(context, 16);
                params.height = GradeUtils.dip2px(context, 16);
            } else if (msgCount <= 99) {
                params.width = GradeUtils.dip2px(context, 27);
                params.height = GradeUtils.dip2px(context, 16);
            } else {
                msgCountView.setText(getString(R.string.max_msg_count));
                params.width = GradeUtils.dip2px(context, 27);
                params.height = GradeUtils.dip2px(context, 16);
            }
            msgCountView.setLayoutParams(params);
        } else {
            msgCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Called once, from initViews, after every view field is bound. openVipView must already be
     * found here, or this throws NullPointerException.
     */
    @Override
    public void initData() {
        contentView.findViewById(R.id.rl_account_info).setOnClickListener(this::onAccountInfoClick);
        contentView.findViewById(R.id.rl_about_mine).setOnClickListener(this::onAboutClick);
        contentView.findViewById(R.id.rl_mine_feedback).setOnClickListener(this::onFeedbackClick);
        openVipView.setOnClickListener(this::onVipClick);
        contentView.findViewById(R.id.rl_mine_message).setOnClickListener(this::onMessageClick);
        contentView.findViewById(R.id.rl_exchange_center).setOnClickListener(this::onExchangeCenterClick);
        contentView.findViewById(R.id.rl_setting_layout).setOnClickListener(this::onSettingClick);
        contentView.findViewById(R.id.tv_view_ad).setOnClickListener(this::onViewAdClick);
    }

    @Override
    public MinePresenter createPresenter() {
        return new MinePresenter();
    }

    /**
     * The status passed in is kept for handleServiceStatus. Each call disposes and replaces
     * serviceInfoDisposable. On error the message is only logged and the VIP view is not refreshed.
     */
    public final void requestServiceInfo(String status) {
        // The status argument is captured by the success lambda and later passed to
        // handleServiceStatus. Only this lambda's success path redraws the card.
        LogUtils.debug("mine ui get service info");
        RxUtils.dispose(serviceInfoDisposable);
        Observable<String> accountInfoObservable = RoomApi.getServiceInfo(); //服务状态接口
        serviceInfoDisposable = accountInfoObservable
                .map(JsonUtils::parseServiceInfo)
                .compose(RxUtils.applySchedulers()).subscribe(integer -> {
                    handleServiceStatus(status, integer);
                }, e -> {
                    LogUtils.info(TAG, e.getMessage());
                });
    }

    public final void startSecuritySetting() {
        startActivity(new Intent(context, SecuritySettingActivity.class));
    }

    public final void start2exchangeCenter() {
        JoinPoint aop = Factory.makeJP(exchangeCenterJoinPoint, this, this);
        loginCheckExchangeCenter(this, aop, LoginAspect.aspectOf(), (ProceedingJoinPoint) aop);
    }

    /**
     * The nickname wins over the account name. If both are empty, the name view keeps its previous
     * text. The analytics user id is set on every call, even from cached info, and the avatar is
     * only reloaded when its URL is non-empty, so an empty URL leaves the current picture.
     */
    public final void updateUserInfo(AccountInfo accountInfo) {
        if (!TextUtils.isEmpty(accountInfo.getNick())) {
            userNameView.setText(accountInfo.getNick());
        } else if (!TextUtils.isEmpty(accountInfo.getAccount())) {
            userNameView.setText(accountInfo.getAccount());
        }
        final String avatarUrl = accountInfo.getAvatarimg();
        Analytics.setUserId(
                String.valueOf(accountInfo.getUserid()));
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageLoader.loadUrl(context, avatarUrl, headerView);
        }
    }

    /**
     * Service type 0 uses the free style, types 1 and 2 share the online style, and type 3 uses
     * the super style. Any other value leaves the previous style but still updates the tip and
     * fetches account info. The refresh view is visible only when try is enabled and "istry" is
     * stored true; it is selected for 1 and 2, unselected for 3, and untouched for 0.
     */
    public final void refreshVipStatus() {
        int serviceStatus = DialogHelper.getServiceType();
        LogUtils.info(TAG, "initServiceInfo:" + serviceStatus);
        freshVipStatusView.setVisibility(
                DialogHelper.isTryEnabled() && PreferenceUtils.getBoolean("istry", false, getActivity()) ? View.VISIBLE : View.GONE);
        switch (serviceStatus) {
            case 0:
                // Only the free style changes its date-line text with login state, and only it
                // passes true to show the red-packet icon.
                applyVipStyle(R.color.text_color_FFD_20,
                        DialogHelper.isLogin() ? R.string.watch_account_info : R.string.A_new_user_logs_in_to_receive_a_large_red_envelope,
                        R.drawable.bg_vip_horizontal,
                        0,
                        R.drawable.svip_logo,
                        R.color.text_color_FFD,
                        R.string.Opening_a_Super_Membership,
                        R.drawable.shape_text_bg,
                        R.color.text_color_5D,
                        R.string.To_unlock,
                        R.color.text_color_FFD_40,
                        true);
                break;
            case 1://网游会员
                applyVipStyle(R.color.white_20,
                        R.string.watch_account_info,
                        R.drawable.shape_online_vip_bg,
                        R.drawable.vip_online_dark,
                        R.drawable.vip_online_light,
                        R.color.white,
                        R.string.online_vip,
                        R.drawable.shape_bg2,
                        R.color.text_color_3F,
                        R.string.renewal_vip,
                        R.color.white_40,
                        false);
                freshVipStatusView.setSelected(true);
                break;
            case 2:
                applyVipStyle(R.color.white_20,
                        R.string.watch_account_info,
                        R.drawable.shape_online_vip_bg,
                        R.drawable.vip_online_dark,
                        R.drawable.vip_online_light,
                        R.color.white,
                        R.string.online_vip,
                        R.drawable.shape_bg2,
                        R.color.text_color_3F,
                        R.string.renewal_vip,
                        R.color.white_40,
                        false);
                freshVipStatusView.setSelected(true);
                break;
            case 3://超级会员
                applyVipStyle(R.color.white_20,
                        R.string.watch_account_info,
                        R.drawable.shape_super_vip_bg,
                        R.drawable.svip_logo,
                        R.drawable.vip_super_dark,
                        R.color.text_color_5D,
                        R.string.super_vip,
                        R.drawable.shape_bg3,
                        R.color.text_color_FFD,
                        R.string.renewal_vip,
                        R.color.text_color_5D_40,
                        false);
                freshVipStatusView.setSelected(false);
                break;
        }
        // "expiredtime" is stored in seconds and multiplied by 1000 to get the milliseconds Date
        // expects. A 0 or missing value, or an "isExpired" flag, shows the privileges text instead
        // of the expiry date.
        long expiredTime = PreferenceUtils.getLong("expiredtime", 0, context);
        if (!PreferenceUtils.getBoolean("isExpired", false, getActivity()) && expiredTime > 0) {
            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(expiredTime * 1000));
            vipTipView.setText(String.format("%s%s", getString(R.string.vip_expired), date));
        } else {
            vipTipView.setText(R.string.The_number_of_privileges_is_10);
        }
        // Every refresh also re-fetches account info, disposing any request still pending.
        subscribeAccountInfo();
    }

    /**
     * Each static part describes the execution of a no-argument void method of this class. The
     * start methods pair these with this instance when a tap arrives.
     */
    public static void initJoinPoints() {
        Factory factory = new Factory("MineUI.java", MineUI.class);

        rewardAdJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "showRewardAd", "com.brivatia.pgygame.ui.fragment.mine.MineUI", "", "", "", "void"), 168);

        feedbackJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "start2Feedback", "com.brivatia.pgygame.ui.fragment.mine.MineUI", "", "", "", "void"), 173);

        exchangeCenterJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "start2exchangeCenter", "com.brivatia.pgygame.ui.fragment.mine.MineUI", "", "", "", "void"), 184);

        accountCenterJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "start2AccountCenter", "com.brivatia.pgygame.ui.fragment.mine.MineUI", "", "", "", "void"), 190);

        factory.makeSJP("method-execution", factory.makeMethodSig("2", "start2CustomerCenter", "com.brivatia.pgygame.ui.fragment.mine.MineUI", "", "", "", "void"), 203);

        messageCenterJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "start2MessageCenter", "com.brivatia.pgygame.ui.fragment.mine.MineUI", "", "", "", "void"), 208);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the ad row follows DialogHelper.isShowAd each time the
        // screen returns.
        viewAdLayout.setVisibility(DialogHelper.isShowAd() ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs on the main thread, so the view fields can be written directly. Unknown keys, including
     * the "coupon" key this class posts itself, fall through to default and are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(EventBusMsg<String> eventBusMsg) {
        LogUtils.info(TAG, "Mine onMainEvent:key>>>" + eventBusMsg.getEventKey());
        switch (eventBusMsg.getEventKey()) {
            case "refresh_message":
                refreshMsgCount();
                break;
            case "member_center_guide":
                showVipGuide();
                break;
            case "NICK_NAME":
                final String name = eventBusMsg.getEventValue();
                userNameView.setText(name);
                break;
            case "KEY_SET_USER_AVATAR":
                // This is the object cached by handleAccountInfo. It is null until an account
                // response has been saved, and then nothing is updated.
                AccountInfo info = (AccountInfo) PreferenceUtils.getObject("account_info", context);
                if (info != null)
                    updateUserInfo(info);
                break;
            case "KEY_REFRESH_SERVICE":
                // The event value is the status string that handleServiceStatus uses to pick its
                // toast.
                requestServiceInfo(eventBusMsg.getEventValue());
                break;
            default:
                break;
        }
    }

    /**
     * The popup is dismissed first. Disposing both requests stops their callbacks from writing to
     * views after destruction. Unregistering pairs with the single register in initViews.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        GradeUtils.dismissPopup(vipGuidePopup);
        RxUtils.dispose(accountInfoDisposable, serviceInfoDisposable);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Subscribe(threadMode = ThreadMode.MAIN) 让观察者运行在主线程
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshAvatar(File file) {
        // A separate subscriber for File events, also run on the main thread. A null file is
        // ignored and the current avatar stays.
        if (file != null)
            ImageLoader.loadFile(context, file, headerView);
    }
}
