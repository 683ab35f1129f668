/*
 * Represents one room number offered to a user, with whether it is free and whether it is
 * currently selected. The only constructor requires all three values.
 */
package com.brivatia.pgygame.bean;

public class RoomNumber {

    public RoomNumber(boolean isFree, boolean isCheck, String number) {
        this.isFree = isFree;
        this.isCheck = isCheck;
        this.number = number;
    }

    /**
     * 判断该房间号是否可用
     */
    private boolean isFree;

    /**
     * 标记房间号是否被选中
     */
    private boolean isCheck;

    /**
     * 房间号码
     */
    private String number;

    public String getNumber() {
        return number;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public boolean isFree() {
        return isFree;
    }

    /**
     * Changes only this entry, so any rule allowing a single selection across a list must be kept
     * by the caller.
     */
    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
