/*
 * Holds a single process-wide unread message count as a static field.
 */
package app.core.common.global;

/**
 * 全局数据：未读消息数，更新后发出 refresh_message 事件，“我的”页据此刷新角标
 */
public final class GlobalData {
    public static int messageCount;

    private GlobalData() {
    }
}
