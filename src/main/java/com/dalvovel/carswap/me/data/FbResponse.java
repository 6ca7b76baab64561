package com.dalvovel.carswap.me.data;

/**
 * Reply of the social login call; nothing reads it, so it has no fields.
 */
public class FbResponse {
}
