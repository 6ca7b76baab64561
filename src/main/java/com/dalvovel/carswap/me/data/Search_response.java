/*
 * Search reply: the shared status and a list of found cars. Its Body is a slimmer car than
 * CarDetailsResponse.Body, with a single image string, a name and an odometer, all Strings.
 */
package com.dalvovel.carswap.me.data;

import java.util.ArrayList;

/**
 * Search reply: a status and the cars found.
 */
public class Search_response {
    private ActiveResponse.Status status;
    private ArrayList<Body> body;

    public ActiveResponse.Status getStatus() {
        return status;
    }

    public ArrayList<Body> getBody() {
        return body;
    }

    public static class Body {
        private String image, name, odometer, dealer, transmission, engin;

        public String getImage() {
            return image;
        }

        public String getName() {
            return name;
        }

        public String getOdometer() {
            return odometer;
        }

        public String getDealer() {
            return dealer;
        }

        public String getTransmission() {
            return transmission;
        }

        public String getEngin() {
            return engin;
        }
    }
}
