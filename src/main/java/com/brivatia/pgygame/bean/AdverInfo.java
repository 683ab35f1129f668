/*
 * Serializable record for one advertisement page: media type, picture and link strings, title,
 * creation and expiry values as strings, seven long time slots, a parse flag, an id and a view
 * height. Every member except toString is a plain getter or setter, so any timing or parsing that
 * uses these fields happens outside this class.
 */
package com.brivatia.pgygame.bean;

import java.io.Serializable;

/**
 * 广告页面信息
 */

public class AdverInfo implements Serializable {

    private String mediaType;
    private String picUrl;
    /**
     * Creation and expiry are kept only as Strings, expireDate and expiretimestamp here with
     * createtime and createtimestamp beside them, so any numeric comparison needs parsing first.
     */
    private String expireDate;
    private String createtimestamp;
    private String createtime;
    private String expiretimestamp;
    /**
     * Only stored and returned; nothing in this class reads it to decide anything.
     */
    private boolean parseTiming;
    /**
     * Seven long slots, where time_sever sits between time_five and time_six in declaration order;
     * each has its own getter and setter with no shared logic.
     */
    private long time_one;
    private long time_two;
    private long time_three;
    private long time_four;
    private long time_five;
    private long time_sever;
    private long time_six;
    private int advertisementid;

    public int getAdvertisementid() {
        return advertisementid;
    }

    public void setAdvertisementid(int advertisementid) {
        this.advertisementid = advertisementid;
    }

    public long getTime_one() {
        return time_one;
    }

    public long getTime_two() {
        return time_two;
    }

    public long getTime_three() {
        return time_three;
    }

    public long getTime_four() {
        return time_four;
    }

    public long getTime_five() {
        return time_five;
    }

    public long getTime_sever() {
        return time_sever;
    }

    public long getTime_six() {
        return time_six;
    }

    public void setTime_one(long time_one) {
        this.time_one = time_one;
    }

    public void setTime_two(long time_two) {
        this.time_two = time_two;
    }

    public void setTime_three(long time_three) {
        this.time_three = time_three;
    }

    public void setTime_four(long time_four) {
        this.time_four = time_four;
    }

    public void setTime_five(long time_five) {
        this.time_five = time_five;
    }

    public void setTime_sever(long time_sever) {
        this.time_sever = time_sever;
    }

    public void setTime_six(long time_six) {
        this.time_six = time_six;
    }

    /**
     * 广告标题
     */
    private String title;
    /**
     * Both url and target are stored as given, with no check that url is well formed.
     */
    private String url;
    private String target;

    public String getCreatetimestamp() {
        return createtimestamp;
    }

    public void setCreatetimestamp(String createtimestamp) {
        this.createtimestamp = createtimestamp;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExpiretimestamp() {
        return expiretimestamp;
    }

    public void setExpiretimestamp(String expiretimestamp) {
        this.expiretimestamp = expiretimestamp;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Declared among the methods rather than with the other fields; it is an int tied to no other
     * field here.
     */
    private int totalViewHeight;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public boolean isParseTiming() {
        return parseTiming;
    }

    public void setParseTiming(boolean parseTiming) {
        this.parseTiming = parseTiming;
    }



    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public int getTotalViewHeight() {
        return totalViewHeight;
    }

    public void setTotalViewHeight(int totalViewHeight) {
        this.totalViewHeight = totalViewHeight;
    }

    /**
     * Prints only picUrl, expireDate, url and target, with the date under the label expireData;
     * title, id, media type and every timing field are omitted.
     */
    @Override
    public String toString() {
        return "AdverInfo{" +
                "picUrl='" + picUrl + '\'' +
                ", expireData='" + expireDate + '\'' +
                ", url='" + url + '\'' +
                ", target='" + target + '\'' +
                '}';
    }
}
