package com.dalvovel.carswap.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.dalvovel.carswap.me.util.SavePref;
import com.dalvovel.carswap.stub.AppHost;
import com.dalvovel.carswap.stub.Backend;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppCase {

    /**
     * Opens the same preferences file as the app under test, so the tests read what the activities
     * wrote.
     */
    private final SavePref pref = new SavePref(RuntimeEnvironment.getApplication());

    @Test
    public void emailLoginRefusesAWrongPassword() {
        // The returned value is compared with the stored user id after the log in.
        String ann = Backend.user("ann");
        LoginActivity login = launch(LoginActivity.class);
        assertEquals("Invalid email or password", logIn(login, "ann@example.com", "wrong"));
        // null from logIn means the screen finished, so the correct password got through after a
        // refused one.
        assertEquals(null, logIn(login, "ann@example.com", "secret"));
        next(SingleSwapActivity.class);
        assertEquals(ann, String.valueOf(pref.getUserId("user_id")));
        assertEquals("ann", pref.getUser());
    }

    /** Each check in its order, then the account made with the device's token, on to AddCarActivity. */
    @Test
    public void signUpChecksEachFieldThenOpensAddCar() throws Exception {
        // Must run before the launch, because SignupActivity reads the token as it opens.
        deviceHasFcmToken("fcm-token-1");
        SignupActivity signup = launch(SignupActivity.class);
        // Waits until the screen has stored the token in SavePref, so the sign-up request that
        // follows sends it.
        AppHost.idleUntil(() -> pref.getDeviceToken().equals("fcm-token-1"));

        // Each shows call taps sign up, so every step below checks the next rule in order: name,
        // blacklisted name, empty e-mail, malformed e-mail, password, empty captcha, wrong
        // captcha, and terms.
        assertTrue(shows(signup, R.id.error_firstname));
        type(signup, R.id.edt_firstname, "Audi");
        click(signup, R.id.signup);
        assertEquals("This username blacklist by admin please use other username", toast());
        type(signup, R.id.edt_firstname, "dan");
        assertTrue(shows(signup, R.id.error_email));
        type(signup, R.id.edt_email, "dan@example");
        assertTrue(shows(signup, R.id.error_validemail));
        type(signup, R.id.edt_email, "dan@example.com");
        assertTrue(shows(signup, R.id.error_password));
        type(signup, R.id.edt_pwd, "pw1");
        assertTrue(shows(signup, R.id.error_captcha_empty));
        type(signup, R.id.captcha_edit, "999");
        assertTrue(shows(signup, R.id.error_captcha));
        // Copies the captcha the screen shows, so the check passes without knowing its value.
        type(signup, R.id.captcha_edit, text(signup, R.id.captcha_text));
        assertTrue(shows(signup, R.id.error_accept));
        click(signup, R.id.accept);
        click(signup, R.id.signup);
        awaitReply(signup);

        AddCarActivity addCar = next(AddCarActivity.class);
        // The new account's e-mail travels to AddCarActivity as the "email" extra.
        assertEquals("dan@example.com", addCar.getIntent().getStringExtra("email"));
        String dan = String.valueOf(pref.getUserId("user_id"));
        // The backend must hold the token that was planted before launch under the new user's id.
        assertEquals("fcm-token-1", Backend.deviceToken(dan));
        // The new account logs in with the password chosen at sign-up.
        assertEquals(null, logIn(launch(LoginActivity.class), "dan@example.com", "pw1"));
    }

    @Test
    public void signUpRefusesATakenEmailAndShowsTheTerms() {
        Backend.user("eve");
        SignupActivity signup = launch(SignupActivity.class);
        TextView accept = signup.findViewById(R.id.txt_acccept);
        Spanned text = (Spanned) accept.getText();
        // The span over character 13 is the first link in the acceptance text, and it must open
        // the terms page in WebViewScreen.
        text.getSpans(13, 14, ClickableSpan.class)[0].onClick(accept);
        assertEquals("http://autotrade.example/faq/terms-conditions/", next(WebViewScreen.class).getIntent().getStringExtra("url"));
        // The span on the last character is the second link, which opens the privacy page.
        text.getSpans(text.length() - 1, text.length(), ClickableSpan.class)[0].onClick(accept);
        assertEquals("http://www.autotrade.example/privacy", next(WebViewScreen.class).getIntent().getStringExtra("url"));
        // Opening either link leaves the sign-up screen in place.
        assertFalse(signup.isFinishing());

        type(signup, R.id.edt_firstname, "eve2");
        type(signup, R.id.edt_email, "eve@example.com");
        type(signup, R.id.edt_pwd, "pw");
        type(signup, R.id.captcha_edit, text(signup, R.id.captcha_text));
        click(signup, R.id.accept);
        click(signup, R.id.signup);
        awaitReply(signup);
        assertEquals("This email is already registered", toast());
        // tapWhileDown names "signup_user.php", and the expected answer is the connection message.
        assertEquals("Please check your internet connection", tapWhileDown(signup, R.id.signup, "signup_user.php"));
        assertFalse(signup.isFinishing());
        // Still 0, the default, so no failed attempt stored a user id.
        assertEquals(0, pref.getUserId("user_id"));
    }

    @Test
    public void forgotPasswordRefusesABadAddress() {
        Backend.user("fay-lee");
        Activity forgot = launch(ForgotPasswordActivity.class);
        // shows picks reset_password for this screen, so an empty field is caught before any
        // request.
        assertTrue(shows(forgot, R.id.error_email));
        type(forgot, R.id.edt_email, "fay@example");
        assertTrue(shows(forgot, R.id.error_validemail));
        type(forgot, R.id.edt_email, "nobody@example.com");
        click(forgot, R.id.reset_password);
        awaitReply(forgot);
        // A well-formed address with no account is refused, and the screen stays open.
        assertEquals("No account found with this email", toast());
        assertFalse(forgot.isFinishing());

        type(forgot, R.id.edt_email, "fay-lee@example.com");
        assertEquals("Please check your internet connection", tapWhileDown(forgot, R.id.reset_password, "forget_password.php"));
        click(forgot, R.id.reset_password);
        awaitReply(forgot);
        assertEquals("A link to reset your password has been sent to fay-lee@example.com", toast());
        next(LoginActivity.class);
        // The backend logged exactly the address that was asked for.
        assertEquals("fay-lee@example.com", Backend.records("forget_password").get(0).get("email"));
    }

    /** No code before a resend; after the 60 s wait a resend brings one, and that code verifies. */
    @Test
    public void emailVerificationTakesTheResentCode() {
        Backend.user("gus");
        pref.setEmail("gus@example.com");
        Activity verify = launch(AccountVerifyActivity.class, new Intent().putExtra("email", "gus@example.com"));
        // shows picks verifyAccount here, so an empty code is caught first.
        assertTrue(shows(verify, R.id.error_otp));
        type(verify, R.id.edtOTP, "1234");
        assertTrue(shows(verify, R.id.error_validotp));
        click(verify, R.id.text_resend);
        // Tapping resend inside the first 60 s gives no reply within 300 ms, so no toast appears.
        AppHost.settle(300);
        assertNull(toast());

        // 61000 ms passes the 60 s wait, after which the label reads "Resend" again.
        AppHost.elapse(61000);
        assertEquals("Resend", text(verify, R.id.text_resend));
        assertEquals("Please check your internet connection", tapWhileDown(verify, R.id.text_resend, "otp.php"));
        click(verify, R.id.text_resend);
        awaitReply(verify);
        assertEquals("Please verify your account", toast());
        // Uses the code that the resend stored under "OTP", so the code typed matches the one
        // sent.
        type(verify, R.id.edtOTP, pref.getVerificationCode("OTP"));
        assertEquals("Please check your internet connection", tapWhileDown(verify, R.id.verifyAccount, "varify.php"));
        // Keeps the newest dialog as it is now, so the wait below can tell when a newer one, the
        // result, appears.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        click(verify, R.id.verifyAccount);
        AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != progress);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Email verification successful, please log in to continue.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(50);
        next(LoginActivity.class);
        // The stored code reads "" after verification, either cleared or removed.
        assertEquals("", pref.getVerificationCode("OTP"));
    }

    @Test
    public void changedPasswordLogsIn() {
        loginAs(Backend.user("hal"), "hal");
        Activity change = launch(ChangePassword.class);
        click(change, R.id.txt_save);
        // The empty-password check comes before the match check.
        assertEquals("Please enter new password.", toast());
        type(change, R.id.edt_newpass, "new1");
        type(change, R.id.edt_confirmpass, "new2");
        click(change, R.id.txt_save);
        assertEquals("Password doesn't match.", toast());
        type(change, R.id.edt_confirmpass, "new1");
        // For this screen the failure expected from "user_update_pass.php" is "HTTP 500", not the
        // connection message.
        assertEquals("HTTP 500", tapWhileDown(change, R.id.txt_save, "user_update_pass.php"));
        click(change, R.id.txt_save);
        awaitReply(change);
        assertEquals("Your password has been changed", toast());
        // A successful change closes the screen.
        assertTrue(change.isFinishing());

        LoginActivity login = launch(LoginActivity.class);
        // The old password "secret" no longer works.
        assertEquals("Invalid email or password", logIn(login, "hal@example.com", "secret"));
        assertEquals(null, logIn(login, "hal@example.com", "new1"));
        next(SingleSwapActivity.class);
    }

    @Test
    public void profileIconsOpenTheirScreens() {
        loginAs(Backend.user("ivy"), "ivy");
        Activity profile = launch(ProfileActivity.class);
        click(profile, R.id.img_profile);
        // Tapping the user's own picture starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        click(profile, R.id.img_chat);
        // The chat icon closes the profile as it opens OfferMatchesActivity.
        assertTrue(profile.isFinishing());
        next(OfferMatchesActivity.class);
        click(launch(ProfileActivity.class), R.id.img_mesg);
        next(OfferMatchesActivity.class);
        click(launch(ProfileActivity.class), R.id.img_bck);
        next(SingleSwapActivity.class);
    }

    /** Taps Log in with the e-mail and password; the toast it answers with, or null if it went on. */
    private static String logIn(LoginActivity login, String email, String password) {
        type(login, R.id.edt_email, email);
        type(login, R.id.edt_pwd, password);
        click(login, R.id.btn_login);
        awaitReply(login);
        // isFinishing tells that the screen moved on. Otherwise the toast holds the refusal.
        return login.isFinishing() ? null : toast();
    }

    /** Taps the form's button and tells whether the error view now shows. */
    private static boolean shows(Activity activity, int errorId) {
        // The button is chosen by the activity's type. Any activity other than these two is
        // treated as the verification screen.
        click(activity, activity instanceof SignupActivity ? R.id.signup
                : activity instanceof ForgotPasswordActivity ? R.id.reset_password : R.id.verifyAccount);
        return activity.findViewById(errorId).getVisibility() == View.VISIBLE;
    }


    /** The FCM token the device already holds, put in Firebase Messaging's own token cache. */
    private static void deviceHasFcmToken(String token) throws Exception {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        // "store" is read as a static field and "metadata" from the FirebaseMessaging instance.
        Object store = field("store").get(null), metadata = field("metadata").get(messaging);
        Method version = metadata.getClass().getDeclaredMethod("getAppVersionCode");
        Method sender = metadata.getClass().getDeclaredMethod("getDefaultSenderId", FirebaseApp.class);
        Method save = store.getClass().getMethod("saveToken", String.class, String.class, String.class, String.class);
        // setAccessible lets these calls through, since the members are not part of Firebase's
        // public API.
        version.setAccessible(true);
        sender.setAccessible(true);
        save.setAccessible(true);
        // The arguments follow saveToken's four String parameters: the first as given, the default
        // sender id of the FirebaseApp, the token, and the app version code that the metadata
        // reports.
        save.invoke(store, "", sender.invoke(null, FirebaseApp.getInstance()), token, version.invoke(metadata));
    }

    private static Field field(String name) throws NoSuchFieldException {
        // getDeclaredField finds private fields too, but only those declared on FirebaseMessaging
        // itself.
        Field field = FirebaseMessaging.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
