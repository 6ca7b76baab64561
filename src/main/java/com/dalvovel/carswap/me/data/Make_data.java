/*
 * Pairs a make name with a checked flag; both fields are package-visible and also reachable
 * through the accessors.
 */
package com.dalvovel.carswap.me.data;

public class Make_data {
    String make;
    boolean ischeck;

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public boolean ischeck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }
}
