/*
 * Serializable holder for a user's account profile: ids, avatar data, account and nick names, two
 * mobile fields, the last login time, a WeChat binding flag and a status code. Because it is
 * Serializable, the whole object with its String fields can be written by Java serialization, and
 * only plain getters and setters act on it.
 */
package com.brivatia.pgygame.bean;

import java.io.Serializable;

/**
 * 账户信息
 */

public class AccountInfo implements Serializable {

    private int userid;
    private int avatarid;
    private int avatartimes;
    private String account;
    private String nick;
    private String avatarimg;
    /**
     * Held apart from mobile, and each is set and returned on its own, so setting one never
     * changes the other.
     */
    private String bindMobile;
    private String mobile;
    private long lastlogintime;
    /**
     * The accessors are isBindwechat and setBindwechat, so bean tools that infer names from
     * accessors see this property as bindwechat, not isbindwechat.
     */
    private boolean isbindwechat;
    /**
     * Raw int stored as given, and this class applies no check to its value.
     */
    private int status_code;

    public String getAccount() {
       return account;
    }

    public int getAvatarid() {
        return avatarid;
    }

    public String getAvatarimg() {
        return avatarimg;
    }

    public int getAvatartimes() {
        return avatartimes;
    }

    public String getBindMobile() {
        return bindMobile;
    }

    public long getLastlogintime() {
        return lastlogintime;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNick() {
        return nick;
    }

    public int getStatus_code() {
        return status_code;
    }

    public int getUserid() {
        return userid;
    }

    public boolean isBindwechat() {
        return isbindwechat;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAvatarid(int avatarid) {
        this.avatarid = avatarid;
    }

    public void setAvatarimg(String avatarimg) {
        this.avatarimg = avatarimg;
    }

    public void setAvatartimes(int avatartimes) {
        this.avatartimes = avatartimes;
    }

    public void setBindMobile(String bindMobile) {
        this.bindMobile = bindMobile;
    }

    public void setBindwechat(boolean bindwechat) {
      this.isbindwechat = bindwechat;
    }

    public void setLastlogintime(long lastlogintime) {
        this.lastlogintime = lastlogintime;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    /**
     * Prints every field except bindMobile, which is left out of the string.
     */
    @Override
    public String toString() {
        return "AccountInfo{" +
                "userid=" + userid +
                ", avatarid=" + avatarid +
                ", avatartimes=" + avatartimes +
                ", account='" + account + '\'' +
                ", nick='" + nick + '\'' +
                ", avatarimg='" + avatarimg + '\'' +
                ", mobile='" + mobile + '\'' +
                ", lastlogintime=" + lastlogintime +
                ", isbindwechat=" + isbindwechat +
                ", status_code=" + status_code +
                '}';
    }
}
