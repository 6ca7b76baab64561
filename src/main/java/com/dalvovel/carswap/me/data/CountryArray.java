/*
 * Plain holder for one country name and its list of states. Unlike the reply classes, it has
 * setters and is filled through them.
 */
package com.dalvovel.carswap.me.data;

import java.util.ArrayList;

/**
 * One country of assets/countries.json with its states.
 */
public class CountryArray {
    private String country;
    private ArrayList<State> stateArrayList;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public ArrayList<State> getStateArrayList() {
        return stateArrayList;
    }

    public void setStateArrayList(ArrayList<State> stateArrayList) {
        this.stateArrayList = stateArrayList;
    }
}
