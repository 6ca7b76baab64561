package com.dalvovel.carswap.me;

import com.dalvovel.carswap.stub.AppHost;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppCase {

    @Test
    public void firstRunOpensTheTutorial() {
        launch(SplashActivity.class);
        AppHost.elapse(1500);
        assertTrue(AppHost.screen(next(Tutorial1Fragment.class)).contains("Next"));
    }
}
