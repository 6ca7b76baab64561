/*
 * Builds a FragmentTabHost whose four tabs each load a container fragment into realtabcontent,
 * with tab labels inflated from layout_tab by prepareTabView. Tabs are added in a fixed order.
 * That order matters, because each tab's background is then set by its child index 0 to 3.
 */
package com.dalvovel.carswap.me;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.FragmentTransaction;

import com.dalvovel.carswap.me.container.FirstContainer;
import com.dalvovel.carswap.me.container.FourthContainer;
import com.dalvovel.carswap.me.container.SecondContainer;
import com.dalvovel.carswap.me.container.ThirdContainer;

/**
 * HomeActivity hosts the four search tabs, each backed by its own container fragment.
 */
public class HomeActivity extends AppCompatActivity{
    /**
     * Static and set in onCreate before prepareTabView runs; prepareTabView relies on it being
     * set.
     */
    static LayoutInflater inflater;
    FragmentTabHost fragmentTabHost;
    FragmentTransaction fragmentTransaction;
    ImageView icnChat;
    private static final String TAB_1_TAG = "tab1";
    private static final String TAB_2_TAG = "tab2";
    private static final String TAB_3_TAG = "tab3";
    private static final String TAB_4_TAG = "tab4";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        fragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before any addTab call, because it ties the host to the fragment manager
        // and the content container.
        fragmentTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TabHost.TabSpec spec1 = null;
        TabHost.TabSpec spec2 = null;
        TabHost.TabSpec spec3 = null;
        TabHost.TabSpec spec4 = null;

        View view1 = prepareTabView("Make & model");
        spec1 = fragmentTabHost.newTabSpec(TAB_1_TAG).setIndicator(view1);
        fragmentTabHost.addTab(spec1, FirstContainer.class, null);

        View view2 = prepareTabView("Location");
        spec2 = fragmentTabHost.newTabSpec(TAB_2_TAG).setIndicator(view2);
        fragmentTabHost.addTab(spec2, SecondContainer.class, null);

        View view3 = prepareTabView("Category");
        spec3 = fragmentTabHost.newTabSpec(TAB_3_TAG).setIndicator(view3);
        fragmentTabHost.addTab(spec3, ThirdContainer.class, null);

        View view4 = prepareTabView("Special offers");
        spec4 = fragmentTabHost.newTabSpec(TAB_4_TAG).setIndicator(view4);
        fragmentTabHost.addTab(spec4, FourthContainer.class, null);



        // Opens the "Make & model" tab first.
        fragmentTabHost.setCurrentTab(0);
        fragmentTabHost.getTabWidget().setDividerDrawable(null);

        // Child index i is the tab from the i-th addTab call, so reordering the tabs means
        // reordering these backgrounds too.
        fragmentTabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.tab_background_for_make);
        fragmentTabHost.getTabWidget().getChildAt(1).setBackgroundResource(R.drawable.tab_background_for_loc);
        fragmentTabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.tab_background_for_category);
        fragmentTabHost.getTabWidget().getChildAt(3).setBackgroundResource(R.drawable.tab_background_for_specialoffr);

    }
    private View prepareTabView(String text) {
        // Inflated with no parent, so the view is returned detached and the tab host attaches it
        // as the indicator.
        View view = inflater.inflate(R.layout.layout_tab, null);
        TextView tv = (TextView) view.findViewById(R.id.tab_text);
        tv.setText(text);
        return view;
    }

}
