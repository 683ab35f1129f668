/*
 * Opens the service order web page, using one shared instance that holds no state.
 */
package app.client.game.ui.activity.mine;

import android.view.View;

import com.brivatia.pgygame.util.WebUrlUtils;

/**
 * 客户服务页：服务订单（网页 order），共用一个实例，页面取自被点击的 View
 */
public class ServiceOrderClickListener implements View.OnClickListener {
    /**
     * Sharing is possible because onClick takes its context from the clicked view rather than a
     * stored activity.
     */
    public static final ServiceOrderClickListener INSTANCE = new ServiceOrderClickListener();

    private ServiceOrderClickListener() {
    }

    @Override
    public void onClick(View v) {
        // Builds the "order" page URL for this context and opens it under the WEB_INTENT_URL key.
        WebUrlUtils.openWebPage("WEB_INTENT_URL", WebUrlUtils.getPageUrl("order", v.getContext()), true, false, v.getContext());
    }
}
