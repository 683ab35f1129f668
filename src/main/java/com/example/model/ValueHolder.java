/*
 * Mutable pair of a string and a count that starts as an empty string and zero, with public fields
 * next to plain getters and setters.
 */
package com.example.model;

public class ValueHolder {
    public String value;
    public int count;
    public ValueHolder() {
        value = "";
        count = 0;
    }
    public String getValue() {
        return this.value;
    }
    public int getCount() {
        return this.count;
    }
    public void setValue(String value) {
        this.value = value;
    }
    public void setCount(int count) {
        this.count = count;
    }
}
