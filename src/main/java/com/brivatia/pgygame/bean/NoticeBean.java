/*
 * Carries a notice's title, message, event and target strings. Each setter returns this, so a
 * notice can be built in one chained expression such as new
 * NoticeBean().setTitle(t).setMessage(m).
 */
package com.brivatia.pgygame.bean;

public class NoticeBean {
    private String title;
    private String message;
    private String event;
    private String target;

    public String getEvent() {
        return event;
    }

    public String getMessage() {
        return message;
    }

    public String getTarget() {
        return target;
    }

    public String getTitle() {
        return title;
    }

    public NoticeBean setEvent(String event) {
        this.event = event;
        return this;
    }

    public NoticeBean setMessage(String message) {
        this.message = message;
        return this;
    }

    public NoticeBean setTarget(String target) {
        this.target = target;
        return this;
    }

    public NoticeBean setTitle(String title) {
        this.title = title;
        return this;
    }
}
