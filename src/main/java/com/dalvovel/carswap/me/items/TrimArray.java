package com.dalvovel.carswap.me.items;

/**
 * One trim of a model.
 */
public class TrimArray {
    private String trim;

    public void setTrim(String trim) {
        this.trim = trim;
    }
}
