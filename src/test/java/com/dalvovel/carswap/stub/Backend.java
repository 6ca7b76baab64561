package com.dalvovel.carswap.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Test fixtures: what other users' devices would have stored on the stand-in server, put straight
 * into its store, and calls to it as another device makes them.
 */
public final class Backend {

    private Backend() {
    }

    /** A user with a username, the e-mail name@example.com and the password "secret". */
    public static String user(String name) {
        synchronized (Store.class) {
            Store.User u = new Store.User();
            u.id = Store.nextId();
            u.username = name;
            u.email = name + "@example.com";
            u.password = "secret";
            Store.users.put(u.id, u);
            return u.id;
        }
    }

    /** A car of the owner's, with one photo, in Victoria, Australia. */
    public static String car(String owner, String make, String model, String price) {
        synchronized (Store.class) {
            Store.Car c = new Store.Car();
            c.id = Store.nextId();
            c.owner = owner;
            String[] fields = {"make", make, "model", model, "price", price, "year", "2018",
                    "fueleconomy", "50000", "transmission", "Automatic", "body", "Sedan",
                    "state", "Victoria", "country", "Australia", "post_code", "3000", "description", make + " " + model};
            for (int i = 0; i < fields.length; i += 2) {
                c.f.put(fields[i], fields[i + 1]);
            }
            c.photos.add(Store.ads.get(0).get("slide_image"));
            Store.cars.put(c.id, c);
            return c.id;
        }
    }

    /** Sets the paid flag of a user's account: "1" Pro, "2" dealer, "3" advertiser. */
    public static void paid(String userId, String paid) {
        synchronized (Store.class) {
            Store.users.get(userId).paid = paid;
        }
    }

    /** The requests that the server only recorded under that endpoint name (e.g. "contact_us"). */
    public static List<Map<String, String>> records(String kind) {
        synchronized (Store.class) {
            List<Map<String, String>> list = Store.records.get(kind);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }

    /** A call to the server as another device makes it: POST with the parameters as a form. */
    public static String post(String endpoint, String... params) {
        StringBuilder form = new StringBuilder();
        try {
            for (int i = 0; i < params.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(params[i]).append('=')
                        .append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8090/" + endpoint).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.toString().getBytes("UTF-8"));
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The server answers the endpoint with HTTP 500 and an error reply until the returned runnable runs. */
    public static Runnable breaks(String endpoint) {
        StubServer.Route route = StubServer.routes.put(endpoint, r -> {
            throw new IllegalStateException(endpoint + " is down");
        });
        return () -> StubServer.routes.put(endpoint, route);
    }

    /** Dates the offer of every match to the time given as "yyyy-MM-dd HH:mm:ss" in this zone. */
    public static void offersMadeAt(String time) throws ParseException {
        long seconds = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000;
        synchronized (Store.class) {
            Store.matches.values().forEach(m -> m.offerTime = seconds);
        }
    }

    /** The device token the server holds for the user, where its pushes go. */
    public static String deviceToken(String userId) {
        synchronized (Store.class) {
            return Store.users.get(userId).deviceToken;
        }
    }

    /** How many views tap_cars.php counted of "car|id" or "add|id". */
    public static int taps(String key) {
        synchronized (Store.class) {
            Integer count = Store.taps.get(key);
            return count == null ? 0 : count;
        }
    }
}
