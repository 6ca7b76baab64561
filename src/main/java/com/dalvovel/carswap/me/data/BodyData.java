/*
 * Declares an empty type with no fields or methods of its own.
 */
package com.dalvovel.carswap.me.data;

public class BodyData {
}
