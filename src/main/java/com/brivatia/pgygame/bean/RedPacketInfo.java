/*
 * Holds a red packet's amount, title, aging and condition as display strings. It is built either
 * empty and filled through setters, or all at once through the four-argument constructor.
 */
package com.brivatia.pgygame.bean;

public class RedPacketInfo {

    public RedPacketInfo() {

    }

    /**
     * Arguments come in the order amount, title, aging, condition, and all are Strings, so swapped
     * arguments compile without error. toString prints them in that same order.
     */
    public RedPacketInfo(String amount, String title, String aging, String condition) {
        this.amount = amount;
        this.title = title;
        this.aging = aging;
        this.condition = condition;
    }

    private String amount;
    private String title;
    private String aging;
    private String condition;

    public String getAging() {
        return aging;
    }

    public String getAmount() {
        return amount;
    }

    public String getCondition() {
        return condition;
    }

    public String getTitle() {
        return title;
    }

    public void setAging(String aging) {
        this.aging = aging;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "RedPacketInfo{" +
                "amount='" + amount + '\'' +
                ", title='" + title + '\'' +
                ", aging='" + aging + '\'' +
                ", condition='" + condition + '\'' +
                '}';
    }
}
