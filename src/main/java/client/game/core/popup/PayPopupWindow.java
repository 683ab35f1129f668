/*
 * Bottom popup built in code with three rows: Alipay, WeChat Pay and cancel. Each row's tag holds
 * its index, and a tap dismisses the popup and then calls the matching listener method. The window
 * spans the full width and wraps its content height.
 */
package client.game.core.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivatia.pgygame.R;

/**
 * 网页支付方式选择：支付宝、微信、取消，从底部弹出
 */
public class PayPopupWindow extends PopupWindow {

    public interface OnPayClickListener {
        void onAlipay();

        void onWechatPay();

        void onCancel();
    }

    private final Activity activity;
    private OnPayClickListener listener;

    public PayPopupWindow(Activity activity) {
        // A new LinearLayout is passed to the super constructor and fetched back with
        // getContentView to add the rows. Focusable true lets the popup receive the back key.
        super(new LinearLayout(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        LinearLayout content = (LinearLayout) getContentView();
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        addItem(content, 0, "支付宝支付");
        addItem(content, 1, "微信支付");
        addItem(content, 2, activity.getString(R.string.cancel));
        // A background drawable, even a transparent one, lets a touch outside the window dismiss
        // it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** which：0 支付宝，1 微信，2 取消 */
    private void addItem(LinearLayout content, int which, String text) {
        TextView item = new TextView(activity);
        item.setTag(which);
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(16);
        // The padding of 40 is in pixels, not dp, while the text size 16 is in sp.
        item.setPadding(0, 40, 0, 40);
        item.setOnClickListener(this::onItemClick);
        content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void onItemClick(View view) {
        // Dismissing comes first, so the popup closes even with no listener set. Any tag other
        // than 0 or 1 counts as cancel.
        dismiss();
        if (listener == null) return;
        int which = (int) view.getTag();
        if (which == 0) {
            listener.onAlipay();
        } else if (which == 1) {
            listener.onWechatPay();
        } else {
            listener.onCancel();
        }
    }

    public void setOnPayClickListener(OnPayClickListener listener) {
        this.listener = listener;
    }

    public void showAtView(View view) {
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }
}
