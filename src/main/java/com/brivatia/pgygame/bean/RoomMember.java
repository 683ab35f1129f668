/*
 * Describes a user's membership in a room, with rank, online flag, nick, avatar and virtual IP,
 * and can be flattened into a Parcel for passing between Android components. writeToParcel and the
 * Parcel constructor share one order: four ints, createtime, isonline as a byte, then four
 * strings. The nested GameRoom in room is part of neither, so a RoomMember rebuilt from a Parcel
 * has a null room even though toString prints it.
 */
package com.brivatia.pgygame.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RoomMember implements Parcelable {

    /**
     * type	 int	成员房间等级（1：房主   0：成员）
     * memberid	 int	成员id
     * roomid	 int	所属房间id
     * member	 String	成员pgy号
     * grade	 int	成员房间等级权限（默认0）
     * isonline	 boolean	成员是否在线
     * createtime	 long	房间创建房间时间戳
     * room	 Room	房间
     */
    private int memberid;
    private int roomid;
    private int grade;
    private int type;
    private long createtime;
    private boolean isonline;
    private String member;
    /**
     * Holds the full GameRoom object, while roomid above keeps only a numeric id.
     */
    private GameRoom room;

    /**
     * These three are not in the key list above, but they are parceled like the others, in this
     * order after member.
     */
    private String nick;
    private String avatar;
    private String virtualip;

    /**
     * Reads grade before type, matching writeToParcel. Both are ints, so swapping them on one side
     * would not fail but would exchange their values: type 1 and grade 0 would come back as type 0
     * and grade 1.
     */
    public RoomMember(Parcel in) {
        memberid = in.readInt();
        roomid = in.readInt();
        grade = in.readInt();
        type = in.readInt();
        createtime = in.readLong();
        // Read as one byte, and any non-zero value means true.
        isonline = in.readByte() != 0;
        member = in.readString();
        nick = in.readString();
        avatar = in.readString();
        virtualip = in.readString();
    }

    /**
     * Used by the platform to rebuild RoomMembers. createFromParcel hands off to the Parcel
     * constructor, and newArray returns an array of nulls.
     */
    public static final Creator<RoomMember> CREATOR = new Creator<RoomMember>() {
        @Override
        public RoomMember createFromParcel(Parcel in) {
            return new RoomMember(in);
        }

        @Override
        public RoomMember[] newArray(int size) {
            return new RoomMember[size];
        }
    };

    public String getAvatar() {
        return avatar;
    }

    public long getCreatetime() {
        return createtime;
    }

    public int getGrade() {
        return grade;
    }

    public String getMember() {
        return member;
    }

    public int getMemberid() {
        return memberid;
    }

    public String getNick() {
        return nick;
    }

    public GameRoom getRoom() {
        return room;
    }

    public int getRoomid() {
        return roomid;
    }

    public int getType() {
        return type;
    }

    public String getVirtualip() {
        return virtualip;
    }

    public boolean isIsonline() {
        return isonline;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setIsonline(boolean isonline) {
        this.isonline = isonline;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public void setMemberid(int memberid) {
        this.memberid = memberid;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setRoom(GameRoom room) {
        this.room = room;
    }

    public void setRoomid(int roomid) {
        this.roomid = roomid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVirtualip(String virtualip) {
        this.virtualip = virtualip;
    }

    /**
     * Omits isonline, so logged output does not show online state. room prints through
     * GameRoom.toString.
     */
    @Override
    public String toString() {
        return "RoomMember{" +
                "memberid=" + memberid +
                ", roomid=" + roomid +
                ", member='" + member + '\'' +
                ", type=" + type +
                ", grade=" + grade +
                ", createtime=" + createtime +
                ", room=" + room +
                ", nick='" + nick + '\'' +
                ", avatar='" + avatar + '\'' +
                ", virtualip='" + virtualip + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any new field must be written here and read at the same position in the Parcel constructor,
     * for example appended after virtualip on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(memberid);
        dest.writeInt(roomid);
        dest.writeInt(grade);
        dest.writeInt(type);
        dest.writeLong(createtime);
        // Written as a single byte, 1 or 0, to match the readByte check in the constructor.
        dest.writeByte((byte) (isonline ? 1 : 0));
        dest.writeString(member);
        dest.writeString(nick);
        dest.writeString(avatar);
        dest.writeString(virtualip);
    }
}
