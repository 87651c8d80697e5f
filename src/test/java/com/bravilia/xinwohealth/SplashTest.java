/*
 * Robolectric tests for the splash screen's routing. On a first run it shows a four-page welcome
 * pager; tapping the last page hides it and opens login after a short delay. With a saved login it
 * goes on to the main screen, or to the box chooser when the account has no box, or to login when
 * the stored password is wrong.
 */
package com.bravilia.xinwohealth;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.bravilia.xinwohealth.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTestBase {
    @Test
    public void firstRunShowsFourWelcomePages() {
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.welcome_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(4, pager.getAdapter().getCount());
        tapLastWelcomePage(a);
        assertEquals(View.GONE, pager.getVisibility());
        // Nothing is started at 1900 ms but login is started by 2000 ms, which pins the delay
        // after the tap to that window.
        idleFor(1900);
        assertNull(shadowOf(a).getNextStartedActivity());
        idleFor(100);
        assertEquals("LoginActivity", target(waitForNext(a)));
    }

    /**
     * Jumps to the last page without animation and idles so its views are laid out. It then clicks
     * the last pager child that has a click listener.
     */
    static void tapLastWelcomePage(SplashActivity a) {
        ViewPager pager = a.findViewById(R.id.welcome_pager);
        pager.setCurrentItem(3, false);
        idleFor(0);
        View last = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) last = pager.getChildAt(i);
        }
        last.performClick();
    }

    @Test
    public void savedAccountLogsInToMain() {
        String account = newAccount("XW_S001");
        loginAs(account, "XW_S001");
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("MainActivity", target(waitForNext(a)));
    }

    @Test
    public void savedAccountWithoutBoxOrWithWrongPassword() {
        loginAs(newAccount(null), null);
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("ChooseBoxActivity", target(waitForNext(a)));

        // Overwrites the stored password with a wrong one, so the next splash cannot log in and
        // falls back to the login screen.
        new com.bravilia.xinwohealth.common.ColumValue(a).setUserPwd("654321");
        SplashActivity b = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("LoginActivity", target(waitForNext(b)));
    }
}
