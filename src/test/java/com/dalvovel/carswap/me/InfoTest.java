/*
 * Robolectric tests of InformationActivity and each page it opens: web pages, the tutorial, the
 * contact form, ratings, sharing and the finance dialog. Before each test, a user with one Toyota
 * is signed in and that car is stored as the active car in SavePref, which the feedback and
 * finance screens read. After each test the static tutorialFromInfo flag is reset, because static
 * state outlives a single test.
 */
package com.dalvovel.carswap.me;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalvovel.carswap.me.util.SavePref;
import com.dalvovel.carswap.stub.AppHost;
import com.dalvovel.carswap.stub.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InfoTest extends AppCase {

    String ann, car;
    InformationActivity info;

    @Before
    public void openInformation() {
        ann = Backend.user("ann");
        car = Backend.car(ann, "Toyota", "Corolla", "15000");
        loginAs(ann, "ann");
        new SavePref(RuntimeEnvironment.getApplication()).setactiveid(car);
        info = launch(InformationActivity.class);
    }

    @After
    public void tutorialFlag() {
        InformationActivity.tutorialFromInfo = "0";
    }

    @Test
    public void webPagesOpenTheirAddressAndBackClosesThem() {
        int[] buttons = {R.id.sellBtn, R.id.finance_carswap, R.id.blog_carswap, R.id.term_carswap,
                R.id.permanently_carswap, R.id.temporarily_carswap, R.id.banefits_carswap};
        String[] pages = {"www.swapapp.example/sellnow", "swapapp.example/finance/", "swapapp.example/blog/",
                "swapapp.example/faq/terms-conditions/", "swapapp.example/faq/how-to-permanently-swap-cars/",
                "swapapp.example/faq/how-to-temporarily-swap-cars/", "swapapp.example/faq/app-benefits/"};
        for (int i = 0; i < buttons.length; i++) {
            click(info, buttons[i]);
            WebViewScreen page = next(WebViewScreen.class);
            assertEquals("http://" + pages[i], shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
            click(page, R.id.back);
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void tutorialLeadsBackToInformationAndBackGoesToSettings() {
        click(info, R.id.use_carswap);
        Tutorial1Fragment tutorial = next(Tutorial1Fragment.class);
        // Five taps on next walk through the tutorial, with a short settle after each so every
        // page change is processed. After the last tap the tutorial finishes and
        // InformationActivity opens again.
        for (int i = 0; i < 5; i++) {
            click(tutorial, R.id.next);
            AppHost.settle(20);
        }
        assertTrue(tutorial.isFinishing());
        InformationActivity again = next(InformationActivity.class);
        click(again, R.id.back);
        assertTrue(again.isFinishing());
        // Back from the reopened information screen leads to SettingActivity.
        assertEquals(SettingActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactRefusesAnEmptyMessageAndSendsAWrittenOne() {
        click(info, R.id.contact_carswap);
        SendEmail contact = next(SendEmail.class);
        assertTrue(AppHost.screen(contact).contains("Please enter your message to CarSwap below: "));
        click(contact, R.id.send);
        // An empty message is refused with an alert. The settle leaves time for any request to be
        // made, and the empty contact_us records show that none was.
        assertEquals("Please enter your message to CarSwap.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        AppHost.settle(200);
        assertTrue(Backend.records("contact_us").isEmpty());
        type(contact, R.id.message, "Where is my sticker?");
        // While contact_us.php is down, the send shows a no-connection message. Once the backend
        // is back, the same written message is sent.
        assertEquals("No internet Connection", tapWhileDown(contact, R.id.send, "contact_us.php"));
        click(contact, R.id.send);
        awaitReply(contact);
        assertEquals("Email Sent Successfully", toast());
        assertTrue(contact.isFinishing());
        Map<String, String> sent = Backend.records("contact_us").get(0);
        // The four posted fields are joined with "|" so one assertion checks the user name,
        // e-mail, message and user id together.
        assertEquals("ann|ann@example.com|Where is my sticker?|" + ann, sent.get("username") + "|" + sent.get("email")
                + "|" + sent.get("message") + "|" + sent.get("user_id"));
    }

    @Test
    public void feedbackShowsTheRatingsOfTheActiveCar() {
        String bob = Backend.user("bob");
        // The rating for the active car is posted straight to the backend before the screen opens.
        // The wait then holds until the list shows the rating's comment.
        Backend.post("rating.php", "sender_id", bob, "car_id", car, "star", "4", "comment", "Great swap", "username", "bob");
        click(info, R.id.view_feedback);
        RatingActivity ratings = next(RatingActivity.class);
        AppHost.idleUntil(() -> AppHost.screen(ratings).contains("Great swap"));
        assertTrue(AppHost.screen(ratings).contains("bob | Great swap"));
        click(ratings, R.id.back);
        assertTrue(ratings.isFinishing());
    }

    @Test
    public void shareOffersTheListingLink() {
        click(info, R.id.share_carswap);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Share starts a chooser. The ACTION_SEND intent it offers is its EXTRA_INTENT, whose text
        // ends with the user name.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Hey, check out my car listing on CarSwap: www.swapapp.example/ann",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void financeDialogAsksAustraliaAndSendsTheRequest() {
        // The country is stored before the click so that the finance button opens the contact
        // dialog. OK closes the dialog and posts a request carrying the user id and the finance
        // e-mail for that country.
        new SavePref(RuntimeEnvironment.getApplication()).setCountry("Australia");
        click(info, R.id.finance_carswap);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Would you like us to contact you about financing assistance?",
                ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        AppHost.idleUntil(() -> !Backend.records("single_finance_request").isEmpty());
        Map<String, String> sent = Backend.records("single_finance_request").get(0);
        assertEquals(ann + "|australia@finance.example", sent.get("dealer_id") + "|" + sent.get("email"));
    }
}
