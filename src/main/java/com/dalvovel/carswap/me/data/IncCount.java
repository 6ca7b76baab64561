package com.dalvovel.carswap.me.data;

/**
 * Reply of the car count call; nothing reads it, so it has no fields.
 */
public class IncCount {
}
