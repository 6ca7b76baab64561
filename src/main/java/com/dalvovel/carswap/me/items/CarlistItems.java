package com.dalvovel.carswap.me.items;

/**
 * Element type of AllmodelFragment.carList; nothing reads or fills one, so it has no fields.
 */
public class CarlistItems {
}
