/*
 * Describes one device in a virtual network: serial number, name, device type, server/client type,
 * MAC, virtual IP, online status, LAN IP and mask, and id, plus kod flags and a file path. convert
 * turns the IP strings into ints so that inRange can test whether an address lies on the device's
 * LAN. It is Parcelable and writes and reads all sixteen fields in one fixed order. equals
 * compares only the ten descriptive strings.
 */
package com.brivatia.pgygame.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brivatia.pgygame.util.EditTextUtils;

public class VpnMember implements Parcelable {
    private String sn;//序列号
    private String name;//终端设备名称
    private String devType;//设备类型,用来显示图片
    private String type;//服务端/客户端标识，1 服务端，0 客户端
    private String macAddr;//MAC地址
    private String ip;//虚拟网络IP
    private String status;//在线/不在线状态，0 不在线，1 在线
    private String lanIP;//局域网IP
    private String lanMask;//局域网掩码
    private String id;//ID

    /**
     * These ints are set by convert and are not recalculated when ip, lanIP or lanMask is set
     * again. They are parcelled too, so a receiver gets the values as last converted.
     */
    private int intIP;//用于比较
    private int intLanIP;//网段
    private int intLanMask;//网段掩码

    private boolean isKodEnable;// 是否开启kod
    private boolean isKodExist;// kod是否存在
    private String path;  // 文件路径

    public VpnMember() {
    }

    /**
     * Reads in the same order writeToParcel writes. Parcel data has no names, so any change to one
     * side must be made to the other as well.
     */
    public VpnMember(Parcel parcel) {
        this.sn = parcel.readString();
        this.name = parcel.readString();
        this.devType = parcel.readString();
        this.type = parcel.readString();
        this.macAddr = parcel.readString();
        this.ip = parcel.readString();
        this.status = parcel.readString();
        this.lanIP = parcel.readString();
        this.lanMask = parcel.readString();
        this.id = parcel.readString();
        this.intIP = parcel.readInt();
        this.intLanIP = parcel.readInt();
        this.intLanMask = parcel.readInt();
        this.isKodEnable = parcel.readByte() != 0;
        this.isKodExist = parcel.readByte() != 0;
        this.path = parcel.readString();
    }

    public static final Creator<VpnMember> CREATOR = new Creator<VpnMember>() {
        @Override
        public VpnMember createFromParcel(Parcel parcel) {
            return new VpnMember(parcel);
        }

        @Override
        public VpnMember[] newArray(int i) {
            return new VpnMember[i];
        }
    };

    /* 转换值，用于进行过滤 */
    public void convert() {

        // intIP is set whenever ip is non-empty, even when the LAN step below is skipped.
        if (!TextUtils.isEmpty(ip))
            intIP = EditTextUtils.ipToInt(ip);

        // Both LAN strings must be non-empty. Otherwise intLanIP and intLanMask keep their
        // previous values, which are 0 on a new object.
        if (TextUtils.isEmpty(lanIP) || TextUtils.isEmpty(lanMask))
            return;

        intLanIP = EditTextUtils.networkIp(lanIP, lanMask);
        intLanMask = EditTextUtils.ipToInt(lanMask);
    }

    /* 比较两个设备信息是否改变 */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        VpnMember member = (VpnMember) obj;

        // Calls equals on this object's ten strings, so each must be non-null here. intIP,
        // intLanIP, intLanMask, the kod flags and path are not compared, so two members that
        // differ only in those count as equal.
        return sn.equals(member.sn) &&
                name.equals(member.name) &&
                devType.equals(member.devType) &&
                type.equals(member.type) &&
                macAddr.equals(member.macAddr) &&
                ip.equals(member.ip) &&
                status.equals(member.status) &&
                lanIP.equals(member.lanIP) &&
                lanMask.equals(member.lanMask) &&
                id.equals(member.id);
    }

    public String getDevType() {
        return devType;
    }

    public String getId() {
        return id;
    }

    public int getIntIP() {
        return intIP;
    }

    public int getIntLanIP() {
        return intLanIP;
    }

    public int getIntLanMask() {
        return intLanMask;
    }

    public String getIp() {
        return ip;
    }

    public String getLanIP() {
        return lanIP;
    }

    public String getLanMask() {
        return lanMask;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getSn() {
        return sn;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }


    /* 是否在范围内 */
    public boolean inRange(int ip) {
        // A mask of 0, the value before convert sets the LAN fields, answers false for every
        // address.
        if (intLanMask == 0) return false;

        // Example: with intLanMask 0xFFFF0000 and intLanIP 0xC0A80000, ip 0xC0A80A05 masks to
        // 0xC0A80000 and is in range. Ip 0xC0A90A05 masks to 0xC0A90000 and is not.
        int network = ip & intLanMask;
        return network == intLanIP;
    }

    public boolean isKodEnable() {
        return isKodEnable;
    }

    public boolean isKodExist() {
        return isKodExist;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntIP(int intIP) {
        this.intIP = intIP;
    }

    public void setIntLanIP(int intLanIP) {
        this.intLanIP = intLanIP;
    }

    public void setIntLanMask(int intLanMask) {
        this.intLanMask = intLanMask;
    }

    public void setIp(String ip) {
        if (ip.length() > 0) {
            this.ip = ip;
        } else {
            this.ip = "255.255.255.255";
        }
    }

    public void setKodEnable(boolean kodEnable) {
        isKodEnable = kodEnable;
    }

    public void setKodExist(boolean kodExist) {
        isKodExist = kodExist;
    }

    public void setLanIP(String lanIP) {
        // Same rule as setIp: an empty value becomes 255.255.255.255. So after setLanIP and
        // setLanMask with empty strings, convert no longer skips the LAN step.
        if (lanIP.length() > 0) {
            this.lanIP = lanIP;
        } else {
            this.lanIP = "255.255.255.255";
        }
    }

    public void setLanMask(String lanMask) {
        if (lanMask.length() > 0) {
            this.lanMask = lanMask;
        } else {
            this.lanMask = "255.255.255.255";
        }
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "VpnMember{" +
                "sn='" + sn + '\'' +
                ", name='" + name + '\'' +
                ", devType='" + devType + '\'' +
                ", type='" + type + '\'' +
                ", macAddr='" + macAddr + '\'' +
                ", ip='" + ip + '\'' +
                ", status='" + status + '\'' +
                ", lanIP='" + lanIP + '\'' +
                ", lanMask='" + lanMask + '\'' +
                ", id='" + id + '\'' +
                ", intIP=" + intIP +
                ", intLanIP=" + intLanIP +
                ", intLanMask=" + intLanMask +
                ", isKodEnable=" + isKodEnable +
                ", isKodExist=" + isKodExist +
                ", path='" + path + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // 0: no file descriptors in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The sixteen values go out in the order the Parcel constructor reads them, each boolean
        // as one byte, 1 or 0.
        parcel.writeString(this.sn);
        parcel.writeString(this.name);
        parcel.writeString(this.devType);
        parcel.writeString(this.type);
        parcel.writeString(this.macAddr);
        parcel.writeString(this.ip);
        parcel.writeString(this.status);
        parcel.writeString(this.lanIP);
        parcel.writeString(this.lanMask);
        parcel.writeString(this.id);
        parcel.writeInt(this.intIP);
        parcel.writeInt(this.intLanIP);
        parcel.writeInt(this.intLanMask);
        parcel.writeByte((byte) (isKodEnable ? 1 : 0));
        parcel.writeByte((byte) (isKodExist ? 1 : 0));
        parcel.writeString(this.path);
    }
}
