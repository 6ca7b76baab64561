package com.dalvovel.carswap.me.container;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalvovel.carswap.me.R;

/**
 * Base of the tab containers. Each container inflates R.layout.container_for_tab and shows its
 * screens in that layout's container_framelayout.
 */
public class Fragment_Container extends Fragment {

    /**
     * The tab shown takes Back first, so Back goes back through the screens opened in the tab.
     */
    @Override
    public void onResume() {
        super.onResume();
        getParentFragmentManager().beginTransaction().setPrimaryNavigationFragment(this).commit();
    }

    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.replace(R.id.container_framelayout, fragment);
        transaction.commit();
    }
}
