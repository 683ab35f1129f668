/*
 * Sends the chosen skin to the server and loads the skin page's advert. Every outcome goes to the
 * callback that the attached SkinActivity creates. Both requests go through addDisposable, and
 * each handler checks isViewAttached before it touches the view.
 */
package app.main.core.mvp.module.skin;

import com.brivatia.pgygame.bean.AdverInfo;
import com.brivatia.pgygame.ui.activity.skin.SkinActivity;

import app.client.common.util.HttpHelper;
import common.module.core.base.presenter.BasePresenter;

/**
 * 皮肤中心：保存皮肤到服务端、皮肤页广告，结果交给 SkinActivity.createCallback()
 */
public class SkinPresenter extends BasePresenter<SkinActivity> {

    private final SkinModel model = new SkinModel();

    public SkinModel getModel() {
        return model;
    }

    public class SkinModel {

        /** 204 为已保存（经 onSetSkinError 交回） */
        public void setSkin(String skinValue) {
            // The success handler is empty. The saved state reaches the page only through the
            // error handler, which passes the raw Throwable on unchanged.
            addDisposable(HttpHelper.put("user/skin").params("skin", skinValue).execute(String.class).subscribe(
                    result -> {
                    }, e -> {
                        if (isViewAttached()) getView().createCallback().onSetSkinError(e);
                    }));
        }

        /** 皮肤页广告位：无广告为 204；有无结果都结束页面的加载状态 */
        public void loadAdvert() {
            addDisposable(HttpHelper.get("adverts/skin").execute(AdverInfo.class).subscribe(advert -> {
                if (!isViewAttached()) return;
                // hideLoading runs on both paths, so the loading state ends whether or not an
                // advert came back.
                getView().hideLoading();
                getView().createCallback().onAdvertLoaded(advert);
            }, e -> {
                // Any failure, including the no-advert response, is reported as onAdvertEmpty,
                // with no detail.
                if (!isViewAttached()) return;
                getView().hideLoading();
                getView().createCallback().onAdvertEmpty();
            }));
        }
    }
}
