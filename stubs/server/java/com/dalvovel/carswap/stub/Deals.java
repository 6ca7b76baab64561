// Stand-in for the app's backend (not the real one): what happens between two users. Offers and
// declines, their withdrawal, acceptance into a match and unmatching; chat messages; the five checks of
// the swap checklist; ratings.
package com.dalvovel.carswap.stub;

import static com.dalvovel.carswap.stub.StubServer.fail;
import static com.dalvovel.carswap.stub.StubServer.obj;
import static com.dalvovel.carswap.stub.StubServer.ok;

import com.dalvovel.carswap.stub.Store.Car;
import com.dalvovel.carswap.stub.Store.Match;
import com.dalvovel.carswap.stub.Store.Message;
import com.dalvovel.carswap.stub.Store.Offer;
import com.dalvovel.carswap.stub.Store.Rating;
import com.dalvovel.carswap.stub.Store.User;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Handlers share state only through Store: likeUnlike fills Store.offers, accept turns an offer
 * into a Store.matches entry, send appends to Store.messages, and checks and ratings are keyed by
 * user and car ids. Each returns the reply map built with ok, fail or obj.
 */
final class Deals {

    /** Offers a dealer (a user whose paid flag is "2") may receive in one day, over all their cars. */
    static final int DEALER_DAILY_OFFER_LIMIT = 5;
    static final String DEALER_LIMIT_MESSAGE = "Sorry!. This dealer daily limit is exceeded now.";
    /** The check rows of the swap checklist: intent, temporary swap, permanent swap, finance, feedback. */
    static final int CHECK_TYPES = 5;

    /**
     * Each endpoint name maps to one handler; a later put with the same name replaces the earlier
     * one.
     */
    static void register(Map<String, StubServer.Route> routes) {
        routes.put("like_unlike.php", Deals::likeUnlike);
        routes.put("cancel_like.php", Deals::cancelLike);
        routes.put("getNoti.php", Deals::offers);
        routes.put("accept.php", Deals::accept);
        routes.put("suggestions.php", Deals::matches);
        routes.put("chat_push.php", Deals::chatPush);
        routes.put("match.php", Deals::unmatch);
        routes.put("getChat.php", Deals::chat);
        routes.put("chat.php", Deals::send);
        routes.put("emailChat.php", Deals::emailChat);
        routes.put("check.php", Deals::setCheck);
        routes.put("get_check.php", Deals::getCheck);
        routes.put("rating.php", Deals::rate);
        routes.put("get_rating.php", Deals::ratings);
    }

    // ---- offers ----

    /**
     * like_unlike "1" records an offer of the user's car (dealer_car_id) on the listing car_id, "2" a
     * decline; either replaces the user's earlier open one on that listing. A dealer's listings take at
     * most DEALER_DAILY_OFFER_LIMIT offers a day; one refused for that keeps the user's earlier offer.
     */
    private static Object likeUnlike(StubServer.Req r) {
        User me = Store.users.get(r.get("dealer_id"));
        Car listing = Store.cars.get(r.get("car_id"));
        String like = r.get("like_unlike");
        if (me == null) {
            return fail("User not found");
        }
        if (listing == null) {
            return fail("Car not found");
        }
        // An offer or decline on one's own listing is refused before anything in Store changes.
        if (listing.owner.equals(me.id)) {
            return fail("This is your own car");
        }
        if (!like.equals("1") && !like.equals("2")) {
            return fail("Unknown action");
        }
        // When dealer_car_id is unknown or belongs to someone else, the first car Store.carsOf
        // gives for the user stands in; a user with no car can neither offer nor decline.
        Car myCar = Store.cars.get(r.get("dealer_car_id"));
        if (myCar == null || !myCar.owner.equals(me.id)) {
            List<Car> mine = Store.carsOf(me.id);
            if (mine.isEmpty()) {
                return fail("Please add your car first");
            }
            myCar = mine.get(0);
        }
        User owner = Store.users.get(listing.owner);
        // The counter key is the listing owner's id, a bar and today's local date, so one count
        // covers all that owner's listings for the day. It is read here but written only after the
        // repeat check below, so a request refused there uses none of the limit.
        String day = owner.id + "|" + LocalDate.now();
        Integer count = Store.dealerOffers.get(day);
        // With 5 offers already counted today the sixth is refused; a missing count means none
        // yet. Declines ("2") and listings of non-dealers are never limited.
        if (like.equals("1") && owner.paid.equals("2") && count != null && count >= DEALER_DAILY_OFFER_LIMIT) {
            return fail(DEALER_LIMIT_MESSAGE);
        }
        // The user's earlier open offer or decline on this listing is removed so the new one
        // replaces it; one that is no longer open (accepted or declined by the owner) makes the
        // request fail.
        for (Iterator<Offer> it = Store.offers.values().iterator(); it.hasNext(); ) {
            Offer o = it.next();
            if (o.fromUser.equals(me.id) && o.car.equals(listing.id)) {
                if (!o.state.equals("open")) {
                    return fail("You have already made an offer on this car");
                }
                it.remove();
            }
        }
        // Only offers to a dealer's listings are counted; the first of the day stores 1.
        if (like.equals("1") && owner.paid.equals("2")) {
            Store.dealerOffers.put(day, count == null ? 1 : count + 1);
        }
        Offer o = new Offer();
        o.id = Store.nextId();
        o.fromUser = me.id;
        o.fromCar = myCar.id;
        o.car = listing.id;
        o.toUser = listing.owner;
        o.like = like;
        // When Cars.number gives null for offer_price the price is "0"; otherwise it is stored as
        // that number's decimal string.
        o.price = Cars.number(r.get("offer_price")) == null ? "0" : String.valueOf(Cars.number(r.get("offer_price")));
        // An empty offer_type becomes "0"; amount and chatJson read type "0" as a swap plus money.
        o.type = r.get("offer_type").isEmpty() ? "0" : r.get("offer_type");
        o.isBudget = r.get("is_budget");
        o.isEmail = r.get("is_email");
        o.time = Store.now();
        Store.offers.put(o.id, o);
        return ok(like.equals("1") ? "Your offer has been sent" : "Car declined", null);
    }

    /** Withdraws an open offer that the user made. */
    private static Object cancelLike(StubServer.Req r) {
        Offer o = Store.offers.get(r.get("cancel_id"));
        // Only the maker's own offer ("1") that is still open can be withdrawn. It is deleted
        // outright rather than marked, so the user may offer on that listing again without
        // tripping the repeat check.
        if (o == null || !o.fromUser.equals(r.get("dealer_id")) || !o.like.equals("1") || !o.state.equals("open")) {
            return fail("Offer not found");
        }
        Store.offers.remove(o.id);
        return ok("Your offer has been withdrawn", null);
    }

    /** An offer as OffersResponse reads it: the car, its owner and the offer. */
    private static Map<String, Object> offerJson(Offer o, Car car, StubServer.Req r) {
        // The car's fields come from Cars.carJson, then the offer's price and type are laid over
        // them.
        Map<String, Object> m = Cars.carJson(car, r);
        m.put("offer_price", o.price);
        m.put("offer_type", o.type);
        return m;
    }

    /** body: the open offers received on the user's car (car_id); body1.send: those the user made. */
    private static Object offers(StubServer.Req r) {
        String me = r.get("dealer_id"), carId = r.get("car_id");
        List<Object> received = new ArrayList<>(), sent = new ArrayList<>();
        // Offers whose sending or receiving car is no longer in Store are skipped, as are declines
        // and offers no longer open. Adding at index 0 reverses the order in which Store.offers
        // yields them.
        for (Offer o : Store.offers.values()) {
            Car from = Store.cars.get(o.fromCar), to = Store.cars.get(o.car);
            if (!o.like.equals("1") || !o.state.equals("open") || from == null || to == null) {
                continue;
            }
            // A received offer shows the offerer's car (from), filtered by the user's listing
            // car_id; a sent offer shows the listing (to), filtered by the user's own offering
            // car, and carries cancel_id for cancelLike.
            if (o.toUser.equals(me) && (carId.isEmpty() || carId.equals(o.car))) {
                received.add(0, offerJson(o, from, r));
            }
            if (o.fromUser.equals(me) && (carId.isEmpty() || carId.equals(o.fromCar))) {
                Map<String, Object> m = offerJson(o, to, r);
                m.put("cancel_id", o.id);
                sent.add(0, m);
            }
        }
        // body holds the received list; body1 wraps the sent list under "send".
        Map<String, Object> reply = ok("", received);
        reply.put("body1", obj("send", sent));
        return reply;
    }

    /** status "1" turns the open offer of receiver_id on the user's car into a match, "2" declines it. */
    private static Object accept(StubServer.Req r) {
        String me = r.get("sender_id"), maker = r.get("receiver_id"), carId = r.get("car_id");
        Offer offer = null;
        // The loop keeps the last qualifying offer, so with an empty car_id and several offers
        // from the same maker, the last in iteration order is the one answered.
        for (Offer o : Store.offers.values()) {
            if (o.like.equals("1") && o.state.equals("open") && o.fromUser.equals(maker) && o.toUser.equals(me)
                    && (carId.isEmpty() || carId.equals(o.car))) {
                offer = o;
            }
        }
        if (offer == null) {
            return fail("Offer not found");
        }
        // A declined offer stays in Store with state "declined", so the maker's later likeUnlike
        // on that listing is refused as a repeat.
        if (r.get("status").equals("2")) {
            offer.state = "declined";
            return ok("Offer declined", obj("un_car_id", ""));
        }
        if (!r.get("status").equals("1")) {
            return fail("Unknown action");
        }
        // The maker becomes userA with carA, the receiver userB with carB; seq orders the match
        // against messages in lastActivity.
        offer.state = "accepted";
        Match m = new Match();
        m.id = Store.nextId();
        m.userA = offer.fromUser;
        m.carA = offer.fromCar;
        m.userB = offer.toUser;
        m.carB = offer.car;
        m.price = offer.price;
        m.type = offer.type;
        m.offerTime = offer.time;
        m.matchTime = Store.now();
        m.seq = Store.nextSeq();
        Store.matches.put(m.id, m);
        // un_car_id carries the match id, which unmatch (as car_id) and chatPush (as chat_id) take
        // back.
        return ok("It's a match!", obj("un_car_id", m.id));
    }

    // ---- matches and chat ----

    private static List<Message> conversation(String a, String b) {
        // Messages are tied to the pair of users, not to a match, so messages from an ended match
        // appear again if the pair matches anew.
        List<Message> list = new ArrayList<>();
        for (Message msg : Store.messages) {
            if ((msg.from.equals(a) && msg.to.equals(b)) || (msg.from.equals(b) && msg.to.equals(a))) {
                list.add(msg);
            }
        }
        return list;
    }

    /** The pair's current match (the latest one not ended), or null. */
    private static Match matchOf(String a, String b) {
        // The loop keeps the last qualifying match in iteration order; a user paired with themself
        // never matches.
        Match found = null;
        for (Match m : Store.matches.values()) {
            if (!m.ended && m.has(a) && m.has(b) && !a.equals(b)) {
                found = m;
            }
        }
        return found;
    }

    /** A match as Chat_Response.chat reads it, seen by the user me. */
    private static Map<String, Object> chatJson(Match m, String me, StubServer.Req r) {
        String other = m.other(me);
        List<Message> talk = conversation(me, other);
        Message last = talk.isEmpty() ? null : talk.get(talk.size() - 1);
        Long read = m.readUntil.get(me);
        // The match counts as unread for me when its last message was sent to me and my read mark,
        // set in chat, is below that message's seq or missing.
        boolean unread = last != null && last.to.equals(me) && (read == null || read < last.seq);
        String price = m.price;
        // A zero price is sent as "0.00" for a swap (type "0") and as "0" otherwise; any other
        // price passes through unchanged.
        if (Cars.number(price) != null && Cars.number(price) == 0) {
            price = m.type.equals("0") ? "0.00" : "0";
        }
        return obj("dealer_id", other, "username", Store.users.get(other).username, "c_id", m.carOf(other),
                "un_car_id", m.id, "c_image", Cars.firstImage(Store.cars.get(m.carOf(other)), r),
                "message", last == null ? "" : last.text, "is_read", unread ? "0" : "1",
                "offer_price", price, "offer_type", m.type, "user_block", "0", "my_block", "0");
    }

    /** The user's matches (on car_id when given), the latest activity first. */
    private static Object matches(StubServer.Req r) {
        String me = r.get("dealer_id"), carId = r.get("car_id");
        List<Match> list = new ArrayList<>();
        for (Match m : Store.matches.values()) {
            if (!m.ended && m.has(me) && (carId.isEmpty() || carId.equals(m.carOf(me)))) {
                list.add(m);
            }
        }
        // Sorted newest first by lastActivity: a match with seq 3 whose last message has seq 9
        // ranks above a match with seq 7 and no messages.
        list.sort((x, y) -> Long.compare(lastActivity(y), lastActivity(x)));
        List<Object> chats = new ArrayList<>();
        for (Match m : list) {
            chats.add(chatJson(m, me, r));
        }
        return ok("", obj("chat", chats));
    }

    private static long lastActivity(Match m) {
        List<Message> talk = conversation(m.userA, m.userB);
        // The later of the match's own seq and its last message's seq; messages from before the
        // match can't pull it below its own seq.
        return talk.isEmpty() ? m.seq : Math.max(m.seq, talk.get(talk.size() - 1).seq);
    }

    /** The match a push names (chat_id = its id), seen by user_id. */
    private static Object chatPush(StubServer.Req r) {
        Match m = Store.matches.get(r.get("chat_id"));
        // Ended matches and users outside the match get "Chat not found".
        if (m == null || m.ended || !m.has(r.get("user_id"))) {
            return fail("Chat not found");
        }
        return ok("", obj("chat", chatJson(m, r.get("user_id"), r)));
    }

    /** Ends the pair's match (car_id = its id when the app has it). */
    private static Object unmatch(StubServer.Req r) {
        String me = r.get("sender_id"), other = r.get("receiver_id");
        // car_id holds the match id here; when it does not name a live match of both users, the
        // pair's current match is looked up instead.
        Match m = Store.matches.get(r.get("car_id"));
        if (m == null || m.ended || !m.has(me) || !m.has(other)) {
            m = matchOf(me, other);
        }
        if (m == null) {
            return fail("Match not found");
        }
        // An ended match stays in Store, only flagged, so matchOf, matches and chatPush skip it
        // from now on.
        m.ended = true;
        return ok("You have unmatched", null);
    }

    /** The messages of the pair both ways, in the order sent; the caller has now read them. */
    private static Object chat(StubServer.Req r) {
        String me = r.get("sender_id"), other = r.get("receiver_id");
        if (!Store.users.containsKey(me) || !Store.users.containsKey(other)) {
            return fail("User not found");
        }
        List<Object> list = new ArrayList<>();
        for (Message msg : conversation(me, other)) {
            list.add(obj("sender_id", msg.from, "message", msg.text, "timestamp", String.valueOf(msg.time)));
        }
        Match m = matchOf(me, other);
        Map<String, Object> status = StubServer.status("1", "");
        // The status header describes the pair's current match and is all empty strings when there
        // is none; the messages list is sent either way.
        status.put("offer_send_time", m == null ? "" : time(m.offerTime));
        status.put("sender_message", m == null ? "" : Store.users.get(m.userA).username + " made an offer" + amount(m));
        status.put("offer_match_time", m == null ? "" : time(m.matchTime));
        status.put("matcher_message", m == null ? "" : Store.users.get(m.userB).username + " accepted the offer");
        if (m != null) {
            // The read mark is the seq of the last message in the whole store, not only this
            // pair's, or 0 when there are none.
            m.readUntil.put(me, Store.messages.isEmpty() ? 0 : Store.messages.get(Store.messages.size() - 1).seq);
        }
        return obj("status", status, "body", list);
    }

    /**
     * Seconds since the epoch become a local time string in the JVM's default zone.
     */
    private static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    /**
     * For example, price 12500 with type "0" gives ": a swap plus $12,500", with another type ":
     * $12,500"; a zero or unparsed price gives "".
     */
    private static String amount(Match m) {
        long price = Cars.number(m.price) == null ? 0 : Cars.number(m.price);
        if (price == 0) {
            return "";
        }
        String dollars = "$" + new DecimalFormat("#,###").format(price);
        return m.type.equals("0") ? ": a swap plus " + dollars : ": " + dollars;
    }

    /** Stores a message to a user the sender is matched with. */
    private static Object send(StubServer.Req r) {
        String me = r.get("sender_id"), other = r.get("receiver_id");
        // A message of only whitespace is refused, but an accepted one is stored with its
        // whitespace.
        if (r.get("message").trim().isEmpty()) {
            return fail("Please enter a message.");
        }
        if (matchOf(me, other) == null) {
            return fail("You can only message your matches");
        }
        Message msg = new Message();
        msg.from = me;
        msg.to = other;
        msg.text = r.get("message");
        msg.time = Store.now();
        msg.seq = Store.nextSeq();
        Store.messages.add(msg);
        return ok("Message sent", null);
    }

    /** Records the conversation as sent to the user's e-mail address. */
    private static Object emailChat(StubServer.Req r) {
        User me = Store.users.get(r.get("sender_id"));
        if (me == null || me.email.isEmpty()) {
            return fail("There is no email address on your account");
        }
        StringBuilder text = new StringBuilder();
        for (Message msg : conversation(me.id, r.get("receiver_id"))) {
            text.append(Store.users.get(msg.from).username).append(": ").append(msg.text).append('\n');
        }
        // The address and the text are added to the request's own parameters before it is
        // recorded, so Backend.records("emailChat") shows them next to what the app sent.
        r.p.put("to", me.email);
        r.p.put("conversation", text.toString());
        Store.record("emailChat", r);
        return ok("The conversation has been sent to " + me.email, null);
    }

    // ---- swap checklist and ratings ----

    private static Object setCheck(StubServer.Req r) {
        String type = r.get("type"), value = r.get("dealer_status");
        // type must be one digit from 0 to CHECK_TYPES - 1 (the pattern "[0-4]") and dealer_status
        // "0" or "1". The key is setter, other user and type, so each side of a pair keeps its own
        // row per type.
        if (!type.matches("[0-" + (CHECK_TYPES - 1) + "]") || !value.matches("[01]")) {
            return fail("Unknown check");
        }
        Store.checks.put(r.get("dealer_id") + "|" + r.get("receiver_id") + "|" + type, value);
        return ok("Saved", null);
    }

    /** Five rows, type 0 to 4: the caller's own state, and the other user's for the same type. */
    private static Object getCheck(StubServer.Req r) {
        String me = r.get("dealer_id"), other = r.get("receiver_id");
        List<Object> rows = new ArrayList<>();
        for (int type = 0; type < CHECK_TYPES; type++) {
            // A check never set reads as "0" on either side.
            String mine = Store.checks.get(me + "|" + other + "|" + type);
            String theirs = Store.checks.get(other + "|" + me + "|" + type);
            rows.add(obj("type", String.valueOf(type), "dealer_status", mine == null ? "0" : mine,
                    "receiver_status", theirs == null ? "0" : theirs));
        }
        return ok("", rows);
    }

    /** One rating per user and car; a new one replaces the user's earlier one. */
    private static Object rate(StubServer.Req r) {
        Car car = Store.cars.get(r.get("car_id"));
        User me = Store.users.get(r.get("sender_id"));
        float star;
        // A star that is not a number becomes -1, which the range check below refuses; accepted
        // values lie above 0 and up to 5.
        try {
            star = Float.parseFloat(r.get("star"));
        } catch (NumberFormatException e) {
            star = -1;
        }
        if (car == null || me == null) {
            return fail("Car not found");
        }
        if (star <= 0 || star > 5) {
            return fail("Please choose a rating");
        }
        // The sender's earlier rating of this car is dropped first, keeping one per user and car.
        Store.ratings.removeIf(x -> x.carId.equals(car.id) && x.sender.equals(me.id));
        Rating rating = new Rating();
        rating.carId = car.id;
        rating.sender = me.id;
        // An empty username falls back to the sender's account name.
        rating.username = r.get("username").isEmpty() ? me.username : r.get("username");
        rating.comment = r.get("comment");
        rating.star = star;
        Store.ratings.add(rating);
        return ok("Thank you for your rating", null);
    }

    /** The car's ratings, their mean, and the car's picture. */
    private static Object ratings(StubServer.Req r) {
        Car car = Store.cars.get(r.get("car_id"));
        if (car == null) {
            return fail("Car not found");
        }
        List<Object> list = new ArrayList<>();
        float sum = 0;
        for (Rating rating : Store.ratings) {
            if (rating.carId.equals(car.id)) {
                // The rater's picture is that of the first car Store.carsOf gives for them, or
                // Cars.firstImage of null when they have none.
                List<Car> raterCars = Store.carsOf(rating.sender);
                list.add(obj("username", rating.username,
                        "image", Cars.firstImage(raterCars.isEmpty() ? null : raterCars.get(0), r),
                        "comment", rating.comment, "star", rating.star));
                sum += rating.star;
            }
        }
        // avg is the mean star, 0 when there are no ratings; ratings of 4 and 5 give 4.5.
        return ok("", obj("avg", list.isEmpty() ? 0f : sum / list.size(),
                "image", obj("image", Cars.firstImage(car, r)), "rating", list));
    }
}
