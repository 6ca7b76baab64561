package com.dalvovel.carswap.me.data;

import java.util.ArrayList;

/**
 * Ads reply: a status and a list of ad slides. A slide (Body) is read by AdsAdapter.
 */
public class AdsData {
    private ActiveResponse.Status status;
    private ArrayList<Body> body;

    public ActiveResponse.Status getStatus() {
        return status;
    }

    public ArrayList<Body> getBody() {
        return body;
    }

    public static class Body {
        private String slide_image, slide_url;

        public String getSlide_image() {
            return slide_image;
        }

        public String getSlide_url() {
            return slide_url;
        }
    }
}
