package com.dalvovel.carswap.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalvovel.carswap.me.util.SavePref;
import com.dalvovel.carswap.stub.AppHost;
import com.dalvovel.carswap.stub.Backend;
import com.dalvovel.carswap.stub.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Base of the tests: each runs the app in Robolectric, as AppHost hosts it, against the stand-in
 * server started in-process and emptied before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    @Before
    public void startHost() {
        StubServer.start(8090, 443);
        StubServer.reset();
        AppHost.prepare();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen the app started last, of the type expected, started as Android would. */
    protected static <T extends Activity> T next(Class<T> type) {
        Activity next = AppHost.next();
        assertNotNull("no screen was started, expected " + type.getSimpleName(), next);
        assertTrue("started " + next.getClass().getSimpleName() + ", expected " + type.getSimpleName(),
                type.isInstance(next));
        return type.cast(next);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until done holds; fails if it does not within the wait. */
    protected static void until(java.util.function.BooleanSupplier done) {
        assertTrue(AppHost.idleUntil(done));
    }

    /** Waits, running the main looper, for a toast or for the activity to finish or start another. */
    protected static void awaitReply(Activity activity) {
        int toasts = ShadowToast.shownToastCount();
        AppHost.idleUntil(() -> ShadowToast.shownToastCount() > toasts || activity.isFinishing()
                || org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .peekNextStartedActivity() != null);
    }

    /** The app as the given user left it logged in, with the profile that sign-in stores. */
    protected static void loginAs(String userId, String username) {
        SavePref savePref = new SavePref(RuntimeEnvironment.getApplication());
        savePref.SaveUserId(Integer.parseInt(userId));
        savePref.setUser(username);
        savePref.setEmail(username + "@example.com");
        savePref.setpaid("0");
        savePref.setTutorialVisit(true);
    }

    /** Takes the step while the server answers the endpoint with HTTP 500: the toast then, the spinner gone. */
    protected static String whileDown(String endpoint, Activity activity, Runnable step) {
        Runnable restore = Backend.breaks(endpoint);
        int toasts = ShadowToast.shownToastCount();
        step.run();
        until(() -> ShadowToast.shownToastCount() > toasts || activity.isFinishing());
        restore.run();
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner == null || !spinner.isShowing());
        return toast();
    }

    protected static String tapWhileDown(Activity activity, int id, String endpoint) {
        return whileDown(endpoint, activity, () -> click(activity, id));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
