/*
 * Holds one skin choice: a level, an image resource id, a title, a skin value string and a flag
 * for whether a skin is configured. The constructor sets all five, and each has a getter and a
 * setter. toString prints only level, imageRes and title.
 */
package com.brivatia.pgygame.bean;

public class SkinInfo {
    private int    level;//对应的level
    private int    imageRes;//图片
    private String title;//标题
    private String  SkinValue;//皮肤值

    private boolean isConfig;//是否配置了皮肤

    public SkinInfo(int level, int imageRes, String title, String skinValue,boolean isConfig) {
        this.level = level;
        this.imageRes = imageRes;
        this.title = title;
        // The field is spelled SkinValue with a capital S, so it differs from the parameter
        // skinValue and needs no this. prefix.
        SkinValue = skinValue;
        this.isConfig = isConfig;
    }

    public int getImageRes() {
        return imageRes;
    }

    public int getLevel() {
        return level;
    }

    public String getSkinValue() {
        return SkinValue;
    }

    public String getTitle() {
        return title;
    }

    public boolean isConfig() {
        return isConfig;
    }

    public void setConfig(boolean config) {
        isConfig = config;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSkinValue(String skinValue) {
        SkinValue = skinValue;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "SkinInfo{" +
                "level=" + level +
                ", imageRes=" + imageRes +
                ", title='" + title + '\'' +
                '}';
    }
}
