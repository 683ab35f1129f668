/*
 * Runs the game main page's requests: coupon dialog type, device report, free membership claim,
 * red packet list and version status. Coupon and device results only go to preferences or logs,
 * while the others call public methods on GameMainActivity. The free membership claim merges
 * success and error into onFreeVipResult. The version check calls the activity on every outcome so
 * the page can finish that check.
 */
package app.client.core.ui.presenter.gamemain;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.bean.EventBusMsg;
import com.brivatia.pgygame.bean.RedPacketInfo;
import com.brivatia.pgygame.bean.VersionStatusBean;
import com.brivatia.pgygame.helper.DialogHelper;
import com.brivatia.pgygame.ui.activity.game_main.GameMainActivity;
import com.brivatia.pgygame.util.GradeUtils;
import com.brivatia.pgygame.util.JsonUtils;
import com.brivatia.pgygame.util.LogUtils;
import com.brivatia.pgygame.util.PreferenceUtils;
import com.google.gson.reflect.TypeToken;
import com.zhouyou.http.exception.ApiException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.List;

import app.client.common.util.HttpHelper;
import common.module.core.base.presenter.BasePresenter;

/**
 * 游戏主页：优惠券、免费会员、新人红包、版本状态。结果直接交给 GameMainActivity 的公开方法。
 */
public class GameMainPresenter extends BasePresenter<GameMainActivity> {
    public static final String TAG = GameMainPresenter.class.getSimpleName();

    private final GameMainModel model = new GameMainModel();

    public GameMainModel getModel() {
        return model;
    }

    public class GameMainModel {

        /** 优惠券信息：记下下次进入主页时要弹出的会员对话框类型（SHOW_USER_VIP_DIALOG_TYPE） */
        public void requestCouponInfo() {
            addDisposable(HttpHelper.get("user/coupon").execute(String.class).subscribe(result -> {
                Context context = DialogHelper.getContext();
                // dialogtype is read with optInt, so a missing field stores 0. The value goes
                // through DialogHelper's context rather than the view.
                PreferenceUtils.putInt("SHOW_USER_VIP_DIALOG_TYPE", new JSONObject(result).optInt("dialogtype"), context);
            }, e -> LogUtils.error(TAG, "requestCouponInfo failure: " + e.getMessage())));
        }

        /** 用户同意权限后上报设备信息 */
        public void onPermissionApplied() {
            // The reply body is ignored, and failures are logged only at info level.
            addDisposable(HttpHelper.put("user/device").params("model", Build.MODEL)
                    .params("os", "Android " + Build.VERSION.RELEASE).execute(String.class)
                    .subscribe(result -> {
                    }, e -> LogUtils.info(TAG, "device report: " + e.getMessage())));
        }

        /**
         * 领取免费会员：201 为领取成功，随后刷新会员状态；eventCode 原样交回 onVipGetResult
         */
        public void getFreeVip(int eventCode) {
            // Both paths end in onFreeVipResult. The error is first converted with
            // ApiException.handleException, so its code and body can be read there.
            addDisposable(HttpHelper.post("user/vip/free").execute(String.class).subscribe(
                    result -> onFreeVipResult(null, eventCode),
                    e -> onFreeVipResult(ApiException.handleException(e), eventCode)));
        }

        private void onFreeVipResult(ApiException e, int eventCode) {
            // A 200 reply arrives here as null and a 201 arrives as an error, since HttpHelper's
            // requests deliver non-200 codes to onError. Both count as a successful claim.
            if (e == null || e.getCode() == 201) {
                // 我的页刷新会员状态时也重新拉取账号信息，随之更新优惠券信息
                EventBus.getDefault().post(new EventBusMsg<>("KEY_REFRESH_SERVICE", ""));
                if (isViewAttached()) getView().onVipGetResult(true, null, eventCode);
                return;
            }
            // For any other failure the server's message field is shown. When that field is empty,
            // the connect_server_error string is used instead.
            String message = JsonUtils.getString(e.getBody(), "message");
            if (isViewAttached()) {
                getView().onVipGetResult(false, TextUtils.isEmpty(message)
                        ? getView().getString(R.string.connect_server_error) : message, eventCode);
            }
        }

        public void requestRedPacketList() {
            addDisposable(HttpHelper.get("user/redpackets")
                    .<List<RedPacketInfo>>execute(new TypeToken<List<RedPacketInfo>>() {
                    }.getType())
                    .subscribe(list -> {
                        if (isViewAttached()) getView().onRedPacketListLoaded(list);
                    }, e -> LogUtils.error(TAG, "requestRedPacketList failure: " + e.getMessage())));
        }

        /**
         * 当前版本的状态（公告或禁用）：204 为无。禁用的版本每次都立即提示；
         * 无状态或失败时也交回 null，让主页完成这一项检查
         */
        public void checkVersionStatus(View rootView, GameMainActivity activity) {
            // The version sent is the activity's version name. This method calls the passed
            // activity directly rather than going through getView.
            addDisposable(HttpHelper.get("app/version/status").params("version", GradeUtils.getVersionName(activity))
                    .execute(String.class).subscribe(result -> {
                        VersionStatusBean status = new VersionStatusBean();
                        status.initParams(new JSONObject(result));
                        // The flag is true only when the type equals
                        // VERSION_STATUS_FORBIDDEN_TYPE, and any other type passes the status with
                        // false. On failure, including a 204 reply, the activity gets null and
                        // false.
                        activity.showForbiddenDialogIfNeeded(status,
                                status.getType() == VersionStatusBean.VERSION_STATUS_FORBIDDEN_TYPE);
                    }, e -> activity.showForbiddenDialogIfNeeded(null, false)));
        }
    }
}
