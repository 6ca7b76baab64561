// Stand-in for the app's backend (not the real one): cars (adding and editing with photos, the user's
// own cars, the swipe deck with its filters, the search tabs), the ads and the make/model/trim
// catalogue (data files), the view counter, and the enquiries and finance requests (only recorded).
package com.dalvovel.carswap.stub;

import static com.dalvovel.carswap.stub.StubServer.fail;
import static com.dalvovel.carswap.stub.StubServer.obj;
import static com.dalvovel.carswap.stub.StubServer.ok;

import com.dalvovel.carswap.stub.Store.Car;
import com.dalvovel.carswap.stub.Store.Upload;
import com.dalvovel.carswap.stub.Store.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Maps car endpoints to handlers over Store's cars, users, offers, uploads, ads, catalogue and
 * view counters. A car is a map of string fields plus a list of stored photo names. carJson turns
 * a car into the reply shape, adding the owner's username, paid flag, minimum offer and phone, and
 * a mean price over cars of the same make and model. addCar requires a make, a model and a numeric
 * price, and files new uploads under generated names that r.url later turns into links. number
 * treats anything but 1 to 15 digits (commas dropped) as null, so a car without a usable price
 * fails any minimum or maximum price filter in deck or search.
 */
final class Cars {

    /** The fields of a car as CarDetailsResponse.Body reads them, in reply order after "id". */
    private static final String[] CAR_KEYS = {"make", "model", "model_trim", "year", "price", "avg_price",
            "trade_price", "lead_filetr", "paid", "fuel_economy_combined", "engin", "transmission", "body", "state",
            "post_code", "country", "phone", "description", "username", "cdl", "lat", "lng"};

    static void register(Map<String, StubServer.Route> routes) {
        routes.put("add_car.php", Cars::addCar);
        routes.put("dealer_car.php", Cars::ownCars);
        routes.put("searchWithAdds.php", Cars::deck);
        routes.put("getAdds.php", Cars::ads);
        routes.put("select_search.php", Cars::searchOptions);
        routes.put("allmodel.php", r -> search(r, null));
        routes.put("new moidel.php", r -> search(r, "1"));
        routes.put("usermodel.php", r -> search(r, "0"));
        routes.put("get_make_model.php", Cars::catalogue);
        routes.put("tap_cars.php", Cars::tap);
        routes.put("send_enquery.php", r -> recorded(r, "send_enquery", "Your enquiry has been sent"));
        routes.put("send_finance_request.php", r -> recorded(r, "send_finance_request",
                "Thank you, our finance partner will contact you soon"));
        routes.put("single_finance_request.php", r -> recorded(r, "single_finance_request",
                "Your finance request has been sent"));
    }

    // ---- a car as the app reads it ----

    static String value(Car c, String key) {
        String v = c.f.get(key);
        return v == null ? "" : v;
    }

    static String firstImage(Car c, StubServer.Req r) {
        return c == null || c.photos.isEmpty() ? "" : r.url(c.photos.get(0));
    }

    /** CarDetailsResponse.Body: the stored fields, with what the owner's account adds to them. */
    static Map<String, Object> carJson(Car c, StubServer.Req r) {
        User owner = Store.users.get(c.owner);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        for (String key : CAR_KEYS) {
            m.put(key, value(c, key));
        }
        for (Map.Entry<String, String> e : c.f.entrySet()) {
            if (!m.containsKey(e.getKey())) {
                m.put(e.getKey(), e.getValue());
            }
        }
        m.put("dealer_id", c.owner);
        m.put("username", owner.username);
        m.put("paid", owner.paid);
        m.put("lead_filetr", owner.leadFilter);
        m.put("avg_price", averagePrice(c));
        m.put("fuel_economy_combined", value(c, "fueleconomy"));
        if (value(c, "phone").isEmpty()) {
            m.put("phone", owner.phone.isEmpty() ? "" : "+" + owner.countryCode + owner.phone);
        }
        for (String key : new String[]{"trade_price", "lat", "lng"}) {
            if (value(c, key).isEmpty()) {
                m.put(key, "0");
            }
        }
        List<Object> images = new ArrayList<>();
        for (String photo : c.photos) {
            images.add(obj("image", r.url(photo)));
        }
        m.put("imageDatas", images);
        return m;
    }

    /** The mean asking price of the stored cars of the same make and model. */
    static String averagePrice(Car c) {
        long sum = 0;
        int n = 0;
        for (Car other : Store.cars.values()) {
            if (value(other, "make").equalsIgnoreCase(value(c, "make"))
                    && value(other, "model").equalsIgnoreCase(value(c, "model")) && number(value(other, "price")) != null) {
                sum += number(value(other, "price"));
                n++;
            }
        }
        return n == 0 ? "0" : String.valueOf(Math.round((double) sum / n));
    }

    static Long number(String s) {
        String digits = s.replace(",", "").trim();
        return digits.matches("\\d{1,15}") ? Long.valueOf(digits) : null;
    }

    // ---- endpoints ----

    /**
     * Adds a car, or with "key" = a car's id updates that car. Photo parts, in order, are new files or
     * the URLs of photos already stored (kept); when any are sent they become the car's photos.
     */
    private static Object addCar(StubServer.Req r) {
        User u = Store.users.get(r.get("dealer_id"));
        if (u == null) {
            return fail("User not found");
        }
        String key = r.get("key").trim();
        Car c = key.isEmpty() ? new Car() : Store.cars.get(key);
        if (c == null || (c.owner != null && !c.owner.equals(u.id))) {
            return fail("Car not found");
        }
        List<Object> photos = new ArrayList<>();
        for (Object photo : r.photos) {
            if (photo instanceof Upload || Store.uploads.containsKey(photo)) {
                photos.add(photo);
            }
        }
        if (key.isEmpty() && photos.isEmpty()) {
            return fail("Please add a photo of your car");
        }
        Map<String, String> fields = new LinkedHashMap<>(c.f);
        for (Map.Entry<String, String> e : r.p.entrySet()) {
            if (!Arrays.asList("security_key", "key", "dealer_id").contains(e.getKey())) {
                fields.put(e.getKey(), e.getValue().trim());
            }
        }
        Long price = number(fields.containsKey("price") ? fields.get("price") : "");
        if (!fields.containsKey("make") || fields.get("make").isEmpty() || !fields.containsKey("model")
                || fields.get("model").isEmpty() || price == null) {
            return fail("Please enter the make, the model and the price");
        }
        fields.put("price", String.valueOf(price));
        c.f.clear();
        c.f.putAll(fields);
        if (key.isEmpty()) {
            c.id = Store.nextId();
            c.owner = u.id;
            Store.cars.put(c.id, c);
        }
        if (!photos.isEmpty()) {
            c.photos = new ArrayList<>();
            for (Object photo : photos) {
                if (photo instanceof Upload) {
                    Upload up = (Upload) photo;
                    String ext = up.type.startsWith("image/") ? up.type.substring(6).replace("jpeg", "jpg") : "bin";
                    up.name = "car" + c.id + "-" + Store.nextId() + "." + ext;
                    Store.uploads.put(up.name, up);
                    photo = up.name;
                }
                c.photos.add((String) photo);
            }
        }
        return ok(key.isEmpty() ? "Your car has been added" : "Your car has been updated", null);
    }

    /** The user's own cars, first added first; code "0" when the user has none. */
    private static Object ownCars(StubServer.Req r) {
        List<Object> list = new ArrayList<>();
        for (Car c : Store.carsOf(r.get("dealer_id"))) {
            list.add(carJson(c, r));
        }
        if (list.isEmpty()) {
            Map<String, Object> reply = fail("No car found");
            reply.put("body", list);
            return reply;
        }
        return ok("", list);
    }

    /**
     * The swipe deck: other users' visible cars that match the filters and on which this user has not
     * yet made an offer or declined. filter "1" (best deal first) puts the cars furthest under the
     * average price of their make and model first; otherwise the newest come first.
     */
    private static Object deck(StubServer.Req r) {
        String me = r.get("dealer_id");
        Set<String> acted = new HashSet<>();
        for (Store.Offer o : Store.offers.values()) {
            if (o.fromUser.equals(me)) {
                acted.add(o.car);
            }
        }
        List<Car> mine = Store.carsOf(me);
        Car myCar = mine.isEmpty() ? null : mine.get(0);
        Set<String> bodies = list(r.get("body")), makes = list(r.get("make")), models = list(r.get("model"));
        Long min = number(r.get("minprice")), max = number(r.get("maxprice")), range = number(r.get("range"));
        String transmission = r.get("transmission").trim().toLowerCase();
        List<Car> found = new ArrayList<>();
        for (Car c : Store.cars.values()) {
            Long price = number(value(c, "price"));
            if (c.owner.equals(me) || Store.hidden(c) || acted.contains(c.id)
                    || (!bodies.isEmpty() && !bodies.contains(value(c, "body").toLowerCase()))
                    || (!makes.isEmpty() && !makes.contains(value(c, "make").toLowerCase()))
                    || (!models.isEmpty() && !models.contains(value(c, "model").toLowerCase()))
                    || !value(c, "transmission").toLowerCase().contains(transmission)
                    || (min != null && (price == null || price < min))
                    || (max != null && (price == null || price > max))
                    || (range != null && myCar != null && distanceKm(myCar, c) > range)) {
                continue;
            }
            found.add(c);
        }
        Collections.reverse(found);
        if (r.get("filter").equals("1")) {
            found.sort(Comparator.comparingDouble(c -> {
                double avg = Double.parseDouble(averagePrice(c));
                return avg == 0 ? 1 : number(value(c, "price")) / avg;
            }));
        }
        List<Object> list = new ArrayList<>();
        for (Car c : found) {
            list.add(carJson(c, r));
        }
        return ok(list.isEmpty() ? "No more cars match your filters" : "", list);
    }

    /** Great-circle distance between two cars that have coordinates; 0 when either has none. */
    private static double distanceKm(Car a, Car b) {
        double lat1 = coordinate(a, "lat"), lng1 = coordinate(a, "lng"), lat2 = coordinate(b, "lat"), lng2 = coordinate(b, "lng");
        if ((lat1 == 0 && lng1 == 0) || (lat2 == 0 && lng2 == 0)) {
            return 0;
        }
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static double coordinate(Car c, String key) {
        try {
            return Double.parseDouble(value(c, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A comma-joined filter as a set of lower-case names; empty means no filter. */
    private static Set<String> list(String joined) {
        Set<String> set = new HashSet<>();
        for (String s : joined.split(",")) {
            if (!s.trim().isEmpty()) {
                set.add(s.trim().toLowerCase());
            }
        }
        return set;
    }

    private static Object ads(StubServer.Req r) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> ad : Store.ads) {
            Map<String, Object> m = new LinkedHashMap<>(ad);
            m.put("slide_image", r.url(ad.get("slide_image")));
            list.add(m);
        }
        return ok("", list);
    }

    /** The makes, models, locations (states), colours, doors and seats of the visible cars. */
    private static Object searchOptions(StubServer.Req r) {
        Map<String, Object> body = new LinkedHashMap<>();
        String[][] keys = {{"make", "make"}, {"model", "model"}, {"location", "state"}, {"color", "color"},
                {"doors", "doors"}, {"seats", "seats"}};
        for (String[] key : keys) {
            TreeSet<String> values = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            for (Car c : Store.cars.values()) {
                if (!Store.hidden(c) && !value(c, key[1]).isEmpty()) {
                    values.add(value(c, key[1]));
                }
            }
            body.put(key[0], new ArrayList<>(values));
        }
        return ok("", body);
    }

    /**
     * The search tabs: visible cars matching each filter given ("" = any). keyword (the colour chosen)
     * matches any text of the car. carType "1" = new cars, "0" = used: a car's "dealer" field "0" marks a
     * new car (as CarlistAdapter labels it).
     */
    private static Object search(StubServer.Req r, String carType) {
        Long min = number(r.get("minprice")), max = number(r.get("maxprice"));
        String keyword = r.get("keyword").trim().toLowerCase();
        List<Object> list = new ArrayList<>();
        for (Car c : Store.cars.values()) {
            Long price = number(value(c, "price"));
            boolean isNew = value(c, "dealer").equals("0");
            if (Store.hidden(c)
                    || !matches(r.get("make"), value(c, "make")) || !matches(r.get("model"), value(c, "model"))
                    || !matches(r.get("location"), value(c, "state")) || !matches(r.get("doors"), value(c, "doors"))
                    || !matches(r.get("seats"), value(c, "seats"))
                    || (!keyword.isEmpty() && !c.f.values().toString().toLowerCase().contains(keyword))
                    || (min != null && (price == null || price < min))
                    || (max != null && (price == null || price > max))
                    || (carType != null && isNew != carType.equals("1"))) {
                continue;
            }
            Map<String, Object> m = obj("id", c.id,
                    "name", (value(c, "year") + " " + value(c, "make") + " " + value(c, "model")).trim(),
                    "odometer", value(c, "fueleconomy"), "dealer", value(c, "dealer"),
                    "transmission", value(c, "transmission"), "engin", value(c, "engin"));
            if (!c.photos.isEmpty()) {
                m.put("image", r.url(c.photos.get(0)));
            }
            list.add(m);
        }
        return list.isEmpty() ? fail("No cars match your search") : ok("", list);
    }

    private static boolean matches(String wanted, String actual) {
        return wanted.trim().isEmpty() || wanted.trim().equalsIgnoreCase(actual);
    }

    /** get_make_model.php: {"Make":[{"Model":["trim",...]},...],...} from catalogue.tsv. */
    private static Object catalogue(StubServer.Req r) {
        Map<String, Object> body = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, List<String>>> make : Store.catalogue.entrySet()) {
            List<Object> models = new ArrayList<>();
            for (Map.Entry<String, List<String>> model : make.getValue().entrySet()) {
                models.add(obj(model.getKey(), model.getValue()));
            }
            body.put(make.getKey(), models);
        }
        return ok("", body);
    }

    /** Counts a view of a car (type "1", car_id) or of an ad listing (type "2", add_id). */
    private static Object tap(StubServer.Req r) {
        boolean ad = r.get("type").equals("2");
        String id = r.get(ad ? "add_id" : "car_id");
        boolean known = Store.cars.containsKey(id);
        for (Map<String, String> each : Store.ads) {
            known |= ad && id.equals(each.get("id"));
        }
        if (!known) {
            return obj("status", obj("code", "0", "message", "Car not found"), "message", "Car not found");
        }
        String key = (ad ? "add|" : "car|") + id;
        Integer count = Store.taps.get(key);
        Store.taps.put(key, count == null ? 1 : count + 1);
        return obj("status", obj("code", "1", "message", ""), "message", "");
    }

    private static Object recorded(StubServer.Req r, String kind, String message) {
        Store.record(kind, r);
        return ok(message, null);
    }
}
