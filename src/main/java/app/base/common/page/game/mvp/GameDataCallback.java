/*
 * Interface through which the game hall presenter hands banner and game list results back to its
 * view.
 */
package app.base.common.page.game.mvp;

import com.brivatia.pgygame.bean.BannerBean;
import com.brivatia.pgygame.bean.Game;

import java.util.List;

/**
 * 游戏大厅数据回调（主线程）
 */
public interface GameDataCallback {

    void onBannerLoaded(List<BannerBean> banners);

    /** type 原样交回："1" 游戏列表，"2" 加速游戏 */
    void onGameListLoaded(String type, List<Game> list);
}
