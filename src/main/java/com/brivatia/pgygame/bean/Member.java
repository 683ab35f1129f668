/*
 * Describes one member of a room together with its virtual network address data, as a Parcelable
 * so it can travel between Android components. writeToParcel and the Parcel constructor move all
 * twelve fields in one shared order: four ints, two booleans as bytes, three strings, two longs,
 * then room. Unlike GameRoom it also has a public no-argument constructor, so an empty Member can
 * be built and then filled through setters.
 */
package com.brivatia.pgygame.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Member implements Parcelable {

    /**
     * type	 Integer	成员等级（1：主机   0：成员）
     * memberid	 Integer	成员id
     * virtualid	 Integer	虚拟id
     * roomid	 Integer	所属房间id
     * member	 String	成员pgy号
     * virtualip	 String	成员虚拟ip
     * virtualmac	 String	成员虚拟mac(如：2A-b2-2B-b2-2B-F2)
     * isconnect	 Boolean	是否已连接
     * connecttime	 long	房间连接房间时间戳
     * createtime	 long	房间创建房间时间戳
     * ishelper	 Boolean	是否是客户端
     */
    private int memberid;
    private int roomid;
    private int type;
    private int virtualid;
    private boolean ishelper;
    private boolean isconnect;
    private long connecttime;
    private long createtime;
    private String member;
    private String virtualip;
    private String virtualmac;
    /**
     * A String here, unlike the GameRoom held by RoomMember, and it is not among the keys listed
     * in the comment above.
     */
    private String room;

    /**
     * Reads in the same order writeToParcel writes. connecttime and createtime come after the
     * three strings rather than beside the ints, and they must stay in that position on both
     * sides.
     */
    public Member(Parcel in) {
        memberid = in.readInt();
        roomid = in.readInt();
        type = in.readInt();
        virtualid = in.readInt();
        // Each flag is read as one byte, and any non-zero value means true.
        ishelper = in.readByte() != 0;
        isconnect = in.readByte() != 0;
        member = in.readString();
        virtualip = in.readString();
        virtualmac = in.readString();
        connecttime = in.readLong();
        createtime = in.readLong();
        room = in.readString();
    }

    /**
     * Used by the platform to rebuild Members. createFromParcel hands off to the Parcel
     * constructor, and newArray returns an array of nulls.
     */
    public static final Creator<Member> CREATOR = new Creator<Member>() {
        @Override
        public Member createFromParcel(Parcel in) {
            return new Member(in);
        }

        @Override
        public Member[] newArray(int size) {
            return new Member[size];
        }
    };

    public long getConnecttime() {
        return connecttime;
    }

    public long getCreatetime() {
        return createtime;
    }

    public String getMember() {
        return member;
    }

    public int getMemberid() {
        return memberid;
    }

    public String getRoom() {
        return room;
    }

    public int getRoomid() {
        return roomid;
    }

    public int getType() {
        return type;
    }

    public int getVirtualid() {
        return virtualid;
    }

    public String getVirtualip() {
        return virtualip;
    }

    public String getVirtualmac() {
        return virtualmac;
    }

    public boolean isIsconnect() {
        return isconnect;
    }

    public boolean isIshelper() {
        return ishelper;
    }

    public void setConnecttime(long connecttime) {
        this.connecttime = connecttime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setIsconnect(boolean isconnect) {
        this.isconnect = isconnect;
    }

    public void setIshelper(boolean ishelper) {
        this.ishelper = ishelper;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public void setMemberid(int memberid) {
        this.memberid = memberid;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setRoomid(int roomid) {
        this.roomid = roomid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVirtualid(int virtualid) {
        this.virtualid = virtualid;
    }

    public void setVirtualip(String virtualip) {
        this.virtualip = virtualip;
    }

    public void setVirtualmac(String virtualmac) {
        this.virtualmac = virtualmac;
    }

    /**
     * Leaves the ints at 0, the booleans false and the strings null. A type of 0 therefore reads
     * as an ordinary member under the scale in the comment above.
     */
    public Member() {
    }

    /**
     * Prints every field including room, and wraps the two timestamps in quotes just like the
     * strings.
     */
    @Override
    public String toString() {
        return "Member{" +
                "memberid=" + memberid +
                ", roomid=" + roomid +
                ", type=" + type +
                ", virtualid=" + virtualid +
                ", ishelper=" + ishelper +
                ", isconnect=" + isconnect +
                ", member='" + member + '\'' +
                ", virtualip='" + virtualip + '\'' +
                ", virtualmac='" + virtualmac + '\'' +
                ", connecttime='" + connecttime + '\'' +
                ", createtime='" + createtime + '\'' +
                ", room='" + room + '\'' +
                '}';
    }

    /**
     * Each write pairs with the read at the same position in the Parcel constructor. A new field
     * added here, for example after room, must be read at that same point there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(memberid);
        dest.writeInt(roomid);
        dest.writeInt(type);
        dest.writeInt(virtualid);
        dest.writeByte((byte) (ishelper ? 1 : 0));
        dest.writeByte((byte) (isconnect ? 1 : 0));
        dest.writeString(member);
        dest.writeString(virtualip);
        dest.writeString(virtualmac);
        dest.writeLong(connecttime);
        dest.writeLong(createtime);
        dest.writeString(room);
    }

    /**
     * Returning 0 declares that no file descriptors are among the flattened contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
