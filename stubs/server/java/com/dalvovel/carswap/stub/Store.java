// Stand-in for the app's backend (not the real one): the in-memory state of the stand-in server,
// and the data files it reads from the class path (carswap-stub/ads.tsv, carswap-stub/catalogue.tsv).
package com.dalvovel.carswap.stub;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {

    static final class User {
        String id, username = "", email = "", password = "", countryCode = "", phone = "", paid = "0",
                deviceToken = "", deviceType = "", emailCode = "", verified = "0", leadFilter = "0",
                hidden = "0", hideReason = "";
    }

    /** A listing: every add_car.php field as sent, its owner and its photos (upload names). */
    static final class Car {
        String id, owner;
        final Map<String, String> f = new HashMap<>();
        List<String> photos = new ArrayList<>();
    }

    /** A like_unlike.php record: an offer ("1") or a decline ("2") of fromCar's owner on a listing. */
    static final class Offer {
        String id, fromUser, fromCar, car, toUser, like, price, type, isBudget, isEmail;
        String state = "open"; // open, accepted, declined
        long time;
    }

    /** An accepted offer: the maker (user A, car A) and the accepting owner (user B, car B). */
    static final class Match {
        String id, userA, carA, userB, carB, price, type;
        long offerTime, matchTime, seq;
        boolean ended;
        final Map<String, Long> readUntil = new HashMap<>();

        String other(String user) {
            return user.equals(userA) ? userB : userA;
        }

        String carOf(String user) {
            return user.equals(userA) ? carA : carB;
        }

        boolean has(String user) {
            return user.equals(userA) || user.equals(userB);
        }
    }

    static final class Message {
        String from, to, text;
        long time, seq;
    }

    static final class Rating {
        String carId, sender, username, comment;
        float star;
    }

    static final class Upload {
        String name;
        final String type;
        final byte[] data;

        Upload(String name, byte[] data) {
            this.name = name;
            this.data = data;
            String t = imageType(data);
            this.type = t == null ? "application/octet-stream" : t;
        }
    }

    static final Map<String, User> users = new LinkedHashMap<>();
    static final Map<String, Car> cars = new LinkedHashMap<>();
    static final Map<String, Offer> offers = new LinkedHashMap<>();
    static final Map<String, Match> matches = new LinkedHashMap<>();
    static final List<Message> messages = new ArrayList<>();
    /** check.php rows: "dealer|receiver|type" to the dealer's status. */
    static final Map<String, String> checks = new HashMap<>();
    static final List<Rating> ratings = new ArrayList<>();
    /** Requests only recorded (contact, reports, enquiries, finance, stickers, ...), by endpoint. */
    static final Map<String, List<Map<String, String>>> records = new HashMap<>();
    /** Offers received by a dealer on a day: "user|yyyy-mm-dd" to the count. */
    static final Map<String, Integer> dealerOffers = new HashMap<>();
    /** tap_cars.php views: "car|id" or "add|id" to the count. */
    static final Map<String, Integer> taps = new HashMap<>();
    static final Map<String, Upload> uploads = new HashMap<>();

    /** The ads: one map of fields per row of ads.tsv. */
    static final List<Map<String, String>> ads = new ArrayList<>();
    /** make to model to trims, from catalogue.tsv. */
    static final Map<String, Map<String, List<String>>> catalogue = new LinkedHashMap<>();

    private static int lastId;
    private static long lastSeq;

    static {
        reset();
    }

    static synchronized void reset() {
        users.clear();
        cars.clear();
        offers.clear();
        matches.clear();
        messages.clear();
        checks.clear();
        ratings.clear();
        records.clear();
        dealerOffers.clear();
        taps.clear();
        uploads.clear();
        lastId = 0;
        lastSeq = 0;
        loadData();
    }

    /** One id sequence for every kind of record, so that an id of one kind never names another. */
    static String nextId() {
        return String.valueOf(++lastId);
    }

    static long nextSeq() {
        return ++lastSeq;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static void record(String kind, StubServer.Req r) {
        Map<String, String> row = new HashMap<>(r.p);
        row.put("time", String.valueOf(now()));
        List<Map<String, String>> list = records.get(kind);
        if (list == null) {
            list = new ArrayList<>();
            records.put(kind, list);
        }
        list.add(row);
    }

    static User userByEmail(String email) {
        for (User u : users.values()) {
            if (!email.isEmpty() && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    static User userByName(String username) {
        for (User u : users.values()) {
            if (!username.isEmpty() && u.username.equalsIgnoreCase(username)) {
                return u;
            }
        }
        return null;
    }

    static List<Car> carsOf(String userId) {
        List<Car> list = new ArrayList<>();
        for (Car c : cars.values()) {
            if (c.owner.equals(userId)) {
                list.add(c);
            }
        }
        return list;
    }

    static boolean hidden(Car c) {
        User owner = users.get(c.owner);
        return owner != null && owner.hidden.equals("1");
    }

    static String imageType(byte[] d) {
        if (d.length > 4 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
            return "image/png";
        }
        if (d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (d.length > 4 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') {
            return "image/gif";
        }
        if (d.length > 12 && d[0] == 'R' && d[1] == 'I' && d[2] == 'F' && d[8] == 'W' && d[9] == 'E') {
            return "image/webp";
        }
        return null;
    }

    // ---- data files ----

    private static void loadData() {
        ads.clear();
        catalogue.clear();
        List<String[]> adRows = rows("ads.tsv");
        String[] head = adRows.get(0);
        for (String[] row : adRows.subList(1, adRows.size())) {
            Map<String, String> ad = new LinkedHashMap<>();
            for (int i = 0; i < head.length; i++) {
                ad.put(head[i], i < row.length ? row[i] : "");
            }
            ads.add(ad);
            String image = ad.get("slide_image");
            if (!image.isEmpty() && !uploads.containsKey(image)) {
                uploads.put(image, new Upload(image, resource(image)));
            }
        }
        for (String[] row : rows("catalogue.tsv")) {
            Map<String, List<String>> models = catalogue.get(row[0]);
            if (models == null) {
                models = new LinkedHashMap<>();
                catalogue.put(row[0], models);
            }
            models.put(row[1], new ArrayList<>(Arrays.asList(row).subList(2, row.length)));
        }
    }

    /** The tab-separated rows of a data file, without blank and "#" comment lines. */
    private static List<String[]> rows(String name) {
        List<String[]> rows = new ArrayList<>();
        for (String line : new String(resource(name), StandardCharsets.UTF_8).split("\r?\n")) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    private static byte[] resource(String name) {
        try (InputStream in = Store.class.getResourceAsStream("/carswap-stub/" + name)) {
            if (in == null) {
                throw new IllegalStateException("carswap-stub/" + name + " is not on the class path");
            }
            return StubServer.readAll(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
