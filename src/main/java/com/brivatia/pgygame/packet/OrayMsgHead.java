/*
 * Holds a 20-byte message header and converts it to and from bytes. The fields are mark flag,
 * version, padding, total length, message type and reserved. getData rebuilds the bytes buffer
 * from the fields on each call, and fromData fills the fields from the first 20 bytes of a buffer.
 * bytes holds only the last getData result or whatever setBytes stored. uMsgLen counts header plus
 * body, so callers set it to body length + 20.
 */
package com.brivatia.pgygame.packet;

import com.brivatia.pgygame.util.EditTextUtils;

public class OrayMsgHead {
    private int uMarkFlag; // mark flag
    private short uVersion; // version
    private short uReserved0; // 保留字段16bit，用作对齐
    private int uMsgLen; // message length, 整条消息长度，即MsgHead + MsgBody
    private int unMsgType; // message type, 命令字
    private int unReserved; // 保留字段
    private byte[] bytes = {};

    /**
     * This sets bytes to null rather than emptying it, so getBytes returns null until getData or
     * setBytes runs. getData still works because it starts a new buffer.
     */
    public void clearData() {
        this.bytes = null;
        this.uMarkFlag = 0;
        this.uVersion = 0;
        this.uReserved0 = 0;
        this.uMsgLen = 0;
        this.unMsgType = 0;
        this.unReserved = 0;
    }

    public OrayMsgHead() {
        bytes = new byte[0];
    }

    /**
     * This constructor leaves bytes as the initializer's empty array, and mark flag, version and
     * both reserved fields at zero.
     */
    public OrayMsgHead(int msgType, int msgLen) {
        this.unMsgType = msgType;
        this.uMsgLen = msgLen;
    }

    private void appendBytes(byte[] newBytes) {
        bytes = EditTextUtils.concatBytes(bytes, newBytes);
    }

    public byte[] getData() { // 生成
        // Built afresh on each call, so a second call (a resend) gives the same 20 bytes.
        bytes = new byte[0];
        // Order and widths match fromData's offsets: 4 + 2 + 2 + 4 + 4 + 4 = 20.
        appendBytes(EditTextUtils.intToBytes(uMarkFlag));
        appendBytes(EditTextUtils.shortToBytes(uVersion));
        appendBytes(EditTextUtils.shortToBytes(uReserved0));
        appendBytes(EditTextUtils.intToBytes(uMsgLen));
        appendBytes(EditTextUtils.intToBytes(unMsgType));
        appendBytes(EditTextUtils.intToBytes(unReserved));
        return bytes;
    }

    /**
     * Only the first 20 bytes are read, and the bytes field is not changed; a shorter buffer
     * returns false with every field unchanged.
     */
    public boolean fromData(byte[] _data) {
        if (_data.length < HEADER_LENGTH) {
            return false;
        }
        setuMarkFlag(EditTextUtils.readInt(_data, 0));
        setuVersion(EditTextUtils.readShort(_data, 4));
        setuReserved0(EditTextUtils.readShort(_data, 6));
        setuMsgLen(EditTextUtils.readInt(_data, 8));
        setUnMsgType(EditTextUtils.readInt(_data, 12));
        setUnReserved(EditTextUtils.readInt(_data, 16));

        return true;
    }

    public byte[] getBytes() {
        return bytes;
    }

    /*************************************** setters and getters ***********************************************/
    public int getUnMsgType() {
        return unMsgType;
    }

    public int getUnReserved() {
        return unReserved;
    }

    public int getuMarkFlag() {
        return uMarkFlag;
    }

    public int getuMsgLen() {
        return uMsgLen;
    }

    public short getuReserved0() {
        return uReserved0;
    }

    public short getuVersion() {
        return uVersion;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Writes the same field as setuMsgLen.
     */
    public void setUnMsgLen(int unMsgLen) {
        this.uMsgLen = unMsgLen;
    }

    public void setUnMsgType(int unMsgType) {
        this.unMsgType = unMsgType;
    }

    public void setUnReserved(int unReserved) {
        this.unReserved = unReserved;
    }

    public void setuMarkFlag(int uMarkFlag) {
        this.uMarkFlag = uMarkFlag;
    }

    public void setuMsgLen(int uMsgLen) {
        this.uMsgLen = uMsgLen;
    }

    public void setuReserved0(short uReserved0) {
        this.uReserved0 = uReserved0;
    }

    public void setuVersion(short uVersion) {
        this.uVersion = uVersion;
    }

    public final static int HEADER_LENGTH = 20;
}
