/*
 * Holds the user's agreement state: an accepted-agreement flag, the two flags isUpdateAgreement
 * and isUpdatePrivate, and a long update time for each. Every setter returns this, so calls can be
 * chained, as in new UserPolicy().setAgreement(true).setAgreeUpdateTime(t). Being Serializable,
 * the whole object can be stored and read back.
 */
package com.brivatia.pgygame.bean;

import java.io.Serializable;

public class UserPolicy implements Serializable {

    private boolean isAgreement;//用户隐私/协议
    private boolean isUpdateAgreement;
    private boolean isUpdatePrivate;

    public UserPolicy(){

    }

    public long getAgreeUpdateTime() {
        return agreeUpdateTime;
    }

    public long getPrivateUpdateTime() {
        return privateUpdateTime;
    }

    public boolean isAgreement() {
        return isAgreement;
    }

    public boolean isUpdateAgreement() {
        return isUpdateAgreement;
    }

    public boolean isUpdatePrivate() {
        return isUpdatePrivate;
    }

    public UserPolicy setAgreeUpdateTime(long agreeUpdateTime) {
        this.agreeUpdateTime = agreeUpdateTime;
        return  this;
    }

    public UserPolicy setUpdateAgreement(boolean updateAgreement) {
        isUpdateAgreement = updateAgreement;
        return this;
    }

    public UserPolicy setAgreement(boolean agreement) {
        isAgreement = agreement;
        return this;
    }

    public UserPolicy setPrivateUpdateTime(long privateUpdateTime) {
        this.privateUpdateTime = privateUpdateTime;
        return this;
    }

    public UserPolicy setUpdatePrivate(boolean updatePrivate) {
        isUpdatePrivate = updatePrivate;
        return this;
    }

    /**
     * These fields are declared below the methods that use them. Java allows fields anywhere in
     * the class body, so the placement changes nothing. Both default to 0 until set.
     */
    private long privateUpdateTime;
    private long agreeUpdateTime;



    @Override
    public String toString() {
        return "UserPolicy{" +
                "isAgreement=" + isAgreement +
                ", isUpdateAgreement=" + isUpdateAgreement +
                ", agreeUpdateTime=" + agreeUpdateTime +
                ", isUpdatePrivate=" + isUpdatePrivate +
                ", privateUpdateTime=" + privateUpdateTime +
                '}';
    }
}
