/*
 * Keeps one priority-ordered dialog queue per activity and shows at most one dialog from it at a
 * time. Callers build a DialogHolder with DialogBuilder and then call addDialog followed by
 * showDialogs. The dismiss listener installed by build calls showDialogs again, which advances the
 * queue. All three maps are weak on the activity key, so a destroyed and collected activity drops
 * its queue and state.
 */
package app.client.core.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 对话框队列：每个页面的对话框按优先级（大者先）逐个显示，前一个关闭后显示下一个；
 * 页面不在前台时暂不显示。
 */
public final class DialogManager {
    private static final DialogManager INSTANCE = new DialogManager();
    /**
     * Each list is kept sorted by descending priority; index 0 is the next dialog to show.
     */
    private final Map<Activity, List<DialogHolder>> queues = new WeakHashMap<>();
    /**
     * A missing entry counts as resumed, because showDialogs only blocks on an explicit FALSE.
     */
    private final Map<Activity, Boolean> resumed = new WeakHashMap<>();
    private final Map<Activity, DialogHolder> showing = new WeakHashMap<>();

    private DialogManager() {
    }

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    /**
     * Only records the state. Showing the queue again after a resume needs a separate showDialogs
     * call.
     */
    public void setActivityResumed(Activity activity, boolean isResumed) {
        resumed.put(activity, isResumed);
    }

    /**
     * Inserts after every entry with priority greater than or equal to the new one. With
     * priorities [5,3,3], adding 3 lands at index 3 and adding 4 lands at index 1. Nothing is
     * shown here.
     */
    public void addDialog(Activity activity, DialogHolder holder) {
        List<DialogHolder> queue = queues.computeIfAbsent(activity, a -> new ArrayList<>());
        int index = 0;
        while (index < queue.size() && queue.get(index).priority >= holder.priority) {
            index++;
        }
        queue.add(index, holder);
    }

    /** 没有正在显示的对话框时显示队列中的下一个 */
    public void showDialogs(Activity activity) {
        List<DialogHolder> queue = queues.get(activity);
        DialogHolder current = showing.get(activity);
        // Shows nothing when the queue is empty, a dialog is already up, the activity is marked
        // paused, or it is finishing.
        if (queue == null || queue.isEmpty() || (current != null && current.isShowing())
                || Boolean.FALSE.equals(resumed.get(activity)) || activity.isFinishing()) {
            return;
        }
        // The holder is removed before show, so a dismissed dialog is never shown twice.
        DialogHolder next = queue.remove(0);
        showing.put(activity, next);
        next.dialog.show();
    }

    /**
     * Alias for showDialogs.
     */
    public void showDialog(Activity activity) {
        showDialogs(activity);
    }

    /**
     * Collects settings and creates a Dialog plus its holder.
     */
    public static class DialogBuilder {
        private int priority;
        /**
         * Left at 0, the Dialog constructor falls back to the context's default dialog theme.
         */
        private int themeResId;
        private int layoutResId;
        private boolean cancelable = true;
        private DialogViewCallback viewCallback;

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public void setThemeResId(int themeResId) {
            this.themeResId = themeResId;
        }

        public void setTheme(int themeResId) {
            setThemeResId(themeResId);
        }

        public void setLayoutResId(int layoutResId) {
            this.layoutResId = layoutResId;
        }

        public void setLayout(int layoutResId) {
            setLayoutResId(layoutResId);
        }

        public void setViewCallback(DialogViewCallback viewCallback) {
            this.viewCallback = viewCallback;
        }

        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }

        /**
         * Inflates the layout with no parent, so layout parameters on the root element are
         * ignored. The callback runs before the dialog is shown.
         */
        public DialogHolder build(Activity activity) {
            Dialog dialog = new Dialog(activity, themeResId);
            View view = LayoutInflater.from(activity).inflate(layoutResId, null);
            dialog.setContentView(view);
            dialog.setCancelable(cancelable);
            DialogHolder holder = new DialogHolder(dialog, priority);
            if (viewCallback != null) {
                viewCallback.onViewCreated(view, holder);
                viewCallback.onBindView(view, holder);
                dialog.setOnShowListener(d -> viewCallback.onShow());
            }
            // Installed even without a callback, so dismissing any built dialog moves on to the
            // next one queued for the same activity.
            dialog.setOnDismissListener(d -> {
                if (viewCallback != null) {
                    viewCallback.onDismiss();
                }
                getInstance().showDialogs(activity);
            });
            return holder;
        }
    }

    /**
     * Adds nothing to DialogBuilder; it is an alternative name.
     */
    public static class Builder extends DialogBuilder {
    }
}
