/*
 * Drives the car detail screen that ann opens from her home screen, against the in-process server
 * that AppCase empties before every test. Each test seeds users and cars through Backend and sets
 * bob's paid flag, which the tests use as 0 for a private listing, 2 for a dealer and 3 for an
 * advertiser. detail() then logs ann in and opens bob's car. Offers go through dialog() and
 * offer(), which read back any refusal alert, and sent() checks that the offer reached bob's list
 * on the server. A test must set minimum before it calls detail(), because detail() posts it along
 * with the listing.
 */
package com.dalvovel.carswap.me;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalvovel.carswap.stub.AppHost;
import com.dalvovel.carswap.stub.Backend;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CarDetailTest extends AppCase {

    /**
     * Ids that Backend returns, filled in by detail() for the test that calls it.
     */
    String ann, bob, bobCar;
    /** The minimum offer bob sets (update_pro_settings.php), if any. */
    String minimum;

    /** A finger pressed on the button and lifted, as its touch listener takes it. */
    static void press(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Checking visibility first makes a hidden button fail here rather than later, when no
        // dialog turns up.
        assertEquals(View.VISIBLE, view.getVisibility());
        // The button reacts to its touch listener and not to a click, so a down and an up are
        // dispatched at (1, 1).
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * ann, whose Mazda costs annPrice, opens bob's Toyota from her home screen; bob's account has the
     * paid flag given, his car the fields given on top of the fixture's.
     */
    private HomeCardetailActivity detail(String annPrice, String bobPrice, String paid, String... fields) {
        ann = Backend.user("ann");
        bob = Backend.user("bob");
        Backend.car(ann, "Mazda", "3", annPrice);
        bobCar = Backend.car(bob, "Toyota", "Corolla", bobPrice);
        Backend.paid(bob, paid);
        // The extra fields follow dealer_id and key, so add_car.php takes them as name-value pairs
        // for the car Backend.car made; "year", year, for example, changes that field.
        List<String> edit = new ArrayList<>(List.of("dealer_id", bob, "key", bobCar));
        edit.addAll(List.of(fields));
        Backend.post("add_car.php", edit.toArray(new String[0]));
        // minimum stays null unless the test set it before calling; JUnit builds a fresh instance
        // for each test, so the value does not carry over from one test to the next.
        if (minimum != null) {
            Backend.post("update_pro_settings.php", "user_id", bob, "lead_filetr", minimum);
        }
        loginAs(ann, "ann");
        click(HomeTest.home(), R.id.car_lay);
        HomeCardetailActivity detail = next(HomeCardetailActivity.class);
        // The listing loads behind the progress dialog, so waiting for it to close means fields
        // and buttons are filled before assertions; idleUntil's result is not checked here.
        AppHost.idleUntil(() -> !detail.progress.isShowing());
        return detail;
    }

    /** The offer dialog that the button opens. */
    private static Dialog dialog(Activity activity, int button) {
        press(activity, button);
        // The isShowing check fails the test when the press opened nothing and only an older
        // dialog is found.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Types the amount into the offer dialog and sends it: the refusal shown, or null. */
    private static String offer(Dialog dialog, String amount) {
        ((EditText) dialog.findViewById(R.id.edt_amount)).setText(amount);
        dialog.findViewById(R.id.btn_buy).performClick();
        // After a send the latest alert is none, a progress dialog while the offer posts, or a
        // refusal; only a refusal still showing counts, so an earlier dismissed one is never read
        // twice.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        if (alert == null || alert instanceof ProgressDialog || !alert.isShowing()) {
            return null;
        }
        // Dismissing leaves the offer dialog on top for the next amount.
        alert.dismiss();
        return shadowOf(alert).getMessage().toString();
    }

    /** The offers bob has received, as the server lists them. */
    private String received() {
        // car_id is left empty rather than naming bobCar; the reply is JSON text that the tests
        // search.
        return Backend.post("getNoti.php", "dealer_id", bob, "car_id", "");
    }

    /**
     * The offer went through if the screen replies, the home screen starts next, and bob's offers
     * hold the price and type side by side: type 1 after cash offers and the confirmed swap, 0
     * after swap offers.
     */
    private void sent(Activity detail, String price, String type) {
        awaitReply(detail);
        next(SingleSwapActivity.class);
        String offers = received();
        assertTrue(offers, offers.contains("\"offer_price\":\"" + price + "\",\"offer_type\":\"" + type + "\""));
    }

    @Test
    public void detailShowsTheListingCountsTheViewAndShares() {
        HomeCardetailActivity detail = detail("20000", "25000", "0");
        // The name ends in a space after the model, and the price is grouped after "$ ": 25000
        // shows as "$ 25,000".
        assertEquals("2018 Toyota Corolla ", text(detail, R.id.text_car_name));
        assertEquals("$ 25,000", text(detail, R.id.text_car_cost));
        // Opening the screen counts one view on the server, under "car|" plus the car id.
        assertEquals(1, Backend.taps("car|" + bobCar));
        assertEquals(View.GONE, detail.findViewById(R.id.img_call).getVisibility());

        ViewPager pager = detail.findViewById(R.id.pager);
        // Tapping the pager's first photo opens a dialog for it.
        pager.getChildAt(0).findViewById(R.id.car_image).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        click(detail, R.id.shareLay);
        // Sharing starts a chooser whose wrapped intent carries text ending in the seller's name.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/bob"));
    }

    @Test
    public void cashOfferOnAPrivateListingTakesSeventyToAHundredPercent() {
        // Both cars cost 20000, and 70% of that is 14000: 9000 is refused outright, 13900 gets the
        // close message containing "..", and 20001 is over the asking price.
        HomeCardetailActivity detail = detail("20000", "20000", "0");
        Dialog dialog = dialog(detail, R.id.img_refresh);
        // An empty amount shows no refusal and leaves the dialog open.
        assertNull(offer(dialog, ""));
        assertTrue(dialog.isShowing());
        assertTrue(offer(dialog, "9000").contains("cannot accept"));
        assertTrue(offer(dialog, "13900").contains(".."));
        assertEquals("You cannot offer more than the asking price, please update your offer.", offer(dialog, "20001"));
        // an HTTP error on the offer keeps the screen
        Runnable restore = Backend.breaks("like_unlike.php");
        // The 14000 offer passes the checks and is posted to a failing like_unlike.php; settle
        // lets the failed reply arrive before the server is restored.
        assertNull(offer(dialog, "14000"));
        AppHost.settle(500);
        restore.run();
        assertFalse(detail.isFinishing());
        // A fresh offer dialog is opened for the same amount, this time with the server up.
        assertNull(offer(dialog(detail, R.id.img_refresh), "14000"));
        sent(detail, "14000", "1");
    }

    @Test
    public void cashOfferOnADealerListingTakesItsMinimumOffer() {
        // An 80 percent minimum on 20000 gives 16000.
        minimum = "80";
        HomeCardetailActivity detail = detail("20000", "20000", "2");
        Dialog dialog = dialog(detail, R.id.img_refresh);
        // 9999 is far below 16000 and gets no close message; 15999, one under, does.
        assertFalse(offer(dialog, "9999").contains(".."));
        assertTrue(offer(dialog, "15999").contains(".."));
        assertEquals("Sorry, you cannot offer more than the asking price, please update your offer.", offer(dialog, "20001"));
        assertNull(offer(dialog, "16000"));
        sent(detail, "16000", "1");
    }

    @Test
    public void swapOfferOnADearerPrivateCarAsksForCashOnTheGap() {
        // 30000 less ann's 20000 leaves a 10000 gap in cash; 70% of it is 7000, so 6999 is close,
        // 4999 is refused and 10001 exceeds the gap.
        HomeCardetailActivity detail = detail("20000", "30000", "0");
        Dialog dialog = dialog(detail, R.id.img_like);
        assertNull(offer(dialog, ""));
        assertTrue(offer(dialog, "4999").contains("cannot accept"));
        assertTrue(offer(dialog, "6999").contains(".."));
        assertEquals("You cannot offer more than the asking price, please update your offer.", offer(dialog, "10001"));
        // cancel declines the car, and the screen stays
        dialog.findViewById(R.id.btn_cancel).performClick();
        AppHost.settle(500);
        assertFalse(detail.isFinishing());
        // Cancel posts a decline for bob's car, after which ann's search has no cars left.
        assertTrue(Backend.post("searchWithAdds.php", "dealer_id", ann).contains("No more cars"));

        // Cancel closed the dialog, so the button is pressed again for a new one.
        dialog = dialog(detail, R.id.img_like);
        assertNull(offer(dialog, "7000"));
        sent(detail, "7000", "0");
    }

    @Test
    public void swapOfferOnADealerCarAsksForCashAboveItsMinimum() {
        minimum = "80";
        HomeCardetailActivity detail = detail("20000", "30000", "2");
        Dialog dialog = dialog(detail, R.id.img_like);
        assertNull(offer(dialog, ""));
        // trade-in 75% of 20000 = 15000; at least 80% of 30000 - 15000 = 9000, at most 30000 - 15000
        String close = offer(dialog, "8999");
        // On this listing a close amount gets ".." without the "Sorry" that opens the over-price
        // refusal.
        assertTrue(close, close.contains("..") && !close.startsWith("Sorry"));
        assertEquals("Sorry, you cannot offer more than the asking price, please update your offer.", offer(dialog, "15001"));
        assertNull(offer(dialog, "9000"));
        sent(detail, "9000", "0");
    }

    @Test
    public void swapForACarUnderHalfTheValueAsksToConfirm() {
        // ann's 40000 car is worth more than twice bob's 15000, so a confirmation replaces the
        // amount dialog, and confirming sends bob's price, 15000, as type 1.
        HomeCardetailActivity detail = detail("40000", "15000", "0");
        press(detail, R.id.img_like);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.text)).getText().toString()
                .contains("$40,000 value car for this $15,000 value car"));
        dialog.findViewById(R.id.btn_buy).performClick();
        sent(detail, "15000", "1");
    }

    @Test
    public void aDealersDailyLimitShowsWaitAndKeepsEarlierOffers() {
        HomeCardetailActivity detail = detail("20000", "25000", "2");
        // cid sends bob six offers straight to the server, priced 20000 to 20005, before ann
        // tries.
        String cid = Backend.user("cid");
        Backend.car(cid, "Kia", "Rio", "9000");
        for (int i = 0; i < 6; i++) {
            Backend.post("like_unlike.php", "dealer_id", cid, "car_id", bobCar, "like_unlike", "1",
                    "offer_price", String.valueOf(20000 + i));
        }
        // The fifth offer, 20004, is still among those bob received.
        assertTrue(received().contains("\"offer_price\":\"20004\""));

        // with no minimum offer set, a dealer's listing takes any amount
        assertNull(offer(dialog(detail, R.id.img_refresh), "26000"));
        // ann's 26000, above the 25000 asking price, passes the dialog; the limit then shows as an
        // alert titled "Wait".
        AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Wait".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertEquals("Sorry!. This dealer daily limit is exceeded now.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void aDealerCanBeCalledAndShowsTheMap() {
        // Phone and coordinates arrive as extra fields; this dealer listing shows the map and
        // hides the finance row.
        HomeCardetailActivity detail = detail("20000", "25000", "2", "phone", "0400111222", "lat", "-37.81", "lng", "144.96");
        assertEquals("0400111222", text(detail, R.id.text_phn));
        assertEquals(View.VISIBLE, detail.mapFragment.getView().getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.financeLayout).getVisibility());
        press(detail, R.id.img_call);
        // Without the phone permission the screen asks with request code 101; the grant is handed
        // back by calling onRequestPermissionsResult directly, and the call dials the given
        // number.
        assertEquals(101, shadowOf(detail).getLastRequestedPermission().requestCode);
        detail.onRequestPermissionsResult(101, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0400111222", call.getDataString());
    }

    @Test
    public void anAdvertisersListingOpensItsWebsiteAndTakesNoOffers() {
        // With paid flag 3 the four offer and call buttons are hidden, and the view is counted
        // under "add|" instead of "car|".
        HomeCardetailActivity detail = detail("20000", "25000", "3", "description", "See https://dealer.example/stock");
        for (int id : new int[]{R.id.img_cancel, R.id.img_like, R.id.img_refresh, R.id.img_call}) {
            assertEquals(View.GONE, detail.findViewById(id).getVisibility());
        }
        assertEquals(1, Backend.taps("add|" + bobCar));
        // The website row opens the link found in the description with ACTION_VIEW.
        click(detail, R.id.websiteText);
        Intent site = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://dealer.example/stock", site.getDataString());
        // with no link in the description the row opens nothing
        Backend.post("add_car.php", "dealer_id", bob, "key", bobCar, "description", "Call us today");
        click(HomeTest.home(), R.id.car_lay);
        HomeCardetailActivity plain = next(HomeCardetailActivity.class);
        click(plain, R.id.websiteText);
        assertNull(shadowOf(plain).getNextStartedActivity());
    }

    @Test
    public void financeIsRequestedForAnAustralianCar() {
        // The year comes from the clock when the test runs, so the car always counts as
        // current-year.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        HomeCardetailActivity detail = detail("20000", "20000", "0", "year", year);
        assertEquals("Finance This Car From $91/week", text(detail, R.id.financeText));
        assertEquals("(5 Years @ 6.9% PA)", text(detail, R.id.finance_Text));
        Runnable askFinance = () -> {
            click(detail, R.id.financeLayout);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        };
        // The first request goes to a failing send_finance_request.php and toasts "HTTP 500"; the
        // same two taps are then repeated with the server up.
        assertEquals("HTTP 500", whileDown("send_finance_request.php", detail, askFinance));
        askFinance.run();
        awaitReply(detail);
        assertEquals("Thank you, our finance partner will contact you soon", toast());
        // The first stored finance request names the car, the buyer and the rate, and its amount
        // begins with "91." like the weekly figure on screen.
        Map<String, String> request = Backend.records("send_finance_request").get(0);
        assertEquals(bobCar, request.get("car_id"));
        assertEquals(ann, request.get("user_id"));
        assertEquals("6.9", request.get("rate"));
        assertTrue(request.get("amount").startsWith("91."));
    }
}
