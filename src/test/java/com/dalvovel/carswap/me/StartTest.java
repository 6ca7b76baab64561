package com.dalvovel.carswap.me;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dalvovel.carswap.stub.AppHost;
import com.dalvovel.carswap.stub.Backend;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppCase {

    @Test
    public void firstRunOpensTheTutorial() {
        launch(SplashActivity.class);
        AppHost.elapse(1500);
        assertTrue(AppHost.screen(next(Tutorial1Fragment.class)).contains("Next"));
    }

    /** Next pages through the pictures and leaves on the last; the next start skips the tutorial. */
    @Test
    public void theTutorialIsShownOnceThenTheStartOpensLogin() {
        Tutorial1Fragment tutorial = start(Tutorial1Fragment.class);
        for (int page = 1; page <= 4; page++) {
            click(tutorial, R.id.next);
            assertEquals(page, tutorial.viewpager.getCurrentItem());
        }
        click(tutorial, R.id.next);
        assertTrue(tutorial.isFinishing());
        next(LoginActivity.class);

        start(LoginActivity.class);
    }

    @Test
    public void aStoredUserStartsOnTheSwapScreen() {
        loginAs(Backend.user("ann"), "ann");
        start(SingleSwapActivity.class);
    }

    /** Swiping on past the last picture leaves too; opened from InformationActivity it goes back there. */
    @Test
    public void theTutorialFromInformationSwipesBackToIt() {
        Activity information = launch(InformationActivity.class);
        click(information, R.id.use_carswap);
        Tutorial1Fragment tutorial = next(Tutorial1Fragment.class);
        try {
            for (int i = 0; i < 6 && !tutorial.isFinishing(); i++) {
                swipe(tutorial.viewpager, -300);
            }
            assertEquals(4, tutorial.viewpager.getCurrentItem());
            next(InformationActivity.class);
        } finally {
            InformationActivity.tutorialFromInfo = "0";
        }
        start(LoginActivity.class);
    }

    /** The step tutorial: Next and a left swipe go on, a right swipe goes back, the last step leaves. */
    @Test
    public void theStepTutorialSwipesThroughToLogin() {
        swipe(launch(Tutorial2Fragment.class), 300);
        next(Tutorial1Fragment.class);
        click(launch(Tutorial2Fragment.class), R.id.next);
        swipe(next(Tutorial3Fragment.class), -300);
        swipe(next(Tutorial4Fragment.class), 300);
        click(next(Tutorial3Fragment.class), R.id.next);
        click(next(Tutorial4Fragment.class), R.id.next);
        swipe(next(Tutorial5Fragment.class), 300);
        swipe(next(Tutorial4Fragment.class), -300);
        Activity last = next(Tutorial5Fragment.class);
        swipe(last, -300);
        assertTrue(last.isFinishing());
        next(LoginActivity.class);

        start(LoginActivity.class);
    }

    /** SplashActivity launched as the launcher does; the screen it opens after its delay. */
    private static <T extends Activity> T start(Class<T> expected) {
        launch(SplashActivity.class);
        AppHost.elapse(1500);
        return next(expected);
    }

    /** A step's swipe: a finger drawn sideways across its page. */
    private static void swipe(Activity step, float dx) {
        swipe(step.findViewById(R.id.tutorial_lay), dx);
    }

    /** A finger drawn sideways across the view, dx pixels, then the pager given time to settle. */
    private static void swipe(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        float x = dx < 0 ? 400 : 40;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 300, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, 300, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, 300, 0));
        AppHost.elapse(1000);
    }
}
