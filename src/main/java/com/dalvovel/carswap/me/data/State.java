package com.dalvovel.carswap.me.data;

/**
 * One state of a country.
 */
public class State {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
