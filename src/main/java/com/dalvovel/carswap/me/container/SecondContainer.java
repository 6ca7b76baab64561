/*
 * Hosts a tab: its view is the shared container_for_tab layout, and once the activity exists it
 * hands a new LocationFragment, with false, to the inherited replaceFragment.
 */
package com.dalvovel.carswap.me.container;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvovel.carswap.me.R;
import com.dalvovel.carswap.me.fragments.LocationFragment;

public class SecondContainer extends Fragment_Container {


    private boolean mIsViewInited;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.e("OnCreate view", "for Tab1");
        return inflater.inflate(R.layout.container_for_tab, null);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        Log.e("on Activity created", "for Tab1");
        super.onActivityCreated(savedInstanceState);

        // The per-instance flag limits the child load to one; if this callback runs again for the
        // same instance after its view is rebuilt, no second replaceFragment call is made.
        if (!mIsViewInited) {
            mIsViewInited = true;
            onIntialView();
        }

    }

    private void onIntialView() {
         replaceFragment(new LocationFragment(), false);
    }

}
