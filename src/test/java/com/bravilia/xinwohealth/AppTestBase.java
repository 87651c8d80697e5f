/*
 * Base class for the app's Robolectric tests. Its static initializer starts one service and two
 * boxes registered with it, then sets the system properties xinwo.host and xinwo.checkVersion to
 * the service's address. Subclasses create accounts with newAccount and mark one as signed in with
 * loginAs. They drive activities with click and run the main looper through waitFor, idleFor,
 * waitForToast or waitForNext while the service replies on other threads. Account numbers come
 * from a static counter, so each call gives a distinct account within the shared service.
 */
package com.bravilia.xinwohealth;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bravilia.xinwohealth.common.ColumValue;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubservice.Box;
import stubservice.Service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the service replacement and the box stand-ins once, and points the app at them.
 *  Every test runs in one sandbox (native graphics, so pictures decode), hence one service and its boxes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    /**
     * Shared by every subclass, so a test that changes what it offers must restore that
     * afterwards.
     */
    protected static final Service service;
    protected static final Box box;
    protected static final Box box2;
    /**
     * Counter behind newAccount's numbers. It is only ever incremented.
     */
    private static int accounts;

    static {
        try {
            service = Service.start(0);
            box = Box.start(service, "XW_0001", "127.0.0.1", 60909);
            box2 = Box.start(service, "XW_0002", "127.0.0.2", 60909);
        } catch (Exception e) {
            // A startup failure aborts class initialization, so every test using the base fails
            // instead of running against a half-started service.
            throw new IllegalStateException(e);
        }
        // The host URL is built from service.port(), so it is only known once the service has
        // started.
        String host = "http://127.0.0.1:" + service.port() + "/";
        System.setProperty("xinwo.host", host);
        System.setProperty("xinwo.checkVersion", host + "api/app/version?whichApp=braviliaAndroidApp");
    }

    /** A new account with password "123456", a box of its own and no members. */
    protected static String newAccount(String boxId) {
        // The number is 139 followed by the counter zero-padded to eight digits: the first call
        // gives 13900000001 and the second 13900000002.
        String account = String.format("139%08d", ++accounts);
        service.addAccount(account, "123456");
        // With a null boxId, no box is registered to the account.
        if (boxId != null) service.registerBox(boxId, account);
        return account;
    }

    /** Saves the account in the app as a login does. */
    protected static void loginAs(String account, String boxId) {
        // Writes account, password and flags through ColumValue as a login would. A null boxId is
        // stored as the empty string.
        ColumValue colum = new ColumValue(org.robolectric.RuntimeEnvironment.getApplication());
        colum.setUserName(account);
        colum.setUserPwd("123456");
        colum.setIsLogin(true);
        colum.setIsFirstIn(false);
        colum.setBoxId(boxId == null ? "" : boxId);
    }

    /**
     * Parses space-separated key=value pairs, so "ph=4 sg=3" gives {ph=4, sg=3}. Empty tokens from
     * repeated spaces are skipped, and a token without '=' or with a non-integer value throws.
     */
    protected static Map<String, Integer> urine(String spec) {
        Map<String, Integer> m = new HashMap<>();
        for (String kv : spec.split(" ")) {
            if (kv.isEmpty()) continue;
            String[] p = kv.split("=");
            m.put(p[0], Integer.parseInt(p[1]));
        }
        return m;
    }

    /** Runs the main loop until the condition holds (the service answers on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // At most 250 rounds of idle plus a 20 ms sleep, which gives up after roughly five
        // seconds.
        for (int i = 0; i < 250; i++) {
            // Idling first runs callbacks that other threads have posted, before the condition is
            // tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One last check after the loop turns a timeout into a failed assertion with a message.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    protected static void idleFor(long ms) {
        // Runs the main looper's tasks that fall due within ms. With 0, only tasks already due
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static Intent waitForNext(Activity a) {
        Intent[] next = new Intent[1];
        // Each call removes the intent it returns from the shadow's queue, so a second call waits
        // for the next start.
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static String target(Intent i) {
        // For example, .activity.TestDetailActivity becomes TestDetailActivity.
        return i.getComponent().getShortClassName().replace(".activity.", "");
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // A missing view fails with its id instead of with a NullPointerException.
        assertTrue("view " + id + " missing", v != null);
        v.performClick();
    }
}
