/*
 * Gives a short reference to a room: its id, name and serial number, all held as strings. roomid
 * is a String here, while GameRoom and RoomMember keep roomid as an int, so comparing across them
 * needs a conversion such as Integer.parseInt.
 */
package com.brivatia.pgygame.bean;

public class RoomInfo {
    /**
     * roomid : 25
     * name : paradise
     * serialnumber : CHXLE
     */
    private String roomid;
    private String name;
    private String serialnumber;

    public String getName() {
        return name;
    }

    public String getRoomid() {
        return roomid;
    }

    public String getSerialnumber() {
        return serialnumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public void setSerialnumber(String serialnumber) {
        this.serialnumber = serialnumber;
    }

    @Override
    public String toString() {
        return "RoomInfo{" +
                "roomid='" + roomid + '\'' +
                ", name='" + name + '\'' +
                ", serialnumber='" + serialnumber + '\'' +
                '}';
    }
}
