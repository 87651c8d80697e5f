/*
 * Launches SplashActivity against the host given by the `xinwo.host` property and polls until it
 * starts another screen. Each round moves the main looper on by 100 ms and sleeps 20 ms of real
 * time, for at most 200 rounds, and prints which screen came next.
 */
package com.bravilia.xinwohealth;

import android.content.Intent;
import android.os.Looper;

import com.bravilia.xinwohealth.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app: the host (Robolectric) launches SplashActivity and runs its main loop (README: "Start the app"). */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("SplashActivity opened against " + System.getProperty("xinwo.host"));
        Intent next = null;
        // 200 rounds of 100 ms give the splash up to 20 s of looper time, and the real sleeps give
        // background work time to finish.
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            next = shadowOf(splash).getNextStartedActivity();
        }
        System.out.println(next == null ? "SplashActivity shows the welcome pages"
                : "SplashActivity went on to " + next.getComponent().getShortClassName());
    }
}
