/*
 * Carries what a payment call needs as one object: the parameter string, an Activity reference and
 * the PayCallback to notify. It holds these references and adds no logic.
 */
package com.brivatia.pgygame.bean;

import android.app.Activity;

import common.module.core.callback.PayCallback;

/**
 * 阿里支付参数
 */

public class AliPayParams {
    private String parameter;
    private PayCallback callBack;
    private Activity activity;

    public Activity getActivity() {
        return activity;
    }

    public PayCallback getCallBack() {
        return callBack;
    }

    public String getParameter() {
        return parameter;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setCallBack(PayCallback callBack) {
        this.callBack = callBack;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
}
