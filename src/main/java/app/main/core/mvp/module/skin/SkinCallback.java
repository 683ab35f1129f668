/*
 * Receives the skin page's results: the save outcome arrives as an error, and the advert either
 * loads or is empty.
 */
package app.main.core.mvp.module.skin;

import com.brivatia.pgygame.bean.AdverInfo;

/**
 * 皮肤页回调。设置皮肤成功以 ApiException 204 交给 onSetSkinError
 */
public interface SkinCallback {

    void onSetSkinError(Throwable e);

    void onAdvertEmpty();

    void onAdvertLoaded(AdverInfo data);
}
