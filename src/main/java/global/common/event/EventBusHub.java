package global.common.event;

import org.greenrobot.eventbus.EventBus;

/**
 * 应用内事件总线：即 EventBus.getDefault()，与各页面的 @Subscribe 为同一总线
 */
public final class EventBusHub {
    private EventBusHub() {
    }

    public static EventBus getDefault() {
        return EventBus.getDefault();
    }

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
