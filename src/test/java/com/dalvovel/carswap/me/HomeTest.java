/*
 * Robolectric tests of the swap home screen against the stub Backend: each test creates users and
 * cars, signs one user in with loginAs, and drives SingleSwapActivity and the screens it opens.
 * home() launches the screen and then blocks in await until the screen has settled on a car card
 * or on the no-cars view, so no assertion reads a half-loaded deck. The last test follows a pass
 * and a like from the car detail screen through to the owner's offers screen.
 */
package com.dalvovel.carswap.me;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalvovel.carswap.me.util.SavePref;
import com.dalvovel.carswap.stub.AppHost;
import com.dalvovel.carswap.stub.Backend;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppCase {

    /** The home screen of the logged-in user, once it has shown a car or none. */
    static SingleSwapActivity home() {
        SingleSwapActivity home = launch(SingleSwapActivity.class);
        await(home);
        return home;
    }

    /**
     * Waits on either view because both mean loading is over: a deck with a car shows car_lay, and
     * an empty deck shows no_cars. The no-car test waits with awaitReply instead, since that
     * screen moves on to AddCarActivity.
     */
    static void await(SingleSwapActivity home) {
        AppHost.idleUntil(() -> home.findViewById(R.id.car_lay).getVisibility() == View.VISIBLE
                || home.findViewById(R.id.no_cars).getVisibility() == View.VISIBLE);
    }

    @Test
    public void homeShowsTheFilteredCarAndTheAds() {
        String ann = Backend.user("ann"), bob = Backend.user("bob");
        String mine = Backend.car(ann, "Mazda", "3", "18500");
        Backend.car(bob, "Toyota", "Corolla", "15000");
        Backend.car(bob, "Honda", "Civic", "16000");
        loginAs(ann, "ann");
        SavePref savePref = new SavePref(RuntimeEnvironment.getApplication());
        // With the make filter set to Toyota, only bob's Corolla of his two cars matches, so it is
        // the card shown. Ann's own Mazda is not offered but becomes the active car, and its id
        // and its price of 18500 are kept in SavePref.
        savePref.setmake("Toyota");
        SingleSwapActivity home = home();
        assertEquals("Toyota Corolla", text(home, R.id.text_car_name));
        assertEquals("$ 15,000", text(home, R.id.text_car_price));
        assertEquals(mine, savePref.getactiveid());
        assertEquals("18500", savePref.getactivecar_price());

        ViewPager ads = home.findViewById(R.id.ads_pager);
        // The ad pager gets its adapter only once its reply has arrived, so the count is read
        // after this wait. The view tagged 0 is the first ad, and its click opens a view intent.
        AppHost.idleUntil(() -> ads.getAdapter() != null);
        assertEquals(3, ads.getAdapter().getCount());
        ads.findViewWithTag(0).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.example.com/car-finance", opened.getDataString());
    }

    @Test
    public void aUserWithoutACarIsSentToAddOne() {
        loginAs(Backend.user("ann"), "ann");
        SingleSwapActivity home = launch(SingleSwapActivity.class);
        awaitReply(home);
        next(AddCarActivity.class);
    }

    @Test
    public void anOfferReachesTheOwnerAndTheCarLeavesTheDeck() {
        String ann = Backend.user("ann"), bob = Backend.user("bob"), cid = Backend.user("cid");
        Backend.car(ann, "Mazda", "3", "18500");
        Backend.car(bob, "Toyota", "Corolla", "15000");
        Backend.car(cid, "Honda", "Civic", "16000");
        loginAs(ann, "ann");
        SingleSwapActivity home = home();
        // With no filter set, the Civic is shown first. img_cancel passes on it and img_like makes
        // an offer on the Corolla, after which ann's deck has no car left.
        assertEquals("Honda Civic", text(home, R.id.text_car_name));
        click(home, R.id.car_lay);
        HomeCardetailActivity detail = next(HomeCardetailActivity.class);
        CarDetailTest.press(detail, R.id.img_cancel);
        awaitReply(detail);

        home = next(SingleSwapActivity.class);
        await(home);
        assertEquals("Toyota Corolla", text(home, R.id.text_car_name));
        click(home, R.id.car_lay);
        detail = next(HomeCardetailActivity.class);
        CarDetailTest.press(detail, R.id.img_like);
        awaitReply(detail);
        home = next(SingleSwapActivity.class);
        await(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_cars).getVisibility());

        loginAs(bob, "bob");
        click(home(), R.id.btn_offers);
        OfferMatchesActivity offers = next(OfferMatchesActivity.class);
        TextView received = offers.findViewById(R.id.offers);
        // The title gains its count in brackets only once the offers reply is in, so the wait
        // looks for the bracket before the exact text is checked.
        AppHost.idleUntil(() -> received.getText().toString().contains("("));
        assertEquals("Offers Received (1)", received.getText().toString());
        assertTrue(AppHost.screen(offers).contains("Mazda"));
        // cid's car was only passed, so getNoti.php returns an empty list for cid.
        assertTrue(Backend.post("getNoti.php", "dealer_id", cid, "car_id", "").contains("\"body\":[]"));
    }
}
