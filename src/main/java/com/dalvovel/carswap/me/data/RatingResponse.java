/*
 * Ratings reply for one car: the shared status plus a Body holding the average, the car's image
 * and one rating entry per review.
 */
package com.dalvovel.carswap.me.data;

import java.util.ArrayList;

/**
 * Ratings of a car: a status, and a body with the average, the car's image and the ratings.
 */
public class RatingResponse {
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
         * Primitive float, so a reply without avg reads as 0, the same as a real average of zero.
         */
        private float avg;
        /**
         * An object holding the URL, not a plain string, whereas rating.image below is a String.
         */
        private ImageData image;
        private ArrayList<rating> rating;

        public float getAvg() {
            return avg;
        }

        public ImageData getImage() {
            return image;
        }

        public ArrayList<rating> getRating() {
            return rating;
        }
    }

    public static class rating {
        private String username, image, comment;
        private float star;

        public String getUsername() {
            return username;
        }

        public String getImage() {
            return image;
        }

        public String getComment() {
            return comment;
        }

        public float getStar() {
            return star;
        }
    }
}
