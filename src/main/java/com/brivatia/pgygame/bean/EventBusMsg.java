/*
 * Generic event message pairing a String key with an optional value of type T. The one-argument
 * constructor leaves the value null, and both fields stay mutable through setters.
 */
package com.brivatia.pgygame.bean;

/**
 * Description: 广播事件
 */
public class EventBusMsg<T>{

    private String       eventKey;
    private T            t;

    public String getEventKey() {
        return eventKey;
    }

    public T getEventValue() {
        return t;
    }

    public void setEventKey(String eventKey) {
        this.eventKey = eventKey;
    }

    public void setEventValue(T t) {
        this.t = t;
    }

    public EventBusMsg(String eventKey) {
        this.eventKey = eventKey;
    }

    public EventBusMsg(String eventKey,T t) {
        this.eventKey = eventKey;
        this.t = t;
    }
}
