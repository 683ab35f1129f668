/*
 * Holds a version status notice read from JSON. It carries a type code (the constants give 1 and
 * 2), title, content, link label and link, upgrade and show flags, intervalday, and start and end
 * times in milliseconds. initParams fills every field from one JSONObject and turns the two time
 * strings into epoch millis. The remaining members are plain getters and setters.
 */
package com.brivatia.pgygame.bean;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class VersionStatusBean {
    public static int VERSION_STATUS_NOTICE_TYPE = 1;
    public static int VERSION_STATUS_FORBIDDEN_TYPE = 2;

    private int type;
    private String title;
    private String content;
    private String actionContent;
    private String link;
    private boolean isUpgrade;//是否开启跳转操作
    private boolean isShow;//是否显示操作提示框
    private long startTime;//更新开始时间戳
    private long endTime;//更新结束时间戳
    private int intervalday;//更新提示间隔

    public String getActionContent() {
        return actionContent;
    }

    public String getContent() {
        return content;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getIntervalday() {
        return intervalday;
    }

    public String getLink() {
        return link;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void initParams(JSONObject object) {
        // isShow is set to true on every call, whatever the JSON holds. Missing keys fall back to
        // the org.json defaults: 0 for optInt, an empty string for optString and false for
        // optBoolean.
        this.isShow = true;
        this.type = object.optInt("type");
        this.title = object.optString("title");
        this.content = object.optString("content");
        this.actionContent = object.optString("linkname");
        this.link = object.optString("link");
        this.isUpgrade = object.optBoolean("isupgrade");
        this.intervalday = object.optInt("intervalday");
        String startTimeStr = object.optString("starttime");
        String endTimeStr = object.optString("endtime");

        // The pattern is parsed in the device's default time zone, so the same string gives
        // different millis on devices in different zones.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date startDate = formatter.parse(startTimeStr);
            startTime = startDate.getTime();
            // An empty or missing endtime gives -1 without a parse attempt.
            if(TextUtils.isEmpty(endTimeStr)){
                endTime = -1L;
            }else{
                Date endDate = formatter.parse(endTimeStr);
                endTime = endDate.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public boolean isShow() {
        return isShow;
    }

    public boolean isUpgrade() {
        return isUpgrade;
    }

    public void setActionContent(String actionContent) {
        this.actionContent = actionContent;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setIntervalday(int intervalday) {
        this.intervalday = intervalday;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpgrade(boolean upgrade) {
        isUpgrade = upgrade;
    }
}
