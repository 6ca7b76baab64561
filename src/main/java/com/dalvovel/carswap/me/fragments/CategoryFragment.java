/*
 * Shows a static screen by inflating activity_category into the given container without attaching
 * it, leaving the fragment manager to add it; it sets no listeners and loads no data.
 */
package com.dalvovel.carswap.me.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalvovel.carswap.me.R;

public class CategoryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_category, container, false);
    }
}
