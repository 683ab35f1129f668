/*
 * Builds a dialog entirely in code: a vertical layout holding a title, a RecyclerView that lists
 * the given red packets through NewbieRedPacketAdapter, and a confirm button. Pressing the button
 * first dismisses the dialog and then calls the listener, if one was set. The click handler reads
 * the listener field at click time, so setOnConfirmListener may be called after construction.
 */
package app.client.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.adapter.NewbieRedPacketAdapter;
import com.brivatia.pgygame.bean.RedPacketInfo;

import java.util.List;

/**
 * 新人红包：列出红包，点“立即领取”关闭并交给确认监听
 */
public class RedPacketDialog extends Dialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    private OnConfirmListener confirmListener;

    public RedPacketDialog(Context context, List<RedPacketInfo> redPackets) {
        super(context, R.style.CustomDialogTheme);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        // These padding values are raw pixels, not dp.
        content.setPadding(32, 32, 32, 32);
        TextView title = new TextView(context);
        title.setText(R.string.A_new_user_logs_in_to_receive_a_large_red_envelope);
        title.setTextSize(18);
        content.addView(title);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new NewbieRedPacketAdapter(R.layout.item_rcv_red_packet, redPackets));
        // The list matches the parent's width and wraps its height, so it grows with the number of
        // red packets.
        content.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Button confirm = new Button(context);
        confirm.setText(R.string.dialog_for_new_user_get_vip_ok);
        confirm.setOnClickListener(v -> {
            dismiss();
            // The null check lets the dialog be shown without a listener; in that case it only
            // closes.
            if (confirmListener != null) confirmListener.onConfirm();
        });
        content.addView(confirm);
        setContentView(content);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        confirmListener = listener;
    }
}
