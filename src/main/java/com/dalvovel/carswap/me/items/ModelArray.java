/*
 * Plain holder that pairs a model name with its trims. setTrimArrayArrayList keeps the list it is
 * given, not a copy.
 */
package com.dalvovel.carswap.me.items;

import java.util.ArrayList;

/**
 * One model with its trims.
 */
public class ModelArray {
    private String model;
    private ArrayList<TrimArray> trimArrayArrayList;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setTrimArrayArrayList(ArrayList<TrimArray> trimArrayArrayList) {
        this.trimArrayArrayList = trimArrayArrayList;
    }
}
