/*
 * Shows the customer service screen: on creation it inflates its layout, sets the title and
 * attaches click handlers to the back button and the purchase consulting, service order and VIP
 * rows, passing this activity to every handler except the service order one, which is a shared
 * instance.
 */
package com.brivatia.pgygame.ui.activity.mine;

import android.os.Bundle;
import android.widget.TextView;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.base.BaseActivity;

import app.client.game.ui.activity.mine.ServiceOrderClickListener;
import app.client.game.ui.activity.mine.VipClickListener;
import app.client.game.ui.activity.mine.PurchaseConsultingClickListener;
import app.client.game.ui.activity.mine.BackClickListener;

/**
 * @description :   客户服务页面
 */
public class CustomerServiceActivity extends BaseActivity {
    public static final int INITIAL_STATE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which otherwise return null.
        setContentView(R.layout.activity_customer_service);
        ((TextView) findViewById(R.id.tv_title))
                .setText(getString(R.string.customer_service));
        findViewById(R.id.fl_back).setOnClickListener(new BackClickListener(this));
        findViewById(R.id.rl_purchase_consulting)
                .setOnClickListener(new PurchaseConsultingClickListener(this));
        findViewById(R.id.rl_service_order).setOnClickListener(ServiceOrderClickListener.INSTANCE);
        findViewById(R.id.rl_vip).setOnClickListener(new VipClickListener(this));
    }
}
