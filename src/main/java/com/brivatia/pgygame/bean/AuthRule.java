/*
 * Parcelable holder for one authentication rule made of four strings: mold, password, question and
 * answer. writeToParcel and the Parcel constructor must keep the same order, and CREATOR rebuilds
 * instances through that constructor.
 */
package com.brivatia.pgygame.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description:认证规则
 */
public class AuthRule implements Parcelable {

    private String mold;
    private String password;
    private String question;
    private String answer;

    /**
     * Leaves all four fields null until the setters run.
     */
    public AuthRule() {
    }

    public String getAnswer() {
        return answer;
    }

    public String getMold() {
        return mold;
    }

    public String getPassword() {
        return password;
    }

    public String getQuestion() {
        return question;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setMold(String mold) {
        this.mold = mold;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    @Override
    public String toString() {
        return "AuthRule{" +
                "mold='" + mold + '\'' +
                ", password='" + password + '\'' +
                ", question='" + question + '\'' +
                ", answer='" + answer + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes mold, password, question and answer in that order; writeString accepts null, so unset
     * fields travel as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mold);
        dest.writeString(this.password);
        dest.writeString(this.question);
        dest.writeString(this.answer);
    }

    /**
     * Reads in exactly the order writeToParcel wrote, so a new field must go at the same position
     * in both methods or every later field is read shifted.
     */
    public AuthRule(Parcel in) {
        this.mold = in.readString();
        this.password = in.readString();
        this.question = in.readString();
        this.answer = in.readString();
    }

    public static final Parcelable.Creator<AuthRule> CREATOR = new Parcelable.Creator<AuthRule>() {
        @Override
        public AuthRule createFromParcel(Parcel source) {
            return new AuthRule(source);
        }

        @Override
        public AuthRule[] newArray(int size) {
            return new AuthRule[size];
        }
    };
}
