package com.dalvovel.carswap.me.data;

/**
 * Reply that carries only a status.
 */
public class NumberCarsResponse {
    private ActiveResponse.Status status;

    public ActiveResponse.Status getStatus() {
        return status;
    }
}
