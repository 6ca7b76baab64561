/*
 * Stand-in for the Android device that hosts CarSwap: Robolectric runs the app, and this class does the
 * part of the host that Robolectric leaves out (BUILD.md): it starts Firebase as the manifest's
 * FirebaseInitProvider would, makes Retrofit and OkHttp take their Android path, and lets the main
 * looper run until the server's replies have been handled. main() is the README's start command: it
 * starts the stand-in server, launches SplashActivity and prints the screen it reaches.
 */
package com.dalvovel.carswap.stub;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvovel.carswap.me.SplashActivity;
import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost {

    static {
        // Retrofit and OkHttp call back on the main thread only on their Android path
        System.setProperty("java.vm.name", "Dalvik");
    }

    private AppHost() {
    }

    /** What Android does when the process starts. */
    public static void prepare() {
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        }
    }

    /** Runs the main looper, as time passes, until done holds or ten seconds are over. */
    public static boolean idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 500; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Runs the main looper for a while of real time, so that replies to the server calls land. */
    public static void settle(int millis) {
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** Lets the main looper's clock run on, as the user waits. */
    public static void elapse(int millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The activity that the app asked Android to start last, started as Android would, or null. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen as a user reads it: the activity, then each text or hint it shows. */
    public static String screen(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return activity.getClass().getSimpleName() + ": " + String.join(" | ", texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() == 0 && view instanceof EditText ? text.getHint() : text.getText();
            if (shown != null && shown.toString().trim().length() > 0) {
                texts.add(shown.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The start: SplashActivity launched as the launcher does, and the screen it leads to. */
    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void start() {
            prepare();
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            System.out.println(screen(splash));
            elapse(1500);
            Activity reached = next();
            settle(2000);
            System.out.println(reached == null ? "no screen reached" : screen(reached));
        }
    }

    public static void main(String[] args) {
        StubServer.start(8090, 443);
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
