/*
 * Holds a single process-wide unread count as a static field.
 */
package app.main.common.state;

/**
 * 未读消息数，更新后发出 refresh_message 事件，房间页据此显示红点
 */
public final class UnreadStatus {
    public static int unreadCount;

    private UnreadStatus() {
    }
}
