package com.dalvovel.carswap.me.data;

import java.io.Serializable;

/**
 * One image URL of a car. Serializable because it travels inside CarDetailsResponse.Body.
 */
public class ImageData implements Serializable {
    private String image;

    public String getImage() {
        return image;
    }
}
