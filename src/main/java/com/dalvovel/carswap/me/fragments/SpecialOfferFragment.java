/*
 * Shows the special-offers screen by inflating its layout without attaching it to the container;
 * the fragment manager attaches it, and the fragment has no behavior of its own.
 */
package com.dalvovel.carswap.me.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalvovel.carswap.me.R;

public class SpecialOfferFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.activity_specialoffers,container,false);
    }
}
