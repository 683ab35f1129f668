/*
 * Queries the trial status and the startup advert for MainView. Any failure of the trial query is
 * reported as the trial having ended. Any failure of the advert request, including a no-advert
 * reply that HttpHelper delivers as an error, goes to onAdFailed.
 */
package app.client.core.ui.activity.main;

import com.brivatia.pgygame.bean.NewAdvertiseBean;
import com.brivatia.pgygame.util.JsonUtils;

import app.client.common.util.HttpHelper;
import common.module.core.base.presenter.BasePresenter;

/**
 * 启动页：体验状态（按帐号创建时间计算的体验期）与启动广告，结果交给 MainView
 */
public class MainPresenter extends BasePresenter<MainView> {

    /** {"istry":体验期内,"days":剩余天数}；查询失败按体验已结束 */
    public void queryTrialStatus() {
        addDisposable(HttpHelper.get("user/trial").execute(String.class).subscribe(result -> {
            if (!isViewAttached()) return;
            // A true istry calls onTrialStart; otherwise the view gets onTrialEnd.
            if (JsonUtils.getBoolean(result, "istry")) {
                getView().onTrialStart();
            } else {
                getView().onTrialEnd();
            }
        }, e -> {
            if (isViewAttached()) getView().onTrialEnd();
        }));
    }

    /** 无广告为 204 */
    public void requestAdvertise() {
        addDisposable(HttpHelper.get("advert/startup").execute(NewAdvertiseBean.class).subscribe(advert -> {
            if (isViewAttached()) getView().onAdReceived(advert);
        }, e -> {
            if (isViewAttached()) getView().onAdFailed();
        }));
    }
}
