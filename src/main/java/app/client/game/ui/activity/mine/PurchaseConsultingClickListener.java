/*
 * Opens the online customer service web page for the activity it was created with.
 */
package app.client.game.ui.activity.mine;

import android.app.Activity;
import android.view.View;

import com.brivatia.pgygame.util.WebUrlUtils;

/**
 * 客户服务页：购买咨询（在线客服网页）
 */
public class PurchaseConsultingClickListener implements View.OnClickListener {
    private final Activity activity;

    public PurchaseConsultingClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The page is chosen by the key WEB_CUSTOMER_SERVICE; the two flags are passed through to
        // WebUrlUtils.
        WebUrlUtils.openWebPage("WEB_CUSTOMER_SERVICE", true, false, activity);
    }
}
