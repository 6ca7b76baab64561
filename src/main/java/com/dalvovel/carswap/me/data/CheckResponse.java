package com.dalvovel.carswap.me.data;

import java.util.ArrayList;

/**
 * Swap checklist reply: a status and one row per step, with each side's state.
 */
public class CheckResponse {
    private ActiveResponse.Status status;
    private ArrayList<Body> body;

    public ActiveResponse.Status getStatus() {
        return status;
    }

    public ArrayList<Body> getBody() {
        return body;
    }

    public static class Body {
        private String dealer_status, receiver_status;

        public String getDealer_status() {
            return dealer_status;
        }

        public String getReceiver_status() {
            return receiver_status;
        }
    }
}
