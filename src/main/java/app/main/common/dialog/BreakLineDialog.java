/*
 * Dialog warning that the online connection was lost and must be restarted.
 */
package app.main.common.dialog;

import android.content.Context;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.dialog.CommonDialog;
import com.brivatia.pgygame.util.PreferenceUtils;

/**
 * 联机断线提示；点“好的”后记下 SHOW_BREAKLINE=false，不再提示
 */
public class BreakLineDialog extends CommonDialog {

    public BreakLineDialog(Context context) {
        super(context, R.layout.dialog_base_positive_msg);
        setTitleText(R.string.g_dialog_title);
        setMessageText("联机时请保持网络畅通，断线后请重新点击联机");
        // Tapping OK only writes SHOW_BREAKLINE=false; this class never reads the flag itself
        // before showing.
        setPositiveButton(R.string.Okay, (dialog, which) -> PreferenceUtils.putBoolean("SHOW_BREAKLINE", false, context));
    }
}
