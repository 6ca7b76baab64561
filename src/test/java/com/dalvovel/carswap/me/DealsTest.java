/*
 * Robolectric tests drive the offers-and-matches screen and the car detail screen it opens,
 * against a stub backend. Before each test, twoUsers creates two users with one car each, signs in
 * as ann and opens the home screen. Each test posts offers, acceptances and withdrawals straight
 * to the backend, then opens the screen. It uses either offersScreen, which goes through the home
 * button, or a Robolectric controller, so that pause and resume can make the screen reload.
 * Assertions poll the rendered screen text through shows or until, and read the extras of
 * activities that were started.
 */
package com.dalvovel.carswap.me;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvovel.carswap.me.util.SavePref;
import com.dalvovel.carswap.me.util.service_message.Message_Handle_Brodcast_Reciever;
import com.dalvovel.carswap.stub.AppHost;
import com.dalvovel.carswap.stub.Backend;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Offers received and sent, matches, and a car's detail as the offers screen opens it. */
public class DealsTest extends AppCase {

    /**
     * Backend ids for the two users and their cars, set fresh by twoUsers before every test.
     */
    private String ann, bob, annCar, bobCar;
    private SingleSwapActivity home;

    @Before
    public void twoUsers() {
        ann = Backend.user("ann");
        bob = Backend.user("bob");
        annCar = Backend.car(ann, "Toyota", "Corolla", "20000");
        bobCar = Backend.car(bob, "Mazda", "3", "18000");
        loginAs(ann, "ann");
        home = launch(SingleSwapActivity.class);
        // Blocks until the stored active id is ann's car, so no test starts before that id is in
        // place.
        until(() -> annCar.equals(new SavePref(RuntimeEnvironment.getApplication()).getactiveid()));
    }

    /**
     * Posts a like_unlike of "1" from one user's car on another's car. Type "0" with price 1500
     * renders as a swap plus cash ("+$1,500"), while type "1" with 17000 renders as a plain price
     * ("$17,000").
     */
    private static String offer(String from, String fromCar, String car, String price, String type) {
        return Backend.post("like_unlike.php", "dealer_id", from, "car_id", car, "like_unlike", "1",
                "dealer_car_id", fromCar, "offer_price", price, "offer_type", type);
    }

    /**
     * The owner of the car that got the offer accepts the offer its maker sent; the backend's
     * reply text is returned.
     */
    private static String accept(String owner, String maker) {
        return Backend.post("accept.php", "sender_id", owner, "receiver_id", maker, "status", "1");
    }

    private static void shows(Activity a, String text) {
        // Polls with a substring match, so items in an expected text such as "Offers Sent (1) |
        // $17,000" must appear in that order with nothing between them.
        until(() -> AppHost.screen(a).contains(text));
    }

    /** A tap as the like and decline buttons read it: their touch listeners act on the release. */
    private static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        // Both events share the downTime t, so they form one gesture; the release comes 80 ms
        // later at the same point (5, 5) inside the view.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static View row(Activity a, int list, int position) {
        View row = item(a.findViewById(list), position);
        View main = row.findViewById(R.id.main_layout);
        // A row shows one of two layouts; clicking the visible one reaches the part of the row the
        // user would actually press.
        return main.getVisibility() == View.VISIBLE ? main : row.findViewById(R.id.second_layout);
    }

    /** The offers screen as ann opens it from the home screen. */
    private OfferMatchesActivity offersScreen() {
        click(home, R.id.btn_offers);
        OfferMatchesActivity screen = next(OfferMatchesActivity.class);
        // Waiting for the Matches heading means the screen has drawn its counts before the test
        // reads any row.
        shows(screen, "Matches (");
        return screen;
    }

    @Test
    public void offersScreenShowsReceivedSentAndMatchesAndFollowsTheOthers() {
        String carl = Backend.user("carl"), carlCar = Backend.car(carl, "Honda", "Civic", "22000");
        // bob offers twice on the same car; the screen then counts one received offer, showing the
        // later +$1,500, not two.
        offer(bob, bobCar, annCar, "1000", "0");
        offer(bob, bobCar, annCar, "1500", "0");
        offer(ann, annCar, bobCar, "17000", "1");
        offer(ann, annCar, carlCar, "0", "0");
        // carl accepts ann's zero-price swap, so carl shows as a match and that offer leaves her
        // sent list, which keeps only the $17,000 offer to bob.
        accept(carl, ann);
        // carl also posts a like_unlike of "2" on ann's car; the received count stays at one, from
        // bob.
        Backend.post("like_unlike.php", "dealer_id", carl, "car_id", annCar, "like_unlike", "2", "dealer_car_id", carlCar);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A posted notification lets the test check that opening the offers screen clears all
        // notifications.
        nm.notify(1, new Notification());

        // Built through a controller rather than from home, so pause().resume() further down can
        // make the same screen reload.
        ActivityController<OfferMatchesActivity> controller = Robolectric.buildActivity(OfferMatchesActivity.class).setup();
        OfferMatchesActivity screen = controller.get();
        shows(screen, "Offers Received (1) | Offers Sent (1) | Mazda | +$1,500 | Matches (1) | carl");
        click(screen, R.id.offers_sent);
        shows(screen, "Offers Sent (1) | $17,000 | Matches (1)");
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // The screen broadcasts a badge update; it must reset the count to 0 and name the splash
        // activity.
        Intent badge = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).findFirst().get();
        assertEquals(0, badge.getIntExtra("badge_count", -1));
        assertEquals(SplashActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));

        // bob takes ann's offer and dave makes one; back on the screen, ann sees both
        accept(bob, ann);
        String dave = Backend.user("dave");
        offer(dave, Backend.car(dave, "Kia", "Rio", "9000"), annCar, "2000", "1");
        // After the reload, bob's acceptance has moved ann's $17,000 offer out of Sent (now 0) and
        // into Matches (now 2: carl and bob). dave's offer makes Received 2.
        controller.pause().resume();
        shows(screen, "Offers Received (2) | Offers Sent (0)");
        shows(screen, "Matches (2) | bob");
    }

    @Test
    public void acceptingAReceivedOfferOpensTheChatOfThatOffer() {
        String carl = Backend.user("carl");
        offer(bob, bobCar, annCar, "1500", "0");
        offer(carl, Backend.car(carl, "Honda", "Civic", "22000"), annCar, "25000", "1");
        OfferMatchesActivity screen = offersScreen();
        // Row 1 opens bob's Mazda, as the detail title checked below confirms.
        row(screen, R.id.horizontal_recycler_view, 1).performClick();
        CarDetailsActivity details = next(CarDetailsActivity.class);
        shows(details, "2018 Mazda 3");

        // Liking a received offer accepts it and opens the chat with the offer maker, carrying his
        // car id and name.
        tap(details, R.id.img_like);
        awaitReply(details);
        ChattingActivity chat = next(ChattingActivity.class);
        assertEquals(bobCar, chat.getIntent().getStringExtra("car_id"));
        assertEquals("bob", chat.getIntent().getStringExtra("username"));
        shows(chat, "bob made an offer: a swap plus $1,500");
        // Accepting bob turns him into a suggestion for ann, while carl's offer on her car stays
        // in her notifications.
        assertTrue(Backend.post("suggestions.php", "dealer_id", ann, "car_id", "").contains("\"username\":\"bob\""));
        assertTrue(Backend.post("getNoti.php", "dealer_id", ann, "car_id", annCar).contains("\"username\":\"carl\""));
    }

    @Test
    public void afterTheLastOfferIsAcceptedAndTheMatchEndsTheListsShowOnlyWhatIsLeft() {
        offer(bob, bobCar, annCar, "1500", "0");
        ActivityController<OfferMatchesActivity> controller = Robolectric.buildActivity(OfferMatchesActivity.class).setup();
        OfferMatchesActivity screen = controller.get();
        row(screen, R.id.horizontal_recycler_view, 0).performClick();
        CarDetailsActivity details = next(CarDetailsActivity.class);
        shows(details, "2018 Mazda 3");
        tap(details, R.id.img_like);
        awaitReply(details);
        // The chat is closed at once so the offers screen is back on top before it reloads.
        next(ChattingActivity.class).finish();
        controller.pause().resume();
        shows(screen, "Offers Received (0) | Offers Sent (0) | No offers yet | Matches (1) | bob");

        // carl's offer comes with a push, and bob has ended the match meanwhile
        String carl = Backend.user("carl");
        offer(carl, Backend.car(carl, "Honda", "Civic", "22000"), annCar, "500", "0");
        // An empty car_id here stands for the whole match between bob and ann, which bob ends.
        Backend.post("match.php", "sender_id", bob, "receiver_id", ann, "car_id", "");
        // The FCM service gets a data message of type "offer". The screen must reload on its own,
        // with no pause or resume, and show carl's offer and the ended match.
        Robolectric.buildService(Message_Handle_Brodcast_Reciever.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("carswap@fcm.googleapis.com").addData("type", "offer").build());
        until(() -> AppHost.screen(screen).endsWith("Offers Received (1) | Offers Sent (0) | Honda | +$500 | Matches (0) | No matches yet"));
    }

    @Test
    public void decliningAReceivedOfferAndAnOfferWithdrawnMeanwhile() {
        offer(bob, bobCar, annCar, "1500", "0");
        OfferMatchesActivity screen = offersScreen();
        row(screen, R.id.horizontal_recycler_view, 0).performClick();
        CarDetailsActivity details = next(CarDetailsActivity.class);
        shows(details, "2018 Mazda 3");
        // Declining via the cancel image returns to a fresh offers screen, and bob's sent list
        // comes back empty.
        tap(details, R.id.img_cancel);
        awaitReply(details);
        shows(next(OfferMatchesActivity.class), "Offers Received (0) | Offers Sent (0) | No offers yet");
        assertTrue(Backend.post("getNoti.php", "dealer_id", bob, "car_id", "").contains("\"send\":[]"));

        // carl offers and withdraws it while ann looks at it: her like is refused
        String carl = Backend.user("carl");
        offer(carl, Backend.car(carl, "Honda", "Civic", "22000"), annCar, "500", "0");
        screen = offersScreen();
        row(screen, R.id.horizontal_recycler_view, 0).performClick();
        details = next(CarDetailsActivity.class);
        String sent = Backend.post("getNoti.php", "dealer_id", carl, "car_id", "");
        // The greedy leading .* keeps the digits of the last cancel_id in carl's reply. A reply
        // holding "cancel_id":"42" yields "42"; carl has only this one offer.
        Backend.post("cancel_like.php", "dealer_id", carl, "cancel_id", sent.replaceAll(".*\"cancel_id\":\"(\\d+)\".*", "$1"));
        tap(details, R.id.img_like);
        awaitReply(details);
        assertEquals("Offer not found", toast());
        // A refused like shows a toast but leaves the detail screen open, unlike an HTTP error.
        assertFalse(details.isFinishing());
        // an HTTP error on the like goes back to the offers screen, as a failed request does
        CarDetailsActivity shown = details;
        whileDown("accept.php", shown, () -> tap(shown, R.id.img_like));
        assertTrue(details.isFinishing());
        next(OfferMatchesActivity.class);
    }

    @Test
    public void withdrawingASentOfferRemovesItFromBothUsersLists() {
        offer(ann, annCar, bobCar, "17000", "1");
        OfferMatchesActivity screen = offersScreen();
        click(screen, R.id.offers_sent);
        row(screen, R.id.offersent_recycler_view, 0).performClick();
        CarDetailsActivity details = next(CarDetailsActivity.class);
        shows(details, "2018 Mazda 3");
        // For an offer ann sent, only withdrawing makes sense, so the like button is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.img_like).getVisibility());

        tap(details, R.id.img_cancel);
        // Withdrawing asks for confirmation first; only the positive button sends the request.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you'd like to withdraw this offer?", shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitReply(details);
        shows(next(OfferMatchesActivity.class), "Offers Received (0) | Offers Sent (0)");
        // The withdrawn offer also leaves bob's received list.
        assertTrue(Backend.post("getNoti.php", "dealer_id", bob, "car_id", "").contains("\"body\":[]"));

        // carl takes ann's offer while she looks at it: it can no longer be withdrawn
        String carl = Backend.user("carl");
        offer(ann, annCar, Backend.car(carl, "Honda", "Civic", "22000"), "0", "0");
        screen = offersScreen();
        click(screen, R.id.offers_sent);
        row(screen, R.id.offersent_recycler_view, 0).performClick();
        details = next(CarDetailsActivity.class);
        // carl accepts after the screen opened, so the withdrawal that follows must be refused
        // with a toast while the screen stays open.
        accept(carl, ann);
        tap(details, R.id.img_cancel);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitReply(details);
        assertEquals("Offer not found", toast());
        assertFalse(details.isFinishing());
    }

    @Test
    public void ownCarAMatchsCarAFinanceRequestAndShare() {
        for (String status : new String[]{"1", "2"}) {
            // Statuses "1" and "2" both open ann's own car from her username and show its title
            // and formatted price.
            Intent own = new Intent().putExtra("status", status).putExtra("username", "ann");
            CarDetailsActivity details = launch(CarDetailsActivity.class, own);
            shows(details, "2018 Toyota Corolla");
            shows(details, "$ 20,000");
        }
        CarDetailsActivity details = launch(CarDetailsActivity.class,
                new Intent().putExtra("status", "2").putExtra("username", "ann"));
        shows(details, "Finance This Car From $");
        // The loop and the reassignment below stop details from being effectively final, so the
        // lambda captures this copy.
        CarDetailsActivity own = details;
        Runnable askFinance = () -> {
            click(own, R.id.financeLayout);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        };
        // Asking for finance while the endpoint is down must report "HTTP 500".
        assertEquals("HTTP 500", whileDown("send_finance_request.php", own, askFinance));
        click(details, R.id.shareLay1);
        // Sharing starts a chooser; the wrapped share intent's text ends with ann's username.
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/ann"));
        askFinance.run();
        awaitReply(details);
        assertEquals("Thank you, our finance partner will contact you soon", toast());
        // The finance request the backend records carries ann's car id.
        assertEquals(annCar, Backend.records("send_finance_request").get(0).get("car_id"));

        // a dealer's car, as the chat opens it: the call bar dials the listing's phone
        Backend.paid(bob, "2");
        // Gives bob's car a phone number, which status "4" with bob as receiver shows in the call
        // bar.
        Backend.post("add_car.php", "dealer_id", bob, "key", bobCar, "phone", "0400111222");
        details = launch(CarDetailsActivity.class, new Intent().putExtra("status", "4").putExtra("receiver_id", bob));
        shows(details, "2018 Mazda 3");
        assertEquals(View.VISIBLE, details.findViewById(R.id.callLay).getVisibility());
        click(details, R.id.img_call);
        // Without the permission, the first call tap only asks for CALL_PHONE; once it's granted,
        // the second tap dials the number.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(details).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(details, R.id.img_call);
        assertEquals("tel:0400111222", shadowOf(details).getNextStartedActivity().getData().toString());
    }

    @Test
    public void eachOfferRowGetsItsOwnPicture() {
        for (int i = 0; i < 8; i++) {
            String u = Backend.user("user" + i), car = Backend.car(u, "Kia", "Rio", "9000");
            // Eight users each offer on ann's car, with prices "1000" to "1007" and types
            // alternating 0 and 1, and ann offers back on each car. Both lists then hold eight
            // rows.
            offer(u, car, annCar, "100" + i, String.valueOf(i % 2));
            offer(ann, annCar, car, "200" + i, String.valueOf(i % 2));
        }
        OfferMatchesActivity screen = offersScreen();
        picturesStayInTheirRows(screen.findViewById(R.id.horizontal_recycler_view));
        click(screen, R.id.offers_sent);
        picturesStayInTheirRows(screen.findViewById(R.id.offersent_recycler_view));
    }

    private static void picturesStayInTheirRows(RecyclerView list) {
        item(list, 0);
        // Scrolls far enough to reach row 7 and records the picture loads of that row's view.
        list.scrollBy(5000, 0);
        View last = item(list, 7);
        Object[] loads = loads(last);
        // back to the start: rows scrolled out of view are bound again, each loading its own picture
        list.scrollBy(-5000, 0);
        item(list, 0);
        // Compares the tags held by the same view object before and after the round trip to row 0.
        assertArrayEquals(loads, loads(last));
    }

    private static View item(RecyclerView list, int position) {
        // The view holder is null until the position has been laid out, so this polls for it
        // before returning its view.
        until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The loads of a row's two picture views: Glide keeps the load it shows in a view as its tag. */
    private static Object[] loads(View row) {
        // The fixed order, with the notification picture first and then the car picture, lets
        // assertArrayEquals compare each view with itself.
        return new Object[]{row.findViewById(R.id.image_car_noti).getTag(), row.findViewById(R.id.car_image).getTag()};
    }
}
