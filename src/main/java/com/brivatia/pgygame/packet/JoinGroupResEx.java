/*
 * Parses the extended join reply: 26 fixed bytes followed by as many extension bytes as the length
 * field at offset 24 states. The fixed bytes are the 16 of JoinGroupRes plus version, function
 * flags and that 2-byte extension length. fromData fails when the buffer is shorter than 26 bytes,
 * or shorter than 26 plus the stated length.
 */
package com.brivatia.pgygame.packet;

import com.brivatia.pgygame.util.EditTextUtils;

public class JoinGroupResEx {
    private int				res;				//加组结果
    private int		memberId;		//成员ID
    private int				publicIP;		//成员地址
    private short				publicPort;		//成员端口
    private short				reserved;		//对齐
    private int				version;			//版本号
    private int				functions;		//功能支持的字段
    private short				extLength;		//扩张数据的长度
    private byte[]				extData;		//扩张数据

    public static int getPacketSize(){
        return packetSize;
    }

    /**
     * Fields are assigned as they are read. So a false return from the extension check leaves the
     * fixed fields updated while extData keeps its previous contents. Example: a 30-byte buffer
     * declaring 10 extension bytes has 4 left after 26, and 4 < 10 returns false.
     */
    public boolean fromData(byte[] data){
        if (data.length < packetSize)
            return false;

        res = EditTextUtils.readInt(data, 0);
        memberId = EditTextUtils.readInt(data, 4);
        publicIP = EditTextUtils.readInt(data, 8);
        publicPort = EditTextUtils.readShort(data, 12);
        reserved = EditTextUtils.readShort(data, 14);
        version = EditTextUtils.readUnsignedInt(data, 16);
        functions = EditTextUtils.readUnsignedInt(data, 20);
        extLength = EditTextUtils.readShortAt(data, 24);
        // A zero or negative length skips the copy, and extData then keeps whatever an earlier
        // call stored.
        if (extLength > 0) {
            if (data.length - packetSize < extLength)
                return false;
            extData = new byte[extLength];
            System.arraycopy(data, packetSize, extData, 0, extLength);
        }
        return true;
    }
    /****************************** setters and getters *************************************/
    public byte[] getExtData() {
        return extData;
    }
    public short getExtLength() {
        return extLength;
    }
    public int getFunctions() {
        return functions;
    }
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
    public int getVersion() {
        return version;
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
     * 16 + 4 + 4 + 2 = 26; extension bytes start at this offset.
     */
    private static int packetSize = 26;// bytes,  根据数组中的数据相加得到
}
