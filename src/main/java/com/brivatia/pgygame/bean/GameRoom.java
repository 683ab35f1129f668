/*
 * Holds one game room as a plain data object with getters and setters, and lets it be passed
 * between Android components by flattening it into a Parcel. writeToParcel and the Parcel
 * constructor handle the fields in the same fixed sequence: six ints, four strings, two longs,
 * four booleans as bytes, then the nested Game. CREATOR is what the platform calls to rebuild an
 * instance. authrule is handled by neither, so a copy rebuilt from a Parcel has a null authrule
 * while every other field carries over.
 */
package com.brivatia.pgygame.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GameRoom implements Parcelable {

    /**
     * roomid : 2
     * gameid : 2
     * grade : 0
     * quantity : 64
     * memberquantity : 2
     * serialnumber : U2MZQ
     * name : StarCraft梯子房间（64）
     * createtime : 1488621270
     * updatetime : 1488585600
     * isowner : true
     * isdelete : true
     * isOnlie : true
     * isinroom : true
     * game : {}
     * authrule : {}
     */

    private int roomid;
    private int userid;
    private int gameid;
    private int grade;
    private int quantity;
    private int memberquantity;
    private String serialnumber;
    private String name;
    private String owner;
    private long createtime;
    private long updatetime;
    private boolean isowner;
    private boolean isdelete;
    /**
     * Its accessors are isOnlie and setOnlie, not the isIs/setIs pairs the other flags use, so
     * code that looks for that pattern will not find them.
     */
    private boolean isOnlie;
    private boolean isinroom;
    private Game game;
    /**
     * Not written to or read from a Parcel, so it keeps its value only on the original object or
     * through setAuthrule.
     */
    private AuthRule authrule;
    private String avatarimg;

    /**
     * Reads fields in exactly the order writeToParcel writes them, because a Parcel stores no
     * field names. Moving one read, such as swapping owner and avatarimg, would silently put each
     * string into the other's field.
     */
    public GameRoom(Parcel in) {
        roomid = in.readInt();
        userid = in.readInt();
        gameid = in.readInt();
        grade = in.readInt();
        quantity = in.readInt();
        memberquantity = in.readInt();
        serialnumber = in.readString();
        name = in.readString();
        owner = in.readString();
        avatarimg = in.readString();
        createtime = in.readLong();
        updatetime = in.readLong();
        // Each boolean arrives as one byte and any non-zero value counts as true, so the 1 written
        // for true maps back to true and the 0 written for false maps back to false.
        isowner = in.readByte() != 0;
        isdelete = in.readByte() != 0;
        isOnlie = in.readByte() != 0;
        isinroom = in.readByte() != 0;
        // Passes Game's class loader so the platform can locate Game's CREATOR. A null game
        // written by writeParcelable comes back as null.
        game = in.readParcelable(Game.class.getClassLoader());
    }

    /**
     * Platform entry point used when a GameRoom is read back from a Parcel or Bundle.
     * createFromParcel hands off to the Parcel constructor, and newArray only allocates an array
     * of nulls of the given length.
     */
    public static final Creator<GameRoom> CREATOR = new Creator<GameRoom>() {
        @Override
        public GameRoom createFromParcel(Parcel in) {
            return new GameRoom(in);
        }

        @Override
        public GameRoom[] newArray(int size) {
            return new GameRoom[size];
        }
    };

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

    public int getGrade() {
        return grade;
    }

    public int getMemberquantity() {
        return memberquantity;
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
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

    public boolean isIsinroom() {
        return isinroom;
    }

    public boolean isIsowner() {
        return isowner;
    }

    public boolean isOnlie() {
        return isOnlie;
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

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setIsdelete(boolean isdelete) {
        this.isdelete = isdelete;
    }

    public void setIsinroom(boolean isinroom) {
        this.isinroom = isinroom;
    }

    public void setIsowner(boolean isowner) {
        this.isowner = isowner;
    }

    public void setMemberquantity(int memberquantity) {
        this.memberquantity = memberquantity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnlie(boolean onlie) {
        isOnlie = onlie;
    }

    public void setOwner(String owner) {
        this.owner = owner;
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
     * Includes authrule and avatarimg, although the Parcel round trip drops authrule. Nested
     * objects print through their own toString, and a null prints as "null".
     */
    @Override
    public String toString() {
        return "GameRoom{" +
                "roomid=" + roomid +
                ", userid=" + userid +
                ", gameid=" + gameid +
                ", grade=" + grade +
                ", quantity=" + quantity +
                ", memberquantity=" + memberquantity +
                ", serialnumber='" + serialnumber + '\'' +
                ", name='" + name + '\'' +
                ", owner='" + owner + '\'' +
                ", createtime=" + createtime +
                ", updatetime=" + updatetime +
                ", isowner=" + isowner +
                ", isdelete=" + isdelete +
                ", isOnlie=" + isOnlie +
                ", isinroom=" + isinroom +
                ", game=" + game +
                ", authrule=" + authrule +
                ", avatarimg=" + avatarimg +
                '}';
    }

    /**
     * Returning 0 declares that no file descriptors are among the flattened contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here and in the Parcel constructor must stay identical. A new field means adding a
     * write here and a read at the same position there. flags is passed on unchanged to the nested
     * Game.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(roomid);
        dest.writeInt(userid);
        dest.writeInt(gameid);
        dest.writeInt(grade);
        dest.writeInt(quantity);
        dest.writeInt(memberquantity);
        dest.writeString(serialnumber);
        dest.writeString(name);
        dest.writeString(owner);
        dest.writeString(avatarimg);
        dest.writeLong(createtime);
        dest.writeLong(updatetime);
        // Booleans are written as single bytes, 1 or 0, because the constructor reads them back
        // with readByte.
        dest.writeByte((byte) (isowner ? 1 : 0));
        dest.writeByte((byte) (isdelete ? 1 : 0));
        dest.writeByte((byte) (isOnlie ? 1 : 0));
        dest.writeByte((byte) (isinroom ? 1 : 0));
        dest.writeParcelable(game, flags);
    }
}
