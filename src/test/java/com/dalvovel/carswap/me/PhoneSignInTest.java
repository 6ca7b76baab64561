/*
 * Robolectric tests of phone sign-in across three screens: LoginActivity takes a country and a
 * number, LoginActivity1 takes the SMS code, and LoginActivity2 asks a new account for a username
 * and e-mail. sendCode drives the first screen and returns the code screen, and sms reads the code
 * the sign-in logged last. Each successful sign-in ends on SingleSwapActivity, and the saved user
 * id is compared with the id the server gave.
 */
package com.dalvovel.carswap.me;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvovel.carswap.me.util.SavePref;
import com.dalvovel.carswap.stub.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PhoneSignInTest extends AppCase {

    /** A number the server does not know yet: the code, then username and e-mail on LoginActivity2. */
    @Test
    public void aNewNumberSignsInThroughUsernameAndEmail() {
        LoginActivity1 code = sendCode(1, "211234567");
        // Country row 1 adds the +64 prefix shown on the code screen.
        assertEquals("+64211234567", text(code, R.id.phoneNumberText));
        type(code, R.id.edt_phone, sms());
        click(code, R.id.img_singin);
        awaitReply(code);
        LoginActivity2 details = next(LoginActivity2.class);

        click(details, R.id.txt_update);
        assertEquals("Please enter your username", toast());
        type(details, R.id.edt_username, "kiwi");
        click(details, R.id.txt_update);
        assertEquals("Please enter your email", toast());
        // Creating ann here gives her e-mail to an existing account, so the next update is refused
        // as a duplicate.
        Backend.user("ann");
        type(details, R.id.edt_email, "ann@example.com");
        click(details, R.id.txt_update);
        awaitReply(details);
        assertEquals("This email is already registered", toast());
        type(details, R.id.edt_email, "kiwi-nz@example.com");
        click(details, R.id.txt_update);
        awaitReply(details);
        // The new account has no car yet: the swap screen sends it on to add one.
        awaitReply(next(SingleSwapActivity.class));
        next(AddCarActivity.class);
        SavePref pref = new SavePref(RuntimeEnvironment.getApplication());
        // The ID extra that LoginActivity2 was started with is the new account's id, and it must
        // equal the id saved in SavePref.
        assertEquals(details.getIntent().getStringExtra("ID"), String.valueOf(pref.getUserId("user_id")));
        assertEquals("kiwi", pref.getUser());
        assertEquals("kiwi-nz@example.com", pref.getEmail());

        // The same number again: the account is complete now, so straight to the swap screen.
        code = sendCode(1, "211234567");
        type(code, R.id.edt_phone, sms());
        click(code, R.id.img_singin);
        awaitReply(code);
        next(SingleSwapActivity.class);
        assertEquals(details.getIntent().getStringExtra("ID"), String.valueOf(pref.getUserId("user_id")));
    }

    /** Wrong number goes back; an empty or wrong code is refused; a resend voids the first code. */
    @Test
    public void wrongNumberWrongCodeAndResend() throws Exception {
        // The account is created and completed directly on the backend, so this number signs in
        // without LoginActivity2. Country row 0 matches its country code, 61.
        String id = new JSONObject(Backend.post("phone_login.php", "country_code", "61", "phone", "400111222"))
                .getJSONObject("body").getString("id");
        Backend.post("add_username_email.php", "user_id", id, "username", "roo", "email", "roo@example.com");

        LoginActivity1 code = sendCode(0, "400999999");
        // wrongNumberText finishes the code screen so the number can be entered again.
        click(code, R.id.wrongNumberText);
        assertTrue(code.isFinishing());

        code = sendCode(0, "400111222");
        String first = sms();
        click(code, R.id.img_singin);
        assertEquals("Please enter the code", toast());
        type(code, R.id.edt_phone, "12345");
        click(code, R.id.img_singin);
        awaitReply(code);
        assertEquals("The verification code is invalid.", toast());

        // A resend clears the field and issues a new code. The first code, read before the resend,
        // is refused afterwards.
        click(code, R.id.resendText);
        awaitReply(code);
        assertEquals("Code Sent", toast());
        assertEquals("", text(code, R.id.edt_phone));
        type(code, R.id.edt_phone, first);
        click(code, R.id.img_singin);
        awaitReply(code);
        assertEquals("The verification code is invalid.", toast());

        type(code, R.id.edt_phone, sms());
        click(code, R.id.img_singin);
        awaitReply(code);
        next(SingleSwapActivity.class);
        assertEquals(id, String.valueOf(new SavePref(RuntimeEnvironment.getApplication()).getUserId("user_id")));
    }

    /** LoginActivity: a country row tapped, the number typed, Send code; the code screen opens. */
    private static LoginActivity1 sendCode(int countryRow, String phone) {
        LoginActivity login = launch(LoginActivity.class);
        RecyclerView countries = login.findViewById(R.id.country_list);
        countries.findViewHolderForAdapterPosition(countryRow).itemView.performClick();
        type(login, R.id.edt_phone, phone);
        click(login, R.id.btn_phone);
        awaitReply(login);
        // Sending the code keeps LoginActivity open rather than finishing it.
        assertFalse(login.isFinishing());
        return next(LoginActivity1.class);
    }

    /** The code of the last SMS the sign-in sent. */
    private static String sms() {
        // Reads the last entry logged under the PhoneAuthProvider tag and takes its last six
        // characters; a message ending in "123456" gives "123456". At least one entry must have
        // been logged, or get is called with index -1 and throws.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.length() - 6);
    }
}
