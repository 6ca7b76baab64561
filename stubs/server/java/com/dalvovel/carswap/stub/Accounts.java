// Stand-in for the app's backend (not the real one): accounts (sign-up, log-in by e-mail or phone,
// e-mail codes, password, Pro/dealer flag, minimum offer, hiding) and the messages users send to the
// service (contact, report, sticker request), which are only recorded.
package com.dalvovel.carswap.stub;

import static com.dalvovel.carswap.stub.StubServer.fail;
import static com.dalvovel.carswap.stub.StubServer.obj;
import static com.dalvovel.carswap.stub.StubServer.ok;

import com.dalvovel.carswap.stub.Store.User;

import java.util.Map;
import java.util.Random;

/**
 * Maps backend endpoint names to handlers that read a request's fields through StubServer.Req and
 * keep every account as a Store.User, answering with StubServer.ok or fail. Accounts are looked up
 * by e-mail, by username, by country code and phone, or by the id sent as user_id or dealer_id.
 * profile builds the account reply that signup, login, phoneLogin and addUsernameEmail return. otp
 * must come before verify: verify accepts only the last code otp issued for that e-mail, then
 * clears it, so each code works once. Contact, report and sticker messages are only passed to
 * Store.record.
 */
final class Accounts {

    private static final Random random = new Random();

    static void register(Map<String, StubServer.Route> routes) {
        routes.put("signup_user.php", Accounts::signup);
        routes.put("login.php", Accounts::login);
        routes.put("phone_login.php", Accounts::phoneLogin);
        routes.put("add_username_email.php", Accounts::addUsernameEmail);
        routes.put("forget_password.php", Accounts::forgetPassword);
        routes.put("otp.php", Accounts::otp);
        routes.put("varify.php", Accounts::verify);
        routes.put("user_update_pass.php", Accounts::changePassword);
        routes.put("logout.php", Accounts::logout);
        routes.put("enable_pro.php", r -> setPaid(r, "1", "You are now a Pro member"));
        routes.put("update_pro_settings.php", Accounts::minimumOffer);
        routes.put("hide_unhide.php", Accounts::hide);
        routes.put("contact_us.php", r -> recorded(r, "contact_us", "Thank you for contacting us, we will get back to you soon"));
        routes.put("report.php", r -> recorded(r, "report", "Your report has been sent"));
        routes.put("sticker.php", r -> recorded(r, "sticker", "Your sticker request has been sent"));
    }

    /** The account as Login_Response.Body: status "1" once it has a username and an e-mail. */
    static Map<String, Object> profile(User u) {
        boolean complete = !u.username.isEmpty() && !u.email.isEmpty();
        return obj("id", u.id, "status", complete ? "1" : "0", "username", u.username, "email", u.email,
                "paid", u.paid, "count", String.valueOf(Store.carsOf(u.id).size()));
    }

    private static Object signup(StubServer.Req r) {
        String username = r.get("username").trim(), email = r.get("email").trim(), password = r.secret("password");
        if (username.isEmpty() || email.isEmpty() || password.isEmpty()) {
            return fail("Please enter a username, an email and a password");
        }
        if (Store.userByEmail(email) != null) {
            return fail("This email is already registered");
        }
        if (Store.userByName(username) != null) {
            return fail("This username is already taken");
        }
        User u = new User();
        u.id = Store.nextId();
        u.username = username;
        u.email = email;
        u.password = password;
        u.deviceToken = r.get("device_token");
        u.deviceType = r.get("device_type");
        Store.users.put(u.id, u);
        return ok("Your account has been created", profile(u));
    }

    private static Object login(StubServer.Req r) {
        User u = Store.userByEmail(r.get("email").trim());
        if (u == null || u.password.isEmpty() || !u.password.equals(r.secret("password"))) {
            return fail("Invalid email or password");
        }
        u.deviceToken = r.get("device_token");
        u.deviceType = r.get("device_type");
        return ok("Login successful", profile(u));
    }

    /** Finds the account of the number, or opens one (without username and e-mail yet). */
    private static Object phoneLogin(StubServer.Req r) {
        String code = r.get("country_code").replace("+", "").trim(), phone = r.get("phone").trim();
        if (phone.isEmpty()) {
            return fail("Please enter your phone number");
        }
        User u = null;
        for (User each : Store.users.values()) {
            if (each.countryCode.equals(code) && each.phone.equals(phone)) {
                u = each;
            }
        }
        if (u == null) {
            u = new User();
            u.id = Store.nextId();
            u.countryCode = code;
            u.phone = phone;
            Store.users.put(u.id, u);
        }
        u.deviceToken = r.get("device_token");
        u.deviceType = r.get("device_type");
        return ok("Login successful", profile(u));
    }

    private static Object addUsernameEmail(StubServer.Req r) {
        User u = Store.users.get(r.get("user_id"));
        String username = r.get("username").trim(), email = r.get("email").trim();
        if (u == null) {
            return fail("User not found");
        }
        if (username.isEmpty() || email.isEmpty()) {
            return fail("Please enter a username and an email");
        }
        User other = Store.userByEmail(email);
        if (other != null && other != u) {
            return fail("This email is already registered");
        }
        other = Store.userByName(username);
        if (other != null && other != u) {
            return fail("This username is already taken");
        }
        u.username = username;
        u.email = email;
        return ok("Your details have been saved", profile(u));
    }

    private static Object forgetPassword(StubServer.Req r) {
        User u = Store.userByEmail(r.get("email").trim());
        if (u == null) {
            return fail("No account found with this email");
        }
        Store.record("forget_password", r);
        return ok("A link to reset your password has been sent to " + u.email, null);
    }

    /** Issues a new e-mail code; the reply's body is the code. */
    private static Object otp(StubServer.Req r) {
        User u = Store.userByEmail(r.get("email").trim());
        if (u == null) {
            return fail("No account found with this email");
        }
        u.emailCode = String.valueOf(1000 + random.nextInt(9000));
        return ok("A verification code has been sent to " + u.email, u.emailCode);
    }

    private static Object verify(StubServer.Req r) {
        User u = Store.userByEmail(r.get("email").trim());
        if (u == null || u.emailCode.isEmpty() || !u.emailCode.equals(r.get("securityno").trim())) {
            return fail("Invalid verification code");
        }
        u.verified = "1";
        u.emailCode = "";
        return ok("Your account has been verified", null);
    }

    private static Object changePassword(StubServer.Req r) {
        User u = Store.users.get(r.get("user_id"));
        if (u == null) {
            return fail("User not found");
        }
        if (r.secret("pass").isEmpty()) {
            return fail("Please enter a password");
        }
        u.password = r.secret("pass");
        return ok("Your password has been changed", null);
    }

    /** Forgets the device token, so no push goes to the device any more. */
    private static Object logout(StubServer.Req r) {
        User u = Store.users.get(r.get("dealer_id"));
        if (u != null) {
            u.deviceToken = "";
        }
        return ok("You have been logged out", null);
    }

    private static Object setPaid(StubServer.Req r, String paid, String message) {
        User u = Store.users.get(r.get("user_id"));
        if (u == null) {
            return fail("User not found");
        }
        u.paid = paid;
        return ok(message, null);
    }

    /** The minimum offer, a percentage of the asking price; it comes back as the cars' lead_filetr. */
    private static Object minimumOffer(StubServer.Req r) {
        User u = Store.users.get(r.get("user_id"));
        if (u == null) {
            return fail("User not found");
        }
        String lead = r.get("lead_filetr").trim();
        if (!lead.matches("\\d{1,3}") || Integer.parseInt(lead) > 100) {
            return fail("Please choose a minimum offer");
        }
        u.leadFilter = String.valueOf(Integer.parseInt(lead));
        return ok("Your minimum offer has been saved", null);
    }

    /** car_status "1" hides the user's cars from other users, "0" shows them again. */
    private static Object hide(StubServer.Req r) {
        User u = Store.users.get(r.get("dealer_id"));
        if (u == null) {
            return fail("User not found");
        }
        u.hidden = r.get("car_status").equals("1") ? "1" : "0";
        u.hideReason = r.get("message");
        return ok(u.hidden.equals("1") ? "Your car is now hidden" : "Your car is now visible", null);
    }

    private static Object recorded(StubServer.Req r, String kind, String message) {
        Store.record(kind, r);
        return ok(message, null);
    }
}
