/*
 * Callbacks for the launch page: advert received or failed, and trial started or ended.
 */
package app.client.core.ui.activity.main;

import com.brivatia.pgygame.bean.NewAdvertiseBean;

/**
 * 启动页：启动广告与体验状态
 */
public interface MainView {
    void onAdReceived(NewAdvertiseBean advert);

    void onAdFailed();

    void onTrialStart();

    void onTrialEnd();
}
