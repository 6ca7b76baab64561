/*
 * Robolectric tests of the car search in HomeActivity and its results in CarListActivity. The
 * setup gives ann a red four-door Toyota edited with dealer 0, which lists as New Car, and a Mazda
 * edited with dealer 1, which lists as Used Car. It also hides cal's Holden, so spinners and
 * result lists can be checked against known cars. The static helpers wait for the options, read or
 * set spinners, switch tabs, and run a search whose CarListActivity is returned or rendered as
 * text by AppHost.screen.
 */
package com.dalvovel.carswap.me;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dalvovel.carswap.stub.AppHost;
import com.dalvovel.carswap.stub.Backend;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppCase {

    String ann;

    /** Ann's new red Toyota (4 doors) and used Mazda, and a hidden owner's Holden. */
    @Before
    public void cars() {
        ann = Backend.user("ann");
        // Backend.car creates the car and returns its key. add_car.php then edits that car,
        // setting dealer 0 plus colour and doors, which the keyword and door spinners then offer.
        Backend.post("add_car.php", "dealer_id", ann, "key", Backend.car(ann, "Toyota", "Corolla", "15000"),
                "dealer", "0", "color", "Red", "doors", "4");
        Backend.post("add_car.php", "dealer_id", ann, "key", Backend.car(ann, "Mazda", "3", "12000"), "dealer", "1");
        String cal = Backend.user("cal");
        Backend.car(cal, "Holden", "Astra", "9000");
        // car_status 1 hides cal's car, so Holden must appear in no spinner and no result.
        Backend.post("hide_unhide.php", "dealer_id", cal, "car_status", "1");
    }

    static HomeActivity home() {
        HomeActivity home = launch(HomeActivity.class);
        // The make spinner first holds only its prompt, so more than one entry means the options
        // reply has filled it.
        AppHost.idleUntil(() -> spinner(home, R.id.spinner_make).getCount() > 1);
        return home;
    }

    static Spinner spinner(HomeActivity home, int id) {
        return home.findViewById(id);
    }

    /**
     * Returns every entry of the spinner as text, prompt included, so the list can be compared in
     * order with the expected options.
     */
    static List<String> items(HomeActivity home, int id) {
        String[] items = new String[spinner(home, id).getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = spinner(home, id).getItemAtPosition(i).toString();
        }
        return Arrays.asList(items);
    }

    static CarListActivity results(HomeActivity home) {
        click(home, R.id.img_search);
        awaitReply(home);
        return next(CarListActivity.class);
    }

    static String search(HomeActivity home) {
        return AppHost.screen(results(home));
    }

    static void select(HomeActivity home, int id, int position) {
        spinner(home, id).setSelection(position);
        // The settle lets the selection listener run before the next step.
        AppHost.settle(50);
    }

    static void tab(HomeActivity home, int index) {
        ((TabWidget) home.findViewById(android.R.id.tabs)).getChildAt(index).performClick();
        AppHost.settle(100);
    }

    @Test
    public void allSearchOffersTheVisibleCarsOptionsAndListsTheChosenMake() {
        HomeActivity home = home();
        // Each spinner lists its prompt and then values from the visible cars only. Holden is
        // missing from the makes, Red and 4 come from the Toyota's edit, and Victoria is the only
        // location.
        assertEquals(Arrays.asList("Make by", "Mazda", "Toyota"), items(home, R.id.spinner_make));
        assertEquals(Arrays.asList("Keyword", "Red"), items(home, R.id.spinner_keyword));
        assertEquals(Arrays.asList("Doors", "4"), items(home, R.id.spinner_door));
        assertEquals(Arrays.asList("Location", "Victoria"), items(home, R.id.spinner_loc));
        // Position 2 is Toyota, so only the Toyota is listed. Position 0, the prompt, clears the
        // make, and both visible cars are listed.
        select(home, R.id.spinner_make, 2);
        assertEquals("CarListActivity: 2018 Toyota Corolla | Dealer: New Car | Odometer | 50000 | Engine | "
                + "Transmission | Automatic | Enquire | View", search(home));
        select(home, R.id.spinner_make, 0);
        String all = search(home);
        assertTrue(all, all.contains("Toyota") && all.contains("Mazda") && !all.contains("Holden"));
    }

    @Test
    public void newAndUsedSearchesListOnlyTheirCars() {
        HomeActivity home = home();
        click(home, R.id.btn_new);
        AppHost.idleUntil(() -> spinner(home, R.id.spinner_make).getCount() > 1);
        String found = search(home);
        assertTrue(found, found.contains("Toyota") && !found.contains("Mazda"));
        click(home, R.id.btn_used);
        AppHost.idleUntil(() -> spinner(home, R.id.spinner_make).getCount() > 1);
        found = search(home);
        assertTrue(found, found.contains("Mazda 3 | Dealer: Used Car") && !found.contains("Toyota"));
    }

    @Test
    public void priceBoundsAreCheckedAndApplied() {
        HomeActivity home = home();
        type(home, R.id.spinner_pricefrom, "20000");
        type(home, R.id.spinner_to, "10000");
        click(home, R.id.img_search);
        // A minimum of 20000 above a maximum of 10000 fails the check before any request is made,
        // so there is only a toast and no screen is started.
        assertEquals("Min. price cannot be greater than max price", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        type(home, R.id.spinner_to, "");
        // With no maximum and a minimum of 13000, the 15000 Toyota matches and the 12000 Mazda
        // does not. A minimum of 90000 matches neither car, which is reported by a toast instead
        // of an empty list.
        type(home, R.id.spinner_pricefrom, "13000");
        String found = search(home);
        assertTrue(found, found.contains("Toyota") && !found.contains("Mazda"));
        type(home, R.id.spinner_pricefrom, "90000");
        click(home, R.id.img_search);
        awaitReply(home);
        assertEquals("No cars match your search", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void otherTabsShowTheirPagesAfterASearchAndBackReturnsThroughTheForms() {
        HomeActivity home = home();
        click(home, R.id.btn_new);
        AppHost.idleUntil(() -> spinner(home, R.id.spinner_make).getCount() > 1);
        search(home);
        String[] pages = {"Search by location", "Search by category", "Special offers"};
        for (int i = 1; i <= 3; i++) {
            tab(home, i);
            String screen = AppHost.screen(home);
            // After a search, each other tab shows its page title last and no longer shows the New
            // cars form.
            assertTrue(screen, screen.endsWith(pages[i - 1]) && !screen.contains("New cars"));
        }
        tab(home, 0);
        assertTrue(AppHost.screen(home).contains("New cars"));
        // The first back returns from the New cars form to the All cars form without finishing.
        // Only the second back finishes the activity.
        home.onBackPressed();
        AppHost.settle(100);
        assertTrue(AppHost.screen(home).contains("All cars"));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** HTTP 500 on the options or a search shows the failure; a reply after the screen has gone is dropped. */
    @Test
    public void anHttpErrorShowsTheFailureAndAReplyAfterTheScreenHasGoneIsDropped() {
        // breaks makes select_search.php fail until restore runs. The toast count is taken first
        // so that the wait ends on the toast from this launch's failed options load.
        Runnable restore = Backend.breaks("select_search.php");
        int toasts = ShadowToast.shownToastCount();
        HomeActivity home = launch(HomeActivity.class);
        until(() -> ShadowToast.shownToastCount() > toasts);
        restore.run();
        assertEquals("Please check your internet connection", toast());
        // Each mode has its own search endpoint. The all-cars search is checked first; then
        // btn_new and btn_used each reload the options and their searches are checked. Every step
        // fails with the same message and starts no screen.
        assertEquals("Please check your internet connection", tapWhileDown(home, R.id.img_search, "allmodel.php"));
        assertEquals("Please check your internet connection", whileDown("select_search.php", home, () -> click(home, R.id.btn_new)));
        assertEquals("Please check your internet connection", tapWhileDown(home, R.id.img_search, "new moidel.php"));
        assertEquals("Please check your internet connection", whileDown("select_search.php", home, () -> click(home, R.id.btn_used)));
        assertEquals("Please check your internet connection", tapWhileDown(home, R.id.img_search, "usermodel.php"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // A second screen sends a search and is destroyed before the reply is handled. After the
        // settle, no activity has been started from the late reply.
        ActivityController<HomeActivity> gone = Robolectric.buildActivity(HomeActivity.class).setup();
        click(gone.get(), R.id.img_search);
        gone.pause().stop().destroy();
        AppHost.settle(500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void resultRowOpensTheSwapScreenAndSendsACheckedEnquiry() {
        loginAs(ann, "ann");
        CarListActivity list = results(home());
        // Row 0 of the results list is the first match. Its btn_view opens the swap screen, and
        // the same row's enquiry button then opens the dialog while the list stays open.
        View row = ((ListView) list.findViewById(R.id.list_car)).getChildAt(0);
        row.findViewById(R.id.btn_view).performClick();
        next(SingleSwapActivity.class);
        row.findViewById(R.id.btn_enqury).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] fields = {R.id.edt_name, R.id.edt_email, R.id.edt__postcode, R.id.edt_phone, R.id.edt_comment};
        int[] errors = {R.id.errorName, R.id.errorEmail, R.id.errorValidEmail, R.id.errorPostCode, R.id.errorPhone,
                R.id.errorComment};
        // Each step fills the five fields in order and gives, as its sixth entry, the index of the
        // only error that must be visible. For example, "Bob" with "bob@" and the rest empty shows
        // only errors[2], errorValidEmail. The assertion message joins step and index to point at
        // the failing pair.
        String[][] steps = {{"", "", "", "", "", "0"}, {"Bob", "", "", "", "", "1"}, {"Bob", "bob@", "", "", "", "2"},
                {"Bob", "bob@example.com", "", "", "", "3"}, {"Bob", "bob@example.com", "3000", "", "", "4"},
                {"Bob", "bob@example.com", "3000", "0400111222", "", "5"}};
        for (String[] step : steps) {
            for (int i = 0; i < fields.length; i++) {
                ((TextView) dialog.findViewById(fields[i])).setText(step[i]);
            }
            dialog.findViewById(R.id.img_sendenquire).performClick();
            for (int i = 0; i < errors.length; i++) {
                assertEquals(step[5] + " " + i, i == Integer.parseInt(step[5]),
                        dialog.findViewById(errors[i]).getVisibility() == View.VISIBLE);
            }
        }
        // Every step failed validation, so none of them reached the backend.
        assertTrue(Backend.records("send_enquery").isEmpty());
        ((TextView) dialog.findViewById(R.id.edt_comment)).setText("Still for sale?");
        // With the comment filled in, the form is valid. While send_enquery.php is down the dialog
        // stays open; the retry then sends all five fields with ann's user id and closes the
        // dialog.
        assertEquals("Please check your internet connection",
                whileDown("send_enquery.php", list, () -> dialog.findViewById(R.id.img_sendenquire).performClick()));
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.img_sendenquire).performClick();
        awaitReply(list);
        assertEquals("Your enquiry has been sent", toast());
        assertFalse(dialog.isShowing());
        Map<String, String> sent = Backend.records("send_enquery").get(0);
        assertEquals(Arrays.asList("Bob", "bob@example.com", "3000", "0400111222", "Still for sale?", ann),
                Arrays.asList(sent.get("name"), sent.get("email"), sent.get("postcode"), sent.get("phone"),
                        sent.get("comments"), sent.get("user_id")));
    }
}
