package com.dalvovel.carswap.me.data;

/**
 * One country of the sign-in country list, with its dial code (such as "+61").
 */
public class CountryModel {
    private String country_name;
    private String dial_code;

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getDial_code() {
        return dial_code;
    }

    public void setDial_code(String dial_code) {
        this.dial_code = dial_code;
    }
}
