/*
 * Describes a room a user belongs to: ids, member counts, ownership, delete, hide and top flags,
 * names and times, plus nested Game, AuthRule and Member objects. It is Parcelable, so it can be
 * sent between Android components. writeToParcel writes the fields, and the Parcel constructor,
 * reached through CREATOR, reads them back in the same order. compareTo orders rooms by the top
 * flag and then by whether the member reports a connection.
 */
package com.brivatia.pgygame.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserRoom implements Parcelable, Comparable<UserRoom> {


    /**
     * The no-argument constructor leaves every field at its Java default: 0, false or null.
     */
    public UserRoom() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel data carries no names,
     * so moving, adding or removing a field on one side without the other shifts every later read.
     */
    public UserRoom(Parcel in) {
        roomid = in.readInt();
        userid = in.readInt();
        gameid = in.readInt();
        quantity = in.readInt();
        memberquantity = in.readInt();
        // Each boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        isowner = in.readByte() != 0;
        isdelete = in.readByte() != 0;
        ishide = in.readByte() != 0;
        istop = in.readByte() != 0;
        serialnumber = in.readString();
        name = in.readString();
        avatarimg = in.readString();
        createtime = in.readLong();
        updatetime = in.readLong();
        // Each nested object is read with its own class's loader. A null written by
        // writeParcelable comes back here as null.
        game = in.readParcelable(Game.class.getClassLoader());
        authrule = in.readParcelable(AuthRule.class.getClassLoader());
        member = in.readParcelable(Member.class.getClassLoader());
    }

    //房间id
    private int roomid;
    //房主id
    private int userid;
    private int gameid;
    //创建人数上限
    private int quantity;
    //房间成员数量
    private int memberquantity;
    //用户在自己创建的房间里面使用，值为true
    private boolean isowner;
    private boolean isdelete; //有没有被删除,自己主动退出或者被踢出都是true
    private boolean ishide; //是否隐藏,多端同时在房间 会出现隐藏房间概念

    private String serialnumber;
    private String name;
    private long createtime;
    private long updatetime;
    private Game game;
    private AuthRule authrule;
    private Member member;//c端记录用户在房间中的信息
    private String avatarimg;// 房间头像
    /*是否置顶*/
    private boolean istop;


    public AuthRule getAuthrule() {
        return authrule;
    }

    public String getAvatarimg() {
        return avatarimg;
    }

    public long getCreatetime() {
        return createtime;
    }

    public Game getGame() {
        return game;
    }

    public int getGameid() {
        return gameid;
    }

    public Member getMember() {
        return member;
    }

    public int getMemberquantity() {
        return memberquantity;
    }

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getRoomid() {
        return roomid;
    }

    public String getSerialnumber() {
        return serialnumber;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public int getUserid() {
        return userid;
    }

    public boolean isIsdelete() {
        return isdelete;
    }

    public boolean isIshide() {
        return ishide;
    }

    public boolean isIsowner() {
        return isowner;
    }

    public boolean isIstop() {
        return istop;
    }

    public void setAuthrule(AuthRule authrule) {
        this.authrule = authrule;
    }

    public void setAvatarimg(String avatarimg) {
        this.avatarimg = avatarimg;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public void setGameid(int gameid) {
        this.gameid = gameid;
    }

    public void setIsdelete(boolean isdelete) {
        this.isdelete = isdelete;
    }

    public void setIshide(boolean ishide) {
        this.ishide = ishide;
    }

    public void setIsowner(boolean isowner) {
        this.isowner = isowner;
    }

    public void setIstop(boolean istop) {
        this.istop = istop;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    public void setMemberquantity(int memberquantity) {
        this.memberquantity = memberquantity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setRoomid(int roomid) {
        this.roomid = roomid;
    }

    public void setSerialnumber(String serialnumber) {
        this.serialnumber = serialnumber;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }


    /**
     * createtime and updatetime are longs but are printed inside quotes; this affects only the
     * text.
     */
    @Override
    public String toString() {
        return "UserRoom{" +
                "roomid=" + roomid +
                ", userid=" + userid +
                ", gameid=" + gameid +
                ", quantity=" + quantity +
                ", memberquantity=" + memberquantity +
                ", isowner=" + isowner +
                ", isdelete=" + isdelete +
                ", ishide=" + ishide +
                ", serialnumber='" + serialnumber + '\'' +
                ", name='" + name + '\'' +
                ", createtime='" + createtime + '\'' +
                ", updatetime='" + updatetime + '\'' +
                ", game=" + game +
                ", authrule=" + authrule +
                ", member=" + member +
                ", avatarimg=" + avatarimg +
                ", istop=" + istop +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors that need special handling.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(roomid);
        dest.writeInt(userid);
        dest.writeInt(gameid);
        dest.writeInt(quantity);
        dest.writeInt(memberquantity);
        dest.writeByte((byte) (isowner ? 1 : 0));
        dest.writeByte((byte) (isdelete ? 1 : 0));
        dest.writeByte((byte) (ishide ? 1 : 0));
        dest.writeByte((byte) (istop ? 1 : 0));
        dest.writeString(serialnumber);
        dest.writeString(name);
        dest.writeString(avatarimg);
        dest.writeLong(createtime);
        dest.writeLong(updatetime);
        // Passing flags on lets the nested objects write with the same flags as this object.
        dest.writeParcelable(game, flags);
        dest.writeParcelable(authrule, flags);
        dest.writeParcelable(member, flags);
    }

    /**
     * Android uses CREATOR to rebuild a UserRoom, or an array of them, from a Parcel. It must stay
     * public, static and named CREATOR.
     */
    public static final Parcelable.Creator<UserRoom> CREATOR = new Creator<UserRoom>() {
        @Override
        public UserRoom createFromParcel(Parcel source) {
            return new UserRoom(source);
        }

        @Override
        public UserRoom[] newArray(int size) {
            return new UserRoom[size];
        }
    };

    @Override
    public int compareTo(UserRoom o) {
        // Two top rooms are equal, and a top room goes before any other. Then a connected room
        // goes before one that is not; a room without member is not connected.
        if (istop && o.istop) {
            return 0;
        } else if (istop) {
            return -1;
        } else if (o.istop) {
            return 1;
        } else if (member != null && member.isIsconnect()) {
            return o.member != null && o.member.isIsconnect() ? 0 : -1;
        }
        // Reached when neither room is top and this room is not connected: the result is 1 if only
        // the other room is connected, otherwise 0. Rooms that compare as 0 keep their input order
        // under a stable sort such as Collections.sort.
        return o.member != null && o.member.isIsconnect() ? 1 : 0;
    }
}
