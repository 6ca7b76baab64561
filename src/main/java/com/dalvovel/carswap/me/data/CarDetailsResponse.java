/*
 * Holds one cars reply: the shared status and a list of Body entries. Each Body is a flat set of
 * String fields plus the car's image list. Body serializes fully, because ImageData and ArrayList
 * are Serializable as well. OffersResponse.Body and its send subclass extend Body, so any field
 * added here is also read from offer replies.
 */
package com.dalvovel.carswap.me.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Cars reply: a status and a list of cars. A car (Body) is Serializable, as intents carry it.
 */
public class CarDetailsResponse {
    private ActiveResponse.Status status;
    /**
     * Stays null, not empty, when the reply has no such key.
     */
    private ArrayList<Body> body;

    public ActiveResponse.Status getStatus() {
        return status;
    }

    public ArrayList<Body> getBody() {
        return body;
    }

    public static class Body implements Serializable {
        /**
         * Every value is a String, numbers and coordinates included, so readers must parse year,
         * price, lat, lng and the like themselves. The field names must match the reply's keys
         * exactly, odd spellings included.
         */
        private String id, make, model, model_trim, year, price, avg_price, trade_price, lead_filetr, paid,
                fuel_economy_combined, engin, transmission, body, state, post_code, country, phone, description,
                username, cdl, lat, lng, doors, seats, gare, under_warranty, under_financing, dealer;
        /**
         * May be null when the car has no images; each entry holds one image URL.
         */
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

        public String getAvg_price() {
            return avg_price;
        }

        public String getTrade_price() {
            return trade_price;
        }

        public String getLead_filetr() {
            return lead_filetr;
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

        /**
         * Returns this car's body field as a String; not to be confused with
         * CarDetailsResponse.getBody, which returns the list of cars.
         */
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

        public String getUsername() {
            return username;
        }

        public String getCdl() {
            return cdl;
        }

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }

        public String getDoors() {
            return doors;
        }

        public String getSeats() {
            return seats;
        }

        public String getGare() {
            return gare;
        }

        public String getUnder_warranty() {
            return under_warranty;
        }

        public String getUnder_financing() {
            return under_financing;
        }

        public String getDealer() {
            return dealer;
        }
    }
}
