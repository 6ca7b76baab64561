/*
 * Exercises the chat between two matched users and the screens reached from it, against the
 * in-process server. twoMatchedUsers() has bob offer his car plus 1500 for ann's, has ann accept,
 * and waits until ann's home screen has loaded her own car, so every test starts from one known
 * match. openChat() reaches the chat the way a user does, through the offers screen. menu() picks
 * chat menu entries by position, and press() taps dialog buttons and drains the main looper so
 * their handlers run. Other tests make single endpoints fail to show that the screens stay up, or
 * hand push messages straight to the messaging service.
 */
package com.dalvovel.carswap.me;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvovel.carswap.me.util.Utill;
import com.dalvovel.carswap.me.util.service_message.Message_Handle_Brodcast_Reciever;
import com.dalvovel.carswap.stub.AppHost;
import com.dalvovel.carswap.stub.Backend;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.ParseException;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Two matched users: the chat, its menu, the swap checklist, ratings and push messages. */
public class ChatTest extends AppCase {

    /**
     * Ids from Backend, set before each test.
     */
    private String ann, bob, annCar, bobCar;
    private SingleSwapActivity home;

    /** bob offered his car for ann's, and ann accepted it. */
    @Before
    public void twoMatchedUsers() {
        ann = Backend.user("ann");
        bob = Backend.user("bob");
        annCar = Backend.car(ann, "Toyota", "Corolla", "20000");
        bobCar = Backend.car(bob, "Mazda", "3", "18000");
        // bob likes ann's car and offers his own plus 1500; offer type 0 appears in the chat as a
        // swap plus cash.
        Backend.post("like_unlike.php", "dealer_id", bob, "car_id", annCar, "like_unlike", "1",
                "dealer_car_id", bobCar, "offer_price", "1500", "offer_type", "0");
        // ann's acceptance makes the two a match.
        Backend.post("accept.php", "sender_id", ann, "receiver_id", bob, "status", "1");
        loginAs(ann, "ann");
        home = launch(SingleSwapActivity.class);
        // Utill.ownCarDeatilsSave is a static list filled with the user's cars; waiting for ann's
        // car at its head means home has finished loading before other screens read it.
        until(() -> !Utill.ownCarDeatilsSave.isEmpty() && annCar.equals(Utill.ownCarDeatilsSave.get(0).getId()));
    }

    /** The offers screen as ann opens it from the home screen. */
    private OfferMatchesActivity offersScreen() {
        click(home, R.id.btn_offers);
        return next(OfferMatchesActivity.class);
    }

    private static void shows(Activity a, String text) {
        until(() -> AppHost.screen(a).contains(text));
    }

    private static String says(String from, String to, String message) {
        return Backend.post("chat.php", "sender_id", from, "receiver_id", to, "message", message);
    }

    /** The chat as ann opens it: the offers screen, then her match with bob. */
    private static ChattingActivity openChat(OfferMatchesActivity offers) {
        // The match row's view holder may exist only after layout, hence the wait before tapping
        // it.
        shows(offers, "Matches (1) | bob");
        RecyclerView matches = offers.findViewById(R.id.vertical_recycler_view);
        until(() -> matches.findViewHolderForAdapterPosition(0) != null);
        matches.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.main_layout).performClick();
        ChattingActivity chat = next(ChattingActivity.class);
        // The header states bob's offer, with the cash grouped in thousands.
        shows(chat, "bob made an offer: a swap plus $1,500");
        return chat;
    }

    /** The arrow opens the chat's menu and the user taps the item at that position. */
    private static void menu(ChattingActivity chat, int item) {
        click(chat, R.id.spinner1);
        // The property is set only around this one setSelection and cleared right after; idling
        // the main looper then runs what the selection posted.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ((Spinner) chat.findViewById(R.id.spinner)).setSelection(item);
        System.clearProperty("robolectric.useRealSpinnerSelection");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of the dialog shown last; the dialog hands the tap on through the main looper. */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean checked(Activity a, int id) {
        // A box counts as ticked when its image was made from the check mipmap resource.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId() == R.mipmap.check;
    }

    @Test
    public void chatShowsBothUsersMessagesAndSends() throws ParseException {
        says(bob, ann, "Hello Ann");
        // Sets the time the server gives for offers; the chat shows it in its own format below.
        Backend.offersMadeAt("2026-06-01 12:30:00");
        ChattingActivity chat = openChat(offersScreen());
        shows(chat, "Hello Ann");
        shows(chat, "Jun 01, 2026 @ 12:30 PM");
        // A message of spaces only is refused with a toast and not sent.
        type(chat, R.id.edtmessage, "   ");
        click(chat, R.id.send);
        assertEquals("Please enter a message.", toast());

        type(chat, R.id.edtmessage, "Hi Bob");
        click(chat, R.id.send);
        // The box empties once the message is sent.
        until(() -> text(chat, R.id.edtmessage).isEmpty());
        shows(chat, "Hi Bob");
        ListView rows = chat.findViewById(R.id.list_view_chat);
        // Row 0, bob's message, uses the left text view and row 1, ann's, the right one.
        assertEquals(View.VISIBLE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.text_view_left).getVisibility());
        assertEquals(View.VISIBLE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.text_view_right).getVisibility());
        // Read from bob's side, the stored chat holds ann's message.
        assertTrue(Backend.post("getChat.php", "sender_id", bob, "receiver_id", ann).contains("\"message\":\"Hi Bob\""));

        // once bob has unmatched, the server refuses the message and it stays in the box
        Backend.post("match.php", "sender_id", bob, "receiver_id", ann);
        type(chat, R.id.edtmessage, "Still there?");
        click(chat, R.id.send);
        awaitReply(chat);
        assertEquals("You can only message your matches", toast());
        assertEquals("Still there?", text(chat, R.id.edtmessage));
    }

    @Test
    public void chatMenuSavesCallsShowsTheCarAndReports() {
        says(bob, ann, "Hello Ann");
        ChattingActivity chat = openChat(offersScreen());
        // Item 7 mails a conversation backup; the record goes to ann's address with one "sender:
        // text" line per message.
        menu(chat, 7);
        until(() -> "Conversation backup sent successfully!".equals(toast()));
        Map<String, String> mail = Backend.records("emailChat").get(0);
        assertEquals("ann@example.com", mail.get("to"));
        assertEquals("bob: Hello Ann\n", mail.get("conversation"));

        menu(chat, 2);
        // Without the phone permission, item 2 asks for it, which Robolectric shows as a started
        // permission-request activity.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(chat).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(chat).getNextStartedActivity().getAction());
        // Item 1 opens bob's car.
        menu(chat, 1);
        shows(next(CarDetailsActivity.class), "2018 Mazda 3");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        menu(chat, 2);
        // With the permission granted, item 2 starts the call.
        assertEquals(Intent.ACTION_CALL, shadowOf(chat).getNextStartedActivity().getAction());

        // Item 4 closes the chat and opens the report screen.
        menu(chat, 4);
        assertTrue(chat.isFinishing());
        SendEmail report = next(SendEmail.class);
        shows(report, "Please enter your report below:");
        click(report, R.id.send);
        // An empty report is refused with an alert before anything is posted.
        assertEquals("Please enter your message to CarSwap.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        type(report, R.id.message, "He never turned up");
        // A report sent to a failing report.php toasts "HTTP 500"; the same report is then sent
        // with the server up.
        assertEquals("HTTP 500", tapWhileDown(report, R.id.send, "report.php"));
        click(report, R.id.send);
        awaitReply(report);
        assertEquals("Report Sent Successfully", toast());
        // The stored report names bob as receiver, ann as sender, and the text typed.
        Map<String, String> filed = Backend.records("report").get(0);
        assertEquals(bob, filed.get("receiver_id"));
        assertEquals(ann, filed.get("sender_id"));
        assertEquals("He never turned up", filed.get("report"));
    }

    @Test
    public void unmatchingEndsTheMatchExceptWithTheSupportAccount() {
        ChattingActivity chat = openChat(offersScreen());
        // Item 3 asks to unmatch; confirming returns to the offers screen with no matches, and
        // bob's suggestions then hold no chat.
        menu(chat, 3);
        press(DialogInterface.BUTTON_POSITIVE);
        awaitReply(chat);
        shows(next(OfferMatchesActivity.class), "Matches (0)");
        assertTrue(Backend.post("suggestions.php", "dealer_id", bob, "car_id", "").contains("\"chat\":[]"));

        // A chat opened straight on the support account's id toasts "User not found", and
        // unmatching it is refused with an alert while the chat stays open.
        Intent support = new Intent().putExtra("from", "other").putExtra("receiver_id", "36929")
                .putExtra("username", "CarSwapSupport").putExtra("my_block", "0").putExtra("phone", "");
        chat = launch(ChattingActivity.class, support);
        until(() -> "User not found".equals(toast()));
        menu(chat, 3);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Sorry, CarSwapSupport cannot be unmatched! We're here to help.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(chat.isFinishing());
    }

    @Test
    public void swapChecklistOfBothSidesFinanceAndARatingShownWithTheMean() {
        ChattingActivity chat = openChat(offersScreen());
        // Item 6 opens the swap checklist for the pair.
        menu(chat, 6);
        CarSwapActivity swap = next(CarSwapActivity.class);
        shows(swap, "ann | bob");
        // bob ticks types 1 and 2 on his side, and they show on ann's screen as chk_th_temp and
        // chk_th_prmnt.
        for (String type : new String[]{"1", "2"}) {
            Backend.post("check.php", "dealer_id", bob, "receiver_id", ann, "type", type, "dealer_status", "1");
        }
        click(swap, R.id.txt_car_intnt);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("I verify that I would like to buy/sell a vehicle with this user at my own risk.", shadowOf(confirm).getMessage());
        // Confirming ticks ann's intent box, and from bob's side the server reports type 0 with
        // receiver_status 1.
        press(DialogInterface.BUTTON_POSITIVE);
        until(() -> checked(swap, R.id.chk_my_intnt) && checked(swap, R.id.chk_th_temp) && checked(swap, R.id.chk_th_prmnt));
        assertFalse(checked(swap, R.id.chk_th_intnt) || checked(swap, R.id.chk_my_temp) || checked(swap, R.id.chk_th_fnc));
        assertTrue(Backend.post("get_check.php", "dealer_id", bob, "receiver_id", ann)
                .startsWith("{\"status\":{\"code\":\"1\",\"message\":\"\"},\"body\":[{\"type\":\"0\",\"dealer_status\":\"0\",\"receiver_status\":\"1\"}"));
        click(swap, R.id.txt_car_intnt);
        // Declining the same confirmation clears the box again.
        press(DialogInterface.BUTTON_NEGATIVE);
        until(() -> !checked(swap, R.id.chk_my_intnt));

        click(swap, R.id.txt_car_fnc);
        // Confirming finance ticks ann's finance box and stores a request with ann as dealer_id.
        press(DialogInterface.BUTTON_POSITIVE);
        until(() -> checked(swap, R.id.chk_my_fnc) && !Backend.records("single_finance_request").isEmpty());
        assertEquals(ann, Backend.records("single_finance_request").get(0).get("dealer_id"));

        click(swap, R.id.txt_car_fdbck);
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit) != null);
        // A rating with no stars is refused with a toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        assertEquals("Please give rating", toast());
        until(() -> checked(swap, R.id.chk_my_fbck) && !checked(swap, R.id.chk_th_fbck));
        click(swap, R.id.txt_car_fdbck);
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit) != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog rating = ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.rating)).setRating(4);
        ((EditText) rating.findViewById(R.id.edt_review)).setText("Great swap");
        // Four stars and a review are sent, after which the checklist closes.
        rating.findViewById(R.id.btn_submit).performClick();
        until(swap::isFinishing);

        // carl rated bob's car too; bob views his ratings as InformationActivity opens them
        String carl = Backend.user("carl");
        Backend.car(carl, "Honda", "Civic", "22000");
        // carl gives bob's car 2 stars, alongside ann's 4.
        Backend.post("rating.php", "sender_id", carl, "car_id", bobCar, "star", "2.0", "comment", "Late", "username", "carl");
        loginAs(bob, "bob");
        Intent feedback = new Intent().putExtra("status", "0").putExtra("car_id", bobCar);
        RatingActivity ratings = launch(RatingActivity.class, feedback);
        shows(ratings, "ann | Great swap");
        shows(ratings, "carl | Late");
        // The summary bar shows the mean of the two ratings: (4 + 2) / 2 = 3.0.
        assertEquals(3.0f, ((RatingBar) ratings.findViewById(R.id.rating_bar)).getRating(), 0.01f);
    }

    /** Each request answered with HTTP 500: the screen shows its failure and stays, with no spinner left up. */
    @Test
    public void anHttpErrorLeavesTheChatTheChecklistTheRatingsAndTheOffersOnScreen() {
        ChattingActivity chat = openChat(offersScreen());
        type(chat, R.id.edtmessage, "Hi Bob");
        // The failed send shows the connection toast, and the text stays in the box.
        assertEquals("Please check your internet connection", tapWhileDown(chat, R.id.send, "chat.php"));
        assertEquals("Hi Bob", text(chat, R.id.edtmessage));

        // get_check.php fails while the checklist opens, so its load ends in a toast; the endpoint
        // is restored before the next steps.
        Runnable restore = Backend.breaks("get_check.php");
        int toasts = ShadowToast.shownToastCount();
        menu(chat, 6);
        CarSwapActivity swap = next(CarSwapActivity.class);
        until(() -> ShadowToast.shownToastCount() > toasts);
        restore.run();
        assertEquals("Please check your internet connection", toast());
        assertEquals("Please check your internet connection", whileDown("check.php", swap, () -> {
            click(swap, R.id.txt_car_intnt);
            press(DialogInterface.BUTTON_POSITIVE);
        }));
        click(swap, R.id.txt_car_fdbck);
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit) != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog rating = ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.rating)).setRating(4);
        // A rating sent to a failing rating.php shows the toast and leaves the checklist open.
        assertEquals("Please check your internet connection",
                whileDown("rating.php", swap, () -> rating.findViewById(R.id.btn_submit).performClick()));
        assertFalse(swap.isFinishing());

        // The ratings and offers screens open with their loading endpoints failing, and everything
        // is restored only after settle lets the failures arrive.
        restore = Backend.breaks("get_rating.php");
        int shown = ShadowToast.shownToastCount();
        launch(RatingActivity.class, new Intent().putExtra("status", "0").putExtra("car_id", bobCar));
        until(() -> ShadowToast.shownToastCount() > shown);
        assertEquals("Please check your internet connection", toast());
        Runnable matchesDown = Backend.breaks("suggestions.php"), offersDown = Backend.breaks("getNoti.php");
        OfferMatchesActivity offers = launch(OfferMatchesActivity.class);
        AppHost.settle(1000);
        offersDown.run();
        matchesDown.run();
        restore.run();
        assertFalse(offers.isFinishing());
    }

    private static RemoteMessage push(String from, String to, String message, String chatId) {
        // A data-only message carrying the sender, receiver, text and chat id for the service to
        // read.
        return new RemoteMessage.Builder("carswap@fcm.googleapis.com").addData("sender_id", from)
                .addData("receiver_id", to).addData("message", message).addData("chat_id", chatId).build();
    }

    @Test
    public void aPushGoesToTheOpenChatWithItsSenderOrElseToANotificationThatOpensItsChat() throws PendingIntent.CanceledException {
        OfferMatchesActivity offers = offersScreen();
        ChattingActivity chat = openChat(offers);
        says(bob, ann, "Are you there?");
        // The service is built through Robolectric and onMessageReceived is called directly, as a
        // delivered push would be.
        Message_Handle_Brodcast_Reciever service = Robolectric.buildService(Message_Handle_Brodcast_Reciever.class).create().get();
        service.onMessageReceived(push(bob, ann, "Are you there?", ""));
        shows(chat, "Are you there?");

        // carl, matched with ann too, writes: bob's chat stays as it is and a notification is posted
        String carl = Backend.user("carl");
        Backend.post("like_unlike.php", "dealer_id", carl, "car_id", annCar, "like_unlike", "1",
                "dealer_car_id", Backend.car(carl, "Honda", "Civic", "22000"), "offer_price", "0", "offer_type", "0");
        // The accept reply holds the new match's un_car_id; the regex keeps only that number,
        // which carl's pushes use as their chat id.
        String chatId = Backend.post("accept.php", "sender_id", ann, "receiver_id", carl, "status", "1")
                .replaceAll(".*\"un_car_id\":\"(\\d+)\".*", "$1");
        says(carl, ann, "Hi from carl");
        service.onMessageReceived(push(carl, ann, "Hi from carl", chatId));
        shows(offers, "Matches (2) | carl");
        // bob's open chat ignores carl's message and keeps bob in its header.
        assertFalse(AppHost.screen(chat).contains("Hi from carl"));
        assertEquals("bob", text(chat, R.id.txt_username));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Hi from carl", shadowOf(posted).getContentText());
        // Of the badge broadcasts the last one is kept, and it counts one unread message.
        Intent badge = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).reduce((a, b) -> b).get();
        assertEquals(1, badge.getIntExtra("badge_count", -1));

        // the tap opens carl's chat, which then takes carl's next message
        posted.contentIntent.send();
        ChattingActivity carlChat = next(ChattingActivity.class);
        shows(carlChat, "Hi from carl");
        assertEquals("carl", text(carlChat, R.id.txt_username));
        says(carl, ann, "Still there?");
        service.onMessageReceived(push(carl, ann, "Still there?", chatId));
        shows(carlChat, "Still there?");
        // With carl's chat open, his push shows there and no notification remains.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // a push with no chat message in it refreshes the offers screen alone
        String dave = Backend.user("dave");
        Backend.post("like_unlike.php", "dealer_id", dave, "car_id", annCar, "like_unlike", "1",
                "dealer_car_id", Backend.car(dave, "Kia", "Rio", "9000"), "offer_price", "0", "offer_type", "0");
        // After dave's offer, a push with only a type of "offer" updates the received-offers
        // count.
        service.onMessageReceived(new RemoteMessage.Builder("carswap@fcm.googleapis.com").addData("type", "offer").build());
        shows(offers, "Offers Received (1)");
    }
}
