/*
 * Search options reply: the shared status plus a Body with six String lists, one per search
 * spinner.
 */
package com.dalvovel.carswap.me.data;

import java.util.ArrayList;

/**
 * Search options reply: a status and the choices of each search spinner.
 */
public class ShowAllModelResponse {
    private ActiveResponse.Status status;
    private Body body;

    public ActiveResponse.Status getStatus() {
        return status;
    }

    public Body getBody() {
        return body;
    }

    public static class Body {
        /**
         * doors and seats are String lists too, so every list can feed a String adapter such as
         * SpinnerAdapter directly; a list missing from the reply stays null.
         */
        private ArrayList<String> make, model, location, color, doors, seats;

        public ArrayList<String> getMake() {
            return make;
        }

        public ArrayList<String> getModel() {
            return model;
        }

        public ArrayList<String> getLocation() {
            return location;
        }

        public ArrayList<String> getColor() {
            return color;
        }

        public ArrayList<String> getDoors() {
            return doors;
        }

        public ArrayList<String> getSeats() {
            return seats;
        }
    }
}
