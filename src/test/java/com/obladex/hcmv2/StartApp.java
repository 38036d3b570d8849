/*
 * Prints, without asserting anything, three things once the launch settles: the class of the
 * screen that open returned, every text found under its window, and the toast awaitToast caught,
 * so a run can be read by eye.
 */
package com.obladex.hcmv2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the app (SplashActivity) under Robolectric against the stand-in HR server,
 * lets it run, and prints what the screen shows. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppHost {

    @Test
    public void start() {
        SplashActivity splash = open(SplashActivity.class);
        String toast = awaitToast();
        System.out.println("Screen: " + splash.getClass().getSimpleName());
        System.out.println("Shows: " + texts(splash.getWindow().getDecorView()));
        System.out.println("Message: " + toast);
    }
}
