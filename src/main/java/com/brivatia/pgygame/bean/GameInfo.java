/*
 * Mutable holder for app-level settings: a user id, expiry, status and review strings, API and
 * websocket addresses with a key, a share link, a skin name and one boolean. Every value except
 * the boolean is a String, so any numeric or flag value must be parsed by the caller.
 */
package com.brivatia.pgygame.bean;

public class GameInfo {

    /**
     * A String here, unlike the int user ids in the other beans.
     */
    private String userid;
    private String expiredate;
    private String vpnstatus;
    private String isreview;
    private String apiaddress;
    private String wskey;
    private String shareurl;
    /**
     * Reached through getWsUrl and setWsUrl, whose names differ in case from the field.
     */
    private String wsurl;
    private String gameappskin;
    /**
     * Exposed as getIsShowgrade and setIsShowgrade, and printed as isshowgrade by toString, though
     * the field itself is isshowbuy.
     */
    private boolean isshowbuy;

    public String getApiaddress() {
        return apiaddress;
    }

    public String getExpiredate() {
        return expiredate;
    }

    public String getGameappskin() {
        return gameappskin;
    }

    public boolean getIsShowgrade(){
        return isshowbuy;
    }
    public String getIsreview() {
        return isreview;
    }

    public String getShareurl() {
        return shareurl;
    }

    public String getUserid() {
        return userid;
    }

    public String getVpnstatus() {
        return vpnstatus;
    }

    public String getWsUrl() {
        return wsurl;
    }

    public String getWskey() {
        return wskey;
    }

    public void setApiaddress(String apiaddress) {
        this.apiaddress = apiaddress;
    }

    public void setExpiredate(String expiredate) {
        this.expiredate = expiredate;
    }

    public void setGameappskin(String gameappskin) {
        this.gameappskin = gameappskin;
    }

    public void setIsShowgrade(boolean isshowbuy) {
        this.isshowbuy = isshowbuy;
    }

    public void setIsreview(String isreview) {
        this.isreview = isreview;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setVpnstatus(String vpnstatus) {
        this.vpnstatus = vpnstatus;
    }

    public void setWsUrl(String wsUrl) {
        this.wsurl = wsUrl;
    }

    public void setWskey(String wskey) {
        this.wskey = wskey;
    }

    /**
     * Prints all ten fields in declaration order and quotes each String value.
     */
    @Override
    public String toString() {
        return "GameInfo{" +
                "userid='" + userid + '\'' +
                ", expiredate='" + expiredate + '\'' +
                ", vpnstatus='" + vpnstatus + '\'' +
                ", isreview='" + isreview + '\'' +
                ", apiaddress='" + apiaddress + '\'' +
                ", wskey='" + wskey + '\'' +
                ", shareurl='" + shareurl + '\'' +
                ", wsurl='" + wsurl + '\'' +
                ", gameappskin='" + gameappskin + '\'' +
                ", isshowgrade=" + isshowbuy +
                '}';
    }
}
