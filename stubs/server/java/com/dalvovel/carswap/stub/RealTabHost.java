// The host's part (see AppHost): Robolectric's own TabHost and TabSpec shadows keep the tab indicators out
// of the TabWidget and drop each spec's indicator and content. These empty shadows take their place
// (robolectric.properties), so the framework's TabHost runs as it does on a device.
package com.dalvovel.carswap.stub;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
