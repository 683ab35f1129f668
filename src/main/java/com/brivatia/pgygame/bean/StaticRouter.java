/*
 * Describes one static route as strings (sn, target, netMask, virtualIP) and, after convert runs,
 * as ints used to test whether an address falls in the route's network. Callers fill the strings
 * by constructor or setters, call convert, then call inRange. Until convert succeeds the three
 * ints stay 0 and inRange answers false. Being Serializable, the object can be stored or passed
 * whole.
 */
package com.brivatia.pgygame.bean;

import android.text.TextUtils;

import com.brivatia.pgygame.util.EditTextUtils;

import java.io.Serializable;

/**
 * 静态路由
 */
public class StaticRouter implements Serializable {
    private String sn = "";
    private String target = "";
    private String netMask = "";
    private String virtualIP = "";

    /**
     * These three ints come only from convert or their own setters. They are not recalculated when
     * a string setter is called later.
     */
    private int intIP;     // 用于比较
    private int intLanIP;  // 网段
    private int intLanMask;// 网段掩码

    public StaticRouter() {
    }

    public StaticRouter(String sn, String target, String netMask, String virtualIP) {
        this.sn = sn;
        this.target = target;
        this.netMask = netMask;
        this.virtualIP = virtualIP;
    }

    /**
     * 转换值，用于进行过滤
     */
    public void convert() {
        // If any of the three strings is empty or null, all three ints keep their previous values,
        // which are 0 on a new object.
        if (TextUtils.isEmpty(virtualIP) || TextUtils.isEmpty(target) || TextUtils.isEmpty(netMask))
            return;

        intIP = EditTextUtils.ipToInt(virtualIP);
        intLanIP = EditTextUtils.networkIp(target, netMask);
        intLanMask = EditTextUtils.ipToInt(netMask);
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

    public String getSn() {
        return sn;
    }

    public String getTarget() {
        return target;
    }

    public String getVirtualIP() {
        return virtualIP;
    }

    public String getnetMask() {
        return netMask;
    }

    /**
     * 是否在范围内
     *
     * @param ip ip
     * @return bool
     */
    public boolean inRange(int ip) {
        // A zero network is also the value before convert has run or after it returned early, so a
        // route whose network works out to 0 never matches.
        if (intLanIP == 0) return false;
        // Worked case: with intLanMask 0xFFFFFF00 and intLanIP 0x0A000100, ip 0x0A000107 masks to
        // 0x0A000100 and matches. Ip 0x0A000207 masks to 0x0A000200 and does not.
        int network = ip & intLanMask;
        return network == intLanIP;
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

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setVirtualIP(String virtualIP) {
        this.virtualIP = virtualIP;
    }

    public void setnetMask(String netMask) {
        this.netMask = netMask;
    }

    @Override
    public String toString() {
        return "StaticRouter{" +
                "sn='" + sn + '\'' +
                ", target='" + target + '\'' +
                ", netMask='" + netMask + '\'' +
                ", virtualIP='" + virtualIP + '\'' +
                ", intIP=" + intIP +
                ", intLanIP=" + intLanIP +
                ", intLanMask=" + intLanMask +
                '}';
    }
}
