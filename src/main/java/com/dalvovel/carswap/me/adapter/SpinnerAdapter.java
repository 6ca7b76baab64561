package com.dalvovel.carswap.me.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * String adapter for spinners. The layout's root must be a TextView; it is used for the shown
 * item and for the drop-down rows.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, int resource) {
        super(context, resource);
    }
}
