/*
 * Checks MainActivity's home screen against members and records kept in the stub service: one card
 * per member in a sliding ViewPager, card text from each member's newest record, a pull to refresh
 * that picks up later records, buttons that open other screens with Dad's member info, and a
 * double back press that exits. A second test logs in without a box and expects the connect button
 * while the chart button starts nothing.
 */
package com.bravilia.xinwohealth;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bravilia.xinwohealth.activity.MainActivity;
import com.bravilia.xinwohealth.model.RoleInfoModel;
import com.bravilia.xinwohealth.view.slidingView.AbSlidingPlayView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {
    /**
     * A fixed local start time; later records are placed whole hours after it.
     */
    static final long T = new GregorianCalendar(2024, 4, 10, 9, 0).getTimeInMillis();
    /**
     * One hour in milliseconds.
     */
    static final long HOUR = 3600000L;

    @Test
    public void cardsRefreshButtonsAndBackTwice() {
        String boxId = "XW_H501";
        loginAs(newAccount(boxId), boxId);
        String dad = service.addMember(boxId, "Dad", 0, "1980-1-1", "");
        String mum = service.addMember(boxId, "Mum", 1, "1985-1-1", "");
        // Dad's record has pro=3, so his card shows the abnormal state; Mum's LH record, an hour
        // later than her urine record, sets her card's message.
        service.addUrine(boxId, dad, T, urine("ph=1 sg=3 pro=3"));
        service.addUrine(boxId, mum, T, urine("ph=1 sg=3"));
        service.addLh(boxId, mum, T + HOUR, 2);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = ((AbSlidingPlayView) a.findViewById(R.id.home_sliding_playview)).getViewPager();
        // Both cards must be in the adapter and laid out as pager children before card can find
        // them by name.
        waitFor(() -> pager.getAdapter().getCount() == 2 && pager.getChildCount() == 2);
        assertEquals("异常", text(card(pager, "Dad"), R.id.play_state_value_tv));
        assertEquals("您当前正处于排卵阶段！\n请继续保持检测。", text(card(pager, "Mum"), R.id.mPlayText));

        // newer records, then pull to refresh: the newest record of each member wins
        service.addUrine(boxId, dad, T + HOUR, urine("ph=1 sg=3"));
        service.addHcg(boxId, mum, T + 2 * HOUR, 2);
        // The drag goes to the refresh view, and a second of idle time lets the refresh run before
        // the wait for Dad's card to read normal.
        pull(a.findViewById(R.id.home_refresh_view));
        idleFor(1000);
        waitFor(() -> pager.getChildCount() == 2 && "正常".equals(text(card(pager, "Dad"), R.id.play_state_value_tv)));
        assertEquals(2, pager.getAdapter().getCount());
        // Mum's newest record is now the HCG result two hours after the start, so its message
        // replaces the LH one.
        assertEquals("您当前处于怀孕状态，请到医院复查。", text(card(pager, "Mum"), R.id.mPlayText));

        // Each card opens the detail screen for its member; Mum's goes to the female detail
        // screen.
        card(pager, "Dad").performClick();
        assertOpens(a, "TestDetailActivity", "roleInfo", "Dad");
        card(pager, "Mum").performClick();
        assertOpens(a, "FemaleTestDetailActivity", "roleInfo", "Mum");
        click(a, R.id.home_urser_img);
        assertEquals("UserManageActivity", target(shadowOf(a).getNextStartedActivity()));
        click(a, R.id.home_group_img);
        Intent group = shadowOf(a).getNextStartedActivity();
        assertEquals("RoleGroupActivity", target(group));
        // The group screen receives both members.
        assertEquals(2, group.getParcelableArrayListExtra("groupInfo").size());
        click(a, R.id.home_chart_img);
        // Chart, calendar and member info each open with Dad's member info.
        assertOpens(a, "ChartActivity", "info", "Dad");
        click(a, R.id.home_calender_img);
        assertOpens(a, "CalendarActivity", "info", "Dad");
        click(a, R.id.home_info_img);
        assertOpens(a, "RoleActivity", "info", "Dad");

        // The first back press only warns with a toast; the second finishes the activity.
        a.onBackPressed();
        assertEquals("再点一次，退出程序！", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutBoxOffersConnectAndCardsStayClosed() {
        loginAs(newAccount(null), null);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View connect = a.findViewById(R.id.home_connect_device_img);
        // Without a box the connect button shows once the screen has loaded, and the chart button
        // starts no activity.
        waitFor(() -> connect.getVisibility() == View.VISIBLE);
        click(a, R.id.home_chart_img);
        assertNull(shadowOf(a).getNextStartedActivity());
        connect.performClick();
        assertEquals("DeviceConnectActivity", target(shadowOf(a).getNextStartedActivity()));
    }

    /**
     * Takes the next started intent and checks its target and the nickname of the member passed
     * under the given extra.
     */
    private static void assertOpens(MainActivity a, String screen, String extra, String nickname) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen, target(i));
        assertEquals(nickname, ((RoleInfoModel) i.getParcelableExtra(extra)).getNickname());
    }

    /**
     * Finds a card by the name it shows, since the pager's child order is not asserted; fails the
     * test if no child shows that name.
     */
    private static View card(ViewPager pager, String name) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View c = pager.getChildAt(i);
            if (name.equals(text(c, R.id.play_name_tv))) return c;
        }
        throw new AssertionError("no card for " + name);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** a downward drag from the top of the view */
    static void pull(View v) {
        // All events share one timestamp; the finger goes down 5 px from the top, moves in 20 px
        // steps from 25 to 405, which is 20 moves, and lifts at 405, a 400 px drag.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        for (int y = 25; y <= 405; y += 20) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 405, 0));
    }
}
