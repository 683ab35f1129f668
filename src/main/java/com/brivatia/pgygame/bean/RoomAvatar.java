/*
 * Describes one selectable avatar for a room: its id, name, image link, grade, order and validity,
 * plus a selection flag kept on the client. isCheck is set and read separately from the other
 * fields. It is also left out of toString, so logged output does not show which avatar is
 * selected.
 */
package com.brivatia.pgygame.bean;

public class RoomAvatar {

    /**
     * avatarid : 1
     * name : userlevel-unknow
     * img : http://www.*.com/avatar/user/unknow.png
     * grade : 0
     * orderid : 0
     * isvalid : true
     */

    private int avatarid;
    private String name;
    private String img;
    private int grade;
    private int orderid;
    private boolean isvalid;

    /**
     * 是否选中
     */
    private boolean isCheck;

    public int getAvatarid() {
        return avatarid;
    }

    public int getGrade() {
        return grade;
    }

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public int getOrderid() {
        return orderid;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public boolean isIsvalid() {
        return isvalid;
    }

    public void setAvatarid(int avatarid) {
        this.avatarid = avatarid;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIsvalid(boolean isvalid) {
        this.isvalid = isvalid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderid(int orderid) {
        this.orderid = orderid;
    }

    @Override
    public String toString() {
        return "RoomAvatar{" +
                "avatarid=" + avatarid +
                ", name='" + name + '\'' +
                ", img='" + img + '\'' +
                ", grade=" + grade +
                ", orderid=" + orderid +
                ", isvalid=" + isvalid +
                '}';
    }
}
