/*
 * Parses the fixed reply to a group-join request into a result code, member id, public address,
 * public port and a reserved field. fromData refuses buffers shorter than 16 bytes and leaves the
 * fields untouched. It reads longer buffers only up to byte 16.
 */
package com.brivatia.pgygame.packet;

import com.brivatia.pgygame.util.EditTextUtils;

public class JoinGroupRes {
    private int res;
    private int memberId;
    private int publicIP;
    private short publicPort;
    private short reserved;
    public static int getPacketSize(){
        return packetSize;
    }
    /**
     * On false the fields keep their earlier values, so check the return before using the getters.
     */
    public boolean fromData(byte[] data){
        if (data.length < packetSize)
            return false;

        res = EditTextUtils.readInt(data, 0);
        memberId = EditTextUtils.readInt(data, 4);
        publicIP = EditTextUtils.readInt(data, 8);
        publicPort = EditTextUtils.readShort(data, 12);
        reserved = EditTextUtils.readShort(data, 14);

        return true;
    }
    /****************************** setters and getters *************************************/
    public int getMemberId() {
        return memberId;
    }
    public int getPublicIP() {
        return publicIP;
    }
    public short getPublicPort() {
        return publicPort;
    }
    public int getRes() {
        return res;
    }
    public short getReserved() {
        return reserved;
    }
    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }
    public void setPublicIP(int publicIP) {
        this.publicIP = publicIP;
    }
    public void setPublicPort(short publicPort) {
        this.publicPort = publicPort;
    }
    public void setRes(int res) {
        this.res = res;
    }
    public void setReserved(short reserved) {
        this.reserved = reserved;
    }
    /**
     * Ints at offsets 0, 4 and 8 and shorts at 12 and 14 give 4 + 4 + 4 + 2 + 2 = 16.
     */
    private static int packetSize = 16;// bytes,  根据数组中的数据相加得到
}
