/*
 * Tests the sticker request screen opened from InformationActivity: it prefills country, state and
 * postcode from the user's own car, sends a request the server records, and refuses an incomplete
 * form one field at a time. Before each test, real spinner selection is switched on and a fresh
 * user is created and logged in. After each test, that property and the cached own-car list are
 * cleared so that neither carries into the next test. sticker() is the shared path to the form.
 */
package com.dalvovel.carswap.me;

import android.widget.Spinner;

import com.dalvovel.carswap.me.util.Utill;
import com.dalvovel.carswap.stub.AppHost;
import com.dalvovel.carswap.stub.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StickerTest extends AppCase {

    /**
     * Id of the user created and logged in for the current test; it is also the dealer id and the
     * expected user_id in the sent record.
     */
    String ann;

    /** Spinners select as on a device: Robolectric's stand-in reports setSelection(-1) as a selection. */
    @Before
    public void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ann = Backend.user("ann");
        loginAs(ann, "ann");
    }

    @After
    public void reset() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        // The list is static and filled through SingleSwapActivity, so it is reset here to keep
        // one test's car out of another.
        Utill.ownCarDeatilsSave = new ArrayList<>();
    }

    static CarswapSticker sticker() {
        click(launch(InformationActivity.class), R.id.sticker_carswap);
        return next(CarswapSticker.class);
    }

    @Test
    public void stickerFormTakesTheOwnCarsPlaceAndIsSent() {
        // The posted state and postcode (Queensland, 4000) differ from Backend.car's Victoria and
        // 3000, so the assertions below show the form took the posted values.
        Backend.post("add_car.php", "dealer_id", ann, "key", Backend.car(ann, "Toyota", "Corolla", "15000"),
                "state", "Queensland", "post_code", "4000");
        launch(SingleSwapActivity.class);
        AppHost.idleUntil(() -> Utill.ownCarDeatilsSave.size() > 0);
        CarswapSticker sticker = sticker();
        AppHost.settle(100);
        assertEquals("Australia", ((Spinner) sticker.findViewById(R.id.country_spinner)).getSelectedItem());
        assertEquals("Queensland", ((Spinner) sticker.findViewById(R.id.state_spinner)).getSelectedItem());
        assertEquals("4000", text(sticker, R.id.postcode_spinner));
        type(sticker, R.id.name, "Ann Lee");
        type(sticker, R.id.street, "1 Main St");
        assertEquals("No internet Connection", tapWhileDown(sticker, R.id.send, "sticker.php"));
        click(sticker, R.id.send);
        awaitReply(sticker);
        assertEquals("Email Sent Successfully.", toast());
        assertTrue(sticker.isFinishing());
        Map<String, String> sent = Backend.records("sticker").get(0);
        assertEquals(ann + "|Australia|Queensland|4000|Ann Lee|1 Main St", sent.get("user_id") + "|"
                + sent.get("country") + "|" + sent.get("state") + "|" + sent.get("zipcode") + "|" + sent.get("name")
                + "|" + sent.get("street"));
    }

    @Test
    public void stickerRefusesMissingFieldsInOrderAndStatesFollowTheCountry() {
        CarswapSticker sticker = sticker();
        Spinner country = sticker.findViewById(R.id.country_spinner);
        Spinner state = sticker.findViewById(R.id.state_spinner);
        country.setSelection(1);
        AppHost.settle(100);
        assertEquals("New Zealand", country.getSelectedItem());
        assertEquals("Auckland", state.getSelectedItem());
        // "--" is the last state entry; choosing it leaves the state unset, so the fourth step
        // still gets "Please Select State" with every text field filled.
        assertEquals("--", state.getItemAtPosition(state.getCount() - 1));
        state.setSelection(state.getCount() - 1);
        AppHost.settle(100);
        // Each step fills one more field, so the toasts show the checks run in the order postcode,
        // name, street, then state.
        String[][] steps = {{"", "", "", "Please enter postcode"}, {"1010", "", "", "Please enter Name"},
                {"1010", "Ann", "", "Please enter Street"}, {"1010", "Ann", "2 Queen St", "Please Select State"}};
        for (String[] step : steps) {
            type(sticker, R.id.postcode_spinner, step[0]);
            type(sticker, R.id.name, step[1]);
            type(sticker, R.id.street, step[2]);
            click(sticker, R.id.send);
            assertEquals(step[3], toast());
        }
        // After all four refusals the screen must still be open and the server must hold no
        // sticker record.
        AppHost.settle(200);
        assertFalse(sticker.isFinishing());
        assertTrue(Backend.records("sticker").isEmpty());
    }
}
