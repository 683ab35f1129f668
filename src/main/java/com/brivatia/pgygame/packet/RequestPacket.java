/*
 * Pairs an OrayMsgHead with a body and serialises them as header bytes followed by body bytes. The
 * two-argument constructor and setHeadData both set the header length to body length plus 20;
 * setHead and setData change parts without recomputing it.
 */
package com.brivatia.pgygame.packet;

import com.brivatia.pgygame.util.EditTextUtils;

public class RequestPacket {
    private OrayMsgHead head;
    private byte[] data;

    public void clearData() {
        this.data = null;
    }

    public RequestPacket() {
    }

    public RequestPacket(int msgType, byte[] data) {
        this.head = new OrayMsgHead(msgType, data.length + OrayMsgHead.HEADER_LENGTH);
        this.data = data;
    }

    /**
     * A packet from the no-argument constructor needs setHead or setHeadData first, since head is
     * dereferenced here.
     */
    public byte[] getPacketData() {
        return EditTextUtils.concatBytes(head.getData(), data);
    }

    /**
     * clearData zeroes the mark flag, version and reserved fields of a reused head, so only the
     * length and type set here remain. Example: a 12-byte body gives length 32.
     */
    public void setHeadData(byte[] body, int msgType) {
        if (head == null) {
            head = new OrayMsgHead();
        }
        head.clearData();
        head.setUnMsgLen(body.length + OrayMsgHead.HEADER_LENGTH);
        head.setUnMsgType(msgType);
        this.data = body;
    }

    /****************************** setters and getters *****************************************/
    public byte[] getData() {
        return data;
    }

    public OrayMsgHead getHead() {
        return head;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setHead(OrayMsgHead head) {
        this.head = head;
    }
}
