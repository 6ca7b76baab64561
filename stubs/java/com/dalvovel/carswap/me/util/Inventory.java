// Stand-in for the Google Play in-app billing helper's inventory (Inventory). It is a stand-in:
// it holds no purchase.
package com.dalvovel.carswap.me.util;

public class Inventory {

    /**
     * Null: nothing has been bought.
     */
    public Purchase getPurchase(String sku) {
        return null;
    }
}
