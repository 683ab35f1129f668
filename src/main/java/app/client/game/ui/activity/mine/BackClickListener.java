/*
 * Closes the customer service page when the back control is clicked.
 */
package app.client.game.ui.activity.mine;

import android.app.Activity;
import android.view.View;

/**
 * 客户服务页：返回
 */
public class BackClickListener implements View.OnClickListener {
    private final Activity activity;

    public BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Finishing the held activity returns to the previous screen.
        activity.finish();
    }
}
