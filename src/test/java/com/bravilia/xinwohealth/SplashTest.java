package com.bravilia.xinwohealth;

import android.view.View;

import com.bravilia.xinwohealth.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class SplashTest extends AppTestBase {
    @Test
    public void firstRunShowsFourWelcomePages() {
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        android.support.v4.view.ViewPager pager = a.findViewById(R.id.welcome_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(4, pager.getAdapter().getCount());
    }

    @Test
    public void savedAccountLogsInToMain() {
        String account = newAccount("XW_S001");
        loginAs(account, "XW_S001");
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("MainActivity", target(waitForNext(a)));
    }
}
