/*
 * Robolectric tests of the listing's settings menu and the screens behind it: search filters, body
 * types, account settings, minimum offer, hiding the car, the Pro upgrade and logout, all run
 * against the stub Backend. owner creates a user with one car and can edit that car's fields; the
 * other helpers wait for screens to load, tick rows in dialogs and lists, and fetch the latest
 * alert. The Pro tests replace WhyUpgradePro's billing helper with PaidBilling, which answers
 * every billing call at once with success. The last test points Utill.BASE_URL at a local HTTP
 * server to record the request a screen makes.
 */
package com.dalvovel.carswap.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvovel.carswap.me.util.IabHelper;
import com.dalvovel.carswap.me.util.IabResult;
import com.dalvovel.carswap.me.util.Inventory;
import com.dalvovel.carswap.me.util.Purchase;
import com.dalvovel.carswap.me.util.SavePref;
import com.dalvovel.carswap.me.util.Utill;
import com.dalvovel.carswap.stub.AppHost;
import com.dalvovel.carswap.stub.Backend;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The listing's menu, the search filters and body types, account settings, Pro. */
public class SettingsTest extends AppCase {

    /** A user with one car; the fields given are then changed as the car's edit screen sends them. */
    private static String owner(String name, String make, String model, String price, String... fields) {
        // fields are name/value pairs appended after dealer_id and key. For example, owner(...,
        // "transmission", "Manual") posts dealer_id, the user id, key, the car key, transmission
        // and Manual to add_car.php. With no fields, nothing is posted and the car keeps its
        // defaults.
        String id = Backend.user(name);
        List<String> edit = new ArrayList<>(Arrays.asList("dealer_id", id, "key", Backend.car(id, make, model, price)));
        edit.addAll(Arrays.asList(fields));
        if (fields.length > 0) {
            Backend.post("add_car.php", edit.toArray(new String[0]));
        }
        return id;
    }

    private static SingleSwapActivity home(SingleSwapActivity home) {
        // The swap screen has loaded its deck once its loader is no longer visible, whatever the
        // deck holds.
        AppHost.idleUntil(() -> home.findViewById(R.id.loader).getVisibility() != View.VISIBLE);
        return home;
    }

    private static SettingScreen filters() {
        SettingScreen filters = launch(SettingScreen.class);
        // makearraylist is filled from the server's reply, and the make dialog needs it before
        // pick can find any rows.
        AppHost.idleUntil(() -> !filters.makearraylist.isEmpty());
        return filters;
    }

    private static SavePref pref() {
        return new SavePref(RuntimeEnvironment.getApplication());
    }

    /** Ticks the named rows of the make or model dialog shown last, then OK. */
    private static void pick(String... names) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.popuplist);
        // Rows are built with getView rather than read from the list's children, so every adapter
        // row is reached, not only the visible ones. A click on main_lay ticks the row, and ok_lay
        // confirms the dialog.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Arrays.asList(names).contains(((TextView) row.findViewById(R.id.body_name)).getText().toString())) {
                row.findViewById(R.id.main_lay).performClick();
            }
        }
        dialog.findViewById(R.id.ok_lay).performClick();
    }

    /** Ticks (or unticks) the named body types on BodyScreen. */
    private static void tick(BodyScreen screen, String... names) {
        ListView list = screen.findViewById(R.id.body_list);
        // Unlike pick, this checks only rows the list has laid out, so the names must be among the
        // visible rows. A row that is already ticked gets unticked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Arrays.asList(names).contains(((TextView) row.findViewById(R.id.body_name)).getText().toString())) {
                row.findViewById(R.id.CheckBox01).performClick();
            }
        }
    }

    private static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void listingMenuLeadsToEachScreen() {
        loginAs(owner("alice", "Toyota", "Camry", "25000"), "alice");
        click(home(launch(SingleSwapActivity.class)), R.id.btn_settings);
        SettingActivity menu = next(SettingActivity.class);
        // The header shows the user name and the car's price formatted as "$25,000".
        assertEquals("alice @ $25,000", text(menu, R.id.username));

        click(menu, R.id.full_image);
        // full_image opens the owner's CarDetailsActivity with status 2.
        assertEquals("2", next(CarDetailsActivity.class).getIntent().getStringExtra("status"));
        click(menu, R.id.shareLay);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Hey, check out my car listing on CarSwap: www.listing.example/alice",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Share starts a chooser but leaves the menu open.
        assertFalse(menu.isFinishing());

        // rows and to are parallel arrays. Each row must open the class at the same index and
        // finish the menu, so a fresh menu is launched for every row; back and logo both return to
        // the swap screen.
        int[] rows = {R.id.search, R.id.specialOffers, R.id.info, R.id.edit, R.id.user, R.id.back_lay, R.id.img_logo};
        List<Class<? extends Activity>> to = Arrays.asList(SettingScreen.class, SpecialOffersAtivity.class,
                InformationActivity.class, EditCarActivity1.class, UserSetting.class, SingleSwapActivity.class,
                SingleSwapActivity.class);
        for (int i = 0; i < rows.length; i++) {
            menu = launch(SettingActivity.class);
            click(menu, rows[i]);
            next(to.get(i));
            assertTrue(menu.isFinishing());
        }
    }

    @Test
    public void searchFiltersChooseTheCarsOnTheHomeScreen() {
        loginAs(owner("alice", "Toyota", "Camry", "25000"), "alice");
        owner("bob", "Toyota", "Corolla", "20000");
        owner("carol", "Toyota", "Corolla", "40000");
        owner("dave", "Mazda", "Mazda3", "22000");
        // With Toyota, Corolla, a range of 15000 to 30000 and transmission entry 1, only bob's
        // 20000 Corolla passes. Carol's 40000 is above the maximum, erin's Manual car fails the
        // transmission, and dave's Mazda fails the make.
        owner("erin", "Toyota", "Corolla", "21000", "transmission", "Manual");
        SettingScreen filters = filters();
        click(filters, R.id.make);
        pick("Toyota");
        click(filters, R.id.model);
        pick("Corolla");
        type(filters, R.id.edt_min, "15000");
        type(filters, R.id.edt_max, "30000");
        ((Spinner) filters.findViewById(R.id.trans)).setSelection(1);
        AppHost.settle(100);
        click(filters, R.id.save_button);
        assertEquals("Saved", toast());
        SingleSwapActivity home = home(next(SingleSwapActivity.class));
        // carList holds exactly the cars that passed the filters.
        assertEquals(1, home.carList.size());
        assertEquals("Toyota Corolla", text(home, R.id.text_car_name));
        assertEquals("$ 20,000", text(home, R.id.text_car_price));
    }

    @Test
    public void minAboveMaxIsRefusedAndClearResetsTheFilters() {
        loginAs(owner("alice", "Toyota", "Camry", "25000"), "alice");
        SettingScreen filters = filters();
        click(filters, R.id.make);
        pick("Mazda");
        // 30000000000 is above both the maximum and Integer.MAX_VALUE, and it is still reported as
        // above max. Save, logo and back each show the same alert instead of leaving.
        type(filters, R.id.edt_min, "30000000000");
        type(filters, R.id.edt_max, "20000");
        for (int exit : new int[]{R.id.save_button, R.id.img_logo, R.id.back}) {
            click(filters, exit);
            assertEquals("Please check your min and max values.", shadowOf(alert()).getMessage());
            alert().dismiss();
        }
        // Hardware back also shows the alert, keeps the screen open and starts nothing.
        filters.onBackPressed();
        assertTrue(alert().isShowing());
        assertFalse(filters.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        alert().dismiss();

        type(filters, R.id.edt_min, "10000");
        // save_data stores the filters and stays on the screen, whereas save_button goes on to the
        // swap screen.
        click(filters, R.id.save_data);
        assertEquals("Saved", toast());
        assertFalse(filters.isFinishing());
        assertEquals("10000-20000", pref().getminprice() + "-" + pref().getmaxprice());

        click(filters, R.id.clear);
        // Clear empties the make, both prices and the min field, and restores range 250 and sort
        // 2.
        assertEquals("", pref().getmake() + pref().getminprice() + pref().getmaxprice() + text(filters, R.id.edt_min));
        assertEquals("250", pref().getRange());
        assertEquals("2", pref().getSort());
        click(filters, R.id.back);
        next(SettingActivity.class);
    }

    @Test
    public void distanceAndSortAreKeptAndSentToTheHomeScreen() {
        String alice = owner("alice", "Toyota", "Camry", "25000", "lat", "-37.81", "lng", "144.96");
        owner("bob", "Toyota", "Corolla", "20000", "lat", "-33.87", "lng", "151.21");
        owner("carol", "Toyota", "Corolla", "30000");
        owner("dave", "Mazda", "Mazda3", "22000");
        loginAs(alice, "alice");
        SettingScreen filters = filters();
        ((SeekBar) filters.findViewById(R.id.seek_bar)).setProgress(40);
        assertEquals("500", text(filters, R.id.distance_value));
        click(filters, R.id.save_button);
        SingleSwapActivity home = home(next(SingleSwapActivity.class));
        assertEquals(2, home.carList.size());
        assertEquals("Mazda Mazda3", text(home, R.id.text_car_name));

        filters = filters();
        // When reopened, the screen shows the saved distance and progress again. The final check
        // shows the saved sort position is kept as well.
        assertEquals("500", text(filters, R.id.distance_value));
        assertEquals(40, ((SeekBar) filters.findViewById(R.id.seek_bar)).getProgress());
        ((SeekBar) filters.findViewById(R.id.seek_bar)).setProgress(60);
        ((Spinner) filters.findViewById(R.id.sortText)).setSelection(0);
        AppHost.settle(100);
        click(filters, R.id.save_button);
        home = home(next(SingleSwapActivity.class));
        assertEquals(3, home.carList.size());
        assertEquals("$ 20,000", text(home, R.id.text_car_price));
        assertEquals(0, filters().sortText.getSelectedItemPosition());
    }

    @Test
    public void bodyTypesAreChosenFromTheFiltersAndKept() {
        loginAs(owner("alice", "Toyota", "Camry", "25000"), "alice");
        owner("bob", "Toyota", "Corolla", "20000");
        owner("carol", "Toyota", "RAV4", "30000", "body", "SUV");
        owner("dave", "Mazda", "Mazda2", "15000", "body", "Hatch");
        SettingScreen filters = filters();
        click(filters, R.id.body);
        BodyScreen bodies = next(BodyScreen.class);
        // Ticking sedan leaves bob's Corolla, which was given no body, as the car shown. Carol's
        // SUV and dave's Hatch are left out.
        tick(bodies, "sedan");
        click(bodies, R.id.done);
        assertTrue(bodies.isFinishing());
        click(filters, R.id.save_button);
        assertEquals("Toyota Corolla", text(home(next(SingleSwapActivity.class)), R.id.text_car_name));

        bodies = launch(BodyScreen.class);
        // When reopened, row 3, sedan, is still ticked. Adding suv stores "sedan,suv" and gives a
        // deck of two cars.
        assertTrue(((CheckBox) ((ListView) bodies.findViewById(R.id.body_list)).getChildAt(3)
                .findViewById(R.id.CheckBox01)).isChecked());
        tick(bodies, "suv");
        click(bodies, R.id.done);
        assertEquals("sedan,suv", pref().getBody());
        assertEquals(2, home(launch(SingleSwapActivity.class)).carList.size());
        // a scroll shows the first body type in the suv row: the selection stays as it was
        bodies = launch(BodyScreen.class);
        ListView rows = bodies.findViewById(R.id.body_list);
        rows.getAdapter().getView(0, rows.getChildAt(5), rows);
        click(bodies, R.id.done);
        assertEquals("sedan,suv", pref().getBody());

        bodies = launch(BodyScreen.class);
        // Leaving by back_arrow drops the bus tick, so the stored list is unchanged. Clear then
        // empties it.
        tick(bodies, "bus");
        click(bodies, R.id.back_arrow);
        next(SettingScreen.class);
        assertEquals("sedan,suv", pref().getBody());
        bodies = launch(BodyScreen.class);
        click(bodies, R.id.clear);
        assertEquals("", pref().getBody());
    }

    @Test
    public void changePasswordFromTheAccountSettings() {
        loginAs(owner("alice", "Toyota", "Camry", "25000"), "alice");
        click(launch(UserSetting.class), R.id.changePassword);
        ChangePassword change = next(ChangePassword.class);
        type(change, R.id.edt_newpass, "better");
        type(change, R.id.edt_confirmpass, "better");
        click(change, R.id.txt_save);
        awaitReply(change);
        assertEquals("Your password has been changed", toast());
        // The new password is checked by a direct login, whose reply has code 1.
        assertTrue(Backend.post("login.php", "email", "alice@example.com", "password", "better").contains("\"code\":\"1\""));
    }

    @Test
    public void minimumOfferRefusesLowerOffersOnTheListing() {
        String alice = owner("alice", "Toyota", "Corolla", "20000");
        // With alice's paid value set to 2 through Backend.paid, thirdRadio starts checked.
        // Choosing fourthRadio saves a minimum offer of 90.
        Backend.paid(alice, "2");
        String bob = owner("bob", "Mazda", "Mazda3", "22000");
        loginAs(alice, "alice");
        click(launch(UserSetting.class), R.id.minOffer);
        MinOfferActivity min = next(MinOfferActivity.class);
        assertTrue(((RadioButton) min.findViewById(R.id.thirdRadio)).isChecked());
        click(min, R.id.fourthRadio);
        click(min, R.id.saveBtn);
        awaitReply(min);
        assertEquals("Your minimum offer has been saved", toast());
        assertTrue(min.isFinishing());
        assertEquals("90", pref().getMinOffer());

        loginAs(bob, "bob");
        click(home(launch(SingleSwapActivity.class)), R.id.car_lay);
        HomeCardetailActivity car = next(HomeCardetailActivity.class);
        View offer = car.findViewById(R.id.img_refresh);
        offer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        offer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Dialog buy = ShadowDialog.getLatestDialog();
        ((TextView) buy.findViewById(R.id.edt_amount)).setText("17999");
        buy.findViewById(R.id.btn_buy).performClick();
        assertEquals("Sorry,", shadowOf(alert()).getTitle());
        ((TextView) buy.findViewById(R.id.edt_amount)).setText("18000");
        buy.findViewById(R.id.btn_buy).performClick();
        awaitReply(car);
        next(SingleSwapActivity.class);
    }

    @Test
    public void hiddenCarLeavesOtherUsersHomeScreens() {
        String alice = owner("alice", "Toyota", "Corolla", "20000");
        String bob = owner("bob", "Mazda", "Mazda3", "22000");
        loginAs(bob, "bob");
        // Before the hide, bob's deck holds alice's car.
        assertEquals(1, home(launch(SingleSwapActivity.class)).carList.size());
        loginAs(alice, "alice");
        click(launch(UserSetting.class), R.id.hideCar);
        StatusHideActivity hide = next(StatusHideActivity.class);
        // Confirm with no choice made does nothing, so after the settle the screen is still open.
        // The two radios exclude each other.
        click(hide, R.id.confirmBtn);
        AppHost.settle(300);
        assertFalse(hide.isFinishing());
        click(hide, R.id.firstRadio);
        click(hide, R.id.secondRadio);
        assertFalse(((RadioButton) hide.findViewById(R.id.firstRadio)).isChecked());
        click(hide, R.id.confirmBtn);
        awaitReply(hide);
        assertTrue(hide.isFinishing());
        StatusHideActivity again = launch(StatusHideActivity.class);
        click(again, R.id.secondRadio);
        // While the endpoint is broken, the hide fails with HTTP 500. After restore, the alert's
        // positive button leads to the screen finishing.
        Runnable restore = Backend.breaks("hide_unhide.php");
        click(again, R.id.confirmBtn);
        until(() -> "HTTP 500".equals(toast()));
        restore.run();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(again::isFinishing);

        loginAs(bob, "bob");
        SingleSwapActivity home = home(launch(SingleSwapActivity.class));
        // Once hidden, alice's car is missing from bob's deck, which shows the no-cars view.
        assertEquals(0, home.carList.size());
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_cars).getVisibility());
    }

    /** Asks for Pro on WhyUpgradePro, opened from the account settings, and answers Yes. */
    private static WhyUpgradePro upgrade(IabHelper billing) {
        click(launch(UserSetting.class), R.id.upgradePro);
        WhyUpgradePro pro = next(WhyUpgradePro.class);
        // The billing helper is replaced before confirm so the purchase flow uses it. With null,
        // the screen keeps its own helper.
        if (billing != null) {
            pro.mHelper = billing;
        }
        click(pro, R.id.text_confirm);
        // Confirm asks for approval in an alert, and its positive button goes on with the upgrade.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return pro;
    }

    /** The market label of the user's own car, opened from the listing's menu. */
    private static String marketLabel() {
        click(launch(SettingActivity.class), R.id.full_image);
        CarDetailsActivity car = next(CarDetailsActivity.class);
        // The label is read once it contains MKT, which means the car's reply has filled it.
        AppHost.idleUntil(() -> text(car, R.id.txt1).contains("MKT"));
        return text(car, R.id.txt1);
    }

    @Test
    public void proUpgradeLeavesTheUserUnpaidWithoutAPurchase() {
        String alice = owner("alice", "Toyota", "Corolla", "20000");
        loginAs(alice, "alice");
        home(launch(SingleSwapActivity.class));
        WhyUpgradePro pro = upgrade(null);
        // With the screen's own helper, nothing completes within the settle: no screen is started,
        // the screen stays open, paid is 0 in SavePref and in the server's login reply, and the
        // market label does not start with "$".
        AppHost.settle(500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertFalse(pro.isFinishing());
        assertEquals("0", pref().getpaid());
        assertTrue(Backend.post("login.php", "email", "alice@example.com", "password", "secret").contains("\"paid\":\"0\""));
        assertFalse(marketLabel().startsWith("$"));
    }

    /** Billing as Google Play answers once the user has paid: test code only. */
    static class PaidBilling extends IabHelper {
        /**
         * The same Purchase, with SKU carswap.pro, is handed back whatever SKU was asked for.
         */
        final Purchase purchase = new Purchase() {
            @Override
            public String getSku() {
                return "carswap.pro";
            }
        };

        PaidBilling(Context context) {
            super(context, "");
        }

        @Override
        public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                       OnIabPurchaseFinishedListener listener, String extraData) {
            // Each override calls its listener at once, on the calling thread, with response 0 and
            // OK, so the flow completes without waiting.
            listener.onIabPurchaseFinished(new IabResult(0, "OK"), purchase);
        }

        @Override
        public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
            // The inventory returns the purchase for any SKU, so the query reports the product as
            // owned.
            listener.onQueryInventoryFinished(new IabResult(0, "OK"), new Inventory() {
                @Override
                public Purchase getPurchase(String sku) {
                    return purchase;
                }
            });
        }

        @Override
        public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
            listener.onConsumeFinished(purchase, new IabResult(0, "OK"));
        }
    }

    @Test
    public void proUpgradeWhenBillingCompletesMakesTheUserPaid() {
        String alice = owner("alice", "Toyota", "Corolla", "20000");
        loginAs(alice, "alice");
        home(launch(SingleSwapActivity.class));
        WhyUpgradePro pro = upgrade(new PaidBilling(RuntimeEnvironment.getApplication()));
        // With PaidBilling the purchase succeeds. The screen finishes and returns to UserSetting,
        // paid becomes 1 both locally and on the server, and the market label then starts with
        // "$".
        AppHost.idleUntil(pro::isFinishing);
        next(UserSetting.class);
        assertEquals("1", pref().getpaid());
        assertTrue(Backend.post("login.php", "email", "alice@example.com", "password", "secret").contains("\"paid\":\"1\""));
        assertTrue(marketLabel().startsWith("$"));

        // Asked again on a fresh screen, confirm reports Already Purchased.
        click(launch(WhyUpgradePro.class), R.id.text_confirm);
        assertEquals("Already Purchased", shadowOf(alert()).getMessage());
    }

    @Test
    public void settingsTheServerRefusesAreNotKept() {
        // 999 is an id the backend does not know, so every save is answered with User not found.
        loginAs("999", "ghost");
        click(launch(UserSetting.class), R.id.minOffer);
        MinOfferActivity min = next(MinOfferActivity.class);
        click(min, R.id.saveBtn);
        awaitReply(min);
        assertEquals("User not found", toast());
        assertFalse(min.isFinishing());
        // The refused answer leaves the screen open and stores nothing. Here the minimum offer
        // stays empty; later, paid stays 0 even though the billing helper reported a purchase.
        assertEquals("", pref().getMinOffer());

        WhyUpgradePro pro = upgrade(new PaidBilling(RuntimeEnvironment.getApplication()));
        // idleUntil returns whether its condition came true, so the assert fails if the toast
        // never shows.
        assertTrue(AppHost.idleUntil(() -> "User not found".equals(toast())));
        assertFalse(pro.isFinishing());
        assertEquals("0", pref().getpaid());
    }

    @Test
    public void logOutClearsTheUserAndOpensLogin() {
        loginAs(owner("alice", "Toyota", "Corolla", "20000"), "alice");
        UserSetting settings = launch(UserSetting.class);
        click(settings, R.id.logout);
        awaitReply(settings);
        assertEquals("You have been logged out", toast());
        next(LoginActivity.class);
        // Logout leaves user id 0 in SavePref.
        assertEquals(0, pref().getUserId("user_id"));
    }

    @Test
    public void specialOffersPageAndBack() {
        loginAs(owner("alice", "Toyota", "Corolla", "20000"), "alice");
        click(launch(SettingActivity.class), R.id.specialOffers);
        SpecialOffersAtivity page = next(SpecialOffersAtivity.class);
        assertEquals("SpecialOffersAtivity: Special offers | Special offers", AppHost.screen(page));
        click(page, R.id.back);
        next(SettingActivity.class);
    }

    @Test
    public void checkNumberCarsAsksWithTheKeyForItsUserId() throws Exception {
        // A CopyOnWriteArrayList is used because the server's handler adds to it on its own thread
        // while the test thread polls it.
        List<String> asked = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port. The handler records the path and query of each
        // request and always answers with status code 1.
        HttpServer server = HttpServer.create(new InetSocketAddress(0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery());
            byte[] reply = "{\"status\":{\"code\":\"1\",\"message\":\"\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        String base = Utill.BASE_URL;
        // BASE_URL is static, so it points at the local server only for the launch. It is restored
        // in finally, and the server stopped, even if the launch or the wait throws.
        Utill.BASE_URL = "http://localhost:" + server.getAddress().getPort() + "/";
        try {
            launch(CheckNumberCarsActivity.class, new Intent().putExtra("user_id", "7"));
            AppHost.idleUntil(() -> !asked.isEmpty());
        } finally {
            Utill.BASE_URL = base;
            server.stop(0);
        }
        // The first request asks dealer_car.php with the security key and with the user_id extra,
        // 7, as dealer_id.
        assertEquals("/dealer_car.php?security_key=" + Utill.security_key + "&dealer_id=7", asked.get(0));
    }
}
