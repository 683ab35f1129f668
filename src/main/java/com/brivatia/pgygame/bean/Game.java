/*
 * Parcelable game entry with ids, sort and type numbers, a creation time, title, image and help
 * strings, two string arrays, a validity flag and a nested Extparams of three strings. Parceling
 * writes and reads the fields in one fixed order that differs from declaration order. equals and
 * hashCode cover every field and compare arrays by content, so two instances built from the same
 * data match in sets and maps.
 */
package com.brivatia.pgygame.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Objects;

/**
 * 游戏基本信息
 */

public class Game implements Parcelable {

    private int gameid;
    private int gametype;
    private int sort;
    private long createtime;
    private String title;
    private String img;
    private String help;
    private boolean isvalid;
    /**
     * Arrays are stored and returned by reference, so changing a returned array changes this Game
     * and its hash code.
     */
    private String[] packagename;
    private String[] label;
    private Extparams extparams;


    /**
     * Mirrors writeToParcel field for field: gameid, img, title, createtime, help, both arrays,
     * gametype, sort, the flag byte, then extparams. Any change to the order in one method must be
     * made in the other.
     */
    public Game(Parcel in) {
        gameid = in.readInt();
        img = in.readString();
        title = in.readString();
        createtime = in.readLong();
        help = in.readString();
        packagename = in.createStringArray();
        label = in.createStringArray();
        gametype=in.readInt();
        sort=in.readInt();
        // Any nonzero byte reads as true, while writeToParcel only writes 1 or 0.
        isvalid = in.readByte() != 0;
        // writeParcelable also writes the class name, and the Extparams class loader lets that
        // nested object be rebuilt; a null extparams comes back as null.
        extparams = in.readParcelable(Extparams.class.getClassLoader());
    }

    public static final Creator<Game> CREATOR = new Creator<Game>() {
        @Override
        public Game createFromParcel(Parcel in) {
            return new Game(in);
        }

        @Override
        public Game[] newArray(int size) {
            return new Game[size];
        }
    };

    @Override
    public String toString() {
        return "Game{" +
                "gameid=" + gameid +
                ", gametype=" + gametype +
                ", sort=" + sort +
                ", createtime=" + createtime +
                ", title='" + title + '\'' +
                ", img='" + img + '\'' +
                ", help='" + help + '\'' +
                ", isvalid=" + isvalid +
                ", packagename=" + Arrays.toString(packagename) +
                ", label=" + Arrays.toString(label) +
                ", extparams=" + extparams +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(gameid);
        dest.writeString(img);
        dest.writeString(title);
        dest.writeLong(createtime);
        dest.writeString(help);
        dest.writeStringArray(packagename);
        dest.writeStringArray(label);
        dest.writeInt(gametype);
        dest.writeInt(sort);
        // Booleans go out as one byte: 1 for true, 0 for false.
        dest.writeByte((byte) (isvalid ? 1 : 0));
        dest.writeParcelable(extparams, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Three strings read and written in the order icon, subtitle, subicon. Its equals and hashCode
     * use the same three fields, so the two stay consistent.
     */
    public static class Extparams implements Parcelable {

        private String icon;
        private String subtitle;
        private String subicon;

        public Extparams(Parcel in) {
            icon = in.readString();
            subtitle=in.readString();
            subicon=in.readString();
        }

        public static final Creator<Extparams> CREATOR = new Creator<Extparams>() {
            @Override
            public Extparams createFromParcel(Parcel in) {
                return new Extparams(in);
            }

            @Override
            public Extparams[] newArray(int size) {
                return new Extparams[size];
            }
        };

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getSubicon() {
            return subicon;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        public void setSubicon(String subicon) {
            this.subicon = subicon;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(icon);
            dest.writeString(subtitle);
            dest.writeString(subicon);

        }
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            // Uses getClass rather than instanceof, so a subclass instance is never equal to a
            // plain Extparams.
            if (obj == null || getClass() != obj.getClass()) return false;
            Extparams extparams = (Extparams) obj;

            return Objects.equals(icon, extparams.icon) &&
                    Objects.equals(subtitle, extparams.subtitle)&&
                    Objects.equals(subicon,extparams.subicon);
        }

        @Override
        public int hashCode() {
            return Objects.hash(icon,subtitle,subicon);

        }
    }

    public int getGameid() {
        return gameid;
    }

    public int getGameType() {
        return gametype;
    }

    public int getSort() {
        return sort;
    }

    public void setGameid(int gameid) {
        this.gameid = gameid;
    }

    public void setGameType(int gametype) {
        this.gametype = gametype;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }

    public boolean isIsvalid() {
        return isvalid;
    }

    public void setIsvalid(boolean isvalid) {
        this.isvalid = isvalid;
    }

    public String[] getPackagename() {
        return packagename;
    }

    public void setPackagename(String[] packagename) {
        this.packagename = packagename;
    }

    public String[] getLabel() {
        return label;
    }

    public void setLabel(String[] label) {
        this.label = label;
    }

    public Extparams getExtparams() {
        return extparams;
    }

    public void setExtparams(Extparams extparams) {
        this.extparams = extparams;
    }
    /**
     * Compares primitives with ==, strings and extparams with Objects.equals so that nulls match
     * nulls, and arrays with Arrays.equals so equal contents match even across distinct array
     * objects.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null ||getClass()!=obj.getClass()) return false;
        Game game=    (Game)obj;
        return gameid==game.gameid&&gametype==game.gametype&&sort==game.sort
                &&createtime==game.createtime&&isvalid==game.isvalid&&
                Objects.equals(title,game.title)&&Objects.equals(img,game.img)&&Objects.equals(help,game.help)&&
                Arrays.equals(packagename,game.packagename)&&Arrays.equals(label,game.label)&&Objects.equals(extparams,game.extparams);

    }
    @Override
    public int hashCode() {
        // Objects.hash covers the non-array fields, and the arrays are folded in afterwards, each
        // step multiplying by 31, because Objects.hash on an array would use its identity hash.
        // With both arrays null, each Arrays.hashCode is 0, so the result is 961 times the first
        // hash, wrapping on int overflow.
        int result=Objects.hash(gameid,gametype,sort,createtime,title,img,help,isvalid,extparams);
        result=31*result+ Arrays.hashCode(packagename);
        result=31*result+Arrays.hashCode(label);
        return result;
    }
}
