/*
 * Static one-shot store of jump targets keyed by the page's simple class name. put overwrites any
 * earlier value for the key, and take removes and returns it, so each target is used at most once.
 * Map access is synchronized.
 */
package app.client.core.util;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 链接跳转的目标页：以页面类名为键保存，页面读出时取走
 */
public final class PageJumpCache {
    private static final Map<String, String> PAGES = new HashMap<>();

    private PageJumpCache() {
    }

    public static synchronized void put(String key, String page) {
        PAGES.put(key, page);
    }

    /** 读出后清除；没有时为 null */
    public static synchronized String take(String key) {
        return PAGES.remove(key);
    }

    /** 游戏主页的跳转目标（home、mine、vip） */
    public static String getNavigationTarget(Activity activity) {
        // The key is the activity's simple class name, so whoever calls put must use exactly that
        // name.
        return take(activity.getClass().getSimpleName());
    }

    /** 游戏大厅的跳转页（game、accelerate） */
    public static String getJumpPage(Fragment fragment) {
        // The key is the fragment's simple class name, matched the same way as for activities.
        return take(fragment.getClass().getSimpleName());
    }
}
