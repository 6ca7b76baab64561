// Stand-in for UXCam session analytics (com.uxcam.UXCam). It is a stand-in: no session is
// recorded and nothing is sent anywhere.
package com.uxcam;

public class UXCam {

    /**
     * Records nothing.
     */
    public static void startWithKey(String appKey) {
    }
}
