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
     * An offer received: the offering user's car and the offer.
     */
    public static class Body {
        private String id, make, model, model_trim, year, price, paid, fuel_economy_combined, engin, transmission,
                body, state, post_code, country, phone, description, dealer_id, username, offer_price, offer_type;
        private ArrayList<ImageData> imageDatas;

        public ArrayList<ImageData> getImageDatas() {
            return imageDatas;
        }

        public String getId() {
            return id;
        }

        public String getMake() {
            return make;
        }

        public String getModel() {
            return model;
        }

        public String getModel_trim() {
            return model_trim;
        }

        public String getYear() {
            return year;
        }

        public String getPrice() {
            return price;
        }

        public String getPaid() {
            return paid;
        }

        public String getFuel_economy_combined() {
            return fuel_economy_combined;
        }

        public String getEngin() {
            return engin;
        }

        public String getTransmission() {
            return transmission;
        }

        public String getBody() {
            return body;
        }

        public String getState() {
            return state;
        }

        public String getPost_code() {
            return post_code;
        }

        public String getCountry() {
            return country;
        }

        public String getPhone() {
            return phone;
        }

        public String getDescription() {
            return description;
        }

        public String getDealer_id() {
            return dealer_id;
        }

        public String getUsername() {
            return username;
        }

        public String getOffer_price() {
            return offer_price;
        }

        public String getOffer_type() {
            return offer_type;
        }
    }

    /**
     * An offer sent: the same as Body, plus the id that cancels it.
     */
    public static class send extends Body {
        private String cancel_id;

        public String getCancel_id() {
            return cancel_id;
        }
    }
}
