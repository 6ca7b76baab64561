package com.dalvovel.carswap.me.data;

import java.util.ArrayList;

/**
 * Offers reply: a status, the offers received (body) and the offers sent (body1.send).
 */
public class OffersResponse {
    private ActiveResponse.Status status;
    private ArrayList<Body> body;
    private Body1 body1;

    public ActiveResponse.Status getStatus() {
        return status;
    }

    public ArrayList<Body> getBody() {
        return body;
    }

    public Body1 getBody1() {
        return body1;
    }

    public static class Body1 {
        private ArrayList<send> send;

        public ArrayList<send> getSend() {
            return send;
        }
    }

    /**
     * An offer received: the offering user's car, with the offering user and the offer.
     */
    public static class Body extends CarDetailsResponse.Body {
        private String dealer_id, offer_price, offer_type;

        public String getDealer_id() {
            return dealer_id;
        }

        public String getOffer_price() {
            return offer_price;
        }

        public String getOffer_type() {
            return offer_type;
        }
    }

    public static class send extends Body {
        private String cancel_id;

        public String getCancel_id() {
            return cancel_id;
        }
    }
}
