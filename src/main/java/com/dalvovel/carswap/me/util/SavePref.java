/*
 * Wraps one private SharedPreferences file as typed getters and setters, with one key per setting.
 * Every instance opens the same file, so all screens and services see the same values. Each write
 * goes through an editor and apply(), which changes the in-memory copy at once and saves to disk
 * in the background. A missing String reads as "", a missing int as 0 and a missing boolean as
 * false, so an unset value can't be told from a stored default.
 */
package com.dalvovel.carswap.me.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's stored settings, kept in SharedPreferences. A String getter returns "" when nothing
 * is stored, getUserId returns 0.
 */
public class SavePref {
    /**
     * Every SavePref, in any screen or service, opens this file.
     */
    private static final String PREF_NAME = "CarSwap";
    private SharedPreferences preferences;

    public SavePref(Context context) {
        // MODE_PRIVATE keeps the file to this app.
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private void putString(String key, String value) {
        // apply() returns at once, yet a read straight afterwards already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    private String getString(String key) {
        // Callers compare against "", never null, since that is the default for a missing key.
        return preferences.getString(key, "");
    }

    /**
     * Removes everything stored, as on log out.
     */
    public void clear() {
        // Drops every key in the file: the device token, the search filters and the tutorial flag
        // as well as the account fields.
        preferences.edit().clear().apply();
    }

    public void SaveUserId(int user_id) {
        // Stored as an int, unlike the other ids here, so it must be read with getInt.
        preferences.edit().putInt("user_id", user_id).apply();
    }

    /**
     * Read with the key "user_id", the one SaveUserId writes.
     */
    public int getUserId(String key) {
        // A key holding a non-int value would make getInt throw ClassCastException.
        return preferences.getInt(key, 0);
    }

    public void SaveVerificationCode(String code) {
        putString("OTP", code);
    }

    /**
     * Read with the key "OTP", the one SaveVerificationCode writes.
     */
    public String getVerificationCode(String key) {
        // A key holding a non-String value would make getString throw ClassCastException.
        return getString(key);
    }

    /**
     * getUser and getUsername both read the name stored here.
     */
    public void setUser(String username) {
        putString("username", username);
    }

    public String getUser() {
        return getString("username");
    }

    public String getUsername() {
        // Same key as getUser, so the two always agree.
        return getString("username");
    }

    public void setEmail(String email) {
        putString("email", email);
    }

    public String getEmail() {
        return getString("email");
    }

    public void setPassword(String password) {
        putString("password", password);
    }

    public void setphoneNumber(String phoneNumber) {
        putString("phoneNumber", phoneNumber);
    }

    public void setStatus(String status) {
        putString("status", status);
    }

    public void setlogin_type(String login_type) {
        putString("login_type", login_type);
    }

    public void setCount(String count) {
        putString("count", count);
    }

    /**
     * "1" means the user has the pro upgrade.
     */
    public void setpaid(String paid) {
        putString("paid", paid);
    }

    public String getpaid() {
        return getString("paid");
    }

    public void setDeviceToken(String deviceToken) {
        putString("device_token", deviceToken);
    }

    public String getDeviceToken() {
        return getString("device_token");
    }

    public void setNotifyCount(int notifyCount) {
        // The push handler adds one per chat notification, stores the result and sends it as the
        // launcher badge count.
        preferences.edit().putInt("notify_count", notifyCount).apply();
    }

    public int getNotifyCount() {
        return preferences.getInt("notify_count", 0);
    }

    /**
     * True while the chat screen is in front.
     */
    public void setUserOnline(boolean userOnline) {
        preferences.edit().putBoolean("user_online", userOnline).apply();
    }

    public boolean getUserOnline() {
        // False when never set. The push handler then posts a chat message as a notification
        // instead of handing it to the chat screen.
        return preferences.getBoolean("user_online", false);
    }

    /**
     * The chat partner of the open chat.
     */
    public void setreceiver_id(String receiver_id) {
        putString("receiver_id", receiver_id);
    }

    public String getreceiver_id() {
        // The push handler compares a message's sender_id with this value to decide whether the
        // open chat receives it.
        return getString("receiver_id");
    }

    public void setTutorialVisit(boolean tutorialVisit) {
        preferences.edit().putBoolean("tutorial_visit", tutorialVisit).apply();
    }

    public boolean getTutorialVisit() {
        // False until set, so a fresh install reads as the tutorial not yet seen.
        return preferences.getBoolean("tutorial_visit", false);
    }

    public void setCountry(String country) {
        putString("country", country);
    }

    public String getCountry() {
        return getString("country");
    }

    /**
     * Id of the user's active car.
     */
    public void setactiveid(String activeid) {
        putString("activeid", activeid);
    }

    public String getactiveid() {
        return getString("activeid");
    }

    public void setactivecar_price(String activecar_price) {
        putString("activecar_price", activecar_price);
    }

    public String getactivecar_price() {
        return getString("activecar_price");
    }

    public void settrade_price(String trade_price) {
        putString("trade_price", trade_price);
    }

    public String gettrade_price() {
        return getString("trade_price");
    }

    public void setImage(String image) {
        putString("image", image);
    }

    public String getImage() {
        return getString("image");
    }

    public void setMinOffer(String minOffer) {
        putString("min_offer", minOffer);
    }

    public String getMinOffer() {
        return getString("min_offer");
    }

    // Search filters set on SettingScreen and BodyScreen.

    public void setminprice(String minprice) {
        // The filter values are kept as the text given, and reading them back does no parsing.
        putString("minprice", minprice);
    }

    public String getminprice() {
        return getString("minprice");
    }

    public void setmaxprice(String maxprice) {
        putString("maxprice", maxprice);
    }

    public String getmaxprice() {
        return getString("maxprice");
    }

    public void setRange(String range) {
        putString("range", range);
    }

    public String getRange() {
        return getString("range");
    }

    public void setSort(String sort) {
        putString("sort", sort);
    }

    public String getSort() {
        return getString("sort");
    }

    public void setTrans(String trans) {
        putString("trans", trans);
    }

    public String getTrans() {
        return getString("trans");
    }

    public void setmake(String make) {
        putString("make", make);
    }

    public String getmake() {
        return getString("make");
    }

    public void setmodel(String model) {
        putString("model", model);
    }

    public String getmodel() {
        return getString("model");
    }

    public void setBody(String body) {
        putString("body", body);
    }

    public String getBody() {
        return getString("body");
    }
}
