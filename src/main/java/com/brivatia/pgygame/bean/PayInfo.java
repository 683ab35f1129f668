/*
 * Holds a payment's identifier and its sn value as strings, with plain getters and setters and no
 * checks.
 */
package com.brivatia.pgygame.bean;

public class PayInfo {

    /**
     * payid : 000112345678
     * sn : 9527
     */

    private String payId;
    private String sn;

    public String getPayId() {
        return payId;
    }

    public String getSn() {
        return sn;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
