/*
 * Holds one user's network settings for a room as eleven strings, among them network and host ids,
 * ip, mac, mask, key, device type, dhcp, server and two p2p values. It is Parcelable.
 * writeToParcel writes the strings, and the only constructor, reached through CREATOR, reads them
 * back in the same order. getMac returns the mac passed through MacUtils.format, while toString
 * and writeToParcel use the stored value.
 */
package com.brivatia.pgygame.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.module.common.utils.MacUtils;

public class UserRoomInfo implements Parcelable {

    /**
     * The only declared constructor takes a Parcel. Reads must stay in the same order as
     * writeToParcel, since parcel strings carry no names and one moved line shifts every later
     * field.
     */
    public UserRoomInfo(Parcel in) {
        networkid = in.readString();
        hostid = in.readString();
        ip = in.readString();
        mac = in.readString();
        mask = in.readString();
        key = in.readString();
        dev_type = in.readString();
        dhcp = in.readString();
        server = in.readString();
        p2p_address = in.readString();
        p2p_key = in.readString();
    }


    /**
     * Android rebuilds objects, and arrays, of this type from a Parcel through this public static
     * CREATOR.
     */
    public static final Creator<UserRoomInfo> CREATOR = new Creator<UserRoomInfo>() {
        @Override
        public UserRoomInfo createFromParcel(Parcel in) {
            return new UserRoomInfo(in);
        }

        @Override
        public UserRoomInfo[] newArray(int size) {
            return new UserRoomInfo[size];
        }
    };

    private String networkid;
    private String hostid;//同roomid
    private String ip;
    private String mac;
    private String mask;
    private String key;
    private String dev_type;
    private String dhcp;
    private String server;
    private String p2p_address;
    private String p2p_key;

    public String getDev_type() {
        return dev_type;
    }

    public String getDhcp() {
        return dhcp;
    }

    public String getHostid() {
        return hostid;
    }

    public String getIp() {
        return ip;
    }

    public String getKey() {
        return key;
    }

    public String getMac() {
        // Formatting is applied on each call and never stored. The raw mac still goes out through
        // writeToParcel and toString, and comes back unchanged after a parcel round trip.
        return MacUtils.format(mac);
    }

    public String getMask() {
        return mask;
    }

    public String getNetworkid() {
        return networkid;
    }

    public String getP2p_address() {
        return p2p_address;
    }

    public String getP2p_key() {
        return p2p_key;
    }

    public String getServer() {
        return server;
    }

    public void setDev_type(String dev_type) {
        this.dev_type = dev_type;
    }

    public void setDhcp(String dhcp) {
        this.dhcp = dhcp;
    }

    public void setHostid(String hostid) {
        this.hostid = hostid;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public void setNetworkid(String networkid) {
        this.networkid = networkid;
    }

    public void setP2p_address(String p2p_address) {
        this.p2p_address = p2p_address;
    }

    public void setP2p_key(String p2p_key) {
        this.p2p_key = p2p_key;
    }

    public void setServer(String server) {
        this.server = server;
    }

    @Override
    public String toString() {
        return "UserRoomInfo{" +
                "networkid='" + networkid + '\'' +
                ", hostid='" + hostid + '\'' +
                ", ip='" + ip + '\'' +
                ", mac='" + mac + '\'' +
                ", mask='" + mask + '\'' +
                ", key='" + key + '\'' +
                ", dev_type='" + dev_type + '\'' +
                ", dhcp='" + dhcp + '\'' +
                ", server='" + server + '\'' +
                ", p2p_address='" + p2p_address + '\'' +
                ", p2p_key='" + p2p_key + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // 0: the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The eleven strings go out in the same order the Parcel constructor reads them.
        // writeString accepts null, so null fields come back as null.
        dest.writeString(networkid);
        dest.writeString(hostid);
        dest.writeString(ip);
        dest.writeString(mac);
        dest.writeString(mask);
        dest.writeString(key);
        dest.writeString(dev_type);
        dest.writeString(dhcp);
        dest.writeString(server);
        dest.writeString(p2p_address);
        dest.writeString(p2p_key);
    }
}
