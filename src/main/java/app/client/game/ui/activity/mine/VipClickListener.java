/*
 * Opens the members-only customer service web page for the activity it was created with.
 */
package app.client.game.ui.activity.mine;

import android.app.Activity;
import android.view.View;

import com.brivatia.pgygame.util.WebUrlUtils;

/**
 * 客户服务页：会员专属客服
 */
public class VipClickListener implements View.OnClickListener {
    private final Activity activity;

    public VipClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Differs from the purchase consulting listener only in the page key used.
        WebUrlUtils.openWebPage("WEB_CUSTOMER_SERVICE_VIP", true, false, activity);
    }
}
