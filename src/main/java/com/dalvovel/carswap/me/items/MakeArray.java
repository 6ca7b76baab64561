/*
 * Plain holder that pairs a make name with its models. setModelArrays keeps the list it is given,
 * not a copy, so later changes to that list show through.
 */
package com.dalvovel.carswap.me.items;

import java.util.ArrayList;

/**
 * One make with its models.
 */
public class MakeArray {
    private String make;
    private ArrayList<ModelArray> modelArrays;

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public ArrayList<ModelArray> getModelArrays() {
        return modelArrays;
    }

    public void setModelArrays(ArrayList<ModelArray> modelArrays) {
        this.modelArrays = modelArrays;
    }
}
