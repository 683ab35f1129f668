/*
 * Pairs the raw result string of a payment with the PayCallback that should receive it, so both
 * travel together as one object.
 */
package com.brivatia.pgygame.bean;

import common.module.core.callback.PayCallback;

/**
 * 阿里支付结果
 */

public class AliPayResult {

    private String result;
    private PayCallback callBack;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public PayCallback getCallBack() {
        return callBack;
    }

    public void setCallBack(PayCallback callBack) {
        this.callBack = callBack;
    }
}
