// Stand-in for the Google Play in-app billing helper's purchase record (Purchase). It is a
// stand-in: the billing stand-in never creates one.
package com.dalvovel.carswap.me.util;

public class Purchase {
    private String sku;

    public String getSku() {
        return sku;
    }
}
